package com.sollario.reader_sdk.component.automation;


public interface IAutoCleaner {
}
