package com.sollario.reader_sdk.component.parser;


public class ListParser<T> extends BasicParser<java.util.List<T>> {
}
