package com.sollario.reader_sdk.component.parser;


public class BasicParser<T> {
}
