package com.sollario.reader_sdk.widget;


public class CircularProgressBar extends android.view.View {
}
