package com.sollario.reader_sdk.component.object.content;


public class ByteContent extends BaseContent {



    public byte[] getBytes() { return content instanceof byte[] ? (byte[]) content : null; }

}
