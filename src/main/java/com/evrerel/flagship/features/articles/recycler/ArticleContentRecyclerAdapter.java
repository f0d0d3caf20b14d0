/*
 * Builds a flat list of article items from an ArticleModel and shows each in a RecyclerView row,
 * choosing the holder by the item's class. setArticle runs the pipeline: it takes content items
 * and ad positions from the AdInjector, drops items of unknown type, merges floating media with
 * the text after it into half-width items, adds gallery items, an optional tag line and inline
 * ads, then notifies one inserted range. getItemViewType maps each item to a ViewType ordinal, and
 * onCreateViewHolder reverses that mapping. Inline ads get view types above the last ordinal, and
 * their bound views are kept per position in adViews. The gallery callbacks and the WebView pool
 * read and change the same items list in place.
 */
package com.evrerel.flagship.features.articles.recycler;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.AdView;
import com.evrerel.flagship.features.articles.AdViewInfo;
import com.evrerel.flagship.features.articles.WebViewPool;
import com.evrerel.flagship.features.articles.liveblog.model.LiveBlogModel;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleARModelItem;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.models.AuthorInfoModel;
import com.evrerel.flagship.features.articles.models.BylineModel;
import com.evrerel.flagship.features.articles.models.CloseGalleryButtonItem;
import com.evrerel.flagship.features.articles.models.DateModel;
import com.evrerel.flagship.features.articles.models.DeckModel;
import com.evrerel.flagship.features.articles.models.EmbedModel;
import com.evrerel.flagship.features.articles.models.FlowableItem;
import com.evrerel.flagship.features.articles.models.GalleryButtonItem;
import com.evrerel.flagship.features.articles.models.GalleryChildItem;
import com.evrerel.flagship.features.articles.models.GalleryParentItem;
import com.evrerel.flagship.features.articles.models.HalfWidthContentItem;
import com.evrerel.flagship.features.articles.models.InlineAdItem;
import com.evrerel.flagship.features.articles.models.InlinePlayableMediaContentItem;
import com.evrerel.flagship.features.articles.models.InstagramPlayableItem;
import com.evrerel.flagship.features.articles.models.InterstitialLinkModel;
import com.evrerel.flagship.features.articles.models.KickerModel;
import com.evrerel.flagship.features.articles.models.MediaItem;
import com.evrerel.flagship.features.articles.models.PlayableMediaItem;
import com.evrerel.flagship.features.articles.models.PullQuoteItem;
import com.evrerel.flagship.features.articles.models.QuoteItem;
import com.evrerel.flagship.features.articles.models.SponsorModel;
import com.evrerel.flagship.features.articles.models.StoryGapItem;
import com.evrerel.flagship.features.articles.models.TableCellModel;
import com.evrerel.flagship.features.articles.models.TableModel;
import com.evrerel.flagship.features.articles.models.TagLine;
import com.evrerel.flagship.features.articles.models.TitleModel;
import com.evrerel.flagship.features.articles.models.TwitterItem;
import com.evrerel.flagship.features.articles.recycler.holders.ArticleARMediaViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.AuthorInfoViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.BlockQuoteViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.BylineViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.CloseGalleryButtonViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.DeckTitleViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.FullWidthMediaViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.GalleryItemViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.HeaderViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.InstagramPostViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.InterstitialLinkViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.KickerViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.LiveBlogEntryViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.PlayableMediaViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.PublishDateViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.PullQuoteViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.SideContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.SponsoredContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.StoryGapViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.TableContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.TaglineViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.TextContentViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.TweetViewHolder;
import com.evrerel.flagship.features.articles.recycler.holders.WebContentViewHolder;
import com.evrerel.flagship.json.NativeContent;
import com.evrerel.view.ArticleFlowableView;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import kotlin.Pair;

public class ArticleContentRecyclerAdapter extends RecyclerView.Adapter<ArticleContentViewHolder> {
  private final String TAG = ArticleContentRecyclerAdapter.class.getSimpleName();
  public static final int WIDTH_FACTOR_DEFAULT = 0;
  public static final int WIDTH_FACTOR_FULL_BLEED = 1;
  public static final int WIDTH_FACTOR_MUG = 2;
  
  private final Context context;
  private final LayoutInflater inflater;
  private final RecyclerView recyclerView;
  private final RecyclerAdapterHelper helper;
  private final ItemIdGenerator itemIdGenerator;
  /**
   * Backing list whose indexes are adapter positions. It is passed to the WebView pool, to gallery
   * item binding and to the gallery callbacks, which insert and remove rows in place, and getItems
   * returns it directly.
   */
  private final List<Object> items = new ArrayList<Object>();
  /**
   * Maps each ad type (AdViewInfo.getType) to a dense index given in first-seen order. The row's
   * view type is the VIEW_TYPE_INLINE_AD ordinal plus that index. For example, if types 7 and 3
   * arrive in that order, 7 maps to 0 and 3 maps to 1.
   */
  private final SparseIntArray adTypes = new SparseIntArray();
  /**
   * Position-to-view map of bound ad views. It is filled in onBindViewHolder, read by the view
   * cache extension and doAnyInlineAdsBetweenThesePositions, and emptied only by
   * releaseViewCacheExtensions.
   */
  private final SparseArray<View> adViews = new SparseArray<View>();
  private final AdInjector adInjector;
  private final int tagLineLayoutId;
  /**
   * Handler on the main looper, so closeGallery can change the list and notify from any thread.
   */
  private Handler notifyHandler;
  private final WebViewPool webViewPool;
  private LiveBlogViewModel liveBlogViewModel;

  public ArticleContentRecyclerAdapter(RecyclerView recyclerView, AnimatedImageLoader imageLoader,
      AdInjector adInjector, final GalleryHelper galleryHelper, ItemIdGenerator itemIdGenerator,
      int widthFactor, int tagLineLayoutId, LiveBlogViewModel liveBlogViewModel) {
    this.notifyHandler = new Handler(Looper.getMainLooper());
    this.context = recyclerView.getContext();
    this.webViewPool = new WebViewPool(context);
    this.recyclerView = recyclerView;
    this.inflater = LayoutInflater.from(context);
    this.helper = new RecyclerAdapterHelper(context, imageLoader, widthFactor);
    this.tagLineLayoutId = tagLineLayoutId;
    // A null injector is replaced by DefaultAdInjector, which reports no ad positions, so the
    // article shows without ads.
    this.adInjector = adInjector != null ? adInjector : new DefaultAdInjector();

    // Sets the recycled pool size to zero for the base ad view type, so ad holders of the
    // first-indexed ad type are not pooled for reuse at other positions.
    recyclerView.getRecycledViewPool().setMaxRecycledViews(ViewType.VIEW_TYPE_INLINE_AD.ordinal(), 0);
    // Gives the RecyclerView back the ad view last bound at the same position, but only when the
    // requested type equals the base ad ordinal. Any other type returns null, so normal creation
    // or pooling is used.
    recyclerView.setViewCacheExtension(new RecyclerView.ViewCacheExtension(){
      @Override
      public View getViewForPositionAndType(RecyclerView.Recycler recycler,
          int position, int type) {
        return type == ViewType.VIEW_TYPE_INLINE_AD.ordinal() ? adViews.get(position) : null;
      }
    });
    // Row ids come from itemIdGenerator for the item at each position, so the same item keeps its
    // id when gallery rows are inserted or removed around it.
    setHasStableIds(true);
    this.itemIdGenerator = itemIdGenerator;
    this.galleryHelper = galleryHelper;
    this.liveBlogViewModel = liveBlogViewModel;
  }

  /**
   * Declared after the constructor but assigned there. It is used for static gallery items and for
   * opening and closing galleries.
   */
  private final GalleryHelper galleryHelper;

  @Override public long getItemId(int position) {
    // Calls itemIdGenerator with items.get directly, without the bounds check in getItem, so the
    // position must be inside the list.
    return itemIdGenerator.getItemId(items.get(position));
  }

  @Override public ArticleContentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Custom view types are checked first, so custom numbers may overlap the enum ordinals.
    if (helper.isCustomType(viewType)) {
      return helper.createCustomHolder(parent, viewType);
    }
    int maxViewType = ViewType.VIEW_TYPE_INLINE_AD.ordinal();
    // Any view type above the VIEW_TYPE_INLINE_AD ordinal is an ad variant (ordinal plus adTypes
    // index). It is treated as an inline ad here and resolved after the switch.
    ViewType type = viewType <= maxViewType ? ViewType.values()[viewType] : ViewType.VIEW_TYPE_INLINE_AD;
    switch (type) {
      case VIEW_TYPE_UNKNOWN:
        // Items of unknown type get an empty placeholder View.
        return new ArticleContentViewHolder(new View(context));
      case VIEW_TYPE_HEADER:
        // Header, byline, kicker and deck holders all inflate the same header layout and differ
        // only in the holder class.
        return new HeaderViewHolder(inflater.inflate(R.layout.fragment_article_header, parent, false));
      case VIEW_TYPE_BYLINE:
        return new BylineViewHolder(inflater.inflate(R.layout.fragment_article_header, parent, false));
      case VIEW_TYPE_KICKER:
        return new KickerViewHolder(inflater.inflate(R.layout.fragment_article_header, parent, false));
      case VIEW_TYPE_DECK:
        return new DeckTitleViewHolder(inflater.inflate(R.layout.fragment_article_header, parent, false));
      case VIEW_TYPE_DATE:
        return new PublishDateViewHolder(inflater.inflate(R.layout.article_fragment_date, parent, false));
      case VIEW_TYPE_TAG_LINE:
        return new TaglineViewHolder(inflater.inflate(tagLineLayoutId, parent, false));
      case VIEW_TYPE_SPONSOR:
        return new SponsoredContentViewHolder(inflater.inflate(R.layout.fragment_article_sponsor, parent, false));
      case VIEW_TYPE_AUTHOR_INFO:
        return new AuthorInfoViewHolder(inflater.inflate(R.layout.fragment_article_author_info, parent, false));
      case VIEW_TYPE_STORY_GAP:
        // Story gaps are a bare View. Any sizing is left to StoryGapViewHolder.
        View gapView = new View(context);
        return new StoryGapViewHolder(gapView);
      case VIEW_TYPE_PULL_QUOTE:
        return new PullQuoteViewHolder(inflater.inflate(R.layout.article_fragment_pullquote, parent, false));
      case VIEW_TYPE_GALLERY_ITEM:
        return new GalleryItemViewHolder(inflater.inflate(R.layout.fragment_article_gallery_item, parent, false));
      case VIEW_TYPE_CLOSE_GALLERY_BUTTON:
        return new CloseGalleryButtonViewHolder(inflater.inflate(R.layout.close_gallery_button_view, parent, false));
      case VIEW_TYPE_TEXT:
        return new TextContentViewHolder(inflater.inflate(R.layout.fragment_article_text, parent, false));
      case VIEW_TYPE_TWEET:
        return new TweetViewHolder(inflater.inflate(R.layout.fragment_full_width_tweet, parent, false));
      case VIEW_TYPE_INSTAGRAM:
        return new InstagramPostViewHolder(inflater.inflate(R.layout.fragment_full_width_instagram, parent, false));
      case VIEW_TYPE_MEDIA_FULL_WIDTH:
        return new FullWidthMediaViewHolder(inflater.inflate(R.layout.fragment_article_full_width_media, parent, false));
      case VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT:
      // Playable placements and inline playable items share one holder. onBindViewHolder passes
      // the wrapped video for inline items.
      case VIEW_TYPE_INLINE_PLAYABLE_MEDIA:
        return new PlayableMediaViewHolder(inflater.inflate(R.layout.fragment_article_full_width_video_tumbnail,
            parent, false));
      // Side placement wraps a media holder inside an ArticleFlowableView as its side view.
      // SideContentViewHolder keeps both, so text can be set on the flowable view while the media
      // binds separately.
      case VIEW_TYPE_MEDIA_SIDE_PLACEMENT: {
        ArticleFlowableView view = new ArticleFlowableView(context);
        FullWidthMediaViewHolder mediaViewHolder =
            new FullWidthMediaViewHolder(inflater.inflate(R.layout.fragment_article_side_media, parent, false));
        view.addSideView(mediaViewHolder.itemView);
        return new SideContentViewHolder(view, mediaViewHolder);
      }
      case VIEW_TYPE_AR_WIKITUDE: {
        return new ArticleARMediaViewHolder(inflater.inflate(R.layout.fragment_article_ar_wikitude, parent, false));
      }

      // Same structure as the media side placement, but the side view comes from a
      // PlayableMediaViewHolder.
      case VIEW_TYPE_PLAYABLE_MEDIA_SIDE_PLACEMENT: {
        ArticleFlowableView view = new ArticleFlowableView(context);
        ArticleContentViewHolder mediaViewHolder =
            new PlayableMediaViewHolder(inflater.inflate(R.layout.fragment_article_side_media, parent, false));
        view.addSideView(mediaViewHolder.itemView);
        return new SideContentViewHolder(view, mediaViewHolder);
      }
      case VIEW_TYPE_INTERSTITIAL_LINK: {
        return new InterstitialLinkViewHolder(inflater.inflate(R.layout.fragment_article_interstitial_link, parent, false));
      }
      case VIEW_TYPE_BLOCK_QUOTE:
        return new BlockQuoteViewHolder(inflater.inflate(R.layout.article_fragment_blockquote, parent, false));
      case VIEW_TYPE_EMBED:
        return new WebContentViewHolder(inflater.inflate(R.layout.web_view_item, parent, false));
      case VIEW_TYPE_INLINE_AD:
        // Breaks out of the switch to the ad lookup below instead of returning.
        break;
      case VIEW_TYPE_TABLE:
        return new TableContentViewHolder(inflater.inflate(R.layout.table_item_view, parent, false));
      case VIEW_TYPE_LIVEBLOG:
        return new LiveBlogEntryViewHolder(inflater.inflate(R.layout.liveblog_view, parent, false));
    }
    // Subtracting the base ordinal recovers the dense index, and indexOfValue finds which ad type
    // owns it. For example, view type 30 with a base of 29 gives index 1; keyAt then gives that ad
    // type, which is passed to getAdView.
    int index = adTypes.indexOfValue(viewType - ViewType.VIEW_TYPE_INLINE_AD.ordinal());
    // If no ad type owns the index, or the injector suppresses ads, the row gets an empty
    // placeholder View instead of an ad holder.
    return index >= 0 && !adInjector.shouldSuppressAds()
        ? new AdViewHolder(adInjector.getAdView(adTypes.keyAt(index), parent))
        : new ArticleContentViewHolder(new View(context));
  }

  @Override public void onBindViewHolder(ArticleContentViewHolder holder, int position) {
    if (holder instanceof WebContentViewHolder) {
      // The pool chooses the WebView from the position and the full item list. If it returns null,
      // the holder stays unbound for this pass.
      WebView webView = webViewPool.getWebView(position, items);
      if (webView != null) {
        holder.bind(getItem(position), position, helper, webView);
      }
    } else if (holder instanceof TableContentViewHolder) {
      bindTable((TableContentViewHolder)holder, position);
    } else if(holder instanceof PlayableMediaViewHolder) {
      ((PlayableMediaViewHolder)holder).resetPlayableMediaState(helper);
      // An inline video is shown through the video it wraps.
      Object item = getItem(position);
      holder.bind(item instanceof InlinePlayableMediaContentItem
          ? ((InlinePlayableMediaContentItem) item).getVideoItem() : item, position, helper);
    } else if (holder instanceof LiveBlogEntryViewHolder) {
      bindLiveBlog((LiveBlogEntryViewHolder)holder, position);
    } else if (holder instanceof GalleryItemViewHolder) {
      // Gallery holders receive the whole items list along with their own item.
      holder.bind(getItem(position), position, helper, items);
    } else if (holder instanceof CloseGalleryButtonViewHolder) {
      holder.bind(getItem(position), position, helper);
    } else {
      holder.bind(getItem(position), position, helper);
    }
    // Runs after the generic bind. It records the ad's view for the cache extension. An ad in the
    // first row gets no padding; every other ad gets the dateline bottom padding below it.
    if (holder instanceof AdViewHolder) {
      adViews.put(position, ((AdViewHolder)holder).getItemView());
      if (position == 0) {
        ((AdViewHolder)holder).getItemView().setPadding(0, 0, 0, 0);
      } else {
        ((AdViewHolder)holder).getItemView().setPadding(0, 0, 0,
            context.getResources().getDimensionPixelSize(R.dimen.native_article_dateline_bottom_padding));
      }
    }
  }

  /**
   * Each bind turns live updates on and starts the update flow for the article's content URL, even
   * when the position has no model. The cast requires the article source to be a NativeContent.
   */
  private void bindLiveBlog(LiveBlogEntryViewHolder liveBlogViewHolder, int position) {
      String articleId = ((NativeContent)helper.getArticle().getSource()).getContentUrl();
      LiveBlogModel model = (LiveBlogModel) getItem(position);
      liveBlogViewModel.enableLiveBlogUpdate();
      liveBlogViewModel.launchUpdateLiveBlogContentFlow(articleId);
      if (model != null) {
        // The model is marked as rendered in the view model before the holder shows it.
        liveBlogViewModel.setLiveBlogRendered(model);
        liveBlogViewHolder.bind(model, position, helper);
      }
  }

  private void bindTable(TableContentViewHolder holder, int position) {
    // Builds a nested grid RecyclerView for the table. Cells are flattened in row order, and each
    // cell spans as many grid columns as its width.
    TableModel tableData = ((TableModel) getItem(position));
    List<List<TableCellModel>> tableitemsList = tableData.getRows();
    List<TableCellModel> headerRow = tableData.getHeaderRow();
    // The header row is added at index 0 only if it is non-empty and not already in the rows list.
    // This skips the insert when the same list is bound again with the header already at the
    // front.
    if (headerRow != null && !headerRow.isEmpty() && !tableitemsList.contains(headerRow)) {
      tableitemsList.add(0, headerRow);
    }
    // The cell count of the first row (the header, if one was added) becomes the grid's span
    // count. For example, three cells give a grid three spans wide. At least one row or a header
    // row is needed, or get(0) throws.
    int rows =  tableitemsList.get(0).size();
    List<TableCellModel> flattenedList = holder.flatTableMatrix(tableitemsList);
    List<TableCellModel> modifiedTableList = holder.modifyTableItemsList(flattenedList, tableitemsList, rows);
    GridLayoutManager layoutManager = new GridLayoutManager(holder.itemView.getContext(), rows);
    TableCellAdapter tableCellAdapter = new TableCellAdapter(modifiedTableList, helper, layoutManager);
    RecyclerView recyclerView = holder.getTableContentRecycler();
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(tableCellAdapter);
    layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
      @Override public int getSpanSize(int position) {
        // Each cell occupies getWidth spans. In a 3-span grid, a cell of width 2 plus a cell of
        // width 1 fill one line.
        return modifiedTableList.get(position).getWidth();
      }
    });
  }

  /**
   * Pauses a row's WebView while it is off the window. onViewAttachedToWindow resumes it.
   */
  @Override public void onViewDetachedFromWindow(ArticleContentViewHolder holder) {
    super.onViewDetachedFromWindow(holder);
    if (holder instanceof WebContentViewHolder) {
      ((WebContentViewHolder) holder).webView.onPause();
    }
  }

  @Override public void onViewAttachedToWindow(ArticleContentViewHolder holder) {
    super.onViewAttachedToWindow(holder);
    if (holder instanceof WebContentViewHolder) {
      ((WebContentViewHolder) holder).webView.onResume();
    }
  }

  private void onUnbindViewHolder(ArticleContentViewHolder holder) {
    // Ad holders are never unbound on recycle, so their views stay bound and stay in adViews until
    // releaseViewCacheExtensions.
    if (holder instanceof AdViewHolder) {
      return;
    }
    holder.unbind();
  }

  @Override public void onViewRecycled(ArticleContentViewHolder holder) {
    onUnbindViewHolder(holder);
    super.onViewRecycled(holder);
    if (holder instanceof WebContentViewHolder) {
      // After unbinding, the row's WebView goes back to the pool for later embed binds.
      webViewPool.recycleWebView(((WebContentViewHolder)holder).webView);
    }
    if(holder instanceof PlayableMediaViewHolder) {
      holder.unbind();
      ((PlayableMediaViewHolder)holder).resetPlayableMediaState(helper);
    }
    if (holder instanceof LiveBlogEntryViewHolder) {
      // Recycling a live blog row turns off live updates. The next bind turns them back on.
      liveBlogViewModel.disableLiveBlogUpdate();
      holder.unbind();
    }
    if (holder instanceof CloseGalleryButtonViewHolder) {
      holder.unbind();
    }
  }

  @Override public boolean onFailedToRecycleView(ArticleContentViewHolder holder) {
    // Applies the same unbind rule when a view cannot be recycled, then lets the base class decide
    // the result.
    onUnbindViewHolder(holder);
    return super.onFailedToRecycleView(holder);
  }

  @Override public int getItemViewType(int position) {
    Object item = getItem(position);
    ViewType viewType = getViewType(item);
    // For custom items, the helper's own type number is returned instead of an ordinal, and
    // onCreateViewHolder sends it back to the helper.
    if (viewType == ViewType.VIEW_TYPE_CUSTOM) {
      return helper.findCustomType(item);
    }
    // An ad's view type is the base ordinal plus its type's dense index. An unregistered type
    // falls back to index 0. For example, with adTypes {7→0, 3→1}, an ad of type 3 gets 29 + 1 =
    // 30.
    return ViewType.VIEW_TYPE_INLINE_AD == viewType
        ? viewType.ordinal() + adTypes.get(((InlineAdItem)item).getAdViewInfo().getType(), 0)
        : viewType.ordinal();
  }

  /**
   * Classifies an item by class. The first matching branch wins, so an item that is an instance of
   * several listed classes gets the earliest branch's type, and the branch order matters. Items of
   * unknown type are removed in setArticle before any binding.
   */
  private ViewType getViewType(Object item) {
    if (helper.findCustomType(item) != null) {
      return ViewType.VIEW_TYPE_CUSTOM;
    } else if (item instanceof TagLine) {
      return ViewType.VIEW_TYPE_TAG_LINE;
    } else if (item instanceof SponsorModel) {
      return ViewType.VIEW_TYPE_SPONSOR;
    } else if (item instanceof TitleModel) {
      return ViewType.VIEW_TYPE_HEADER;
    } else if (item instanceof InlineAdItem) {
      return ViewType.VIEW_TYPE_INLINE_AD;
    } else if (item instanceof TwitterItem) {
      return ViewType.VIEW_TYPE_TWEET;
    } else if (item instanceof InstagramPlayableItem) {
      return ViewType.VIEW_TYPE_INSTAGRAM;
    } else if (item instanceof PullQuoteItem) {
      return ViewType.VIEW_TYPE_PULL_QUOTE;
    } else if (item instanceof BylineModel) {
      return ViewType.VIEW_TYPE_BYLINE;
    } else if (item instanceof DateModel ) {
      return ViewType.VIEW_TYPE_DATE;
    } else if (item instanceof AuthorInfoModel) {
      return ViewType.VIEW_TYPE_AUTHOR_INFO;
    } else if (item instanceof StoryGapItem) {
      return ViewType.VIEW_TYPE_STORY_GAP;
    } else if (item instanceof FlowableItem) {
      // A FlowableItem supplies its own ordinal, which is used directly as an index into values(),
      // so it must be in range.
      return ViewType.values()[((FlowableItem)item).getViewType()];
    } else if (item instanceof InlinePlayableMediaContentItem){
      return ViewType.VIEW_TYPE_INLINE_PLAYABLE_MEDIA;
    } else if (item instanceof PlayableMediaItem){
      return ViewType.VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT;
    } else if (item instanceof GalleryParentItem || item instanceof GalleryChildItem){
      return ViewType.VIEW_TYPE_GALLERY_ITEM;
    } else if (item instanceof CloseGalleryButtonItem){
      return ViewType.VIEW_TYPE_CLOSE_GALLERY_BUTTON;
    } else if (item instanceof ArticleARModelItem) {
      return ViewType.VIEW_TYPE_AR_WIKITUDE;
    } else if (item instanceof MediaItem){
      return ViewType.VIEW_TYPE_MEDIA_FULL_WIDTH;
    } else if (item instanceof KickerModel){
      return ViewType.VIEW_TYPE_KICKER;
    } else if (item instanceof DeckModel){
      return ViewType.VIEW_TYPE_DECK;
    } else if (item instanceof CharSequence) {
      return ViewType.VIEW_TYPE_TEXT;
    } else if (item instanceof HalfWidthContentItem.Media) {
      return ViewType.VIEW_TYPE_MEDIA_SIDE_PLACEMENT;
    } else if (item instanceof HalfWidthContentItem.PlayableMedia) {
      return ViewType.VIEW_TYPE_PLAYABLE_MEDIA_SIDE_PLACEMENT;
    } else if (item instanceof InterstitialLinkModel) {
      return ViewType.VIEW_TYPE_INTERSTITIAL_LINK;
    } else if (item instanceof EmbedModel) {
      return ViewType.VIEW_TYPE_EMBED;
    } else if (item instanceof TableModel) {
      return ViewType.VIEW_TYPE_TABLE;
    } else if (item instanceof LiveBlogModel) {
      return ViewType.VIEW_TYPE_LIVEBLOG;
    } else if (item instanceof QuoteItem) {
      // Quotes are classified by subtype, ignoring case. A null or unrecognised subtype makes the
      // quote unknown, so it is dropped.
      String type = ((QuoteItem) item).getSubType();
      if (type != null) {
        if (type.equalsIgnoreCase("blockquote")) {
          return ViewType.VIEW_TYPE_BLOCK_QUOTE;
        }
        if (type.equalsIgnoreCase("pullquote")) {
          return ViewType.VIEW_TYPE_PULL_QUOTE;
        }
      }
      return ViewType.VIEW_TYPE_UNKNOWN;
    }

    return ViewType.VIEW_TYPE_UNKNOWN;
  }

  private Object getItem(int position) {
    // Out-of-range positions return null instead of throwing. Callers such as bindLiveBlog check
    // for null.
    return 0 <= position && position < items.size() ? items.get(position) : null;
  }

  @Override public int getItemCount() {
    return items.size();
  }

  public ArticleModel getArticle() {
    return helper.getArticle();
  }

  public void setArticle(ArticleModel article) {
    // The order matters. The header ad positions reset adTypes and guide how content items are
    // built. Half-width merging runs before galleries, the tag line and inline ads, so the ad
    // positions are computed on the final item list.
    helper.setArticle(article);
    items.clear();
    SparseArray<AdViewInfo> headerAdPositions = adInjector.getAdPositions(article);
    setAdTypes(headerAdPositions, true);
    List<Object> contentItems = helper.getContentItemsFromArticle(article, headerAdPositions);
    for (Iterator<Object> it = contentItems.iterator(); it.hasNext();) {
      // Dropping unknown items here means no row ever falls back to the empty UNKNOWN holder for
      // them.
      if (getViewType(it.next()) == ViewType.VIEW_TYPE_UNKNOWN) {
        it.remove();
      }
    }

    processHalfWidthItems(contentItems);
    galleryHelper.addStaticGalleryItemsTo(contentItems);
    helper.setEmbeddedGalleryClick(new EmbeddedGalleryClick() {
      @Override public void onOpenClick(GalleryButtonItem item, Object viewHolder) {
        try {
          // insertGalleryChildItems returns the first inserted index and the count, with -1
          // meaning nothing was inserted. With start 5 and count 3, rows 5 to 7 are announced, and
          // both the opener row and row 8, now just after the block, are redrawn.
          Pair<Integer, Integer> positionAndCount = galleryHelper.insertGalleryChildItems(item,
              viewHolder, items);
          int pos = items.indexOf(viewHolder);
          if (positionAndCount.getFirst() != -1) {
            notifyItemRangeInserted(positionAndCount.getFirst(), positionAndCount.getSecond());
            notifyItemChanged(pos);
            notifyItemChanged(positionAndCount.getFirst() + positionAndCount.getSecond());
          }
        }catch(Exception e){
          Log.e(TAG, "onOpenClickException", e);
        }
      }

      @Override public void onCloseClick(GalleryParentItem galleryParentItem) {
        try {
          // closeGallery returns the start and count of the removed child rows, or -1 when nothing
          // was removed.
          Pair<Integer, Integer> positionAndCount =
              galleryHelper.closeGallery(galleryParentItem, items);
          int pos = items.indexOf(galleryParentItem);
          if (positionAndCount.getFirst() != -1) {
            // The flag is set before notifying, so the parent's rebind shows its photos control
            // again.
            galleryParentItem.setShowPhotosVisible(true);
            notifyItemRangeRemoved(positionAndCount.getFirst(), positionAndCount.getSecond());
            notifyItemChanged(positionAndCount.getFirst());
            notifyItemChanged(pos);
            // Scrolls back to the gallery parent so it stays on screen after its children are
            // removed.
            recyclerView.scrollToPosition(pos);
          }
        }catch(Exception e){
          Log.e(TAG, "onCloseClickException", e);
        }
      }
    });

    // A tag line is added only when a layout id was provided. It goes after the content and before
    // ad insertion, so ad positions are computed with it already in the list.
    if (tagLineLayoutId > 0) {
      contentItems.add(new TagLine());
    }

    SparseArray<AdViewInfo> adPositions = adInjector.getAdPositions(article, contentItems);
    // No clear here, so header ad types keep their indexes and new content ad types get the
    // following ones.
    setAdTypes(adPositions, false);

    for (int i = 0; i < adPositions.size(); i++) {
      // SparseArray keys are in ascending order, so each key is an index in the list that already
      // holds the earlier ads. For example, keys 3 and 8 put ads at final positions 3 and 8. A key
      // larger than the list size makes add throw.
      contentItems.add(adPositions.keyAt(i), new InlineAdItem(adPositions.valueAt(i)));
    }
    items.addAll(contentItems);
    // Announces every row as one insertion from position 0.
    notifyItemRangeInserted(0, items.size());
  }

  /**
   * Gives each ad type not yet seen the next dense index, equal to the current map size. With
   * clear true, indexes restart at 0; for example, types [7, 3, 7] give 7→0 and 3→1.
   */
  private void setAdTypes(SparseArray<AdViewInfo> headerAdPositions, boolean clear) {
    if (clear) {
      adTypes.clear();
    }
    for (int i = 0, n = headerAdPositions.size(); i < n; i++) {
      int type = headerAdPositions.valueAt(i).getType();
      if (adTypes.get(type, -1) == -1) {
        adTypes.put(type, adTypes.size());
      }
    }
  }

  /**
   * Groups each floating media item with the text items that follow it into one
   * HalfWidthContentItem. Consumed text slots are set to null during the loop so indexes stay
   * fixed, and all nulls are removed at the end. For example, [floating media, "A", "B", ad]
   * becomes [half-width(media, "A\nB"), ad].
   */
  private void processHalfWidthItems(final List<Object> items) {
    HalfWidthContentItem halfWidthItem = null;
    SideContentViewHolder holder = null;
    int availableWidth = 0;
    boolean needMoreTexts = true;
    int itemIndex = -1;
    for (int i = 0; i < items.size(); i++) {
      Object item = items.get(i);
      // Text joins the open group only while measuring says more text fits. After that, the next
      // text item closes the group like any other item.
      if (halfWidthItem != null && item instanceof CharSequence && needMoreTexts) {
        // adding the text to the halfWidthitem
        if (TextUtils.isEmpty(halfWidthItem.getText())) {
          halfWidthItem.setText((CharSequence)item);
        } else {
          // Later paragraphs are joined with a newline between them.
          halfWidthItem.setText(TextUtils.concat(halfWidthItem.getText(), "\n", (CharSequence)item));
        }
        items.set(i, null);

        if (holder != null) {
          // The measuring holder is bound with the text so far and measured at the RecyclerView's
          // current width, with unbounded height, to test whether the text fills beside the media.
          holder.bind(halfWidthItem, i, helper);

          int widthMeasureSpec =
              View.MeasureSpec.makeMeasureSpec(recyclerView.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
          holder.itemView.measure(widthMeasureSpec, View.MeasureSpec.UNSPECIFIED);
          ((ArticleFlowableView) holder.itemView).setMeasureSideView(false);
          // Set only on the first measurement of a group: measured height plus top and bottom
          // padding. The value is a height, and needMoreText compares against it for the rest of
          // the group.
          if (availableWidth == 0) {
            availableWidth += holder.itemView.getMeasuredHeight() + holder.itemView.getPaddingTop();
            availableWidth += holder.itemView.getPaddingBottom();
          }
          needMoreTexts = ((ArticleFlowableView) holder.itemView).needMoreText(availableWidth);
          ((ArticleFlowableView) holder.itemView).setMeasureSideView(true);
          // Once the group is full, the measuring holder is returned to the pool so that the
          // matching bind can reuse it.
          if (!needMoreTexts) {
            // Once the group is full, this holder goes back to the pool, which
            // onCreateViewHolder-based binding can reuse.
            recyclerView.getRecycledViewPool().putRecycledView(holder);
          }
        }
      } else {
        // Any item that does not extend the group closes it. The half-width item is written over
        // the original media slot, and all grouping state is reset.
        if (halfWidthItem != null) {
          // replacing the halfWidthcontentItem.
          items.set(itemIndex, halfWidthItem);
          availableWidth = 0;
          halfWidthItem = null;
          itemIndex = -1;
          needMoreTexts = true;
          holder = null;
        } else {
          boolean instanceOfPlayableItem = item instanceof PlayableMediaItem;
          // Tweets and Instagram items are left out even if they are media, as are media items
          // whose float position is 0.
          if ((instanceOfPlayableItem || item instanceof MediaItem) && !(item instanceof InstagramPlayableItem) && !(item instanceof TwitterItem)) {
            MediaItem mediaItem = (MediaItem)item;
            if (mediaItem.getFloatPosition() != 0) {
              halfWidthItem =
                  instanceOfPlayableItem ? new HalfWidthContentItem.PlayableMedia(item, "")
                      : new HalfWidthContentItem.Media(item, "");
              // The media title is hidden, and the grouped media will be shown through the
              // half-width item.
              mediaItem.setShouldShowTitle(false);
              itemIndex = i;
              int viewType = halfWidthItem.getViewType();
              // A side holder is taken from the pool or created, only to measure how much text
              // fits beside this media.
              holder =
                  (SideContentViewHolder) recyclerView.getRecycledViewPool().getRecycledView(viewType);
              if (holder == null) {
                holder = (SideContentViewHolder) createViewHolder(recyclerView, viewType);
              }
            }
          }
        }
      }
    }

    // a half-width item still pending at the end of the list replaces its media item too
    if (halfWidthItem != null) {
      // Without this step, a group still open at the end would keep the plain media item and lose
      // its merged text.
      items.set(itemIndex, halfWidthItem);
    }

    // removing all the omitted textcontentItems.
    items.removeAll(Collections.singleton(null));
  }

  /**
   * The setters below only pass settings through to the helper, and the gallery listener also to
   * galleryHelper. They do not refresh bound rows.
   */
  public void setNightMode(boolean nightMode) {
    helper.setNightMode(nightMode);
  }

  public void setArticleItemsClickProvider(ArticleItemsClickProvider provider) {
    helper.setArticleItemsClickProvider(provider);
  }

  public void setGalleryBarVisibilityListener(GalleryBarVisibilityListener listener){
    galleryHelper.setGalleryBarVisibilityListener(listener);
    helper.setGallerBarVisibilityListener(listener);
  }

  public RecyclerAdapterHelper getRecyclerHelper() {
    return helper;
  }

  public void closeGallery() {
    // Posted to the main thread, so gallery removal and notifications run there even when this is
    // called from elsewhere. It uses the helper's current gallery parent and its close callback.
    notifyHandler.post(new Runnable() {
      @Override public void run() {
        helper.getEmbeddedGalleryClick().onCloseClick(helper.getGalleryParentItemInstance());
      }
    });
  }

  /**
   * Unbinds each cached ad through its holder, then clears adViews. After that, the cache
   * extension has no ad views to return.
   */
  public void releaseViewCacheExtensions() {
    if (adViews != null) {
      for (int i = 0; i < adViews.size(); i++) {
        // Finds the holder from the cached view. A view whose holder is not an AdViewHolder is
        // skipped.
        RecyclerView.ViewHolder adViewHolder = recyclerView.getChildViewHolder(adViews.get(adViews.keyAt(i)));
        if (adViewHolder instanceof AdViewHolder) {
          ((AdViewHolder) adViewHolder).unbind();
        }
      }
      adViews.clear();
    }
  }

  /**
   * Checks an inclusive position range against the positions where ads were bound. Ads not yet
   * bound, or already released, are not counted.
   */
  public boolean doAnyInlineAdsBetweenThesePositions(int firstVisibleItemPosition,
      int lastVisibleItemPosition) {
    if (adViews != null) {
      for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
        if (adViews.get(i) != null) {
          return true;
        }
      }
    }
    return false;
  }

  public RecyclerView getRecyclerView() {
    return recyclerView;
  }
  public List<Object> getItems() {
    return items;
  }


  /**
   * Ordinals are used as view types and as indexes into values(), so the order of the constants
   * matters. VIEW_TYPE_INLINE_AD must stay last, because every view type above its ordinal is
   * treated as an ad variant.
   */
  public enum ViewType {
    VIEW_TYPE_UNKNOWN, VIEW_TYPE_CUSTOM, VIEW_TYPE_SPONSOR, VIEW_TYPE_HEADER, VIEW_TYPE_TEXT,
     VIEW_TYPE_GALLERY_ITEM, VIEW_TYPE_GALLERY_TITLE, VIEW_TYPE_MEDIA_FULL_WIDTH, VIEW_TYPE_MEDIA_SIDE_PLACEMENT,
    VIEW_TYPE_PLAYABLE_MEDIA_PLACEMENT, VIEW_TYPE_CLOSE_GALLERY_BUTTON, VIEW_TYPE_TWEET, VIEW_TYPE_INSTAGRAM,
    VIEW_TYPE_PLAYABLE_MEDIA_SIDE_PLACEMENT, VIEW_TYPE_PULL_QUOTE, VIEW_TYPE_BYLINE, VIEW_TYPE_DATE, VIEW_TYPE_TAG_LINE,
    VIEW_TYPE_AUTHOR_INFO, VIEW_TYPE_STORY_GAP, VIEW_TYPE_INLINE_PLAYABLE_MEDIA, VIEW_TYPE_KICKER, VIEW_TYPE_DECK,
    VIEW_TYPE_AR_WIKITUDE, VIEW_TYPE_INTERSTITIAL_LINK, VIEW_TYPE_BLOCK_QUOTE, VIEW_TYPE_EMBED, VIEW_TYPE_TABLE, VIEW_TYPE_LIVEBLOG, VIEW_TYPE_INLINE_AD
  }

  /**
   * Used when no injector is given. It returns empty position maps for both calls, so setArticle
   * adds no InlineAdItem rows and no ad types are registered.
   */
  private static class DefaultAdInjector implements AdInjector {

    @Override public SparseArray<AdViewInfo> getAdPositions(ArticleModel article) {
      return new SparseArray<AdViewInfo>(0);
    }

    @Override public SparseArray<AdViewInfo> getAdPositions(ArticleModel article,
        List<Object> mappedItems) {
      return getAdPositions(article);
    }

    @Override public AdView getAdView(int type, ViewGroup parent) {
      return new EmptyAdView(parent.getContext());
    }

    @Override public boolean shouldSuppressAds() {
      return false;
    }

  }

  /**
   * Ad view returned by the default injector. It has no content, and bind and unbind do nothing.
   */
  private static class EmptyAdView extends View implements AdView {

    public EmptyAdView(Context context) {
      super(context);
    }

    @Override public void bind(AdViewInfo adViewInfo) {
    }

    @Override public void unbind() {
    }

    @Override public View getView() {
      return this;
    }

  }

}
