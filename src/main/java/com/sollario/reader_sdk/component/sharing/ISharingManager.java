package com.sollario.reader_sdk.component.sharing;


public interface ISharingManager {
}
