package com.sollario.reader_sdk.component.object.content;


/** A text feed fetched from a URL (JSON or XML); its content is the text. */
public class Feed extends BaseContent {

    @Override
    public String getContent() {
        return content == null ? null : content instanceof byte[] ? new String((byte[]) content, java.nio.charset.StandardCharsets.UTF_8) : content.toString();
    }
}
