package com.sollario.reader_sdk.widget;


public class BasicComponentView extends android.widget.FrameLayout {
}
