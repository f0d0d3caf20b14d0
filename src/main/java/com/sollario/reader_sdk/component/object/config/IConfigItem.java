package com.sollario.reader_sdk.component.object.config;


public interface IConfigItem {
}
