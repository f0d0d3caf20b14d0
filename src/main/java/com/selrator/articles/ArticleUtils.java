package com.selrator.articles;

import android.view.View;

import com.selrator.config.AppConfig;

/**
 * Helpers of the article and gallery screens.
 */
public final class ArticleUtils {
    private static final int FAB_ANIMATION_MS = 200;

    private ArticleUtils() {
    }

    /**
     * Entitlement token sent by readers that have none of their own: an empty one, so the web page
     * grants no entitlement.
     */
    public static String backupJwt(AppConfig appConfig) {
        return "";
    }

    /**
     * Shows the button (and the optional second one) at once, cancelling a pending hide.
     */
    public static void showFab(View fab, View secondFab) {
        for (View view : new View[]{fab, secondFab}) {
            if (view != null) {
                cancelPendingHide(view);
                view.animate().cancel();
                view.setAlpha(1f);
                view.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fades the buttons in, then hides them again after hideTimeoutMs.
     */
    public static void showFabAnimated(View fab, View secondFab, int hideTimeoutMs) {
        for (View view : new View[]{fab, secondFab}) {
            if (view != null) {
                cancelPendingHide(view);
                if (view.getVisibility() != View.VISIBLE) {
                    view.setAlpha(0f);
                    view.setVisibility(View.VISIBLE);
                }
                view.animate().alpha(1f).setDuration(FAB_ANIMATION_MS);
            }
        }
        hideFabAnimated(fab, secondFab, hideTimeoutMs);
    }

    /**
     * Fades the buttons out after delayMs and leaves them gone.
     */
    public static void hideFabAnimated(View fab, View secondFab, int delayMs) {
        for (final View view : new View[]{fab, secondFab}) {
            if (view != null) {
                cancelPendingHide(view);
                Runnable hide = () -> view.animate().alpha(0f).setDuration(FAB_ANIMATION_MS)
                        .withEndAction(() -> view.setVisibility(View.GONE));
                view.setTag(com.selrator.maincontroller.R.id.fab_container, hide);
                view.postDelayed(hide, delayMs);
            }
        }
    }

    private static void cancelPendingHide(View view) {
        Object pending = view.getTag(com.selrator.maincontroller.R.id.fab_container);
        if (pending instanceof Runnable) {
            view.removeCallbacks((Runnable) pending);
        }
    }
}
