package com.sollario.reader_sdk.component.menu;


public class PSMenuHelper {
}
