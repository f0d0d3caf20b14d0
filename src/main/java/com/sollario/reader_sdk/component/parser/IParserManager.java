package com.sollario.reader_sdk.component.parser;

import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;

import java.util.List;

public interface IParserManager {
    Object parse(BasicParser<?> parser, Object input, Object extra);
    BasicParser<TemplateEdition> getTemplateEditionParser();
    void setTemplateEditionParser(BasicParser<TemplateEdition> parser);
    BasicParser<List<MediaObject>> getMediaObjectsParser();

    /** The media objects parser; extra is passed on to it as its extras when it is a Bundle. */
    default BasicParser<List<MediaObject>> getMediaObjectsParser(Object extra) {
        BasicParser<List<MediaObject>> parser = getMediaObjectsParser();
        if (extra instanceof android.os.Bundle) parser.setExtras((android.os.Bundle) extra);
        return parser;
    }
}
