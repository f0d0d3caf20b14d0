package com.sollario.reader_sdk.component.object.config;


public class PSConfigItemState {
}
