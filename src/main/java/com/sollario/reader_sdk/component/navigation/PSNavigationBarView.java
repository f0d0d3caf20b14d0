package com.sollario.reader_sdk.component.navigation;


public class PSNavigationBarView extends android.widget.LinearLayout {
}
