/*
 * Shows a seek bar for picking a font size in steps of 10 above a default taken from resources,
 * and broadcasts each change as a FONT_RESIZE action through the shared action manager. initView
 * wires up the views, styling, translations and an action observer, and reads the starting size
 * from the popupfontsize key in user_preferences. showView reads that key again and moves the seek
 * bar to match. The save button copies mModifiedFontSize into mOriginalFontSize, hides the view
 * and broadcasts FONT_ADJUSTER_VISIBILITY_CHANGED with GONE, and onDestroy unregisters the
 * observer.
 */
package com.sollario.reader_sdk.component.fontadjuster;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.action.IActionListener;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.styling.IStylingManager;
import com.sollario.reader_sdk.util.PSLanguageTranslations;
import com.sollario.reader_sdk.widget.BasicComponentView;

import java.util.ArrayList;
import java.util.List;

/**
 * Font Adjuster uses the Android SeekBar compatibility object provided by the Android Open Source Project
 */
public class FontAdjusterView extends BasicComponentView {
    private static final String TAG = "PS_" + FontAdjusterView.class.getSimpleName();

    protected AppCompatSeekBar mSeekBar;

    protected TextView mTitleTV;
    protected TextView mDescTV;
    protected TextView mFirstTV;
    protected TextView mLastTV;
    protected TextView mSaveBtn;
    protected View mDivider1;
    protected View mDivider2;

    /**
     * Font size at seek bar progress 0, read from fontadjuster_fontsize_default in initView. Every
     * progress-to-size conversion is relative to it.
     */
    protected int mDefaultFontSize;
    /**
     * Size the seek bar is synced to in updateProgress, and the value the save button commits.
     */
    protected int mOriginalFontSize;
    /**
     * One-shot flag: when it is true, the next progressWasChanged call updates mModifiedFontSize
     * but skips the FONT_RESIZE broadcast, then clears the flag.
     */
    protected boolean mDisableCall;
    protected int mDuration;
    protected IActionListener mActionListener;

    /**
     * Size derived from the current seek bar position, as the default plus progress times 10.
     */
    protected int mModifiedFontSize;

    protected Typeface mPrimaryFont;
    protected Typeface mSecondaryFont;

    public FontAdjusterView(Context context) {
        super(context);
    }

    public FontAdjusterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontAdjusterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FontAdjusterView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected int getLayout() {
        return R.layout.ps_font_adjuster_view;
    }

    @Override
    protected void initView() {
        super.initView();
        try {
            /**
             * Setup action listener
             */
            mActionListener = new IActionListener() {
                @Override
                public boolean handleAction(Action action) {
                    return handledAction(action);
                }
            };
            ReaderManagerInstance.getInstance().getActionManager().addObserver(mActionListener);
            ReaderManagerInstance.getInstance().getActionManager().enableObserver(mActionListener);

            // Without an inflated rootView, nothing below runs, so the view fields stay null and
            // the seek bar gets no listener.
            if (rootView != null) {
                IStylingManager stylingManager = ReaderManagerInstance.getInstance().getStylingManager();
                // updateProgress reads the same file and key.
                SharedPreferences preferences = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
                //Setup animation time
                mDuration = getResources().getInteger(android.R.integer.config_mediumAnimTime);
                mDefaultFontSize = mContext.getResources().getInteger(R.integer.fontadjuster_fontsize_default);
                //Get font size
                mOriginalFontSize = mModifiedFontSize = preferences.getInt("popupfontsize", mDefaultFontSize);

                mTitleTV = rootView.findViewById(R.id.fontadjuster_title);
                if (mTitleTV != null) {
                    stylingManager.applyTextColor(mTitleTV, "reader_text_primary");
                }

                mDescTV = rootView.findViewById(R.id.fontadjuster_desc);
                if (mDescTV != null) {
                    stylingManager.applyTextColor(mDescTV, "reader_text_primary");
                }

                mDivider1 = rootView.findViewById(R.id.fontadjuster_divider1);

                mFirstTV = rootView.findViewById(R.id.fontadjuster_firsta);
                if (mFirstTV != null) {
                    stylingManager.applyTextColor(mFirstTV, "reader_text_primary");
                }

                mSeekBar = rootView.findViewById(R.id.fontadjuster_seekBar);

                mPrimaryFont = ReaderManagerInstance.getInstance().getStylingManager().getPrimaryFont();
                mSecondaryFont = ReaderManagerInstance.getInstance().getStylingManager().getSecondaryFont();

                if (mSeekBar != null) {
                    mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {

                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {

                        }

                        // Only onProgressChanged does anything. fromUser is passed on but
                        // progressWasChanged ignores it, so programmatic changes also broadcast
                        // unless mDisableCall suppresses them.
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            try {
                                progressWasChanged(seekBar, progress, fromUser);
                            } catch (Throwable ex) {
                                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                                exception.setInternalException(ex);
                                ReaderManager.reportError(exception);
                            }
                        }
                    });
                }

                mLastTV = rootView.findViewById(R.id.fontadjuster_lasta);
                if (mLastTV != null) {
                    stylingManager.applyTextColor(mLastTV, "reader_text_primary");
                }

                mDivider2 = rootView.findViewById(R.id.fontadjuster_divider2);

                mSaveBtn = rootView.findViewById(R.id.fontadjuster_savebtn);
                if (mSaveBtn != null) {
                    stylingManager.applyTextColor(mSaveBtn, "reader_text_primary");
                    mSaveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            try {
                                onSaveBtnClicked(view);
                            } catch (Throwable ex) {
                                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                                exception.setInternalException(ex);
                                ReaderManager.reportError(exception);
                            }
                        }
                    });
                }
                // Runs last so the translated texts replace the layout defaults on the views found
                // above.
                setupLanguage();
            }
        } catch (Throwable ex) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(ex);
            ReaderManager.reportError(exception);
        }
    }

    /**
     * Listens for ActionManager generated Actions.
     *
     * @return false
     */
    protected boolean handledAction(Action action) {
        // Always returns false, so these actions are observed without being consumed. FONT_RESIZE,
        // which this view itself emits, and UPDATE_SETTING both go to the updateSetting hook.
        if (action != null) {
            switch (action.getName()) {
                case FONT_RESIZE:
                case UPDATE_SETTING:
                    updateSetting(action);
                    break;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        try {
            if (mActionListener != null) {
                // Disables the observer before removing it, then nulls the field so a second
                // onDestroy skips this block.
                ReaderManagerInstance.getInstance().getActionManager().disableObserver(mActionListener);
                ReaderManagerInstance.getInstance().getActionManager().removeObserver(mActionListener);
                try {
                    List<IActionListener> asyncObservers = new ArrayList<>();
                    asyncObservers.add(mActionListener);
                } catch (Throwable ex) {
                    ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                    exception.setInternalException(ex);
                    ReaderManager.reportError(exception);
                }
                mActionListener = null;
            }
            // Views, fonts and the context are dropped here. super.onDestroy still runs if any of
            // this throws.
            mTitleTV = null;
            mDescTV = null;
            mFirstTV = null;
            mLastTV = null;
            mSaveBtn = null;
            mDivider1 = null;
            mDivider2 = null;
            if (mSeekBar != null) {
                mSeekBar.setOnSeekBarChangeListener(null);
                mSeekBar = null;
            }
            mPrimaryFont = null;
            mSecondaryFont = null;
            mContext = null;
        } catch (Throwable ex) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(ex);
            ReaderManager.reportError(exception);
        }
        super.onDestroy();
    }

    protected void setupLanguage() {
        try {
            PSLanguageTranslations translate = PSLanguageTranslations.getInstance();
            // Each text is replaced only when its translation is non-empty. A missing view makes
            // setText throw, which is reported and skips the remaining texts.
            if (translate != null) {
                if (!TextUtils.isEmpty(translate.textSizeTitle)) {
                    mTitleTV.setText(translate.textSizeTitle);
                }
                if (!TextUtils.isEmpty(translate.textSizeDesc)) {
                    mDescTV.setText(translate.textSizeDesc);
                }
                if (!TextUtils.isEmpty(translate.save)) {
                    mSaveBtn.setText(translate.save);
                }
            }
        } catch (Throwable ex) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(ex);
            ReaderManager.reportError(exception);
        }
    }

    protected void progressWasChanged(SeekBar seekbar, int progress, boolean fromUser) {
        try {
            // Each step adds 10: with a default of 20, progress 3 gives 20 + 30 = 50. The size is
            // updated before the mDisableCall check, so a programmatic sync still keeps
            // mModifiedFontSize current.
            mModifiedFontSize = mDefaultFontSize + (progress * 10);
            if (mDisableCall) {
                mDisableCall = false;
                return;
            }
            Action action = new Action(Action.ActionName.FONT_RESIZE, TAG);
            ReaderManagerInstance.getInstance().getActionManager().addDefaultParams(action); //add defaults
            action.addParam(Action.ActionParam.FONT_SIZE, mModifiedFontSize);
            ReaderManagerInstance.getInstance().getActionManager().notify(action);
        } catch (Throwable ex) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(ex);
            ReaderManager.reportError(exception);
        }
    }

    protected void onSaveBtnClicked(View view) {
        // A null view saves nothing and leaves the adjuster shown.
        if (view != null) {
            try {
                // Commits the size only in memory; nothing here writes popupfontsize. The next
                // showView therefore resyncs the seek bar from whatever that preference holds.
                mOriginalFontSize = mModifiedFontSize;
                hideView();
                //Notify that the font adjuster is now hidden
                if (ReaderManagerInstance.getInstance() != null) {
                    // Listeners learn that the adjuster closed through this action, which carries
                    // VISIBILITY GONE plus the default params.
                    Action action = new Action(Action.ActionName.FONT_ADJUSTER_VISIBILITY_CHANGED, TAG);
                    action.addParam(Action.ActionParam.VISIBILITY, View.GONE);
                    ReaderManagerInstance.getInstance().getActionManager().addDefaultParams(action); //add defaults
                    ReaderManagerInstance.getInstance().getActionManager().notify(action);
                }
            } catch (Throwable ex) {
                ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
                exception.setInternalException(ex);
                ReaderManager.reportError(exception);
            }
        }
    }

    @Override
    public void showView() {
        super.showView();
        // Re-syncs the seek bar with the stored size each time the view is shown.
        updateProgress();
    }

    protected void updateProgress() {
        try {
            SharedPreferences preferences = getContext().getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
            // If the key is missing, this falls back to the default size.
            mOriginalFontSize = preferences.getInt("popupfontsize", mDefaultFontSize);
            int progress = mSeekBar.getProgress();
            // Inverse of progressWasChanged, using integer division: with a default of 20, a
            // stored 50 gives (50 − 20) / 10 = 3, and a stored 55 also gives 3.
            int newProgress = (mOriginalFontSize - mDefaultFontSize) / 10;
            // The flag is set only when the progress really changes. setProgress with an unchanged
            // value fires no onProgressChanged, so a flag set then would stay set and swallow the
            // user's next move.
            if (progress != newProgress) {
                mDisableCall = true;
                mSeekBar.setProgress(newProgress);
            }
        } catch (Throwable ex) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(ex);
            ReaderManager.reportError(exception);
        }
    }

    @Override
    public void hideView() {
        super.hideView();
    }

    /**
     * Empty hook reached by FONT_RESIZE and UPDATE_SETTING actions. A subclass can override it to
     * react to size or setting changes.
     */
    protected void updateSetting(Action action) {
    }
}
