package com.sollario.reader_sdk.widget;


public class DotProgressBar extends android.view.View {
}
