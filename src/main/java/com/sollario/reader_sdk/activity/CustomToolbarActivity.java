package com.sollario.reader_sdk.activity;


public class CustomToolbarActivity extends BaseToolbarActivity {
}
