package com.sollario.reader_sdk.component.parser.content.template;


public class TemplateEditionParser extends com.sollario.reader_sdk.component.parser.BasicParser<com.sollario.reader_sdk.component.object.content.template.TemplateEdition> {
}
