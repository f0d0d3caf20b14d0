package com.sollario.reader_sdk.component.navigation;


public class PSNavigationBarItemTextView extends PSNavigationBarItemView {
}
