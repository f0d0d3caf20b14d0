/*
 * Template for the SDK's fragments, where lifecycle callbacks run fixed hooks in a fixed order for
 * subclasses to override. onCreate caches fonts when the reader manager is initialized, reads the
 * arguments and calls doPostOnCreate; onCreateView inflates getLayout, then runs setupViews,
 * setupComponents and doPostOnCreateView; onResume calls doOnPostResume. Each post hook is told
 * whether the reader manager was initialized at that moment.
 */
package com.sollario.reader_sdk.fragment;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.object.content.ContentException;

public class BaseFragment extends androidx.fragment.app.Fragment {
    protected ViewGroup mRootView;
    protected ViewGroup mParentContainer;
    protected Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Same handler object as mUIHandler, so clearing callbacks on one clears them on both.
     */
    protected Handler mHandler = mUIHandler;
    protected boolean mIsFirstLoad = true;
    protected Typeface mPrimaryFont;
    protected Typeface mSecondaryFont;

    public int getLayout() {
        // Zero means nothing is inflated: mRootView stays null and onCreateView returns null.
        return 0;
    }

    protected boolean isReaderManagerInitialized() {
        ReaderManager readerManager = ReaderManagerInstance.getInstance();
        return readerManager != null && readerManager.isInitialized();
    }

    protected void onReaderManagerMissing() {
    }

    /** True while the fragment is attached and has its views. */
    protected boolean usable() {
        // Turns false once onDestroyView clears mRootView, even while the fragment is still added.
        return isAdded() && getActivity() != null && mRootView != null;
    }

    protected boolean usableAndResumed() {
        return usable() && isResumed();
    }

    protected void onContentException(ContentException ex) {
        ReaderManager.reportError(ex);
    }

    protected void setupArguments(Bundle args) {
    }

    protected void setupViews(View root) {
    }

    protected void setupComponents() {
    }

    protected void doPostOnCreate(boolean isInitialized) {
    }

    protected void doPostOnCreateView(boolean isInitialized) {
    }

    protected void doOnPostResume(boolean isInitialized) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean initialized = isReaderManagerInitialized();
        if (!initialized) {
            onReaderManagerMissing();
        } else {
            // The fonts stay null when the reader manager is not initialized.
            mPrimaryFont = ReaderManagerInstance.getInstance().getStylingManager().getPrimaryFont();
            mSecondaryFont = ReaderManagerInstance.getInstance().getStylingManager().getSecondaryFont();
        }
        // Arguments are read after the fonts and before doPostOnCreate, so that hook sees them.
        setupArguments(getArguments());
        doPostOnCreate(initialized);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mParentContainer = container;
        if (getLayout() != 0) {
            // The layout's root must be a ViewGroup, or this cast throws.
            mRootView = (ViewGroup) inflater.inflate(getLayout(), container, false);
        }
        setupViews(mRootView);
        setupComponents();
        doPostOnCreateView(isReaderManagerInitialized());
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        doOnPostResume(isReaderManagerInitialized());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mRootView = null;
    }
}
