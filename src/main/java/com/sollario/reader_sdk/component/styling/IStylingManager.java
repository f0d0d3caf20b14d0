package com.sollario.reader_sdk.component.styling;


public interface IStylingManager {
}
