package com.sollario.reader_sdk.component.parser;


public class MapParser<T> extends BasicParser<java.util.HashMap<String, T>> {
}
