package com.sollario.reader_sdk.component.tracking;


public class PSTrackingManager implements ITrackingManager {
}
