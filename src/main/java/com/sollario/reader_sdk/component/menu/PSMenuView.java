package com.sollario.reader_sdk.component.menu;


public class PSMenuView extends android.widget.LinearLayout {
}
