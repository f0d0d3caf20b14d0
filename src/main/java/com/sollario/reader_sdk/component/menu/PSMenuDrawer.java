package com.sollario.reader_sdk.component.menu;


public class PSMenuDrawer extends android.widget.FrameLayout {
}
