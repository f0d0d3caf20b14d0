package com.sollario.reader_sdk.activity;


public class FragmentHolderActivity extends BaseToolbarActivity {
}
