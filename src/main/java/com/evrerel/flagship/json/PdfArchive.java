/*
 * Flattens a nested JSON document of sections and pages into one PdfArchive per usable page.
 * extract walks sections.section[] and then pages.page[] within each section. It copies the
 * section's name and letter onto every page it emits, and collects the uuids found under
 * article_uuids.article_uuid[]. A null or missing sections, section, pages or page level is
 * skipped, so input without "sections" yields an empty list.
 */
package com.evrerel.flagship.json;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PdfArchive implements Serializable {

	public static ArrayList<PdfArchive> extract(String json) throws JSONException {
		ArrayList<PdfArchive> pdfs = new ArrayList<PdfArchive>();
		final JSONObject root = new JSONObject(json);
		// isNull also returns true when the key is missing, so an absent "sections" ends early
		// with the empty list.
		if (root.isNull(Sections)) {
			return pdfs;
		}

		final JSONObject sections = root.getJSONObject(Sections);
		if (sections.isNull(Section)) {
			return pdfs;
		}

		final JSONArray sectionArray = sections.getJSONArray(Section);
		final int count = sectionArray.length();
		for (int i = 0; i < count; i++) {
			if (sectionArray.isNull(i)) {
				continue;
			}
			final JSONObject section = sectionArray.getJSONObject(i);
			if (section.isNull(Pages)) {
				continue;
			}

			// Unlike the checks around it, these reads throw a JSONException when name or
			// section_letter is missing, so the whole extract call fails instead of skipping the
			// section.
			final String sectionName = section.getString(SectionName);
			final String sectionLetter = section.getString(SectionLetter);
			final JSONObject pageNode = section.getJSONObject(Pages);

			if (pageNode.isNull(Page)) {
				continue;
			}
			final JSONArray pageArray = pageNode.getJSONArray(Page);
			for (int j = 0; j < pageArray.length(); j++) {
				if (pageArray.isNull(j)) {
					continue;
				}
				final JSONObject page = pageArray.getJSONObject(j);
				// A page is kept only if it has both keys: a page with hires_pdf but a null
				// thumb_300 produces no entry.
				if (page.isNull(HiResPdf) || page.isNull(Thumbnail)) {
					continue;
				}
				final PdfArchive pdf = new PdfArchive();
				pdf._pdf = page.getString(HiResPdf);
				pdf._thumbnail = page.getString(Thumbnail);
				pdf._sectionName = sectionName;
				pdf._sectionLetter = sectionLetter;
				// "pn" is optional, and a missing value is stored as a null Integer rather than 0.
				pdf._pageNumber = page.isNull(PageNumber) ? null : page.getInt(PageNumber);
				if (!page.isNull(ArticleUuids)) {
					final JSONObject articlesUuids = page.getJSONObject(ArticleUuids);
					if (!articlesUuids.isNull(ArticleUuid)) {
						final JSONArray articleUuids = articlesUuids.getJSONArray(ArticleUuid);
						for (int k = 0; k < articleUuids.length(); k++) {
							// Null entries and entries without "uuid" are skipped, so the list can
							// be shorter than the JSON array.
							JSONObject uuidObject = articleUuids.isNull(k) ? null : articleUuids.getJSONObject(k);
							if (uuidObject == null || uuidObject.isNull(Uuid)) {
								continue;
							}
							pdf._articleUuids.add(uuidObject.getString(Uuid));
						}
					}
				}
				pdfs.add(pdf);
			}
		}
		return pdfs;
	}

	/**
	 * @return the thumbnail
	 */
	public String getThumbnail() {
		return _thumbnail;
	}

	/**
	 * @return the pdf
	 */
	public String getPdf() {
		return _pdf;
	}

	/**
	 * @return the sectionName
	 */
	public String getSectionName() {
		return _sectionName;
	}

	/**
	 * @return the sectionLetter
	 */
	public String getSectionLetter() {
		return _sectionLetter;
	}

	/**
	 * @return the pageNumber
	 */
	public Integer getPageNumber() {
		return _pageNumber;
	}

	/**
	 * Returns the internal list itself, so changes a caller makes to it appear in this object.
	 */
	public List<String> getArticleUuids() {
		return _articleUuids;
	}

	/**
	 * JSON key names used by extract.
	 */
	private static final String Sections = "sections";
	private static final String Section = "section";
	private static final String Pages = "pages";
	private static final String Page = "page";
	private static final String HiResPdf = "hires_pdf";
	private static final String Thumbnail = "thumb_300";
	private static final String ArticleUuids = "article_uuids";
	private static final String ArticleUuid = "article_uuid";
	private static final String Uuid = "uuid";
	private static final String SectionName = "name";
	private static final String SectionLetter = "section_letter";
	private static final String PageNumber = "pn";
	private String _thumbnail;
	private String _pdf;
	private String _sectionName;
	private String _sectionLetter;
	private Integer _pageNumber;
	/**
	 * Starts empty, so a page without article uuids gives an empty list rather than null.
	 */
	private ArrayList<String> _articleUuids = new ArrayList<String>();
}
