package com.sollario.reader_sdk.component.downloads2.edition;


public class PSEditionManager {
}
