package com.sollario.reader_sdk.fragment.automation;


public class Fragment_Setting_ForceDeleteEditions extends com.sollario.reader_sdk.fragment.BaseFragment {
}
