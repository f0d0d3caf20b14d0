package com.sollario.reader_sdk.widget;


public class TopCropImageView extends androidx.appcompat.widget.AppCompatImageView {
}
