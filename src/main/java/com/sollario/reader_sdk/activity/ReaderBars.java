/*
 * Static helpers plus a default-method interface, so screens need to supply only their two bars
 * and their progress view. The defaults read the header, footer and settings from the
 * `ReaderManager` singleton's config and route through `setup` and `show`, which both ignore a
 * null view. Editions flow from `getEdition` to `newReader`, which keeps the edition in
 * `PSDataHolder` and creates the reader fragment by reflection. `setReader` then registers that
 * fragment with the manager. `applyStates` updates bar items by matching the action names
 * configured on their states.
 */
package com.sollario.reader_sdk.activity;

import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.content.ContentOptions;
import com.sollario.reader_sdk.component.content.IContentManager;
import com.sollario.reader_sdk.component.content.PSDataHolder;
import com.sollario.reader_sdk.component.listener.LoadingCallback;
import com.sollario.reader_sdk.component.navigation.PSNavigationBarView;
import com.sollario.reader_sdk.component.object.config.IConfigItem;
import com.sollario.reader_sdk.component.object.config.IConfigNavigationBar;
import com.sollario.reader_sdk.component.object.config.PSConfig;
import com.sollario.reader_sdk.component.object.config.PSConfigGenericViewSettings;
import com.sollario.reader_sdk.component.object.config.PSConfigItemState;
import com.sollario.reader_sdk.component.object.config.PSConfigNavigationBarItems;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.content.PageCollection;
import com.sollario.reader_sdk.component.object.content.ReaderEdition;
import com.sollario.reader_sdk.fragment.reader.IReader;
import com.sollario.reader_sdk.fragment.reader.PSReader;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * What the reader screens share about their bars, progress view and content loading (BaseToolbarActivity,
 * PSReaderWithToolbarFragment, ReaderContainerActivity, PageFragment); each passes in its own views.
 */
public final class ReaderBars {
    /**
     * No instances; only the static members are used.
     */
    private ReaderBars() {
    }

    /** A screen with the config's header and footer bars: BaseToolbarActivity, PSReaderWithToolbarFragment. */
    public interface Host {
        /** The header bar, or the footer bar when header is false. */
        PSNavigationBarView getNavBar(boolean header);

        View getProgressView();

        /**
         * Null when the manager or its config manager is missing. The getters below then return
         * null, and `setup` hides the bar.
         */
        default PSConfig getConfig() {
            ReaderManager readerManager = ReaderManagerInstance.getInstance();
            return readerManager != null && readerManager.getConfigManager() != null ? readerManager.getConfigManager().getConfig() : null;
        }

        default IConfigNavigationBar getConfigHeaderNavBar() {
            PSConfig config = getConfig();
            return config != null && config.getReader() != null ? config.getReader().getHeader() : null;
        }

        default IConfigNavigationBar getConfigFooterNavBar() {
            PSConfig config = getConfig();
            return config != null && config.getReader() != null ? config.getReader().getFooter() : null;
        }

        default PSConfigGenericViewSettings getConfigSettings() {
            PSConfig config = getConfig();
            return config != null && config.getReader() != null ? config.getReader().getSettings() : null;
        }

        /**
         * Changes only the visibility; the bar is not rebuilt.
         */
        default void hideNavBar(boolean hide) {
            show(getNavBar(true), !hide);
        }

        default void showNavBar() {
            hideNavBar(false);
        }

        default void hideFooterNavBar(boolean hide) {
            show(getNavBar(false), !hide);
        }

        default void showFooterNavBar() {
            hideFooterNavBar(false);
        }

        /**
         * Delegates with `usesTabs` false and `ignoreEmptyItems` true, so a bar with no items is
         * hidden.
         */
        default void setupHeaderNavBar(IConfigNavigationBar config, boolean hideWhileUpdating, boolean loadNavBar) {
            setupHeaderNavBar(config, hideWhileUpdating, false, loadNavBar, true);
        }

        default void setupHeaderNavBar(IConfigNavigationBar config, boolean hideWhileUpdating, boolean usesTabs, boolean loadNavBar, boolean ignoreEmptyItems) {
            // After the bar reports loaded it is made visible again, which undoes
            // `hideWhileUpdating`.
            setup(getNavBar(true), config, hideWhileUpdating, loadNavBar, ignoreEmptyItems, () -> hideNavBar(false));
        }

        default void setupFooterNavBar(IConfigNavigationBar config, boolean hideWhileUpdating, boolean loadNavBar) {
            setupFooterNavBar(config, hideWhileUpdating, false, loadNavBar, true);
        }

        default void setupFooterNavBar(IConfigNavigationBar config, boolean hideWhileUpdating, boolean usesTabs, boolean loadNavBar, boolean ignoreEmptyItems) {
            setup(getNavBar(false), config, hideWhileUpdating, loadNavBar, ignoreEmptyItems, () -> hideFooterNavBar(false));
        }

        default void showProgressBar() {
            show(getProgressView(), true);
        }

        default void hideProgressBar() {
            show(getProgressView(), false);
        }
    }

    /** Adds the listener to the SDK's actions, enabled while the owner is resumed and removed when it is destroyed. */
    public static void observe(LifecycleOwner owner, IActionListener listener) {
        // Registered immediately. The lifecycle observer below then enables, disables and removes
        // it as the owner resumes, pauses and is destroyed.
        ReaderManagerInstance.getInstance().getActionManager().addObserver(listener);
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            ReaderManager manager = ReaderManagerInstance.getInstance();
            // Every event is skipped while there is no manager.
            if (manager == null) return;
            if (event == Lifecycle.Event.ON_RESUME) manager.getActionManager().enableObserver(listener);
            else if (event == Lifecycle.Event.ON_PAUSE) manager.getActionManager().disableObserver(listener);
            else if (event == Lifecycle.Event.ON_DESTROY) manager.getActionManager().removeObserver(listener);
        });
    }

    public static void show(View view, boolean show) {
        // Uses `GONE` rather than `INVISIBLE`, so a hidden view takes no layout space.
        if (view != null) view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Builds a bar from its config; a bar with no items is hidden unless empty bars are wanted. */
    public static void setup(PSNavigationBarView bar, IConfigNavigationBar config, boolean hideWhileUpdating, boolean loadNavBar, boolean ignoreEmptyItems, Runnable onLoaded) {
        if (bar == null) return;
        // A null config or null items always hides the bar. Zero items hide it only when
        // `ignoreEmptyItems` is true: zero items with false continue and build an empty bar. A
        // hidden bar is still marked loaded.
        if (config == null || config.getItems() == null || (config.getItems().getItemCount() == 0 && ignoreEmptyItems)) {
            bar.setLoaded(true);
            bar.setVisibility(View.GONE);
            return;
        }
        // `INVISIBLE` keeps the bar's space while it is rebuilt.
        if (hideWhileUpdating) bar.setVisibility(View.INVISIBLE);
        // With `loadNavBar` false the bar stays unbuilt, and its visibility is left as is
        // (`INVISIBLE` if `hideWhileUpdating`).
        if (!loadNavBar) return;
        bar.setup(config, new LoadingCallback() {
            @Override
            public void loaded(boolean updated) {
                // The `updated` flag is ignored, so every load runs `onLoaded`.
                onLoaded.run();
            }
        });
    }

    /**
     * Adapts two lambdas to a `LoadingCallback`. `loaded` ignores its flag, and `failed` forwards
     * the exception.
     */
    public static LoadingCallback callback(Runnable onLoaded, Consumer<ContentException> onFailed) {
        return new LoadingCallback() {
            @Override
            public void loaded(boolean updated) {
                onLoaded.run();
            }

            @Override
            public void failed(ContentException ex) {
                onFailed.accept(ex);
            }
        };
    }

    /** Gets the edition; a ReaderEdition goes to onEdition unless the screen is gone, anything else fails. */
    public static void getEdition(String guid, ContentOptions options, String tag, BooleanSupplier gone, Consumer<ReaderEdition> onEdition, Consumer<ContentException> onFailed) {
        ReaderManagerInstance.getInstance().getContentManager().getEdition(guid, options, new IContentManager.IContentListener<PageCollection>() {
            @Override
            public void deliverContent(PageCollection content) {
                // Content that arrives after the screen is gone is dropped. Failures are still
                // forwarded, because `failed` does not check `gone`.
                if (gone.getAsBoolean()) return;
                if (content instanceof ReaderEdition) onEdition.accept((ReaderEdition) content);
                else onFailed.accept(new ContentException(ContentException.Reason.INVALID_EDITION, tag));
            }

            @Override
            public void failed(ContentException ex) {
                onFailed.accept(ex);
            }
        });
    }

    /** A reader for the edition (options.fragmentClass, else readerClass), opening at the page asked for; the edition is kept in PSDataHolder. */
    @SuppressWarnings("rawtypes")
    public static PSReader newReader(ReaderEdition edition, ContentOptions options, int requestedPnum, Class<?> readerClass) throws ReflectiveOperationException {
        // The requested page applies only when `options` has none yet (`pageNum` below 0). For
        // example, `requestedPnum` 5 with `pageNum` -1 sets 5, with `pageNum` 2 keeps 2, and a
        // `requestedPnum` of -1 changes nothing. `options` is modified in place.
        if (requestedPnum > -1 && options.pageNum < 0) options.pageNum = requestedPnum;
        // Stored under the same guid that the reader's `arg_edition_id` argument carries.
        PSDataHolder.getInstance().put(edition.getEditionGuid(), edition);
        Class<?> clazz = options.fragmentClass != null ? options.fragmentClass : readerClass;
        // Needs an accessible no-argument constructor. Reflection failures propagate as
        // `ReflectiveOperationException`, and a class that is not a `PSReader` fails the cast.
        PSReader reader = (PSReader) clazz.getDeclaredConstructor().newInstance();
        Bundle args = new Bundle();
        args.putString("arg_edition_id", edition.getEditionGuid());
        args.putSerializable("arg_content_options", options);
        reader.setArguments(args);
        return reader;
    }

    /** The reader as a PSReader (null when it is another kind), made the SDK's current reader. */
    @SuppressWarnings("unchecked")
    public static <T extends PageCollection> PSReader<? extends PageCollection> setReader(IReader<T> readerFragment) {
        // Registers any non-null `IReader` with the manager, even one that is not a `PSReader`.
        if (ReaderManagerInstance.getInstance() != null && readerFragment != null) ReaderManagerInstance.getInstance().setReader(readerFragment);
        return readerFragment instanceof PSReader ? (PSReader<? extends PageCollection>) readerFragment : null;
    }

    /** What the reader shows, else the edition loaded for it. */
    public static PageCollection currentEdition(PSReader<? extends PageCollection> reader, PageCollection loaded) {
        // Uses the reader's own collection once it has one, and otherwise falls back to `loaded`.
        return reader != null && reader.getPageCollection() != null ? reader.getPageCollection() : loaded;
    }

    /** Puts every bar item that triggers one of the actions into the matching state; true when one changed. */
    public static boolean applyStates(IConfigNavigationBar config, List<Action> actions, List<PSConfigItemState.ITEM_STATE> states) {
        PSConfigNavigationBarItems items = config != null ? config.getItems() : null;
        if (items == null) return false;
        boolean changed = false;
        // Walks the left, middle and right groups; null groups are skipped.
        for (List<IConfigItem> group : Arrays.asList(items.left, items.middle, items.right)) {
            if (group == null) continue;
            for (IConfigItem item : group) {
                // Actions and states are paired by index, and entries beyond the shorter list are
                // ignored. For example, actions [A, B] with states [S1] only ever applies A to S1.
                for (int i = 0; i < actions.size() && i < states.size(); i++) {
                    // Changes an item only when it is not already in that state and defines it. A
                    // later pair matching the same item overrides an earlier one.
                    if (matches(item, actions.get(i)) && item.getCurrentState() != states.get(i) && item.getState(states.get(i)) != null) {
                        item.setCurrentState(states.get(i));
                        changed = true;
                    }
                }
            }
        }
        return changed;
    }

    private static boolean matches(IConfigItem item, Action action) {
        if (item == null || action == null || action.getName() == null || item.getStates() == null) return false;
        // An item matches when any of its states has an action whose config name maps to the
        // action's name.
        for (PSConfigItemState state : item.getStates().values()) {
            if (state != null && state.getAction() != null && action.getName() == Action.ActionName.fromConfigName(state.getAction().getName())) return true;
        }
        return false;
    }
}
