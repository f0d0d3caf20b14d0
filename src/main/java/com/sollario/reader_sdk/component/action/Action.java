/*
 * An action is a named event with an origin string and a map of typed params, and it can be
 * parcelled. ActionName gives each constant a camel-case config name, used both to build actions
 * from config items and as the tracking key; ActionParam gives %NAME% placeholders. Parcelling
 * writes the name as its ordinal, then the origin, the param map as one serializable and the two
 * flags, and the Parcel constructor reads them back in that order.
 */
package com.sollario.reader_sdk.component.action;

import android.os.Parcel;
import android.os.Parcelable;

import com.sollario.reader_sdk.component.object.config.PSConfigAction;

import java.util.HashMap;
import java.util.Map;

public class Action implements Parcelable {
    public enum ActionName {
        ACCESS_CHECK_CONTENT_FAILED, ACCESS_CHECK_USER, ACCESS_CHECK_USER_FAILED, ACCOUNT_DELETED, ACCOUNT_REGISTERED,
        ADD_BOOKMARK, ARTICLE_SELECTED, BLOCK_FURTHER_ACTIONS, BLOCK_READER_TOUCH, BOOKMARK_ADDED, BOOKMARK_REMOVED,
        CLOSE_VIEW, CUSTOM_ACTION, DELETED_EDITION, DELETE_EDITION, DOWNLOAD_EDITION_FINISHED, DOWNLOAD_EDITION_STARTED,
        DOWNLOAD_PAGE, EDITION_LOADED, FONT_ADJUSTER, FONT_ADJUSTER_VISIBILITY_CHANGED, FONT_RESIZE, LOGIN_FAILED,
        LOGIN_LOGOUT, LOGIN_SUCCESS, NOT_SUPPORTED, OPEN_BOOKMARK, OPEN_CUSTOM_MENU, OPEN_CUSTOM_VIEW, OPEN_EMAIL,
        OPEN_GALLERY, OPEN_MEDIA_OBJ, OPEN_PAGEBROWSER, OPEN_POPUP, OPEN_URI, OPEN_VIDEO, ORIENTATION_CHANGED,
        PAGEBROWSER_VISBILITY_CHANGED, PAGE_CHANGED, PAGE_LOAD_FAILED, PAGE_VIEWED, PRINT_PAGE, REGISTER_ACCOUNT,
        REMOVE_BOOKMARK, RESTART, SECTION_SELECTED, SHARE_PAGE, SHOWN_VIEW, TOGGLE_FIT_TO_WIDTH, TOGGLE_MENU,
        TOGGLE_PAGE_MODE, TOGGLE_TTS_DIALOG, TOOLBAR_CHANGED, UPDATED_FIT_TO_WIDTH, UPDATE_SETTING;

        /** The name configs use for this action: the constant in camel case, e.g. togglePageMode. */
        public final String configName;

        /**
         * Lower-cases the constant and drops each underscore, upper-casing the letter after it:
         * TOGGLE_FIT_TO_WIDTH gives toggleFitToWidth, and PAGEBROWSER_VISBILITY_CHANGED gives
         * pagebrowserVisbilityChanged.
         */
        ActionName() {
            StringBuilder sb = new StringBuilder();
            boolean upper = false;
            for (char c : name().toLowerCase().toCharArray()) {
                if (c == '_') { upper = true; continue; }
                sb.append(upper ? Character.toUpperCase(c) : c);
                upper = false;
            }
            configName = sb.toString();
        }

        public String getConfigName() { return configName; }

        /** The event name trackers report this action under. */
        public String getTrackingKey() { return configName; }

        /**
         * Scans all constants and matches case-insensitively against either form, so
         * togglepagemode and TOGGLE_PAGE_MODE both give TOGGLE_PAGE_MODE; a null or unknown name
         * returns null.
         */
        public static ActionName fromConfigName(String name) {
            if (name == null) return null;
            for (ActionName n : values()) {
                if (n.configName.equalsIgnoreCase(name) || n.name().equalsIgnoreCase(name)) return n;
            }
            return null;
        }
    }

    public enum ActionParam {
        APPLICATION_GUID, BOOKMARK, CONTENT, CUSTOM_ACTION_NAME, CUSTOM_VIEW, DATE, DURATION, EDITION, EDITION_GUID,
        EDITION_NAME, EMAIL, EVENT_NAME, EXCEPTION, FAILED_ACCESS_REASON, FIT_TO_WIDTH, FLAG, FONT_SIZE, FORCE_NOTIFY,
        IS_BOOKMARKED, IS_BOOKMARKED_STATE, IS_DOWNLOADED, IS_DOWNLOADED_STATE, MEDIA_OBJECT, MEDIA_PROGRESS, MIME_TYPE,
        PAGE, PAGE_COUNT, PAGE_GUID, PAGE_INDEX, PAGE_NUM, POPUPS, POPUP_ID, PUBLICATION_GUID, PUBLICATION_NAME,
        PUBLISHED_DATE, PULLOUT, RETURN_LISTENER, SECTION_NAME, STATE, TITLE, URI, VALUE, VISIBILITY;

        /** The placeholder tracking templates use for this param, e.g. %EDITION_GUID%. */
        public String getTrackingKey() { return "%" + name() + "%"; }
    }

    private ActionName name;
    private String origin;
    /**
     * Starts empty; it becomes null only through setParams(null), which addParam and getParam both
     * tolerate.
     */
    private HashMap<ActionParam, Object> params = new HashMap<>();
    /** Every observer gets the action, even after one has handled it. */
    public boolean forceNotify;
    /** Kept for observers that start listening later when nobody handles it now. */
    private boolean allowWaiting;

    public Action() {
    }

    public Action(ActionName name, String origin) {
        this.name = name;
        this.origin = origin;
    }

    public Action(ActionName name, String origin, HashMap<ActionParam, Object> params) {
        this(name, origin);
        // The map is copied, so later changes to the caller's map do not reach this action; null
        // keeps the empty map.
        if (params != null) this.params = new HashMap<>(params);
    }

    public Action(ActionName name, String origin, ActionParam param, Object value) {
        this(name, origin);
        addParam(param, value);
    }

    /** Builds the action a config item describes; config args whose key names a param become params. */
    public Action(PSConfigAction configAction) {
        // A null config, or a name fromConfigName does not know, yields an action with a null name
        // and origin "config".
        this(configAction != null ? ActionName.fromConfigName(configAction.getName()) : null, "config");
        if (configAction != null && configAction.args != null) {
            for (Map.Entry<String, Object> e : configAction.args.entrySet()) {
                try {
                    // Keys are upper-cased to match a constant, so edition_guid becomes
                    // EDITION_GUID; a key naming no param makes valueOf throw
                    // IllegalArgumentException, and that entry is skipped.
                    addParam(ActionParam.valueOf(e.getKey().toUpperCase()), e.getValue());
                } catch (IllegalArgumentException ignored) {
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected Action(Parcel in) {
        int n = in.readInt();
        // Ordinals follow declaration order, so adding or reordering ActionName constants changes
        // what an ordinal written earlier decodes to.
        name = n >= 0 ? ActionName.values()[n] : null;
        origin = in.readString();
        params = (HashMap<ActionParam, Object>) in.readSerializable();
        forceNotify = in.readByte() != 0;
        allowWaiting = in.readByte() != 0;
    }

    public static final Creator<Action> CREATOR = new Creator<Action>() {
        @Override
        public Action createFromParcel(Parcel in) {
            return new Action(in);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /** Params travel as one serialized map, so their values must be Serializable to cross processes. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes must stay in the order the Parcel constructor reads them: name ordinal (-1 for
        // none), origin, params, forceNotify, allowWaiting.
        dest.writeInt(name != null ? name.ordinal() : -1);
        dest.writeString(origin);
        dest.writeSerializable(params);
        dest.writeByte((byte) (forceNotify ? 1 : 0));
        dest.writeByte((byte) (allowWaiting ? 1 : 0));
    }

    public ActionName getName() { return name; }
    public void setName(ActionName name) { this.name = name; }
    public String getOrigin() { return origin; }
    public boolean isAllowWaiting() { return allowWaiting; }
    public void setAllowWaiting(boolean allowWaiting) { this.allowWaiting = allowWaiting; }
    public void setOrigin(String origin) { this.origin = origin; }
    public HashMap<ActionParam, Object> getParams() { return params; }
    /**
     * Stores the given map itself, unlike the map constructor, which copies.
     */
    public void setParams(HashMap<ActionParam, Object> params) { this.params = params; }

    public <T> Action addParam(ActionParam param, T value) {
        // Recreates the map after setParams(null). A repeated param replaces its earlier value,
        // and returning this allows chains such as addParam(PAGE, p).addParam(PAGE_NUM, 3).
        if (params == null) params = new HashMap<>();
        params.put(param, value);
        return this;
    }

    public Object getParam(ActionParam param) {
        return params != null ? params.get(param) : null;
    }

    @Override
    public String toString() {
        return "Action{" + name + ", origin=" + origin + ", params=" + params + "}";
    }
}
