package com.sollario.reader_sdk.widget;


public class TouchImageView extends androidx.appcompat.widget.AppCompatImageView {
}
