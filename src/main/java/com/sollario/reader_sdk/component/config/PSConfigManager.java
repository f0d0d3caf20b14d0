package com.sollario.reader_sdk.component.config;


public class PSConfigManager implements IConfigManager {
}
