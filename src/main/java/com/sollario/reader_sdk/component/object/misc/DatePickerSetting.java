package com.sollario.reader_sdk.component.object.misc;

import com.sollario.reader_sdk.component.object.content.ReaderEdition;

/** The archive date a user picked for a publication: the date, when it was picked and the latest edition then. */
public class DatePickerSetting implements java.io.Serializable {
    public Long dateTimestamp;
    public long timestamp;
    public transient ReaderEdition latestEdition;
}
