package com.sollario.reader_sdk.adapter.reader;


public class PSPagesAdapter extends PagesAdapter {
}
