package com.sollario.reader_sdk.component.object.content;


public class Feed extends BaseContent {




}
