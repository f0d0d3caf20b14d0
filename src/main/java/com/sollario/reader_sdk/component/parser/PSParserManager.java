/*
 * Central entry point for running parsers, and the source of the shared edition and media-object
 * parsers. The parse method catches every failure, reports it as a parse error and returns null,
 * so callers only need a null check. The edition parser is created on first request from the
 * configured edition rules and kept until it is replaced through the setter.
 */
package com.sollario.reader_sdk.component.parser;

import com.sollario.reader_sdk.IReaderManager;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.MediaObject;
import com.sollario.reader_sdk.component.object.content.template.TemplateEdition;
import com.sollario.reader_sdk.component.parser.content.template.TemplateEditionParser;

import org.json.JSONObject;

import java.util.List;

/**
 * Holds the reader manager, which supplies the configuration the edition parser is built from.
 */
public class PSParserManager implements IParserManager {
    protected final IReaderManager mReaderManager;
    protected BasicParser<TemplateEdition> mTemplateEditionParser;

    public PSParserManager(IReaderManager readerManager) {
        mReaderManager = readerManager;
    }

    @Override
    public Object parse(BasicParser<?> parser, Object input, Object extra) {
        try {
            return parser == null ? null : parser.parse(input, extra instanceof Integer ? (Integer) extra : 0);
        } catch (Throwable e) {
            ReaderManager.reportError(new ContentException(ContentException.Reason.PARSE_ERROR, "PSParserManager", e));
            return null;
        }
    }

    @Override
    public BasicParser<TemplateEdition> getTemplateEditionParser() {
        // Created once and cached. It gets the edition rules only if both the config manager and
        // its config exist, otherwise null rules. A config that arrives later is not picked up
        // unless the cached parser is replaced with setTemplateEditionParser.
        if (mTemplateEditionParser == null) mTemplateEditionParser = new TemplateEditionParser(
                mReaderManager.getConfigManager() != null && mReaderManager.getConfigManager().getConfig() != null
                        ? mReaderManager.getConfigManager().getConfig().getEditionRules() : null);
        return mTemplateEditionParser;
    }

    @Override
    public void setTemplateEditionParser(BasicParser<TemplateEdition> parser) {
        // Replaces the cached edition parser, which lets a caller install a subclass such as one
        // with its own page parser or page linking.
        mTemplateEditionParser = parser;
    }

    @Override
    public BasicParser<List<MediaObject>> getMediaObjectsParser() {
        // Each call returns a new list parser. Its item parser builds a MediaObject from one JSON
        // object.
        return new ListParser<>(new BasicParser<MediaObject>() {
            @Override
            public MediaObject parse(Object input, int position) {
                try {
                    JSONObject o = asObject(input);
                    MediaObject m = new MediaObject();
                    m.setId(o.optString("id", null));
                    // Reads "pageNumber" first, then "pnum", then 0. For example, {"pnum":3} gives
                    // page 3.
                    m.setPageNumber(o.optInt("pageNumber", o.optInt("pnum")));
                    m.setEditionGuid(o.optString("editionGuid", null));
                    // Missing position and size values default to 0 instead of failing the item.
                    m.setX(o.optDouble("x", 0));
                    m.setY(o.optDouble("y", 0));
                    m.setWidth(o.optDouble("width", 0));
                    m.setHeight(o.optDouble("height", 0));
                    m.setTarget(o.optString("target", null));
                    // "type" takes precedence over "mediaType"; if neither is present the media
                    // type is null.
                    m.setMediaType(o.optString("type", o.optString("mediaType", null)));
                    return m;
                } catch (Exception e) {
                    // A bad entry yields null for that item only, not for the whole list.
                    return null;
                }
            }
        });
    }
}
