package com.sollario.reader_sdk.component.parser;

import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;

import java.util.List;

public interface IParserManager {
    Object parse(BasicParser<?> parser, Object input, Object extra);
    BasicParser<TemplateEdition> getTemplateEditionParser();
    void setTemplateEditionParser(BasicParser<TemplateEdition> parser);
    BasicParser<List<MediaObject>> getMediaObjectsParser();
}
