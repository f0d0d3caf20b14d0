package com.sollario.reader_sdk.widget;


public class ImageCarouselView extends android.widget.FrameLayout {
}
