package com.sollario.reader_sdk.widget.video;


public class SimpleMediaPlayer extends android.widget.FrameLayout {
}
