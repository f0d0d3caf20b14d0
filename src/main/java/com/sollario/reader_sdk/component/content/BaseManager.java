package com.sollario.reader_sdk.component.content;


public class BaseManager {
}
