/*
 * A concrete BaseContent with nothing added, which ByteContent builds on.
 */
package com.sollario.reader_sdk.component.object.content;


public class SimpleContent extends BaseContent {




}
