/*
 * Converts one JSON description of a bar or menu item state into a PSConfigItemState. Optional
 * fields fall back to fixed defaults, except priority, which defaults to the item's position in
 * its list. Colours, margins and the action are set only when their keys or objects are present.
 * Any exception makes the whole state null.
 */
package com.sollario.reader_sdk.component.parser.config;

import com.sollario.reader_sdk.component.object.config.PSConfigAction;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.parser.BasicParser;
import com.sollario.utilities.ColourUtils;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * One state of a bar or menu item: {"label","url","textColor","tintColor","backgroundColor","fontSize",
 * "hidden","enabled","overflow","isSquare","priority","minWidth","heightPercentage","custom",
 * "margin":{"left","top","right","bottom"},"action":{"name","args":{...}}}. Colours are "r,g,b" or "#rrggbb".
 */
public class ConfigItemStateParser extends BasicParser<PSConfigItemState> {

    @Override
    public PSConfigItemState parse(Object input, int position) {
        try {
            JSONObject o = asObject(input);
            // A null input gives a null state rather than an exception.
            if (o == null) return null;
            PSConfigItemState state = new PSConfigItemState();
            state.setLabel(o.optString("label", null));
            // "icon" is used only when the "url" key is absent entirely.
            state.setUrl(o.has("url") ? o.optString("url", null) : o.optString("icon", null));
            // Colours are converted only when their key exists, so an unset colour keeps whatever
            // default the state object already has.
            if (o.has("textColor")) state.setTextColor(ColourUtils.convertRgbToColour(o.optString("textColor")));
            if (o.has("tintColor")) state.setTintColor(ColourUtils.convertRgbToColour(o.optString("tintColor")));
            if (o.has("backgroundColor")) state.setBackgroundColor(ColourUtils.convertRgbToColour(o.optString("backgroundColor")));
            // Defaults: fontSize 12, enabled true, and the other flags false.
            state.setFontSize(o.optInt("fontSize", 12));
            state.setHidden(o.optBoolean("hidden", false));
            state.setEnabled(o.optBoolean("enabled", true));
            state.setOverflow(o.optBoolean("overflow", false));
            state.setSquare(o.optBoolean("isSquare", false));
            // Without an explicit priority the item is ranked by its index: the third entry of a
            // list gets priority 2.
            state.setPriority(o.optInt("priority", position));
            state.setMinWidth(o.optInt("minWidth", 0));
            state.setHeightPercentage(o.optInt("heightPercentage", 0));
            state.setCustom(o.optBoolean("custom", false));
            JSONObject margin = o.optJSONObject("margin");
            // Margin sides are written only when a margin object exists; a side missing from that
            // object becomes 0.
            if (margin != null) {
                state.mMarginLeft = margin.optInt("left", 0);
                state.mMarginTop = margin.optInt("top", 0);
                state.mMarginRight = margin.optInt("right", 0);
                state.mMarginBottom = margin.optInt("bottom", 0);
            }
            JSONObject actionObj = o.optJSONObject("action");
            if (actionObj != null) {
                PSConfigAction action = new PSConfigAction();
                action.setName(actionObj.optString("name", null));
                JSONObject args = actionObj.optJSONObject("args");
                if (args != null) {
                    for (Iterator<String> keys = args.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Argument values are stored as the raw JSON values, so nested objects or
                        // arrays stay as JSON types rather than being converted.
                        action.args.put(key, args.get(key));
                    }
                }
                state.setAction(action);
            }
            return state;
        } catch (Exception e) {
            return null;
        }
    }
}
