package com.sollario.reader_sdk.component.parser.content.template;


public class TemplateArticleParser extends com.sollario.reader_sdk.component.parser.BasicParser<com.sollario.reader_sdk.component.object.content.template.TemplateArticle> {
}
