package com.sollario.reader_sdk.component.automation;


public class PSAutoCleanerAfterDays implements IAutoCleaner {
}
