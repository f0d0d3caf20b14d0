package com.sollario.reader_sdk.activity;


public class BaseToolbarActivity extends androidx.appcompat.app.AppCompatActivity {
}
