package com.sollario.reader_sdk.activity.popups;


public class PopupContainerActivity extends androidx.appcompat.app.AppCompatActivity {
}
