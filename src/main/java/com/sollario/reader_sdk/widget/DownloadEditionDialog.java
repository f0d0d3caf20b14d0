package com.sollario.reader_sdk.widget;


public class DownloadEditionDialog extends android.widget.FrameLayout {
}
