/*
 * Turns an ArticleModel's item list into the flat list of objects a recycler adapter shows, and
 * supplies the styles and span helpers its view holders use. getContentItemsFromArticle puts the
 * article first and walks the items in order. Each text or list item becomes a SpannableString
 * styled by its block type, ads keyed by item index go in ahead of that item, and a StoryGapItem
 * goes after the leading header items. The constructor resolves every style once from a theme
 * style. A static registry lets callers add their own model classes, with view type ids from 100
 * upward.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.QuoteSpan;
import android.text.style.URLSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.evrerel.flagship.ArticleModelItem;
import com.evrerel.flagship.features.articles.AdViewInfo;
import com.evrerel.flagship.features.articles.CloseGalleryButtonVisibilityListener;
import com.evrerel.flagship.features.articles.Utils;
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel;
import com.evrerel.flagship.features.articles.models.ArticleARModelItem;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AuthorInfoModel;
import com.evrerel.flagship.features.articles.models.BylineModel;
import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem;
import com.evrerel.flagship.features.articles.models.DateModel;
import com.evrerel.flagship.features.articles.models.DeckModel;
import com.evrerel.flagship.features.articles.models.EmbedModel;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;
import com.evrerel.flagship.features.articles.models.GalleryTitleModel;
import com.evrerel.flagship.features.articles.models.InlineAdItem;
import com.evrerel.flagship.features.articles.models.InlinePlayableMediaContentItem;
import com.evrerel.flagship.features.articles.models.InstagramPlayableItem;
import com.evrerel.flagship.features.articles.models.InterstitialLinkModel;
import com.evrerel.flagship.features.articles.models.KickerModel;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.OlympicsMedalsModel;
import com.evrerel.flagship.features.articles.models.PlayableMediaItem;
import com.evrerel.flagship.features.articles.models.PullQuoteItem;
import com.evrerel.flagship.features.articles.models.QuoteItem;
import com.evrerel.flagship.features.articles.models.SponsorModel;
import com.evrerel.flagship.features.articles.models.StoryGapItem;
import com.evrerel.flagship.features.articles.models.TableModel;
import com.evrerel.flagship.features.articles.models.TextBlockInfo;
import com.evrerel.flagship.features.articles.models.TextItem;
import com.evrerel.flagship.features.articles.models.TextList;
import com.evrerel.flagship.features.articles.models.TitleModel;
import com.evrerel.flagship.features.articles.models.TwitterItem;
import com.evrerel.text.BlockquoteSpan;
import com.evrerel.text.GlobalFontAdjustmentSpan;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.ProportionalLayout;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;
import com.lorvalor.android.volley.toolbox.NetworkAnimatedImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Per-instance state (resolved styles, the shared text builder and the open block info) belongs to
 * one helper. The class-to-type map and the custom registry are static, so every instance in the
 * process shares them.
 */
public class RecyclerAdapterHelper {

    /**
     * Built-in view type ids all stay below ITEM_TYPE_CUSTOM_OFFSET, so isCustomType can tell them
     * apart from registered ids with one comparison.
     */
    private static final int ITEM_TYPE_UNKNOWN = 1;
    private static final int ITEM_TYPE_IMAGE = 2;
    private static final int ITEM_TYPE_SANATIZED_HTML = 3;
    private static final int ITEM_TYPE_INSTAGRAM = 6;
    private static final int ITEM_TYPE_VIDEO = 5;
    private static final int ITEM_TYPE_TWEET = 7;
    private static final int ITEM_TYPE_PULLQUOTE = 8;
    private static final int ITEM_TYPE_GALLERY = 9;
    private static final int ITEM_TYPE_LIST = 10;
    private static final int ITEM_TYPE_INLINE_AD = 11;
    private static final int ITEM_TYPE_BYLINE = 12;
    private static final int ITEM_TYPE_AUTHOR_INFO = 13;
    private static final int ITEM_TYPE_TITLE = 14;
    private static final int ITEM_TYPE_KICKER = 15;
    private static final int ITEM_TYPE_DECK = 16;
    private static final int ITEM_TYPE_DATE = 17;
    private static final int ITEM_TYPE_AR_WIKITUDE = 18;
    private static final int ITEM_TYPE_OLYMPICS_MEDALS = 19;
    private static final int ITEM_TYPE_GALLERY_TITLE = 20;
    private static final int ITEM_TYPE_INTERSTITIAL_LINK = 21;
    private static final int ITEM_TYPE_QUOTE = 22;
    private static final int ITEM_TYPE_SPONSOR = 23;
    private static final int ITEM_TYPE_EMBED = 24;
    private static final int ITEM_TYPE_TABLE = 25;
    /**
     * First id handed out by registerModel; isCustomType treats any id at or above this value as a
     * registered custom type.
     */
    private static final int ITEM_TYPE_CUSTOM_OFFSET = 100;
    private static final int ITEM_TYPE_LIVEBLOG = 26;
    protected static final int BLOCK_PARAGRAPH_LIMIT = 5;
    private final int textItemStyle;

    private static final int DEFAULT_AD_PLACEMENT_INDEX = 4;
    private static final int SECOND_MEDIA_SLOT_PARAGRAPH_COUNT = 8;

    /**
     * Looked up with the item's exact runtime class, so a subclass of a mapped class misses here
     * and falls through to the custom-type lookup in getContentItemsFromArticle.
     */
    private static Map<Class<?>, Integer> ContentItemsTypesMap;
    private final Context context;
    private AnimatedImageLoader imageLoader;
    private ArticleItemsClickProvider articleItemsClickProvider;
    private final int textItemFooterStyle;
    private final int textItemIntroStyle;
    private final int textItemLetterStyle;
    private final int inlineHeaderStyle;
    private final int pullQuoteStyle;
    private final int pullQuoteCaptionStyle;
    private final int imageCaptionStyle;
    private final int imageCaptionPrependStyle;
    private final int imageCreditStyle;
    private final int textBylineStyle;
    private final int textDatelineStyle;
    private final int textHeadlineStyle;
    private final int textSponsorStyle;
    private final int blockquoteLineColor;
    private final int blockquoteMargin;
    private final int blockquoteLineWidth;
    private final int textItemLinkStyle;
    private final int textKickerStyle;
    private final int textStoryTypeStyle;
    private final int textDeckStyle;
    private final int galleryTitleStyle;
    private final int videoCaptionStyle;
    private final int blockQuoteStyle;
    private final int photoCreditStyle;
    /**
     * Type and start offset of the text block currently open in builder;
     * getContentItemsFromArticle opens a block and closeOutLastTextBlock styles and resets it.
     */
    private final TextBlockInfo currentTextBlockInfo = new TextBlockInfo();
    /**
     * Only set and read through setArticle and getArticle; getContentItemsFromArticle works on the
     * article passed to it and does not touch this field.
     */
    private ArticleModel article;
    private boolean nightMode;
    private EmbeddedGalleryClick embeddedGalleryClick;
    private GalleryBarVisibilityListener galleryBarVisibilityListener;
    private CloseGalleryButtonVisibilityListener closeGalleryButtonVisibilityListener;
    private CloseGalleryButtonItem closeGalleryButtonInstance;
    private GalleryParentItem galleryParentItemInstance;
    private final int textHeader1style;
    private final int textHeader2style;
    private final int textHeader3style;
    private final int textHeader4style;
    private final int textHeader5style;
    private final int textHeader6style;
    private final int textItemSubheadStyle;

    /**
     * this is the spacing in article body text.
     */
    private final float textSpacingExtra;
    /**
     * Line spacing multiplier read from the resolved body text style, 1 when the style does not
     * set it.
     */
    private final float textSpacingMult;
    /**
     * Spacing pair read the same way from the resolved headline style, with defaults 0 and 1.
     */
    private final float headLineSpacingExtra;
    private final float headLineSpacingMult;
    /**
     * Maps each registered view type id to its model class and holder factory; static, so
     * registrations are shared by every helper instance.
     */
    private static final SparseArray<CustomItem> customHolders;
    /**
     * Next id to hand out; it starts at 100 and grows by one per registerModel call, so the first
     * registration gets 100 and the second 101.
     */
    private static int modelIdCounter = ITEM_TYPE_CUSTOM_OFFSET;

    static {
        // Filled once when the class loads; classes missing from the map are handled only if they
        // were registered with registerModel.
        ContentItemsTypesMap = new HashMap<>();
        ContentItemsTypesMap.put(PullQuoteItem.class, ITEM_TYPE_PULLQUOTE);
        ContentItemsTypesMap.put(TextItem.class, ITEM_TYPE_SANATIZED_HTML);
        ContentItemsTypesMap.put(InstagramPlayableItem.class, ITEM_TYPE_INSTAGRAM);
        ContentItemsTypesMap.put(TwitterItem.class, ITEM_TYPE_TWEET);
        ContentItemsTypesMap.put(PlayableMediaItem.class, ITEM_TYPE_VIDEO);
        // Two playable classes share the video type, and on the next line's pairing
        // GalleryParentItem and MediaItem share the gallery type, so the adapter tells them apart
        // by the object, not the id.
        ContentItemsTypesMap.put(InlinePlayableMediaContentItem.class, ITEM_TYPE_VIDEO);
        ContentItemsTypesMap.put(GalleryParentItem.class, ITEM_TYPE_GALLERY);
        ContentItemsTypesMap.put(MediaItem.class, ITEM_TYPE_GALLERY);
        ContentItemsTypesMap.put(TextList.class, ITEM_TYPE_LIST);
        ContentItemsTypesMap.put(BylineModel.class, ITEM_TYPE_BYLINE);
        ContentItemsTypesMap.put(DateModel.class, ITEM_TYPE_DATE);
        ContentItemsTypesMap.put(AuthorInfoModel.class, ITEM_TYPE_AUTHOR_INFO);
        ContentItemsTypesMap.put(InlineAdItem.class, ITEM_TYPE_INLINE_AD);
        ContentItemsTypesMap.put(KickerModel.class, ITEM_TYPE_KICKER);
        ContentItemsTypesMap.put(TitleModel.class, ITEM_TYPE_TITLE);
        ContentItemsTypesMap.put(SponsorModel.class, ITEM_TYPE_SPONSOR);
        ContentItemsTypesMap.put(DeckModel.class, ITEM_TYPE_DECK);
        ContentItemsTypesMap.put(GalleryTitleModel.class, ITEM_TYPE_GALLERY_TITLE);
        ContentItemsTypesMap.put(ArticleARModelItem.class, ITEM_TYPE_AR_WIKITUDE);
        ContentItemsTypesMap.put(OlympicsMedalsModel.class, ITEM_TYPE_OLYMPICS_MEDALS);
        ContentItemsTypesMap.put(InterstitialLinkModel.class, ITEM_TYPE_INTERSTITIAL_LINK);
        ContentItemsTypesMap.put(QuoteItem.class, ITEM_TYPE_QUOTE);
        ContentItemsTypesMap.put(EmbedModel.class, ITEM_TYPE_EMBED);
        ContentItemsTypesMap.put(TableModel.class, ITEM_TYPE_TABLE);
        ContentItemsTypesMap.put(LiveBlogModel.class, ITEM_TYPE_LIVEBLOG);

        // Starts empty; entries arrive only through registerModel.
        customHolders = new SparseArray<>();
    }

    /**
     * textItemStyleId names a style whose ArticleItems attributes point at the concrete styles to
     * use. Each attribute that is absent falls back to the built-in default named beside it, so
     * every style field ends up holding a usable resource id.
     */
    public RecyclerAdapterHelper(Context context, AnimatedImageLoader imageLoader, int textItemStyleId) {
        // Initialize attributes from theme.
        this.context = context;
        this.imageLoader = imageLoader;
        // Read through the context's theme so theme attributes referenced by the style resolve;
        // the array is recycled in the finally block even if a lookup throws.
        final TypedArray a = context.getTheme().obtainStyledAttributes(textItemStyleId, R.styleable.ArticleItems);

        try {
            textItemStyle = a.getResourceId(R.styleable.ArticleItems_article_text_style, R.style.ArticleText);
            textItemSubheadStyle = a.getResourceId(R.styleable.ArticleItems_article_text_subhead_style, R.style.ArticleText_Subhead);

            textHeader1style = a.getResourceId(R.styleable.ArticleItems_article_header1_style, R.style.ArticleHeader1);
            textHeader2style = a.getResourceId(R.styleable.ArticleItems_article_header2_style, R.style.ArticleHeader2);
            textHeader3style = a.getResourceId(R.styleable.ArticleItems_article_header3_style, R.style.ArticleHeader3);
            textHeader4style = a.getResourceId(R.styleable.ArticleItems_article_header4_style, R.style.ArticleHeader4);
            textHeader5style = a.getResourceId(R.styleable.ArticleItems_article_header5_style, R.style.ArticleHeader5);
            textHeader6style = a.getResourceId(R.styleable.ArticleItems_article_header6_style, R.style.ArticleHeader6);

            textItemFooterStyle = a.getResourceId(R.styleable.ArticleItems_article_text_footer_style,
                    R.style.ArticleText_Footer);
            textItemIntroStyle = a.getResourceId(R.styleable.ArticleItems_article_text_intro_style,
                    R.style.ArticleText_Intro);
            textItemLetterStyle = a.getResourceId(R.styleable.ArticleItems_article_text_letter_style,
                    R.style.ArticleText_Letter);
            textItemLinkStyle = a.getResourceId(R.styleable.ArticleItems_article_text_link_style, R.style.ArticleText_Link);
            inlineHeaderStyle = a.getResourceId(R.styleable.ArticleItems_article_inline_header_style,
                    R.style.ArticleText_InlineHeader);
            pullQuoteStyle = a.getResourceId(R.styleable.ArticleItems_article_pull_quote_style, R.style.ArticleText_PullQuote);
            pullQuoteCaptionStyle = a.getResourceId(R.styleable.ArticleItems_article_pull_quote_caption_style,
                    R.style.ArticleText_PullQuote_Caption);
            imageCaptionStyle = a.getResourceId(R.styleable.ArticleItems_article_image_caption_style, R.style.ArticleText_ImageCaption);
            imageCaptionPrependStyle = a.getResourceId(R.styleable.ArticleItems_article_image_caption_prepend_style,
                    R.style.ArticleText_ImageCaption_Prepend);
            imageCreditStyle = a.getResourceId(R.styleable.ArticleItems_article_image_credit_style, R.style.ArticleText_ImageCredit);
            textBylineStyle = a.getResourceId(R.styleable.ArticleItems_article_byline_style, R.style.ArticleText_Byline);
            textDatelineStyle = a.getResourceId(R.styleable.ArticleItems_article_dateline_style, R.style.ArticleText_Dateline);
            textHeadlineStyle = a.getResourceId(R.styleable.ArticleItems_article_headline_style, R.style.ArticleText_Headline);
            textSponsorStyle = a.getResourceId(R.styleable.ArticleItems_article_sponsor_style, R.style.ArticleText_Sponsor);
            // The blockquote color and the two sizes are resolved right away into a color int and
            // pixel sizes, not kept as resource ids, because BlockquoteSpan takes the values
            // directly.
            blockquoteLineColor = ContextCompat.getColor(context
                    , a.getResourceId(R.styleable.ArticleItems_article_blockquote_color,
                    R.color.article_text_blockquote_margin_color));
            blockquoteMargin = context.getResources().getDimensionPixelSize(
                    a.getResourceId(R.styleable.ArticleItems_article_blockquote_margin,
                            R.dimen.article_text_blockquote_margin_color_size));
            blockquoteLineWidth = context.getResources().getDimensionPixelSize(
                    a.getResourceId(R.styleable.ArticleItems_article_blockquote_width,
                            R.dimen.article_text_blockquote_margin_gap_size));
            textKickerStyle = a.getResourceId(R.styleable.ArticleItems_article_kicker_style, R.style.ArticleText_Kicker);
            textStoryTypeStyle = a.getResourceId(R.styleable.ArticleItems_article_story_type_style,
                    R.style.ArticleText_Kicker_StoryType);
            textDeckStyle = a.getResourceId(R.styleable.ArticleItems_article_deck_style, R.style.ArticleText_Deck);
            galleryTitleStyle = a.getResourceId(R.styleable.ArticleItems_article_gallery_title_style,
                    R.style.ArticleText_GalleryTitle);
            videoCaptionStyle = a.getResourceId(R.styleable.ArticleItems_article_video_caption_style,
                    R.style.ArticleVideoCaption);
            blockQuoteStyle = a.getResourceId(R.styleable.ArticleItems_article_block_quote_style, R.style.ArticleText_BlockQuote);
            photoCreditStyle = a.getResourceId(R.styleable.ArticleItems_article_photo_credit_style,
                    R.style.ArticleText_ImageCaption);
        } finally {
            a.recycle();
        }

        // Must run after the block above, since it reads spacing from the body style that block
        // resolved. Extra spacing comes back in whole pixels with default 0; the multiplier
        // defaults to 1.
        final TypedArray textItemAttrs = context.obtainStyledAttributes(textItemStyle, R.styleable.ArticleItems);

        try {
            textSpacingExtra = textItemAttrs
                    .getDimensionPixelSize(R.styleable.ArticleItems_article_line_spacing_extra, 0);
            textSpacingMult = textItemAttrs
                    .getFloat(R.styleable.ArticleItems_article_line_spacing_mult, 1);
        } finally {
            textItemAttrs.recycle();
        }

        // Same two spacing attributes, read from the resolved headline style instead of the body
        // style.
        final TypedArray headLineItemsAttrs = context.obtainStyledAttributes(textHeadlineStyle, R.styleable.ArticleItems);
        try {
            headLineSpacingExtra = headLineItemsAttrs.getDimensionPixelSize(R.styleable.ArticleItems_article_line_spacing_extra, 0);
            headLineSpacingMult = headLineItemsAttrs.getFloat(R.styleable.ArticleItems_article_line_spacing_mult, 1);
        } finally {
            headLineItemsAttrs.recycle();
        }

    }

    /**
     * Returns the android:textAllCaps value set in the given style, or false when the style does
     * not set it.
     */
    public boolean isAllCaps(final int styleResId) {
        TypedArray a = null;
        try {
            // The attribute array has one entry, so index 0 in the next line is textAllCaps.
            a = context.obtainStyledAttributes(styleResId, new int[]{android.R.attr.textAllCaps});
            return a.getBoolean(0, false);
        } finally {
            if (a != null) {
                a.recycle();
            }
        }
    }

    public ArticleItemsClickProvider getArticleItemsClickProvider() {
        return articleItemsClickProvider;
    }

    public void setArticleItemsClickProvider(ArticleItemsClickProvider articleItemsClickProvider) {
        this.articleItemsClickProvider = articleItemsClickProvider;
    }

    /**
     * Copies the text into a new builder and swaps every URLSpan in it for a span that routes taps
     * through the click provider; the input itself is not changed.
     */
    public SpannableStringBuilder makeLinkClickable(CharSequence text) {
        final SpannableStringBuilder builder = new SpannableStringBuilder(text);
        URLSpan[] spans = builder.getSpans(0, text.length(), URLSpan.class);
        if (spans != null) {
            for (URLSpan urlSpan : spans) {
                makeLinkClickable(builder, urlSpan);
            }
        }
        return builder;
    }

    /**
     * Replaces one URLSpan in place, keeping its start, end and flags, and adds the link text
     * appearance over the same range.
     */
    private void makeLinkClickable(SpannableStringBuilder builder, final URLSpan urlSpan) {
        int start = builder.getSpanStart(urlSpan);
        int end = builder.getSpanEnd(urlSpan);
        int flags = builder.getSpanFlags(urlSpan);
        final String url = urlSpan.getURL();
        ClickableSpan clickable = new ClickableSpan() {
            @Override
            public void onClick(View view) {

                // The provider is read when the link is tapped, not when the span is built, so it
                // has to be set by then; a null click from it just drops the tap.
                ArticleItemsClick articleItemsClick = articleItemsClickProvider.getArticleItemsClick();
                if (articleItemsClick != null) {
                    articleItemsClick.onLinkClick(url);
                }
            }
        };
        // The URLSpan is removed before the new span goes in; a URLSpan left in place would handle
        // the tap on its own, apart from the provider.
        builder.removeSpan(urlSpan);
        builder.setSpan(clickable, start, end, flags);
        builder.setSpan(new WpTextAppearanceSpan(context, textItemLinkStyle), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Builds a key from a position and a URL fragment; for example pos 3 and "abc" give "pos:
     * 3::abc".
     */
    public String createKey(int pos, String urlPart) {
        return "pos: " + pos + "::" + urlPart;
    }

    private CharSequence tagText = "";
    CharSequence charSequence;

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * Emits the text collected so far as one content item, and does nothing while the builder is
     * empty. Callers run it before adding any non-text item so that text keeps its place in
     * reading order.
     */
    private void closeOutTextView(List<Object> contentItems) {
        if (builder.length() > 0) {
            closeOutLastTextBlock(builder);
            // The builder is copied into an immutable SpannableString before it is cleared,
            // because the same builder is reused for the next run of text.
            SpannableString spannableString = new SpannableString(builder);
            builder.clear();
            // INCLUSIVE_INCLUSIVE on the full range puts the font adjustment over every character
            // of the emitted string.
            spannableString.setSpan(new GlobalFontAdjustmentSpan(), 0, spannableString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            contentItems.add(spannableString);
        }
    }

    /**
     * Applies the block type's style from the block's start offset to the end of the builder, then
     * resets the block. The paragraph count is always zeroed, even on the early return.
     */
    private void closeOutLastTextBlock(SpannableStringBuilder builder) {
        currentTextBlockInfo.paragraphCount = 0;
        // When nothing was appended since the block opened, there is no range to style; type and
        // start are left as they are.
        if (currentTextBlockInfo.start >= builder.length()) {
            return;
        }
        int style = textItemStyle;
        if ("paragraph".equals(currentTextBlockInfo.type)) {
            style = textItemStyle;
        } else if ("extra".equals(currentTextBlockInfo.type) || "trailer".equals(currentTextBlockInfo.type)) {
            style = textItemFooterStyle;
        } else if ("intro".equals(currentTextBlockInfo.type)) {
            style = textItemIntroStyle;
        } else if ("letter".equals(currentTextBlockInfo.type)) {
            style = textItemLetterStyle;
        } else if ("blockquote".equals(currentTextBlockInfo.type)) {
            // A blockquote block gets both the drawn quote bar (color, margin, width from the
            // constructor) and the body text style.
            BlockquoteSpan span = new BlockquoteSpan(blockquoteLineColor, blockquoteMargin, blockquoteLineWidth);
            builder.setSpan(span, currentTextBlockInfo.start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            style = textItemStyle;
        } else {
            // Any other type, null included, strips every QuoteSpan in the builder; Html.fromHtml
            // creates these for blockquote tags, so outside a "blockquote" block they are removed
            // instead of drawn.
            QuoteSpan[] spans = builder.getSpans(0, builder.length(), QuoteSpan.class);
            for (QuoteSpan errantSpan : spans) {
                builder.removeSpan(errantSpan);
            }
        }

        builder.setSpan(new WpTextAppearanceSpan(context, style),
                currentTextBlockInfo.start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Clearing the type lets the next text or list item open a new block with its own type.
        currentTextBlockInfo.type = null;
        currentTextBlockInfo.start = 0;
    }

    /**
     * Styles a title with the inline header style plus the global font adjustment. Null or empty
     * input returns an empty builder, never null.
     */
    public CharSequence getInlineTitle(CharSequence inlineTitle) {
        SpannableStringBuilder result = new SpannableStringBuilder();
        if (TextUtils.isEmpty(inlineTitle)) {
            return result;
        }
        result.append(inlineTitle);
        result.setSpan(new WpTextAppearanceSpan(context, inlineHeaderStyle), 0, inlineTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        result.setSpan(new GlobalFontAdjustmentSpan(), 0, inlineTitle.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return result;
    }

    /**
     * The caption text is added first; a prepend is then inserted at the front with a space. For
     * caption "A dog" and prepend "PHOTO" the result is "PHOTO A dog": the prepend style covers 0
     * to 5, and the caption style moves to 6 to 11 with the insert.
     */
    public CharSequence getCaption(CharSequence caption, CharSequence prepend) {

        SpannableStringBuilder result = new SpannableStringBuilder();
        if (caption != null && caption.length() > 0) {
            final int START = result.length();
            result.append(caption);
            result.setSpan(new WpTextAppearanceSpan(context, imageCaptionStyle), START, result.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // A prepend alone still yields text, for example "PHOTO " with no caption, so null is
        // returned only when both parts add nothing.
        if (prepend != null) {
            result.insert(0, " ");
            result.insert(0, prepend);
            result.setSpan(new WpTextAppearanceSpan(context, imageCaptionPrependStyle), 0, prepend.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (result.length() == 0) {
            return null;
        }

        result.setSpan(new GlobalFontAdjustmentSpan(), 0, result.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // Links in the caption get the same click routing as makeLinkClickable, applied to this
        // builder in place.
        URLSpan[] spans = result.getSpans(0, result.length(), URLSpan.class);
        if (spans != null) {
            for (URLSpan urlSpan : spans) {
                makeLinkClickable(result, urlSpan);
            }
        }

        return result;
    }

    /**
     * Sizes a media slot from the source image dimensions before the image loads, and shrinks it
     * once the bitmap turns out smaller than the slot.
     */
    public void setMediaSlotAspectRatio(Integer width, Integer height, final ProportionalLayout mediaSlotView) {
        final NetworkAnimatedImageView mediaImage = (NetworkAnimatedImageView) mediaSlotView.findViewById(R.id.article_media_image);

        if (width == null) {
            width = 0;
        }
        if (height == null) {
            height = 0;
        }
        // The ratio is only computed when both sides are positive: 1600 by 900 gives about 1.78,
        // while a null or zero side gives 0.
        float sourceImageAspectRatio = width > 0 && height > 0 ? (float) width / (float) height : 0;

        // On tablets the source ratio is ignored: the slot gets ratio 0, fills the parent's width
        // and wraps its height.
        if(Utils.isTablet(context)){
            mediaSlotView.setAspectRatio(0);
            mediaSlotView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            mediaSlotView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mediaSlotView.requestLayout();
        }else{
            mediaSlotView.setAspectRatio(sourceImageAspectRatio);
        }

        // Runs once the bitmap arrives and compares it against the slot's measured size at that
        // moment.
        mediaImage.setBitmapLoadListener(new NetworkAnimatedImageView.BitmapLoadListener() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                int bitmapWidth = bitmap.getWidth();
                int bitmapHeight = bitmap.getHeight();
                int attachedViewWidth = mediaSlotView.getWidth();
                int attachedViewHeight = mediaSlotView.getHeight();
                // Both sides must be smaller for the slot to change. A 300 by 200 bitmap in a 1080
                // by 608 slot switches the slot to wrap content with ratio 0, while a 1200 by 200
                // bitmap leaves it as is.
                if (bitmapWidth < attachedViewWidth && bitmapHeight < attachedViewHeight) {
                    ViewGroup.LayoutParams params = mediaSlotView.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    mediaSlotView.setAspectRatio(0);
                    mediaSlotView.setLayoutParams(params);
                }
            }
        });
    }

    /**
     * windowsById maps item indices to ads: a key equal to an item index puts the ad just before
     * that item, and a key equal to the item count is the footer ad. The returned list starts with
     * the article itself at index 0.
     */
    public List<Object> getContentItemsFromArticle(ArticleModel article, SparseArray<AdViewInfo> windowsById) {
        // The builder, the open block info and tagText are instance fields, so the lock on builder
        // keeps two calls on one helper from mixing their text.
        synchronized (builder) {
            final List<Object> contentItemsFromArticle = new ArrayList<>();

            // Drops any text left in the shared builder before this article's text starts.
            builder.clear();

            contentItemsFromArticle.add(article);
            ArticleModelItem[] listItems = article.getItems()
                    .toArray(new ArticleModelItem[article.getItems().size()]);
            int numberOfItems = listItems != null ? listItems.length : 0;
            // -1 means no story gap position found yet; it is set at most once in the loop.
            int galleryInsertPosition = -1;

            // Walk through the list of available items and build up the item and ad list.
            for (int idx = 0; idx < numberOfItems; idx++) {

                // An ad keyed to this index is added even when the item at this index is null or
                // has no known type. Text still pending in the builder is flushed first, so the ad
                // follows it.
                if (windowsById.indexOfKey(idx) >= 0) {
                    closeOutTextView(contentItemsFromArticle);
                    contentItemsFromArticle.add(new InlineAdItem(windowsById.get(idx)));
                }

                if (listItems[idx] == null) {
                    continue;
                }
                // A class not in the static map is looked up among registered custom classes,
                // again by exact class.
                Integer typeForItem = ContentItemsTypesMap.get(listItems[idx].getClass());
                if (typeForItem == null) {
                    // A custom item is flushed and added here. The switch below has no case for
                    // ids of 100 or more, so it is not added a second time.
                    typeForItem = findCustomTypeByClass(listItems[idx].getClass());
                    if (typeForItem != null){
                        closeOutTextView(contentItemsFromArticle);
                        contentItemsFromArticle.add(listItems[idx]);
                    }else{
                        // An item with neither a built-in nor a custom type is left out; the story
                        // gap check further down is skipped for it too.
                        continue;
                    }
                }
                switch (typeForItem) {
                    // Each of these types is a stand-alone entry: pending text is emitted first,
                    // then the item itself is added.
                    case ITEM_TYPE_VIDEO:
                    case ITEM_TYPE_TWEET:
                    case ITEM_TYPE_INSTAGRAM:
                    case ITEM_TYPE_AR_WIKITUDE:
                    case ITEM_TYPE_OLYMPICS_MEDALS:
                    case ITEM_TYPE_SPONSOR:
                    case ITEM_TYPE_DECK:
                    case ITEM_TYPE_TITLE:
                    case ITEM_TYPE_KICKER:
                    case ITEM_TYPE_AUTHOR_INFO:
                    case ITEM_TYPE_INTERSTITIAL_LINK:
                    case ITEM_TYPE_QUOTE:
                    case ITEM_TYPE_EMBED:
                    case ITEM_TYPE_TABLE:
                    case ITEM_TYPE_DATE:
                    case ITEM_TYPE_IMAGE:
                    case ITEM_TYPE_PULLQUOTE:
                    case ITEM_TYPE_LIVEBLOG:
                    case ITEM_TYPE_BYLINE:
                        closeOutTextView(contentItemsFromArticle);
                        contentItemsFromArticle.add(listItems[idx]);
                        break;
                    case ITEM_TYPE_SANATIZED_HTML:
                        TextItem currTextItem = (TextItem) listItems[idx];
                        String content = currTextItem.getContent();
                        // Plain text content is used as is; anything else is parsed as HTML, and
                        // null content becomes an empty string.
                        CharSequence text = "text/plain".equals(currTextItem.getMime()) ? currTextItem.getContent() :
                                (content == null ? "" : Html.fromHtml(content, Html.FROM_HTML_MODE_LEGACY));
                        String type = currTextItem.getSubType();
                        // Works out the heading marker from the raw content before parsing; it is
                        // "" unless the whole content is one h1 to h6 element.
                        tagText = identifyTag(content);
                        // Any earlier text gets a trailing newline and is then emitted by the
                        // flush on the next line. Each text item therefore becomes its own string,
                        // and one followed by another text item ends in "\n".
                        if (builder.length() > 0) builder.append("\n");

                        closeOutTextView(contentItemsFromArticle);
                        // The builder is empty after the flush, so the new block starts at offset
                        // 0 and takes this item's subtype as its style type.
                        if (currentTextBlockInfo.type == null) {
                            currentTextBlockInfo.type = type;
                            currentTextBlockInfo.start = builder.length();
                        }
                        // The marker goes in as literal characters, so a heading's string starts
                        // with, for example, "<h2>" ahead of the parsed text.
                        builder.append(tagText);
                        builder.append(text);
                        break;

                    // Gallery parents and media items are emitted the same way as the stand-alone
                    // types above.
                    case ITEM_TYPE_GALLERY:
                        closeOutTextView(contentItemsFromArticle);
                        contentItemsFromArticle.add(listItems[idx]);
                        break;
                    case ITEM_TYPE_LIST:
                        TextList currTestList = (TextList) listItems[idx];
                        String[] lists = currTestList.getContent();
                        String listType = currTestList.getSubType();

                        if (builder.length() > 0) builder.append("");

                        // A list follows the same flush-then-open steps as a text item, using the
                        // list's subtype as the block type.
                        closeOutTextView(contentItemsFromArticle);
                        if (currentTextBlockInfo.type == null) {
                            currentTextBlockInfo.type = listType;
                            currentTextBlockInfo.start = builder.length();
                        }
                        if (lists != null) {
                            // Each entry is added in its formatted form by index, from 0 to one
                            // less than the content array's length; a null content array adds no
                            // entries.
                            for (int i = 0; i < lists.length; i++) {
                                builder.append(currTestList.getFormattedItem(i));
                                builder.append("");
                            }
                        }
                        break;
                    case ITEM_TYPE_UNKNOWN:
                        break;
                }

                // Position of the newest entry in the output list, which also counts the article
                // and any ads, not just source items.
                final int lastItemPos = contentItemsFromArticle.size() - 1;

                // Remember where the story gap goes after the leading header items
                if (!listItems[idx].isHeader() && contentItemsFromArticle.size() > 1 &&
                        lastItemPos > 0 && lastItemPos < listItems.length) {
                    // Only the first match is kept. The stored value is one less than the current
                    // source index, and the StoryGapItem is later inserted one past it.
                    if (listItems[lastItemPos].isHeader() && galleryInsertPosition == -1) {
                        galleryInsertPosition = idx - 1;
                    }
                }

            }

            // Be sure to check for a footer ad.
            if (windowsById.indexOfKey(numberOfItems) >= 0 &&
                    windowsById.get(numberOfItems).getType() != AdViewInfo.AdType.INLINE_FOOTER.ordinal()) {
                // Pending text is emitted first so that a non-footer ad at the end follows the
                // last text.
                closeOutTextView(contentItemsFromArticle);
                contentItemsFromArticle.add(new InlineAdItem(windowsById.get(numberOfItems)));
            }

            // Emits trailing text when no ad at the end already flushed it.
            if (builder.length() > 0) {
                closeOutTextView(contentItemsFromArticle);
            }
            // Inserts after the flush so that the index points into the finished list;
            // galleryInsertPosition 2 puts the StoryGapItem at index 3, and only if index 3
            // already exists.
            if (galleryInsertPosition >= 0 && (galleryInsertPosition+1) < contentItemsFromArticle.size()) {
                contentItemsFromArticle.add(galleryInsertPosition + 1, new StoryGapItem());

            }

            // An INLINE_FOOTER ad is added after the final text flush and after the story gap, so
            // it is always the last entry. Any other ad keyed at numberOfItems flushes the pending
            // text first, so it follows the last text as well.
            if (windowsById.indexOfKey(numberOfItems) >= 0 &&
                    windowsById.get(numberOfItems).getType() == AdViewInfo.AdType.INLINE_FOOTER.ordinal()) {
                contentItemsFromArticle.add(new InlineAdItem(windowsById.get(numberOfItems)));
            }

            return contentItemsFromArticle;
        }
    }

    /**
     * Returns "<h1>" to "<h6>" when the trimmed content is a single element of that heading level,
     * otherwise "". It also stores the result in tagText.
     */
    CharSequence identifyTag(String content) {
        // The cheap check for "<h" or "<H" skips trimming and comparing for content with no
        // heading-like tag; null content gives "".
        if (content != null && (content.contains("<h") || content.contains("<H"))) {
            content = content.trim();
            // Levels are tried from h1 to h6 and the first match wins; content such as "<hr>"
            // passes the cheap check but matches no level.
            if (isHTagText(content,"h1")) {
                tagText = "<h1>";
            } else if (isHTagText(content,"h2")) {
                tagText = "<h2>";
            } else if (isHTagText(content,"h3")) {
                tagText = "<h3>";
            } else if (isHTagText(content,"h4")) {
                tagText = "<h4>";
            } else if (isHTagText(content,"h5")) {
                tagText = "<h5>";
            } else if (isHTagText(content,"h6")) {
                tagText = "<h6>";
            } else {
                tagText = "";
            }
        } else {
            tagText = "";
        }

        return tagText;
    }

    /**
     * Compares case-insensitively. For "<H2 class=x>Title</H2>" with "h2" it lowercases, finds the
     * "<h2" prefix and the "</h2>" suffix, and returns true.
     */
    private boolean isHTagText(String content, String headerTAG) {
        boolean isHTag = false;
        if (content != null) {
            content = content.toLowerCase();
            // The start and end tags are checked separately, so content that opens as h2 but
            // closes with a different level returns false.
            isHTag = content.startsWith("<" + headerTAG) && (content.endsWith("</" + headerTAG + ">"));
        }
        return isHTag;
    }

    public AnimatedImageLoader getImageLoader() {
        return imageLoader;
    }

    public int getTextHeadlineStyle() {
        return textHeadlineStyle;
    }

    public int getTextSponsorStyle() {
        return textSponsorStyle;
    }

    public int getTextItemStyle() {
        return textItemStyle;
    }

    public int getPullQuoteStyle() {
        return pullQuoteStyle;
    }

    public int getPullQuoteCaptionStyle() {
        return pullQuoteCaptionStyle;
    }

    public boolean isNightMode() {
        return nightMode;
    }
    public ArticleModel getArticle() {
        return article;
    }
    public int getTextDatelineStyle() {
        return textDatelineStyle;
    }

    public int getTextBylineStyle() {
        return textBylineStyle;
    }

    public void setNightMode(boolean nightMode) {
        this.nightMode = nightMode;
    }
    public void setArticle(ArticleModel article) {
        this.article = article;
    }
    public EmbeddedGalleryClick getEmbeddedGalleryClick() {
        return embeddedGalleryClick;
    }
    public void setEmbeddedGalleryClick(EmbeddedGalleryClick embeddedGalleryClick) {
        this.embeddedGalleryClick = embeddedGalleryClick;
    }
    public GalleryBarVisibilityListener getGallerBarVisibilityListener() {
        return galleryBarVisibilityListener;
    }
    public void setGallerBarVisibilityListener(GalleryBarVisibilityListener galleryBarVisibilityListener) {
        this.galleryBarVisibilityListener = galleryBarVisibilityListener;
    }
    public CloseGalleryButtonVisibilityListener getCloseGalleryButtonVisibilityListener() {
        return closeGalleryButtonVisibilityListener;
    }
    public void setCloseGalleryButtonVisibilityListener(CloseGalleryButtonVisibilityListener closeGalleryButtonVisibilityListener) {
        this.closeGalleryButtonVisibilityListener = closeGalleryButtonVisibilityListener;
    }
    public CloseGalleryButtonItem getCloseGalleryButtonInstance() {
        return closeGalleryButtonInstance;
    }
    public void setCloseGalleryButtonInstance(CloseGalleryButtonItem closeGalleryButtonInstance) {
        this.closeGalleryButtonInstance = closeGalleryButtonInstance;
    }

    public GalleryParentItem getGalleryParentItemInstance() {
        return galleryParentItemInstance;
    }

    public void setGalleryParentItemInstance(GalleryParentItem galleryParentItemInstance) {
        this.galleryParentItemInstance = galleryParentItemInstance;
    }


    public int getKikerTextStyle() {
        return textKickerStyle;
    }

    public int getStoryTypeTextStyle() {
        return textStoryTypeStyle;
    }

    public int getDeckTextStyle() {
        return textDeckStyle;
    }

    public int getGalleryTitleStyle() {
        return galleryTitleStyle;
    }

    /**
     * Extra body line spacing, held as a float but read from the style as a whole pixel size.
     */
    public float getTextSpacingExtra() {
        return textSpacingExtra;
    }

    public float getTextSpacingMult() {
        return textSpacingMult;
    }

    public int getVideoCaptionStyle() {
        return videoCaptionStyle;
    }

    public int getImageCaptionStyle() {
        return imageCaptionStyle;
    }

    public int getPhotoCreditStyle() {
        return photoCreditStyle;
    }

    public int getTextHeader1style() {
        return textHeader1style;
    }

    public int getTextHeader2style() {
        return textHeader2style;
    }

    public int getTextHeader3style() {
        return textHeader3style;
    }

    public int getTextHeader4style() {
        return textHeader4style;
    }

    public int getTextHeader5style() {
        return textHeader5style;
    }

    public int getTextHeader6style() {
        return textHeader6style;
    }

    /**
     * Headline spacing pair read from the resolved headline style in the constructor.
     */
    public float getHeadLineSpacingExtra() {
        return headLineSpacingExtra;
    }

    public float getHeadLineSpacingMult() {
        return headLineSpacingMult;
    }

    public int getBlockQuoteStyle() {
        return blockQuoteStyle;
    }

    /**
     * Register custom holder factory and view model type
     * @param uiFactory factory for creation of view holder
     * @param clazz ui model class
     */
    public static void registerModel(Class<? extends ArticleModelItem> clazz, CustomHolderFactory uiFactory) {
        // Each call takes the next id, even for a class already registered; lookups by class then
        // return the lowest id, since SparseArray keeps keys in ascending order.
        customHolders.put(modelIdCounter, new CustomItem(clazz, uiFactory));
        modelIdCounter++;
    }

    /**
     * Matches with isInstance, so a subclass of a registered class is found here, unlike
     * findCustomTypeByClass; null is returned when nothing matches.
     */
    public Integer findCustomType(Object item) {
        for (int i = 0; i < customHolders.size(); i++) {
            if (customHolders.valueAt(i).type.isInstance(item)) {
                return customHolders.keyAt(i);
            }
        }
        return null;
    }

    /**
     * Needs the exact registered class; getContentItemsFromArticle uses this to decide whether an
     * unmapped item is kept.
     */
    private Integer findCustomTypeByClass(Class<? extends ArticleModelItem> clazz) {
        for (int i = 0; i < customHolders.size(); i++) {
            if (customHolders.valueAt(i).type == clazz) {
                return customHolders.keyAt(i);
            }
        }
        return null;
    }

    /**
     * itemType must be an id returned by registerModel's numbering; the registered factory gets
     * the parent and that same id.
     */
    public ArticleContentViewHolder createCustomHolder(ViewGroup parent, int itemType) {
        return customHolders.get(itemType).factory.createViewHolder(parent, itemType);
    }

    /**
     * Every built-in type id is below 100, so this comparison alone separates registered types
     * from built-in ones.
     */
    public boolean isCustomType(int itemType) {
        return itemType >= ITEM_TYPE_CUSTOM_OFFSET;
    }

    /**
     * Helper class for custom model storage
     */
        public static class CustomItem {

        /**
         * The exact model class this entry stands for; findCustomType also accepts its subclasses,
         * findCustomTypeByClass does not.
         */
        public final Class<? extends ArticleModelItem> type;
        public final CustomHolderFactory factory;

        public CustomItem(Class<? extends ArticleModelItem> type, CustomHolderFactory factory) {
            this.type = type;
            this.factory = factory;
        }
    }

    /**
     * Interface that it's implemented by clients that need to customize RecyclerView.ViewHolder creation
     */
    public interface CustomHolderFactory {

        /**
         * Create new instance of view holder
         * @param parent RecyclerView in which view holders will be displayed
         * @param viewType type of the item to display
         * @return ArticleContentViewHolder object
         */
        ArticleContentViewHolder createViewHolder(ViewGroup parent, int viewType);
    }

}
