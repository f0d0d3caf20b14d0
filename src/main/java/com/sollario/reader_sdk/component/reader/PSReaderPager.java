package com.sollario.reader_sdk.component.reader;


public class PSReaderPager extends androidx.viewpager.widget.ViewPager {
}
