package com.sollario.reader_sdk.component.observablewebview;


public class PSObservableWebView extends android.webkit.WebView {
}
