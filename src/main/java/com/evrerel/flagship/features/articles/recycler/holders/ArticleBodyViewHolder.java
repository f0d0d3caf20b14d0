/*
 * Hosts the article body in an ArticleContentView. The constructor configures it once with the
 * image loader, ad injector, font size, line spacing, click provider, tracker, footer ad and
 * live-blog view model. Each bind then gives it an article, night mode, text-selection handling
 * and gallery-bar toggling. Selection opens an action mode with copy and share items, which share
 * state through one callback object per bind. The holder also saves and restores the inner scroll
 * position through ArticleViewState and reports whether the body is scrolled to its top.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.app.Activity;
import android.content.Context;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.evrerel.flagship.features.articles.AdInjector;
import com.evrerel.flagship.features.articles.ArticleShareCallback;
import com.evrerel.flagship.features.articles.liveblog.viewModel.LiveBlogViewModel;
import com.evrerel.flagship.features.articles.models.ArticleModel;
import com.evrerel.flagship.features.articles.recycler.ArticleContentView;
import com.evrerel.flagship.features.articles.recycler.ArticleItemsClickProvider;
import com.evrerel.flagship.features.articles.recycler.ArticleViewState;
import com.evrerel.flagship.features.articles.recycler.FooterAd;
import com.evrerel.flagship.features.articles.recycler.GalleryBarVisibilityListener;
import com.evrerel.flagship.features.articles.tracking.ArticleTracker;
import com.evrerel.view.selection.SelectableView;
import com.evrerel.view.selection.SelectionCallback;
import com.lorvalor.android.articles.R;
import com.lorvalor.android.volley.toolbox.AnimatedImageLoader;

public class ArticleBodyViewHolder extends ScalableViewHolder {

    public final ArticleContentView articleContentView;
    private final View galleryCloseBar;
    private final View galleryCloseBtn;
    /**
     * Caller-supplied position kept by setPos and getPos, separate from getAdapterPosition.
     */
    private int pos;

    public ArticleBodyViewHolder(final View view,
                                 final ArticleItemsClickProvider provider,
                                 final AdInjector injector,
                                 final AnimatedImageLoader imageLoader,
                                 final int padding,
                                 final int fontSize,
                                 final int lineSpacing,
                                 final ArticleTracker tracker,
                                 final FooterAd footerAd,
                                 final LiveBlogViewModel viewModel) {
        super(view);
        articleContentView = (ArticleContentView) view.findViewById(R.id.article_native_text);
        articleContentView.init(imageLoader, injector, fontSize, lineSpacing, provider, tracker,
                footerAd, viewModel);
        articleContentView.setSidePadding(padding);
        galleryCloseBar = view.findViewById(R.id.top_embedded_gallery_bar);
        galleryCloseBtn = view.findViewById(R.id.embedded_close_gallery_btn);
    }

    public void bind(final ArticleModel content,
                                 final boolean isNightModeEnabled,
                                 final ArticleShareCallback articleShareCallback) {

        // Compared by reference, so only a different model instance is set; setArticle is posted
        // to run on a later main-loop pass instead of inside bind.
        if(articleContentView.getArticle() != content) {
            itemView.post(new Runnable() {
                @Override public void run() {
                    articleContentView.setArticle(content);
                }
            });
        }

        // The night mode, selection callback and gallery listeners are replaced on every bind, so
        // sharing uses the ArticleShareCallback from the latest bind.
        articleContentView.setNightMode(isNightModeEnabled);
        articleContentView.setSelectionCallback(createSelectionCallback(articleShareCallback));
        articleContentView.setGalleryBarVisibilityListener(new GalleryBarVisibilityListener() {
            @Override public void onVisibleChanged(boolean isVisible) {
                // The bar and its close button are shown and hidden together; the button asks the
                // content view to close the gallery.
                galleryCloseBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                galleryCloseBtn.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            }
        });
        galleryCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                articleContentView.closeGallery();
            }
        });
    }

    public void setExpanded(boolean isExpanded) {
        if(isExpanded) {
            articleContentView.expand();
        } else {
            articleContentView.collapse();
        }
    }

    /**
     * Drops the selection callback and lets the content view release its resources.
     */
    public void unbind() {
        if(articleContentView != null) {
            articleContentView.setSelectionCallback(null);
            articleContentView.cleanUp();
        }
    }

    /**
     * Each call builds a fresh callback whose fields link the selected view and the running action
     * mode. startSelection records the view and starts the mode when the context is an Activity.
     * The menu actions act on that view and finish the mode, and destroying the mode resets the
     * selection and clears the mode reference.
     */
    private SelectionCallback createSelectionCallback(final ArticleShareCallback articleShareCallback) {
        return new SelectionCallback() {
            SelectableView selectableView;
            ActionMode mActionMode;
            ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {

                @Override public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    MenuInflater inflater = mode.getMenuInflater();
                    inflater.inflate(R.menu.selection_menu, menu);
                    return true;
                }

                // Returning false tells the framework that the menu was not changed.
                @Override public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                @Override public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    int itemId = item.getItemId();
                    if (itemId == R.id.selection_menu_copy) {
                        if (selectableView != null) {
                            selectableView.copyTextToClipboard();
                        }
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                        return true;
                    } else if (itemId == R.id.selection_menu_share) {
                        if(selectableView != null) {
                            ArticleModel article = articleContentView.getArticle();
                            // Shares the article currently shown in the content view, together
                            // with the selected text.
                            articleShareCallback.shareArticle(article, selectableView.getSelectedText());
                        }
                        if (mActionMode != null) {
                            mActionMode.finish();
                        }
                        return true;
                    } else {
                        return false;
                    }
                }

                @Override public void onDestroyActionMode(ActionMode mode) {
                    if (selectableView != null) {
                        selectableView.resetSelection();
                    }
                    mActionMode = null;
                }
            };

            // With a context that is not an Activity, no action mode starts, so mActionMode stays
            // null and no menu appears.
            @Override public void startSelection(SelectableView view) {
                this.selectableView = view;
                Context context = itemView.getContext();
                if(context instanceof Activity) {
                    mActionMode = ((Activity) context).startActionMode(mActionModeCallback);
                }
            }

            @Override public void stopSelection(SelectableView view) {
                // Finishing the mode leads to onDestroyActionMode, which resets the selection.
                if (mActionMode != null) {
                    mActionMode.finish();
                }
            }
        };
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * Restores a state captured by getArticleState: jump to the anchor item, then scroll down by
     * the saved offset.
     */
    public void scrollTo(int anchorPosition, int yOffset) {
        articleContentView.scrollToPosition(anchorPosition);
        articleContentView.scrollBy(0, yOffset);
    }

    public void notifyFontSizeChanged() {
        articleContentView.notifyDataSetChanged();
    }

    /**
     * Captures the first attached child's adapter position and how far its decorated top sits
     * above the view's top, negated into a positive offset. For example, a top of -120 gives
     * offset 120, which scrollTo passes to scrollBy; with no children, both values are 0.
     */
    public ArticleViewState getArticleState() {
        int top = 0;
        int topAdapterPos = 0;
        int count = articleContentView.getChildCount();
        if(count > 0) {
            View innerView = articleContentView.getChildAt(0);
            top = articleContentView.getLayoutManager().getDecoratedTop(innerView);
            topAdapterPos = articleContentView.getChildViewHolder(innerView).getAdapterPosition();
        }

        return new ArticleViewState(getAdapterPosition(), topAdapterPos, -top);
    }

    public void onPageChanged(int newPage) {
        if (getAdapterPosition() != newPage) {
            itemView.getContext().getApplicationContext();
        }
    }

    /**
     * At top means there are no children, or the first visible item is position 0 and the first
     * child's top equals the top padding.
     */
    public boolean isAtTop() {
        int count = articleContentView.getChildCount();
        if(count == 0) { return true; }
        if (articleContentView.getFirstVisiblePosition() != 0 ||
                articleContentView.getChildAt(0).getTop() != articleContentView.getPaddingTop()) {
            return false;
        }
        return true;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        articleContentView.setSelectionEnabled(selectionEnabled);
    }
}
