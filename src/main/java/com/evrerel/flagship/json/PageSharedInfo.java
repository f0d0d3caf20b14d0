/*
 * Builds a share-info holder with org.json. The String overload parses the text into a JSONObject
 * and passes it to the JSONObject overload. That overload creates an instance and fills its four
 * string fields through parse. A key that is absent or null leaves its field null.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PageSharedInfo implements Serializable {

	public static PageSharedInfo parseJson(String json) throws JSONException {
		return parseJson(new JSONObject(json));
	}

	public static PageSharedInfo parseJson(JSONObject json) throws JSONException {
		final PageSharedInfo pageSharedInfo = new PageSharedInfo();
		pageSharedInfo.parse(json);
		return pageSharedInfo;
	}

	private void parse(JSONObject json) throws JSONException {
		// isNull is true both for a missing key and for a JSON null, so either case stores null
		// instead of throwing.
		_articleId = json.isNull("articleId") ? null : json.getString("articleId");
		_headline = json.isNull("headline") ? null : json.getString("headline");
		// The JSON key is "shareUrl", but the value is stored in _sharedUrl and returned by
		// getSharedUrl.
		_sharedUrl = json.isNull("shareUrl") ? null : json.getString("shareUrl");
		_shareThumbnail = json.isNull("shareThumbnail") ? null : json.getString("shareThumbnail");
	}

	/**
	 * @return the articleId
	 */
	public String getArticleId() {
		return _articleId;
	}

	/**
	 * @return the headline
	 */
	public String getHeadline() {
		return _headline;
	}

	/**
	 * @return the sharedUrl
	 */
	public String getSharedUrl() {
		return _sharedUrl;
	}

	/**
	 * @return the shareThumbnail
	 */
	public String getShareThumbnail() {
		return _shareThumbnail;
	}
    /**
     * These setters keep the underscore field names and let callers overwrite values after
     * parsing.
     */
    public void set_articleId(String _articleId) {
        this._articleId = _articleId;
    }

    public void set_headline(String _headline) {
        this._headline = _headline;
    }

    public void set_sharedUrl(String _sharedUrl) {
        this._sharedUrl = _sharedUrl;
    }

    public void set_shareThumbnail(String _shareThumbnail) {
        this._shareThumbnail = _shareThumbnail;
    }

    private String _articleId;
	private String _headline;
	private String _sharedUrl;
	private String _shareThumbnail;
}
