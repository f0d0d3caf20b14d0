/*
 * A plain BaseReaderPage with no fields of its own; it adds only constructors.
 */
package com.sollario.reader_sdk.component.object.content;


public class ReaderPage extends BaseReaderPage {



    public ReaderPage() {
    }

    public ReaderPage(String id) {
        super(id);
    }

}
