package com.sollario.reader_sdk.component.parser.config;


public class ConfigItemStateParser extends com.sollario.reader_sdk.component.parser.BasicParser<com.sollario.reader_sdk.component.object.config.PSConfigItemState> {
}
