/*
 * Lays out one homepage story card inside a custom ViewGroup: media, headline, deck, blurb,
 * byline, author name, save button, audio player and related links. setFeatureItem stores the
 * story and clears the text flow obstructions. It then calls createMeasureRules, which picks a
 * LayoutStrategy from the item's layout type or, failing that, the media's art position, and runs
 * its init to set child visibilities before the children are bound to content. onMeasure and
 * onLayout hand all work to that strategy; until one exists the view measures to zero and places
 * nothing. The strategies are inner classes that share this view's child fields, spacing values
 * and story. Their layout reads sizes and flags that their measure pass computed, so measure must
 * come first.
 */
package com.evrerel.flagship.features.pagebuilder;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evrerel.flagship.features.sections.SectionActivity;
import com.evrerel.flagship.features.sections.model.ArtPosition;
import com.evrerel.flagship.features.sections.model.ArtWidth;
import com.evrerel.flagship.features.sections.model.Audio;
import com.evrerel.flagship.features.sections.model.BlurbItem;
import com.evrerel.flagship.features.sections.model.Blurbs;
import com.evrerel.flagship.features.sections.model.BulletType;
import com.evrerel.flagship.features.sections.model.HomepageStory;
import com.evrerel.flagship.features.sections.model.LinkType;
import com.evrerel.flagship.features.sections.model.Media;
import com.evrerel.flagship.features.sections.model.Signature;
import com.evrerel.flagship.features.sections.model.SubItemType;
import com.evrerel.text.WpTextAppearanceSpan;
import com.evrerel.view.FlowableTextView;
import com.lorvalor.android.sections.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;

public class HomepageStoryView extends ViewGroup {

    // floating types of the media in the floating strategies
    private static final int FLOAT_LEFT = -1;
    /**
     * These values are passed as the side argument of setFlowObstruction and compared in layout
     * code. FLOAT_RIGHT puts the media at the right padding edge. FLOAT_LEFT and FLOAT_NONE both
     * put it at the left edge in FloatingStrategy.layout.
     */
    private static final int FLOAT_NONE = 0;
    private static final int FLOAT_RIGHT = 1;

	private final Context _context;

	/**
	 * Null until setFeatureItem is called; createMeasureRules returns early and init hides every
	 * child while it is null.
	 */
	private HomepageStory storyItem;

    /**
     * Text appearance resource that setFeatureItem spans over the whole deck text; readAttrs takes
     * it from blurb_font_style, with homepagestory_blurb_style as the fallback.
     */
    int blurbStyle;

    // views
    private CellMediaView mediaView;
    private CellHeadlineView headlineView;
    private FlowableTextView deckView;
    private BlurbView blurbView;
    private CellLabelView labelView;
    private CellBylineView bylineView;
    private AudioView audioView;
    private RelatedLinksView relatedLinksView;
    private ImageButton saveButton;
    private TextView tvAuthor;

    // layout params
    private int vertSpacing = 16;
    /**
     * Pixel defaults used when no attributes are given. readAttrs can override the vertical and
     * horizontal spacing, while insertLayout always replaces cellPadding with the cell_padding
     * dimension.
     */
    private int horSpacing = 16;
    private int cellPadding = 16;

    /**
     * Replaced on every setFeatureItem by createMeasureRules; while it is still null, onMeasure
     * resolves to zero size and onLayout does nothing.
     */
    private LayoutStrategy layoutStrategy;
    /**
     * Kept so that audio bound later in setFeatureItem gets the current mode, not only the audio
     * view present when setNightMode ran.
     */
    private boolean isNightMode;

    /**
     * init decides which children are visible, measure must end by setting this view's measured
     * dimension, and layout places children using the sizes from the latest measure.
     */
    interface LayoutStrategy {

        void init();

        void measure(int widthMeasureSpec, int heightMeasureSpec);

        void layout(boolean changed, int l, int t, int r, int b);

    }

	/**
	 * @see android.view.View#View(android.content.Context)
	 */
	public HomepageStoryView(Context context) {
		this(context, null);
	}

	/**
	 * @see android.view.View#View(android.content.Context, android.util.AttributeSet)
	 */
	public HomepageStoryView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * @see android.view.View#View(android.content.Context, android.util.AttributeSet, int)
	 */
	public HomepageStoryView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		_context = context;

		// Attributes are read before inflation; cellPadding does not come from attributes and is
		// set from resources inside insertLayout.
		readAttrs(context, attrs, defStyle);

		insertLayout();

	}

    private void readAttrs(Context context, AttributeSet attrs, int defStyle) {

        // A view built in code without attributes keeps the 16 px spacing defaults.
        if (attrs == null) {
            return;
        }
		// The defStyle attribute passed to the constructor is used as the default style attribute
		// when resolving the HomepageStoryView styleable.
		final TypedArray a = context
				.obtainStyledAttributes(attrs, R.styleable.HomepageStoryView, defStyle, 0);

        try {
			this.vertSpacing = a.getDimensionPixelSize(
					R.styleable.HomepageStoryView_vertical_spacing, this.vertSpacing);
			this.horSpacing = a.getDimensionPixelSize(
					R.styleable.HomepageStoryView_horizontal_spacing, this.horSpacing);

			// Defaults to 0, so a missing attribute places no lower bound on the horizontal
			// spacing.
			int minHorSpacing = a.getDimensionPixelSize(
					R.styleable.HomepageStoryView_min_horizontal_spacing, 0);


            /* sanitize spacing */
            minHorSpacing = Math.max(0, minHorSpacing);
            // Example: horizontal_spacing of 8 px with min_horizontal_spacing of 12 px gives 12
            // px. A negative minimum is first raised to 0, so it can never lower the spacing.
            this.horSpacing = Math.max(minHorSpacing, this.horSpacing);

			blurbStyle = a.getResourceId(R.styleable.HomepageStoryView_blurb_font_style,
					R.style.homepagestory_blurb_style);
        } finally {
            // recycle sits in finally so the TypedArray is released even if a lookup throws.
            a.recycle();
        }
    }

    /**
     * Inflates the card's children with attachToRoot true, so they become direct children of this
     * view, then caches their references. The audio view is added last as an extra child.
     */
    private void insertLayout() {
        // wire up layout
        LayoutInflater.from(getContext()).inflate(R.layout.view_homepage_story, this, true);

		mediaView = ((CellMediaView) findViewById(R.id.media));
		headlineView = ((CellHeadlineView) findViewById(R.id.headline));
		deckView = ((FlowableTextView) findViewById(R.id.deck));
		blurbView = (BlurbView) findViewById(R.id.blurb);
		bylineView = (CellBylineView) findViewById(R.id.byline);
        saveButton = (ImageButton) findViewById(R.id.btn_save);
        tvAuthor = (TextView) findViewById(R.id.tv_author);
		// A SectionActivity that supplies an audio view has that view reused here and made
		// visible. Otherwise a private AudioView starts hidden. In both cases it is added as a
		// child so the strategies can measure and place it.
		if (getContext() instanceof SectionActivity &&
					((SectionActivity) getContext()).getAudioView() != null) {
			audioView = ((SectionActivity) getContext()).getAudioView();
			audioView.setVisibility(VISIBLE);
		} else {
			audioView = new AudioView(getContext());
			audioView.setVisibility(GONE);
		}
        addView(audioView);
        // labelView is not looked up here; FloatingStrategy.measureLabel fetches it on each
        // measure, and it stays null if the layout has no R.id.label.
        relatedLinksView = (RelatedLinksView) findViewById(R.id.related_links);

        // The byline is limited to one line; FloatingBlurbStrategy later reads its text layout's
        // line count to decide whether it sits beside the media.
        bylineView.setMaxLines(1);

        cellPadding = getResources().getDimensionPixelSize(R.dimen.cell_padding);

    }

    /**
     * Forwarded to the media view, which already exists after the constructor, so this can be
     * called before any story is bound.
     */
    public void setCaptionVisibility(boolean vis) {
        mediaView.setShowCaption(vis);
    }

    public void setAspectRatio(float aspectRatio) {
        mediaView.setAspectRatio(aspectRatio);
    }

    /**
     * With no strategy yet, resolveSize(0, spec) yields 0 for AT_MOST and UNSPECIFIED specs and
     * the spec size for EXACTLY.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        if (layoutStrategy == null) {
            setMeasuredDimension(resolveSize(0, widthMeasureSpec), resolveSize(0, heightMeasureSpec));
        } else {
            layoutStrategy.measure(widthMeasureSpec, heightMeasureSpec);
        }

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The strategies place children from this view's padding and use only the differences r -
        // l and b - t, so the absolute position of this view does not matter.
        if (layoutStrategy != null) {
            layoutStrategy.layout(changed, l, t, r, b);
        }
    }

    /**
     * Convenience overloads: text wrapping stays enabled, and the first one passes no headline
     * link drawable.
     */
    public void setFeatureItem(HomepageStory storyItem, AnimatedImageLoader imageFetcher, long id) {
		setFeatureItem(storyItem, imageFetcher, false, null, id);
    }
	public void setFeatureItem(HomepageStory storyItem, AnimatedImageLoader imageFetcher, Drawable s2LinkDrawable,
							   long id) {
		setFeatureItem(storyItem, imageFetcher, false, s2LinkDrawable, id);
	}

    /**
     * @param storyItem
     * @param disableTextWrapping keeps deck and blurb beside the media instead of wrapping
     *                            them around it.
     */
	public void setFeatureItem(HomepageStory storyItem, AnimatedImageLoader imageFetcher,
							   boolean disableTextWrapping, Drawable s2LinkDrawable, long id) {
        // Must be set before createMeasureRules, which reads it to choose between the strict and
        // the wrapping blurb strategies.
        this.storyItem = storyItem;
        this.disableTextWrapping = disableTextWrapping;

        // Strategies set flow obstructions during measure. Clearing them here stops values left by
        // a previously bound story from shaping the first measure of this one.
        headlineView.setFlowObstruction(0, 0, 0);
        deckView.setFlowObstruction(0, 0, 0);
        blurbView.setFlowObstruction(0, 0, 0);

        // A null text alignment falls back to START. The byline below always uses START, whatever
        // alignment the story asks for.
        int gravity = storyItem.getTextAlignment() == null ?
                Gravity.START
                : ModelHelper.getGravity(storyItem.getTextAlignment());

        headlineView.setTextGravity(gravity);
        deckView.setTextGravity(gravity);
        blurbView.setTextGravity(gravity);
        bylineView.setTextGravity(Gravity.START);
        relatedLinksView.setTextGravity(gravity);

        // Runs before any content is bound, so init has already set visibilities. Below, the audio
        // view may be hidden again and the headline visibility is recomputed from its final text.
        createMeasureRules();

        // setup views
		Media media = storyItem.getMedia();
		// Without media, the media view keeps its old content but init has already hidden it.
		if (media != null) {
			mediaView.update(media, imageFetcher, id);
			mediaView.setCaption(media.getCaption());
		}

		Audio audio = storyItem.getAudio();
		// Audio is bound only when it has a media id. init shows the audio view whenever
		// getAudio() is non-null; without a media id it is hidden here.
		if (audio != null && audio.getMediaId() != null) {
			audioView.setAudio(audio);
            audioView.setNightMode(isNightMode);
		} else {
			audioView.setVisibility(GONE);
		}

		// A null deck becomes an empty string, so the span covers 0..0 and setText still replaces
		// any earlier deck text.
		String deck = storyItem.getDeck() == null ? "" : storyItem.getDeck();
		SpannableStringBuilder sb = new SpannableStringBuilder(deck);
        sb.setSpan(new WpTextAppearanceSpan(getContext(), blurbStyle), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A lone blurb string is wrapped as a single NORMAL bullet, with null as the second
        // constructor argument. blurbView therefore gets the Blurbs form whenever either field is
        // present, and null when neither is.
        Blurbs blurbItems = storyItem.getBlurbs();
        if (blurbItems == null && storyItem.getBlurb() != null) {
            BlurbItem bulletItem = new BlurbItem(storyItem.getBlurb(), BulletType.NORMAL);
            List<BlurbItem> blurbItemList = Arrays.asList(bulletItem);
            blurbItems = new Blurbs(blurbItemList, null);
        }

		deckView.setText(sb);

        blurbView.setBlurbs(blurbItems);

		Signature signature = storyItem.getSignature();
        bylineView.setSignature(signature);

		// The link's URL and last-modified value are passed as null when the story has no link.
		headlineView.setHeadline(storyItem.getHeadline(),s2LinkDrawable,storyItem.getLink() == null ? null : storyItem.getLink().getUrl(),
				storyItem.getLink() == null ? null : storyItem.getLink().getLastModified());
        // init showed the headline whenever it was non-null. This check instead uses the text the
        // headline view ends up with, so an empty headline string is hidden too.
        headlineView.setVisibility(TextUtils.isEmpty(headlineView.getText()) ? View.GONE : View.VISIBLE);

        // Receives null when the story has no related links; init has already hidden the view in
        // that case.
        relatedLinksView.setRelatedLinks(storyItem.getRelatedLinks());

        // Without a byline, tvAuthor keeps its earlier text, but init has hidden it. unescapeHtml4
        // turns entities such as "&amp;" back into characters.
        if (this.storyItem.getSignature() != null && this.storyItem.getSignature().getByLine() != null) {
            tvAuthor.setText(StringEscapeUtils.unescapeHtml4(this.storyItem.getSignature().getByLine()));
        }

    }

    /**
     * Picks the strategy in two tiers. An item layout type of PRIMARY or SECONDARY wins and
     * returns early without looking at the media. Otherwise the media's art position decides, and
     * RIGHT is used when the media or its art position is missing.
     */
    private void createMeasureRules() {
        // create measure rules
        if (storyItem == null) {
            return;
        }

        if (storyItem.getItem() != null) {
            FeedModifier.LayoutType layoutType = storyItem.getItem().getLayoutType();
            // This local cellPadding shadows the field but reads the same cell_padding dimension.
            int cellPadding = getResources().getDimensionPixelSize(R.dimen.cell_padding);
            int primaryHeadlinePadding = getResources().getDimensionPixelSize(R.dimen.primary_headline_padding_top);
			if (layoutType != null) {
				if(layoutType == FeedModifier.LayoutType.PRIMARY) {
					layoutStrategy = new PrimaryLayoutStrategy();
			// The primary headline gets padding on both sides and its own top padding, with none
			// at the bottom.
			headlineView.setPadding(cellPadding, primaryHeadlinePadding, cellPadding, 0);
				}else if (layoutType == FeedModifier.LayoutType.SECONDARY){
					layoutStrategy = new SecondaryLayoutStrategy(FLOAT_RIGHT);
					// No right padding here, because SecondaryLayoutStrategy already narrows the
					// headline by the media width plus cellPadding.
					headlineView.setPadding(cellPadding, cellPadding, 0, 0);
				}
				// init must run before the check below, because init is what sets the save
				// button's visibility for this story.
				layoutStrategy.init();
				// Without a save button, the byline carries its own left padding and no leading
				// dot. When the save button sits to its left, the byline starts flush against it
				// and begins with a dot.
				if (saveButton.getVisibility() == View.GONE) {
					bylineView.setPadding(cellPadding, 0, cellPadding, 0);
					bylineView.setIsDotAtFirst(false);
				} else {
					bylineView.setPadding(0, 0, cellPadding, 0);
					bylineView.setIsDotAtFirst(true);
				}
                return;
            }
        }

		Media media = storyItem.getMedia();
        ArtPosition artPosition = media == null || media.getArtPosition() == null
                ? ArtPosition.RIGHT
                : media.getArtPosition();
        // LEFT, LEFT_OF_HEADLINE, RIGHT_OF_HEADLINE and any other value use the wrapping
        // FloatingStrategy. The two *_OF_BLURB values branch on the headline and on
        // disableTextWrapping. LOW, BELOW_HEADLINE and HIGH stack the children vertically in
        // different orders. For example, RIGHT_OF_BLURB with a headline and wrapping disabled
        // gives StrictFloatingBlurbStrategy(FLOAT_RIGHT).
        switch (artPosition) {
            case LEFT:
                layoutStrategy = new FloatingStrategy(FLOAT_LEFT);
                break;
            case LEFT_OF_BLURB:
				// Without a headline, LEFT_OF_BLURB falls back to a text column beside left media,
				// and RIGHT_OF_BLURB falls back to the plain right float.
				if (storyItem.getHeadline() == null) {
                    layoutStrategy = new FloatingLeftStrategy();
                } else if (disableTextWrapping) {
                    layoutStrategy = new StrictFloatingBlurbStrategy(FLOAT_LEFT);
                } else {
                    layoutStrategy = new FloatingBlurbStrategy(FLOAT_LEFT);
                }
                break;
            case RIGHT_OF_BLURB:
				if (storyItem.getHeadline() == null) {
                    layoutStrategy = new FloatingStrategy(FLOAT_RIGHT);
                } else if (disableTextWrapping) {
                    layoutStrategy = new StrictFloatingBlurbStrategy(FLOAT_RIGHT);
                } else {
                    layoutStrategy = new FloatingBlurbStrategy(FLOAT_RIGHT);
                }
                break;
            case LOW:
                layoutStrategy = new LowLayoutStrategy();
                break;
            case LEFT_OF_HEADLINE:
                layoutStrategy = new FloatingStrategy(FLOAT_LEFT);
                break;
            case RIGHT_OF_HEADLINE:
                layoutStrategy = new FloatingStrategy(FLOAT_RIGHT);
                break;
            case BELOW_HEADLINE:
                layoutStrategy = new BelowHeadlineLayoutStrategy();
                break;
            case HIGH:
                layoutStrategy = new HighLayoutStrategy();
                break;
            default:
                layoutStrategy = new FloatingStrategy(FLOAT_RIGHT);
                break;
        }
        // Runs for whichever art-position strategy was chosen, so visibilities always match the
        // newly bound story.
        layoutStrategy.init();
    }

    /**
     * Stacks the visible children returned by getViewsInOrder from top to bottom at the full inner
     * width. They are separated by vertSpacing, with no spacing above the first visible child.
     */
    private abstract class VerticalLayoutStrategy extends BaseLayoutStrategy {

        @Override
        public void measure(int widthMeasureSpec, int heightMeasureSpec) {
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            // Each child is measured against the height still left, minus its own spacing.
            // Example: an AT_MOST 1000 px spec with 16 px top and bottom padding leaves 968. A 400
            // px first child raises usedHeight to 432, so the second child gets AT_MOST 1000 - 432
            // - 16 = 552.
            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int usedHeight = getPaddingTop() + getPaddingBottom();
            int remainingHeight = Math.max(0, heightSize - usedHeight);
            int usedWidth = horizontalPadding;
            boolean first = true;

            for (View child : getViewsInOrder()) {
                if (child.getVisibility() != View.GONE) {
                    // no spacing above the first visible child
                    final int spacing = first ? 0 : vertSpacing;
                    int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, horizontalPadding,
                            LayoutParams.MATCH_PARENT);
                    int childHeightMeasureSpec = getChildMeasureSpec(
                            MeasureSpec.makeMeasureSpec(remainingHeight, heightMode), spacing,
                            LayoutParams.WRAP_CONTENT);
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                    usedWidth = Math.max(usedWidth, child.getMeasuredWidth() + horizontalPadding);
                    usedHeight += child.getMeasuredHeight() + spacing;
                    remainingHeight = Math.max(0, heightSize - usedHeight);
                    first = false;
                }
            }

            // The width grows to the widest child plus horizontal padding, then resolveSize clamps
            // both sizes against the parent's specs.
            setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(usedHeight, heightMeasureSpec));
        }

        @Override
        public void layout(boolean changed, int l, int t, int r, int b) {
            final int left = getPaddingLeft();
            int top = getPaddingTop();
            final int bottom = b - t - getPaddingBottom();

            for (View child : getViewsInOrder()) {
                if (child.getVisibility() != View.GONE) {
                    // Once the cursor reaches the bottom padding edge, the remaining children are
                    // not laid out in this pass and keep whatever bounds they had.
                    if (top >= bottom) {
                        return;
                    }
                    child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
                    top += child.getMeasuredHeight() + vertSpacing;
                }
            }
        }

        protected abstract View[] getViewsInOrder();

    }

    private class HighLayoutStrategy extends VerticalLayoutStrategy {

        /**
         * The array captures the child references when the strategy is built, which happens after
         * insertLayout has set them: media first, then the text views, then audio and links.
         */
        private final View[] views = new View[]{mediaView, headlineView, deckView, blurbView, bylineView, audioView, relatedLinksView};

        @Override
        protected View[] getViewsInOrder() {
            return views;
        }

    }

    private class LowLayoutStrategy extends VerticalLayoutStrategy {

        /**
         * Text first, then media, so the image sits below the byline.
         */
        private final View[] views = new View[]{headlineView, deckView, blurbView, bylineView, mediaView, audioView, relatedLinksView};

        @Override
        protected View[] getViewsInOrder() {
            return views;
        }

    }

    private class BelowHeadlineLayoutStrategy extends VerticalLayoutStrategy {

        /**
         * The headline goes above the media, and the deck and the rest follow below it.
         */
        private final View[] views = new View[]{headlineView, mediaView, deckView, blurbView, bylineView, audioView, relatedLinksView};

        @Override
        protected View[] getViewsInOrder() {
            return views;
        }

    }

    /**
     * Puts the media in a top corner and lets the label, headline, deck and blurb flow around it
     * through setFlowObstruction. Audio and related links then span the full width below whichever
     * is taller, the text group or the media.
     */
    private class FloatingStrategy extends BaseLayoutStrategy {
        protected final int floatingType;
        /**
         * True when the byline sits beside the media rather than below it. Subclasses set it in
         * measureByline and layout reads it, so it only holds after a measure pass.
         */
        boolean bylineFits;

        /**
         * Y offset of the bottom of the media and text group. Measure computes it, and getAudioTop
         * and getRelatedLinksTop read it during layout.
         */
        private int headGroupLine = 0;

        private FloatingStrategy(int floatingType) {
            this.floatingType = floatingType;
        }

        @Override
        public void measure(int widthMeasureSpec, int heightMeasureSpec) {
            // Order matters here. Media is measured first because the headline, deck, blurb,
            // byline and author widths or obstructions subtract its size. Label and headline come
            // before the deck, and the deck before the blurb, because getDeckTop and getBlurbTop
            // add their measured heights.
            measureSaveButton(widthMeasureSpec, heightMeasureSpec);
			measureMedia(widthMeasureSpec, heightMeasureSpec);
            measureAudio(widthMeasureSpec, heightMeasureSpec);
            measureLabel(widthMeasureSpec, heightMeasureSpec);
            measureHeadLine(widthMeasureSpec, heightMeasureSpec);
            measureDeck(widthMeasureSpec, heightMeasureSpec);
            measureBlurb(widthMeasureSpec, heightMeasureSpec);
            measureByline(widthMeasureSpec, heightMeasureSpec);
            measureAuthorName(widthMeasureSpec, heightMeasureSpec);
            measureRelatedLinks(widthMeasureSpec, heightMeasureSpec);

            // Sums the text column. Label, deck and blurb each include trailing spacing; headline
            // and author do not. A save and byline row adds the save button's measured height
            // whenever either of the two is shown.
            int headGroupHeight = getChildHeightWithSpacing(labelView) + getChildHeight(headlineView) +
                    getChildHeightWithSpacing(deckView) + getChildHeightWithSpacing(blurbView) + getChildHeight(tvAuthor);
            if (saveButton.getVisibility() != View.GONE ||
                    bylineView.getVisibility() != View.GONE) {
                headGroupHeight = headGroupHeight + saveButton.getMeasuredHeight();
            }

            // On either bylineFits value the group is raised to at least the media height, so
            // audio and links start below the media.
            if (!bylineFits) {
                headGroupHeight = Math.max(getChildHeight(mediaView), headGroupHeight);
            }

            if (bylineFits) {
                headGroupHeight = Math.max(headGroupHeight, getChildHeight(mediaView));
            }
			headGroupLine = getPaddingTop() + headGroupHeight;

            // Example: 16 px padding top and bottom, a 300 px group, 80 px audio and 120 px links
            // give 16 + 300 + 96 + 136 + 16 = 564 before resolveSize. The width is taken straight
            // from the spec size.
            int height = headGroupHeight + getChildHeightWithSpacing(audioView) + getChildHeightWithSpacing(relatedLinksView)
                    + getPaddingTop() + getPaddingBottom();
            HomepageStoryView.this.setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        /**
         * The height argument 0 is an UNSPECIFIED spec of size 0, letting the button pick its own
         * height. The width is UNSPECIFIED, with the inner width only as a hint.
         */
        protected void measureSaveButton(int widthMeasureSpec, int heightMeasureSpec) {
            if (saveButton.getVisibility() == View.GONE) {
                return;
            }
            int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);
            saveButton.measure(ws, 0);
        }

        protected void measureAuthorName(int widthMeasureSpec, int heightMeasureSpec) {
            if (tvAuthor.getVisibility() == View.GONE) {
                return;
            }
            // The author name gets the inner width minus the media width, with no horSpacing
            // subtracted, as an exact width.
            int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()
                    - getChildWidth(mediaView));
            int tvAuthorWS = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            tvAuthor.measure(tvAuthorWS, 0);
        }

        protected void measureRelatedLinks(int widthMeasureSpec, int heightMeasureSpec) {
            if (relatedLinksView.getVisibility() == View.GONE) {
                return;
            }

            int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int hs = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            relatedLinksView.measure(ws, hs);
        }

        protected void measureByline(int widthMeasureSpec, int heightMeasureSpec) {
            if (bylineView.getVisibility() == View.GONE) {
                return;
            }

            // Example: 1000 px inner width, 300 px media and 16 px horSpacing leave the byline
            // exactly 684 px wide.
            int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
            width = width - getChildWidth(mediaView) - horSpacing;
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            bylineView.measure(ws, 0);
        }

        protected void measureDeck(int widthMeasureSpec, int heightMeasureSpec) {
            if (deckView.getVisibility() == View.GONE) {
                return;
            }

            // The deck is obstructed only if it starts above the media bottom plus one
            // vertSpacing. Example: 16 px padding and spacing, 300 px media, deckTop 200. Since
            // 200 < 332, the obstruction is mediaW + horSpacing wide and 300 - 200 + 16 + 16 = 132
            // px tall. A deckTop of 340 clears the media and removes the obstruction.
            int mediaH = getChildHeight(mediaView);
            int mediaW = getChildWidth(mediaView);
            int deckTop = getDeckTop();

            int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
            if (deckTop < mediaH + vertSpacing + getPaddingTop()) {
                deckView.setFlowObstruction(mediaW + horSpacing, mediaH - deckTop + vertSpacing + getPaddingTop(), floatingType);
            } else {
                deckView.setFlowObstruction(0, 0, 0);
            }
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            deckView.measure(ws, 0);
        }

        protected void measureBlurb(int widthMeasureSpec, int heightMeasureSpec) {
            if (blurbView.getVisibility() == View.GONE) {
                return;
            }

            // Same rule as measureDeck, except that the blurb's top also counts the deck's height
            // and spacing.
            int mediaH = getChildHeight(mediaView);
            int mediaW = getChildWidth(mediaView);
            int blurbTop = getBlurbTop();

            int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
            if (blurbTop < mediaH + vertSpacing + getPaddingTop()) {
                blurbView.setFlowObstruction(mediaW + horSpacing, mediaH - blurbTop + vertSpacing + getPaddingTop(), floatingType);
            } else {
                blurbView.setFlowObstruction(0, 0, 0);
            }
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            blurbView.measure(ws, 0);
        }

        protected void measureHeadLine(int widthMeasureSpec, int heightMeasureSpec) {
            if (headlineView.getVisibility() == View.GONE) {
                return;
            }

            int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft());
            int mediaW = getChildWidth(mediaView);
            int mediaH = getChildHeight(mediaView);
            // The headline is treated as starting level with the media, so it is obstructed on the
            // floating side for the full media height plus one vertSpacing.
            headlineView.setFlowObstruction(mediaW + horSpacing, mediaH + vertSpacing, floatingType);
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            headlineView.measure(ws, 0);
        }

        protected void measureLabel(int widthMeasureSpec, int heightMeasureSpec) {
            // Looked up on every measure because insertLayout does not fetch it. A null result
            // counts as zero in the getChild helpers, so the height sums still work.
            labelView = (CellLabelView) findViewById(R.id.label);
            if (labelView == null) {
                return;
            }
            if (labelView.getVisibility() == View.GONE) {
                return;
            }

            int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft());
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            labelView.measure(ws, 0);
        }

		protected void measureMedia(int widthMeasureSpec, int heightMeasureSpec) {
			if (mediaView.getVisibility() == View.GONE) {
                return;
            }


			// Width is the art-width fraction of the inner width, using SMALL when none is given,
			// and an aspect ratio below 1 narrows it further. Example: a 1000 px inner width with
			// a 0.3 fraction gives 300; a ratio of 0.75 then gives 225. A missing, zero or
			// negative ratio counts as 1 and leaves 300.
			Media media = storyItem.getMedia();
            ArtWidth artWidth = media == null || media.getArtWidth() == null
                    ? ArtWidth.SMALL
                    : media.getArtWidth();
			int maxWidth = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) -
                    getPaddingLeft() - getPaddingRight());
            int width = (int) (maxWidth * artWidth.getImageFraction());

			float aspectRatio = media == null ? 1.0f : media.getAspectRatio();
            if (aspectRatio <= 0) {
                aspectRatio = 1f;
            }
            if (aspectRatio < 1f) {
                width = Math.round(width * aspectRatio);
            }

            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            // The height spec is left UNSPECIFIED, so the media view chooses its own height for
            // the exact width it was given.
            int hs = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            mediaView.measure(ws, hs);
        }

        protected void measureAudio(int widthMeasureSpec, int heightMeasureSpec) {
            if (audioView ==null) {
                return;
            }
            if (audioView.getVisibility() == View.GONE) {
                return;
            }

			int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() -
					getPaddingRight());
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            int hs = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            audioView.measure(ws, hs);
        }

        /**
         * These top offsets are rebuilt from the measured heights of visible children, so they are
         * only valid after measure. The headline's top adds the label height without spacing,
         * unlike getDeckTop.
         */
        protected int getHeadlineTop() {
            return getPaddingTop() + getChildHeight(labelView);
        }

        private int getDeckTop() {
            return getPaddingTop() + getChildHeightWithSpacing(labelView) + getChildHeightWithSpacing(headlineView);
        }

        private int getBlurbTop() {
            return getPaddingTop() + getChildHeightWithSpacing(labelView) + getChildHeightWithSpacing(headlineView)
                    + getChildHeightWithSpacing(deckView);
        }

        /**
         * Stacks the label, headline, deck and blurb (each with spacing) plus the author. When the
         * byline does not fit beside the media, it moves down to the media height plus spacing if
         * that is lower.
         */
        protected int getBylineTop() {
            int l = getChildHeightWithSpacing(labelView) + getChildHeightWithSpacing(headlineView)
                    + getChildHeightWithSpacing(deckView) + getChildHeightWithSpacing(blurbView)
                    + getChildHeight(tvAuthor);
            if (!bylineFits) {
                l = Math.max(getChildHeightWithSpacing(mediaView), l);
            }
            return l + getPaddingTop();
        }

        private int getAudioTop() {
            return headGroupLine;
        }

        private int getRelatedLinksTop() {
            return headGroupLine + getChildHeightWithSpacing(audioView);
        }

        /**
         * The save row and author name sit under the headline and do not account for the label
         * height.
         */
        private int getSaveTop() {
            return getPaddingTop() + getChildHeight(headlineView) + getChildHeight(tvAuthor);
        }

        private int getAuthorNameTop() {
            return getPaddingTop() + getChildHeight(headlineView);
        }

        @Override
        public void layout(boolean changed, int windowLeft, int windowTop, int windowRight, int windowBottom) {
            int cursor;

            final int left = getPaddingLeft();
            int top = getPaddingTop();
			final int right = windowRight - windowLeft - getPaddingRight();
			int height;

			// draw media
			int width = mediaView.getMeasuredWidth();
			height = mediaView.getMeasuredHeight();

			// Media goes to the right padding edge for FLOAT_RIGHT and to the left padding
			// otherwise. The text views keep the full inner width and rely on their flow
			// obstructions to stay clear of it.
			if (mediaView.getVisibility() != GONE) {
                if (floatingType == FLOAT_RIGHT) {
                    cursor = right - width;
                } else {
                    cursor = left;
                }
                mediaView.layout(cursor, top, cursor + width, top + height);
            }
            // For FLOAT_RIGHT the label starts at the left padding. For the other float types its
            // left edge is moved past the media and horSpacing.
            if (labelView != null && labelView.getVisibility() != View.GONE) {
                height = labelView.getMeasuredHeight();
                cursor = getLabelLeft();
                if (floatingType != FLOAT_NONE && floatingType != FLOAT_LEFT) {
                    labelView.layout(cursor, top, cursor + labelView.getMeasuredWidth(), top + height);
                } else {
                    labelView.layout(cursor + width + horSpacing, top, cursor + labelView.getMeasuredWidth(), top + height);
                }
            }

            /*headline*/
            drawHeadline(left, top);

            /*author*/
            drawAuthorName(left, getAuthorNameTop());
            // In this class drawAuthorName and drawSaveButton do nothing; SecondaryLayoutStrategy
            // overrides them to place these views.
            drawSaveButton(left, getSaveTop());

            /*deck*/
            if (deckView.getVisibility() != View.GONE) {
                height = deckView.getMeasuredHeight();
                top = getDeckTop();
                cursor = getDeckLeft();
                deckView.layout(cursor, top, cursor + deckView.getMeasuredWidth(), top + height);
            }

            /*blurb*/
            if (blurbView.getVisibility() != View.GONE) {
                height = blurbView.getMeasuredHeight();
                top = getBlurbTop();
                cursor = getBlurbLeft();
                blurbView.layout(cursor, top, cursor + blurbView.getMeasuredWidth(), top + height);
            }

            /*byline*/
            drawByLine(left, width, getPaddingTop());

            /* audio */
            if (audioView.getVisibility() != View.GONE) {
                height = audioView.getMeasuredHeight();
                // Audio starts at the group line set in measure. The links follow it after the
                // audio height plus spacing, as getRelatedLinksTop computes.
                top = getAudioTop();
                cursor = getAudioLeft();
                audioView.layout(cursor, top, cursor + audioView.getMeasuredWidth(), top + height);
            }

            /* related links */
            if (relatedLinksView.getVisibility() != View.GONE) {
                top = getRelatedLinksTop();
                cursor = getRelatedLinksLeft();
                relatedLinksView.layout(cursor, top,
                        cursor + relatedLinksView.getMeasuredWidth(), top + relatedLinksView.getMeasuredHeight());

            }

        }

        protected void drawHeadline(int left, int top) {

            if (headlineView.getVisibility() != View.GONE) {
                int height = headlineView.getMeasuredHeight();
                int actualTop = getHeadlineTop();
                final int cursor = getHeadlineLeft();
                headlineView.layout(cursor, actualTop, cursor + headlineView.getMeasuredWidth(), actualTop + height);
            }
        }

        /**
         * A fitting byline sits beside the media, at the left edge for a right float and past the
         * media otherwise, below the visible label, headline, deck and blurb. Example: 16 px
         * padding and spacing, a 100 px headline and a 60 px deck put it at 116 + 76 + 16 = 208. A
         * non-fitting byline starts at the left padding at getBylineTop.
         */
        protected void drawByLine(int left, int width, int top) {
            if (bylineView.getVisibility() != View.GONE) {
                if (bylineFits) {
                    final int cursor;
                    cursor = floatingType == FLOAT_RIGHT ? left : left + width + horSpacing;

                    int l = 0;
                    if (labelView != null && labelView.getVisibility() != View.GONE) {
                        l += labelView.getMeasuredHeight() + vertSpacing;
                    }
                    if (headlineView.getVisibility() != View.GONE) {
                        l += headlineView.getMeasuredHeight() + vertSpacing;
                    }
                    if (deckView.getVisibility() != View.GONE) {
                        l += deckView.getMeasuredHeight() + vertSpacing;
                    }
                    if (blurbView.getVisibility() != View.GONE) {
                        l += blurbView.getMeasuredHeight() + vertSpacing;
                    }
					l += getPaddingTop();
                    bylineView.layout(cursor, l, cursor + bylineView.getMeasuredWidth(), l + bylineView.getMeasuredHeight());
                } else {
                    int bylineTop = getBylineTop();
                    bylineView.layout(left, bylineTop, left + bylineView.getMeasuredWidth(), bylineTop + bylineView.getMeasuredHeight());
                }
            }
        }

        /**
         * Every left edge defaults to the left padding; subclasses override them to move the text
         * column past left-floated media.
         */
        protected int getMediaLeft() {
            return getPaddingLeft();
        }

        protected int getAudioLeft() {
            return getPaddingLeft();
        }

        protected int getDeckLeft() {
            return getPaddingLeft();
        }

        protected int getBlurbLeft() {
            return getPaddingLeft();
        }

        protected int getHeadlineLeft() {
            return getPaddingLeft();
        }

        protected int getLabelLeft() {
            return getPaddingLeft();
        }

        protected int getRelatedLinksLeft() {
            return getPaddingLeft();
        }

        protected void drawAuthorName(int left, int top) {
            // do nothing
        }

        protected void drawSaveButton(int left, int top) {
            // do nothing
        }

    }

    /**
     * Stacks full-width media, the headline, the author name and a row holding the save button
     * with the byline beside it. No spacing separates those. Then the deck, blurb, audio and
     * related links follow, each with vertSpacing.
     */
    private class PrimaryLayoutStrategy extends BaseLayoutStrategy {

        private final View[] views = new View[]{deckView, blurbView, audioView, relatedLinksView};

        @Override
        public void measure(int widthMeasureSpec, int heightMeasureSpec) {
            // measure
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);

            int horizontalPadding = getPaddingLeft() + getPaddingRight();
            int verticalPadding = getPaddingTop() + getPaddingBottom();
            int usedWidth = horizontalPadding;
            int usedHeight = verticalPadding;
            int remainingHeight = Math.max(0, heightSize - verticalPadding);

            // measure images
            if (mediaView.getVisibility() != View.GONE) {
                int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, horizontalPadding,
                        LayoutParams.MATCH_PARENT);
                // Media gets the inner width through MATCH_PARENT and a WRAP_CONTENT height
                // bounded by the remaining height in the parent's mode.
                final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(remainingHeight, heightMode);
                mediaView.measure(childWidthMeasureSpec, getChildMeasureSpec(childHeightMeasureSpec, 0, LayoutParams.WRAP_CONTENT));
                usedWidth = Math.max(usedWidth, horizontalPadding + mediaView.getMeasuredWidth());
                usedHeight += mediaView.getMeasuredHeight();
            }

            // measure text
            if (headlineView.getVisibility() != View.GONE) {
                // The headline gets the exact inner width and an UNSPECIFIED height, so its height
                // is not limited by what is left.
                final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight())
                        , MeasureSpec.EXACTLY);
                final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        Math.max(0, MeasureSpec.getSize(heightMeasureSpec))
                        , MeasureSpec.UNSPECIFIED);
                headlineView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                // measure content
                usedHeight += headlineView.getMeasuredHeight();
                remainingHeight = Math.max(0, heightSize - usedHeight);
            }

            if (tvAuthor.getVisibility() != View.GONE) {
                final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(
                        Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight())
                        , MeasureSpec.EXACTLY);
                final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                tvAuthor.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                // measure content
                usedHeight += tvAuthor.getMeasuredHeight();
                remainingHeight = Math.max(0, heightSize - usedHeight);
            }

            if (saveButton.getVisibility() != View.GONE) {
                int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
                int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.UNSPECIFIED);
                int hs = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                saveButton.measure(ws, hs);
            }

            // The save button is measured just above, so its width can come off the byline's width
            // here; getChildWidth gives 0 when the button is hidden.
            if (bylineView.getVisibility() != View.GONE) {
                final int childWidthMeasureSpec = MeasureSpec.makeMeasureSpec(Math.max(0,
                        MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight() - getChildWidth(saveButton)), MeasureSpec.EXACTLY);
                final int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(
                        Math.max(0, MeasureSpec.getSize(heightMeasureSpec))
                        , MeasureSpec.UNSPECIFIED);
                bylineView.measure(childWidthMeasureSpec, childHeightMeasureSpec);
            }

            // The save and byline row is counted at the save button's measured height, whether or
            // not the button is the visible one.
            if (saveButton.getVisibility() != View.GONE ||
                    bylineView.getVisibility() != View.GONE) {
                usedHeight += saveButton.getMeasuredHeight();
                remainingHeight = Math.max(0, heightSize - usedHeight);
            }

            // measure extra
            for (View child : views) {
                if (child.getVisibility() != View.GONE) {
                    int childWidthMeasureSpec = getChildMeasureSpec(widthMeasureSpec, horizontalPadding,
                            LayoutParams.MATCH_PARENT);
                    int childHeightMeasureSpec = MeasureSpec.makeMeasureSpec(remainingHeight, heightMode);
                    final int spacing = vertSpacing;
                    childHeightMeasureSpec = getChildMeasureSpec(childHeightMeasureSpec, spacing,
                            LayoutParams.WRAP_CONTENT);
                    child.measure(childWidthMeasureSpec, childHeightMeasureSpec);
                    // measure content
                    usedWidth = Math.max(usedWidth, horizontalPadding + child.getMeasuredWidth());
                    usedHeight += child.getMeasuredHeight() + spacing;
                    remainingHeight = Math.max(0, heightSize - usedHeight);
                }
            }

            setMeasuredDimension(resolveSize(usedWidth, widthMeasureSpec), resolveSize(usedHeight, heightMeasureSpec));

        }

        @Override
        public void layout(boolean changed, int l, int t, int r, int b) {
            int cursor = getPaddingLeft();
            int top = getPaddingTop();
            int bottom = b - t - getPaddingBottom();
            int width;
            int height;

            // draw images
            if (mediaView.getVisibility() != View.GONE) {
                width = mediaView.getMeasuredWidth();
                height = mediaView.getMeasuredHeight();
                mediaView.layout(cursor, top, cursor + width, top + height);
                top += height;
            }

            // draw text
            if (headlineView.getVisibility() != View.GONE) {
                height = headlineView.getMeasuredHeight();
                headlineView.layout(cursor, top, cursor + headlineView.getMeasuredWidth(), top + height);
                top += height;
            }

            if (tvAuthor.getVisibility() != View.GONE) {
                height = tvAuthor.getMeasuredHeight();
                tvAuthor.layout(cursor, top, cursor + tvAuthor.getMeasuredWidth(), top + tvAuthor.getMeasuredHeight());
                top = top + height;
            }

            if (saveButton.getVisibility() != View.GONE) {
                final int saveWidth = saveButton.getMeasuredWidth();
                final int saveHeight = saveButton.getMeasuredHeight();
                saveButton.layout(cursor, top, saveWidth + cursor, saveHeight + top);
                top += saveButton.getMeasuredHeight();
            }

            // With a save button, the byline starts right of it and is centred on its row.
            // Example: row top 500, save button 48 px high, byline 20 px high gives a byline from
            // 500 + 24 - 10 = 514 to 534.
            if (bylineView.getVisibility() != View.GONE) {
                int bylineLeftPadding = cursor;
                int byLineTop;
                if (saveButton.getVisibility() != View.GONE) {
                    bylineLeftPadding += saveButton.getMeasuredWidth();
                }

                if (saveButton.getVisibility() != View.GONE) {
                    // byline is centered on the save button row
                    top -= saveButton.getMeasuredHeight();
                    byLineTop = saveButton.getMeasuredHeight() / 2 + top - bylineView.getMeasuredHeight() / 2;
                    bylineView.layout(bylineLeftPadding, byLineTop, bylineLeftPadding + bylineView.getMeasuredWidth(), top + saveButton.getMeasuredHeight() / 2 + bylineView.getMeasuredHeight() / 2);
                    top += saveButton.getMeasuredHeight();
                } else {
                    // Without a save button, the byline is pushed down by half the cell padding,
                    // and the row takes the byline height plus that half.
                    byLineTop = cellPadding / 2;
                    bylineView.layout(bylineLeftPadding, byLineTop + top, bylineLeftPadding + bylineView.getMeasuredWidth(), byLineTop + top + bylineView.getMeasuredHeight());
                    top = top + bylineView.getMeasuredHeight() + cellPadding / 2;
                }
            }

            // draw extra
            final int spacing = vertSpacing;
            for (View child : views) {
                if (child.getVisibility() != View.GONE) {
                    // Children that would start at or below the bottom padding edge are not laid
                    // out in this pass.
                    if (top >= bottom) {
                        return;
                    }
                    height = child.getMeasuredHeight();
                    child.layout(cursor, top, cursor + child.getMeasuredWidth(), top + height);
                    top += height + spacing;
                }
            }
        }

    }

	/**
	 * Used for SECONDARY items with the media floated right. The headline, author and save/byline
	 * row are narrowed to sit beside the media instead of wrapping around it. Deck, blurb, audio
	 * and links keep the inherited floating rules.
	 */
	private class SecondaryLayoutStrategy extends FloatingStrategy {

		private SecondaryLayoutStrategy(int floatingType) {
			super(floatingType);
		}

        @Override
        protected void measureHeadLine(int widthMeasureSpec, int heightMeasureSpec) {
            if (headlineView.getVisibility() == View.GONE) {
                return;
            }

			// Example: 1000 px inner width, 300 px media and 16 px cellPadding give an exact 684
			// px headline, with no obstruction because the width already avoids the media.
			int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() -
					getPaddingLeft() - getChildWidth(mediaView) - cellPadding);
            headlineView.setFlowObstruction(0, 0, 0);
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            headlineView.measure(ws, 0);
        }

        @Override
        protected void measureByline(int widthMeasureSpec, int heightMeasureSpec) {
            // Always false for this strategy, so the inherited height rules treat the byline as
            // not sitting in the fitted position.
            bylineFits = false;
            if (bylineView.getVisibility() == View.GONE) {
                return;
            }

			// The inner width is clamped at 0 after subtracting the save button, and only then
			// does the media width come off.
			int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() -
							getPaddingRight() - getChildWidth(saveButton)
			) - getChildWidth(mediaView);
            int height = Math.max(0, MeasureSpec.getSize(heightMeasureSpec));
            bylineView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.UNSPECIFIED));
        }

		@Override
		protected void drawHeadline(int left, int top) {
            if (headlineView.getVisibility() != View.GONE) {
                final int height = headlineView.getMeasuredHeight();
				headlineView.layout(left, top, left + headlineView.getMeasuredWidth(), top + height);
            }
        }

        @Override
        protected void drawSaveButton(int left, int top) {
            if (saveButton.getVisibility() != View.GONE) {
                final int width = saveButton.getMeasuredWidth();
                final int height = saveButton.getMeasuredHeight();
                saveButton.layout(left, top, width + left, height + top);
            }
        }

        @Override
        protected void drawAuthorName(int left, int top) {
			if (tvAuthor.getVisibility() != View.GONE) {
				final int width = tvAuthor.getMeasuredWidth();
				final int height = tvAuthor.getMeasuredHeight();
				tvAuthor.layout(left, top, width + left, height + top);
			}
		}

		@Override
		protected void drawByLine(int left, int width, int top) {
            if (bylineView.getVisibility() != View.GONE) {
                int bylineLeftPadding = left;
                int byLineTop;
                if (saveButton.getVisibility() != View.GONE) {
                    bylineLeftPadding += saveButton.getMeasuredWidth();
                }
                if (headlineView.getVisibility() != View.GONE) {
                    top += headlineView.getMeasuredHeight();
                }

                if (tvAuthor.getVisibility() != View.GONE) {
                    top += tvAuthor.getMeasuredHeight();
                }

                if (saveButton.getVisibility() != View.GONE) {
                    byLineTop = saveButton.getMeasuredHeight() / 2 + top - bylineView.getMeasuredHeight() / 2;
                    bylineView.layout(bylineLeftPadding, byLineTop, bylineLeftPadding + bylineView.getMeasuredWidth(), top + saveButton.getMeasuredHeight() / 2 + bylineView.getMeasuredHeight() / 2);
                } else {
                    byLineTop = cellPadding / 2;
                    bylineView.layout(bylineLeftPadding, byLineTop + top, bylineLeftPadding + bylineView.getMeasuredWidth(), byLineTop + top + bylineView.getMeasuredHeight());
                }
            }
		}

    }

    /**
     * Media on the left, because FLOAT_NONE makes the inherited layout use the left edge.
     * Headline, deck and blurb form a narrower column to its right with no wrapping, and the
     * byline always counts as fitting beside the media.
     */
    private class FloatingLeftStrategy extends FloatingStrategy {

        private FloatingLeftStrategy() {
            super(FLOAT_NONE);
        }

        @Override
        protected void measureDeck(int widthMeasureSpec, int heightMeasureSpec) {
            if (deckView.getVisibility() == View.GONE) {
                return;
            }

            int mediaW = getChildWidth(mediaView);
			int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() -
					getPaddingRight() - mediaW - horSpacing);
            deckView.setFlowObstruction(0, 0, 0);
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            deckView.measure(ws, 0);
        }

        @Override
        protected void measureBlurb(int widthMeasureSpec, int heightMeasureSpec) {
            if (blurbView.getVisibility() == View.GONE) {
                return;
            }

            int mediaW = getChildWidth(mediaView);
			int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() -
					getPaddingRight() - mediaW - horSpacing);
            blurbView.setFlowObstruction(0, 0, 0);
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            blurbView.measure(ws, 0);
        }

        @Override
        protected void measureByline(int widthMeasureSpec, int heightMeasureSpec) {
            if (bylineView.getVisibility() == View.GONE) {
                return;
            }

			int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() -
					getPaddingRight()) - getChildWidth(mediaView) - horSpacing;
            bylineView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
            // Set after measuring because the byline has already been narrowed to the column
            // beside the media.
            bylineFits = true;
        }

        @Override
        protected void measureHeadLine(int widthMeasureSpec, int heightMeasureSpec) {
            if (headlineView.getVisibility() == View.GONE) {
                return;
            }

			int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() -
					getPaddingLeft() - getChildWidth(mediaView) - horSpacing);
            headlineView.setFlowObstruction(0, 0, 0);
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            headlineView.measure(ws, 0);
        }

        @Override
        protected int getDeckLeft() {
            return getPaddingLeft() + getChildWidth(mediaView) + horSpacing;
        }

        @Override
        protected int getBlurbLeft() {
            return getPaddingLeft() + getChildWidth(mediaView) + horSpacing;
        }

        @Override
        protected int getHeadlineLeft() {
            return getPaddingLeft() + getChildWidth(mediaView) + horSpacing;
        }

    }

    /**
     * The headline spans the full width at the top, with the media below it and the deck and blurb
     * wrapping around the media. Its own measure and layout replace the inherited ones and leave
     * out the label, author and save button.
     */
    private class FloatingBlurbStrategy extends FloatingStrategy {

        private FloatingBlurbStrategy(int floatingType) {
            super(floatingType);
        }

        @Override
        protected void measureHeadLine(int widthMeasureSpec, int heightMeasureSpec) {
            if (headlineView.getVisibility() == View.GONE) {
                return;
            }

			int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() -
					getPaddingRight());
            headlineView.setFlowObstruction(0, 0, 0);
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            headlineView.measure(ws, 0);
        }

        @Override
        protected void measureDeck(int widthMeasureSpec, int heightMeasureSpec) {
            if (deckView.getVisibility() == View.GONE) {
                return;
            }

            // The obstruction starts where the deck starts, level with the media top. Example: 300
            // px media with 16 px spacing obstructs the deck for 316 px.
            int mediaH = getChildHeightWithSpacing(mediaView);
            int mediaW = getChildWidth(mediaView) + horSpacing;
			int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() -
					getPaddingRight());
            deckView.setFlowObstruction(mediaW, mediaH, floatingType);
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            deckView.measure(ws, 0);
        }

        @Override
        protected void measureBlurb(int widthMeasureSpec, int heightMeasureSpec) {
            if (blurbView.getVisibility() == View.GONE) {
                return;
            }

            int mediaH = getChildHeightWithSpacing(mediaView);
            int mediaW = getChildWidth(mediaView) + horSpacing;
			int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() -
					getPaddingRight());
            // adjust for deck
            if (deckView.getVisibility() != View.GONE) {
                mediaH = Math.max(0, mediaH - getChildHeightWithSpacing(deckView));
            }
            blurbView.setFlowObstruction(mediaW, mediaH, floatingType);
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            blurbView.measure(ws, 0);
        }

        @Override
        protected void measureByline(int widthMeasureSpec, int heightMeasureSpec) {
            if (bylineView.getVisibility() == View.GONE) {
                return;
            }

            int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
            getChildHeight(mediaView);
            int w = getChildWidth(mediaView);
            bylineFits = false;
            // if blurb has text beneath the image, then content will overlap the byline
            if (!blurbView.hasTextBelowBox() || blurbView.getVisibility() == View.GONE) {
                bylineView.forceLayout();
                int ws = width - w - horSpacing;
                bylineView.measure(MeasureSpec.makeMeasureSpec(ws, MeasureSpec.EXACTLY), 0);
                if (bylineView.getLayout().getLineCount() == 1) {
                    bylineFits = true;
                }
            }
            // Otherwise the byline is measured again at the full inner width, so it sits below the
            // media and the text.
            if (!bylineFits) {
                bylineView.forceLayout();
                int ws = width;
                bylineView.measure(MeasureSpec.makeMeasureSpec(ws, MeasureSpec.EXACTLY), 0);
            }
        }

        @Override
        public void measure(int widthMeasureSpec, int heightMeasureSpec) {
			measureMedia(widthMeasureSpec, heightMeasureSpec);
            measureAudio(widthMeasureSpec, heightMeasureSpec);
            measureHeadLine(widthMeasureSpec, heightMeasureSpec);
            measureDeck(widthMeasureSpec, heightMeasureSpec);
            measureBlurb(widthMeasureSpec, heightMeasureSpec);
            measureByline(widthMeasureSpec, heightMeasureSpec);
            measureRelatedLinks(widthMeasureSpec, heightMeasureSpec);

            int h, bh, height;

            h = getChildHeight(mediaView);
            bh = getChildHeight(blurbView) + getChildHeightWithSpacing(deckView);

			height = getPaddingBottom() + getPaddingTop() + getChildHeightWithSpacing(headlineView)
					+getChildHeightWithSpacing(audioView) +getChildHeightWithSpacing(relatedLinksView);
            // Example: 300 px media, a 150 px blurb and a 120 px deck give bh 286, and a 30 px
            // byline counts as 46. A fitting byline gives max(300, 332) = 332; a non-fitting one
            // gives max(300, 286) + 46 = 346. Headline, audio, links and padding come on top.
            if (bylineFits) {
                height += Math.max(h, bh + getChildHeightWithSpacing(bylineView));
            } else {
                height += Math.max(h, bh) + getChildHeightWithSpacing(bylineView);
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
        }

        @Override
        public void layout(boolean changed, int windowLeft, int windowTop, int windowRight, int windowBottom) {
            int cursor;

            final int left = getPaddingLeft();
            int top = getPaddingTop();
            final int right = windowRight - windowLeft - getPaddingRight();
            int height;

            if (headlineView.getVisibility() != View.GONE) {
                height = headlineView.getMeasuredHeight();
                headlineView.layout(left, top, left + headlineView.getMeasuredWidth(), top + height);
                top += height + vertSpacing;
            }
            int width = getChildWidth(mediaView);
            // h is where the media's bottom falls below the headline; it later pushes a
            // non-fitting byline beneath the media.
            int h = top + getChildHeight(mediaView);

			if (mediaView.getVisibility() != GONE) {
            // Right float uses the right padding edge; otherwise getMediaLeft supplies the left
            // edge.
            if (floatingType == FLOAT_RIGHT) {
                cursor = right - width;
                mediaView.layout(cursor, top, cursor + width, h);
            } else {
                cursor = getMediaLeft();
                mediaView.layout(cursor, top, cursor + width, h);
            }
			}

            // Deck and blurb start at the same top as the media; their flow obstructions keep the
            // text off it.
            if (deckView.getVisibility() != View.GONE) {
                cursor = getDeckLeft();
                height = deckView.getMeasuredHeight();
                deckView.layout(cursor, top, cursor + deckView.getMeasuredWidth(), top + height);
                top += height + vertSpacing;
            }

            if (blurbView.getVisibility() != View.GONE) {
                cursor = getBlurbLeft();
                height = blurbView.getMeasuredHeight();
                blurbView.layout(cursor, top, cursor + blurbView.getMeasuredWidth(), top + height);
                top += height + vertSpacing;
            }


            if (bylineView.getVisibility() != View.GONE) {

                if (bylineFits) {
                    // Beside the media: at the left edge when the media floats right, otherwise
                    // past the media and horSpacing.
                    cursor = floatingType == FLOAT_RIGHT ? left : left + width + horSpacing;
                    bylineView.layout(cursor, top, cursor + bylineView.getMeasuredWidth(), top + bylineView.getMeasuredHeight());
                } else {
                    cursor = left;
                    // A non-fitting byline moves down to at least the media bottom plus spacing.
                    top = Math.max(top, h + vertSpacing);
                    bylineView.layout(cursor, top, cursor + bylineView.getMeasuredWidth(), top + bylineView.getMeasuredHeight());
                }
                top = top + bylineView.getMeasuredHeight() + vertSpacing;
            }

            // Audio and links start below both the text and the media, after one more vertSpacing;
            // the media's bottom comes from the layout call above.
            top = Math.max(top, mediaView.getBottom()) + vertSpacing;

            // layout audio
            if (audioView.getVisibility() != View.GONE) {
                cursor = getAudioLeft();
                height = audioView.getMeasuredHeight();
                audioView.layout(cursor, top, cursor + audioView.getMeasuredWidth(), top + height);
                top += audioView.getMeasuredHeight() + vertSpacing;
            }

            // layout related links
            if (relatedLinksView.getVisibility() != View.GONE) {
                cursor = getRelatedLinksLeft();
                height = relatedLinksView.getMeasuredHeight();
                relatedLinksView.layout(cursor, top, cursor + relatedLinksView.getMeasuredWidth(), top + height);
            }

        }

    }

    /**
     * Keeps the deck, blurb and byline in a fixed column beside the media, narrowed by the media
     * width plus horSpacing, so no text wraps under the media. The constructor rejects FLOAT_NONE.
     */
    private class StrictFloatingBlurbStrategy extends FloatingBlurbStrategy {

        private StrictFloatingBlurbStrategy(int floatingType) {
            super(floatingType);
            if (floatingType != FLOAT_RIGHT && floatingType != FLOAT_LEFT) {
                throw new IllegalArgumentException("only FLOAT_RIGHT and FLOAT_LEFT are supported");
            }
        }

        @Override
        protected void measureDeck(int widthMeasureSpec, int heightMeasureSpec) {
            if (deckView.getVisibility() == View.GONE) {
                return;
            }

            int mediaW = getChildWidth(mediaView) + horSpacing;
			int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() -
					getPaddingRight() - mediaW);
            // A 0 by 0 obstruction turns wrapping off while the narrowed width keeps the text
            // clear of the media.
            deckView.setFlowObstruction(0, 0, floatingType);
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            deckView.measure(ws, 0);
        }

        @Override
        protected void measureBlurb(int widthMeasureSpec, int heightMeasureSpec) {
            if (blurbView.getVisibility() == View.GONE) {
                return;
            }

            int mediaW = getChildWidth(mediaView) + horSpacing;
			int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() -
					getPaddingRight() - mediaW);
            blurbView.setFlowObstruction(0, 0, floatingType);
            int ws = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            blurbView.measure(ws, 0);
        }

        @Override
        protected void measureByline(int widthMeasureSpec, int heightMeasureSpec) {
            if (bylineView.getVisibility() == View.GONE) {
                return;
            }

            int mediaW = getChildWidth(mediaView) + horSpacing;
			int width = Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() -
					getPaddingRight() - mediaW);
            // Counts as fitting because the byline is measured at the same narrowed column width.
            bylineFits = true;
            bylineView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0);
        }

        @Override
        protected int getMediaLeft() {
            if (floatingType == FLOAT_RIGHT) {
                return getWidth() - getPaddingRight() - mediaView.getMeasuredWidth();
            } else {
                return super.getMediaLeft();
            }
        }

        @Override
        protected int getDeckLeft() {
            // For a right float the column starts at the left padding; for a left float it starts
            // past the media and horSpacing.
            if (floatingType == FLOAT_RIGHT) {
                return super.getDeckLeft();
            } else {
                return getPaddingLeft() + getChildWidth(mediaView) + horSpacing;
            }
        }

        @Override
        protected int getBlurbLeft() {
            if (floatingType == FLOAT_RIGHT) {
                return super.getBlurbLeft();
            } else {
                return getPaddingLeft() + getChildWidth(mediaView) + horSpacing;
            }
        }

    }

    /**
     * Shared init and size helpers. The helpers return zero for null or hidden children, so
     * strategies can sum optional views directly.
     */
    private abstract class BaseLayoutStrategy implements LayoutStrategy {

        @Override
        public void init() {
			// Each child's visibility follows whether its field is present on the story; a null
			// story hides them all.
			mediaView.setVisibility(storyItem != null && storyItem.getMedia() != null
					? VISIBLE
					: GONE);
            audioView.setVisibility(storyItem != null && storyItem.getAudio() != null
							? VISIBLE
							: GONE);
            headlineView.setVisibility(storyItem != null && storyItem.getHeadline() != null
							? VISIBLE
							: GONE);
			deckView.setVisibility(storyItem != null && !TextUtils.isEmpty(storyItem.getDeck())
					? VISIBLE
					: GONE);
            blurbView.setVisibility(isBlurbValid()
							? VISIBLE
							: GONE);
            bylineView.setVisibility(storyItem != null && !ModelHelper.isEmpty(storyItem.getSignature())
							? VISIBLE
							: GONE);
            relatedLinksView.setVisibility(storyItem != null && storyItem.getRelatedLinks() != null
							? VISIBLE
							: GONE);

            if (storyItem != null) {
                // Expects the story to have at least one item; the first item's sub-item type
                // decides the save button.
                String itemType = storyItem.getItems().get(0).getSubItemType();
                if (storyItem.getLink() != null) {
                    LinkType linkType = storyItem.getLink().getType();
                    String linkUrl = storyItem.getLink().getUrl();
                    // save button only for primary articles and galleries
					if (itemType != null && linkUrl != null && itemType.equals(SubItemType.PRIMARY.toString())
							&& (linkType == LinkType.ARTICLE || linkType == LinkType.GALLERY)) {
                        saveButton.setVisibility(View.VISIBLE);
                    } else {
                        saveButton.setVisibility(View.GONE);
                    }
                } else {
                    saveButton.setVisibility(View.GONE);
                }
                // The author name shows only for a signature with a non-empty byline.
                tvAuthor.setVisibility(storyItem.getSignature() == null || TextUtils.isEmpty(storyItem.getSignature().getByLine()) ?
						View.GONE :
						View.VISIBLE);
            } else {
                saveButton.setVisibility(View.GONE);
                tvAuthor.setVisibility(View.GONE);
            }
        }

        /**
         * Null and GONE both count as 0, so the label, which may be missing, needs no extra checks
         * in the sums.
         */
        int getChildWidth(View child) {
            return child == null ? 0 : child.getVisibility() == View.GONE ? 0 : child.getMeasuredWidth();
        }

        int getChildHeight(View child) {
            return child == null ? 0 : child.getVisibility() == View.GONE ? 0 : child.getMeasuredHeight();
        }

        /**
         * Example: a visible 100 px child with 16 px spacing counts as 116, and a hidden one as 0,
         * so hidden views add no stray spacing.
         */
        int getChildHeightWithSpacing(View child) {
            return child == null ? 0 : child.getVisibility() == View.GONE ? 0 : child.getMeasuredHeight() + vertSpacing;
        }

    }

    /**
     * Set by setFeatureItem before createMeasureRules reads it.
     */
    private boolean disableTextWrapping;

    /**
     * Matches setFeatureItem's fallback: the blurb counts as present for a non-empty Blurbs list
     * or for a single blurb string.
     */
    private boolean isBlurbValid() {
        if (storyItem == null) {
            return false;
        }
        Blurbs blurbItems = storyItem.getBlurbs();
        return ((blurbItems != null && blurbItems.getItems() != null && !blurbItems.getItems().isEmpty())
                || storyItem.getBlurb() != null);
    }

    /**
     * Applied to the audio view now and stored, so audio bound later by setFeatureItem gets the
     * same mode.
     */
    public void setNightMode(boolean nightMode) {
        this.isNightMode = nightMode;
        audioView.setNightMode(nightMode);
    }

	public CellMediaView getMediaView() {
		return mediaView;
    }

    CellHeadlineView getHeadlineView() {
        return headlineView;
    }

    FlowableTextView getDeckView() {
        return deckView;
    }

    ViewGroup getBlurbView() {
        return blurbView;
    }

    CellBylineView getBylineView() {
        return bylineView;
    }

    /**
     * Null until FloatingStrategy.measure has run and found R.id.label. Strategies that skip
     * measureLabel never set it.
     */
    public CellLabelView getLabelView() {
        return labelView;
    }

    public RelatedLinksView getRelatedLinksView() {
        return relatedLinksView;
    }

    public ImageButton getSaveButton() {
        return saveButton;
    }

}
