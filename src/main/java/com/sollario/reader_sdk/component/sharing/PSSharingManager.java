package com.sollario.reader_sdk.component.sharing;


public class PSSharingManager implements ISharingManager {
}
