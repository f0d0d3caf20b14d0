/*
 * Adds to the base fragment a typed content slot, the edition id and the current orientation.
 * Content and edition come from the arguments during onCreate, the orientation is read right
 * after, and it is updated on every configuration change.
 */
package com.sollario.reader_sdk.fragment;

import android.os.Bundle;
import android.os.Parcelable;

import java.io.Serializable;

/** A fragment that shows one piece of content, handed over as "arg_content". */
public class BaseContentFragment<T> extends BaseFragment {
    protected T mContent;
    protected String mEditionGuid;
    protected int mCurrentOrientation;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCurrentOrientation = getResources().getConfiguration().orientation;
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mCurrentOrientation = newConfig.orientation;
    }

    /** Fades a view in or out. */
    protected void showHideView(final android.view.View view, final int visibility) {
        // Does nothing when the view is missing or already in the target state, so repeated calls
        // don't restart the fade.
        if (view == null || view.getVisibility() == visibility) return;
        if (visibility == android.view.View.VISIBLE) {
            // Starting from transparent lets the view become visible without a flash before fading
            // in.
            view.setAlpha(0f);
            view.setVisibility(visibility);
            view.animate().alpha(1f).setDuration(getResources().getInteger(com.sollario.reader_sdk.R.integer.config_mediumAnimTime)).start();
        } else {
            // Visibility changes only when the fade-out ends, otherwise the view would vanish
            // before the animation is seen.
            view.animate().alpha(0f).setDuration(getResources().getInteger(com.sollario.reader_sdk.R.integer.config_mediumAnimTime))
                    .withEndAction(() -> view.setVisibility(visibility)).start();
        }
    }

    public T getContent() { return mContent; }
    public void setContent(T content) { mContent = content; }

    @Override
    @SuppressWarnings("unchecked")
    protected void setupArguments(Bundle args) {
        super.setupArguments(args);
        if (args == null) return;
        mEditionGuid = args.getString("arg_edition_id", mEditionGuid);
        Object content = args.get("arg_content");
        // Only a parcelable or serializable value is taken; the unchecked cast is not checked
        // against T, so a wrong type shows up later where mContent is used.
        if (content instanceof Parcelable || content instanceof Serializable) mContent = (T) content;
    }

    /** Content that needs unlocking is shown only when this returns true. */
    protected boolean decrypt() {
        return true;
    }
}
