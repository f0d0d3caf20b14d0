package com.sollario.reader_sdk.activity.popups;


public class PSPopupContainerActivity extends PopupContainerActivity {
}
