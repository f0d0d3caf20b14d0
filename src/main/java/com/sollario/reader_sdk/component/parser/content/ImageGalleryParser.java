package com.sollario.reader_sdk.component.parser.content;


public class ImageGalleryParser extends com.sollario.reader_sdk.component.parser.BasicParser<com.sollario.reader_sdk.component.object.content.gallery.ImageGallery> {
}
