package com.sollario.reader_sdk.component.object.misc;


public class ActionStateHolder {
}
