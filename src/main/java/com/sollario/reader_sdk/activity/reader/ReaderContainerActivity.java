package com.sollario.reader_sdk.activity.reader;


public class ReaderContainerActivity extends androidx.appcompat.app.AppCompatActivity {
}
