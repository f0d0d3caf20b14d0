package com.sollario.reader_sdk.component.object.content;


/** Downloaded bytes, with where they came from (url) and where they are kept (contentDir). */
public class ByteContent extends SimpleContent {

    @Override
    public byte[] getContent() { return content instanceof byte[] ? (byte[]) content : null; }

    public byte[] getBytes() { return getContent(); }

    /** The file name the url ends with, without its query. */
    public String getFileName() {
        if (url == null) return null;
        String path = android.net.Uri.parse(url).getLastPathSegment();
        return path != null ? path : url.substring(url.lastIndexOf('/') + 1);
    }
}
