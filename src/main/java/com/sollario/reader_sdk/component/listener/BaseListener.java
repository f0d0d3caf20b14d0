package com.sollario.reader_sdk.component.listener;

public interface BaseListener {
}
