package com.sollario.reader_sdk.component.navigation;


public class PSNavigationBarItemView extends android.widget.FrameLayout {
}
