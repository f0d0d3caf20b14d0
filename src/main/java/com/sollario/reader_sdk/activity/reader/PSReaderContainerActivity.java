/*
 * Chooses the reader container layout, opens the page browser in response to OPEN_PAGEBROWSER
 * actions, and blocks reader touches while that browser is visible. When the class manager
 * supplies a page browser class, that class is started as its own activity through
 * mActivityLauncher; otherwise the browser is embedded into the pageBrowser_container view through
 * the reader fragment. Each override catches any Throwable and reports it as a ContentException
 * through ReaderManager, and the handling methods then still defer to the parent class.
 */
package com.sollario.reader_sdk.activity.reader;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.ReaderManager;
import com.sollario.reader_sdk.ReaderManagerInstance;
import com.sollario.reader_sdk.component.action.Action;
import com.sollario.reader_sdk.component.object.content.ContentException;
import com.sollario.reader_sdk.component.object.misc.ActionStateHolder;

import java.util.HashMap;

public class PSReaderContainerActivity extends ReaderContainerActivity {
    private static final String TAG = PSReaderContainerActivity.class.getSimpleName();

    @Override
    public int getLayout() {
        // A missing config is treated like overlay mode. If reading the settings throws, the error
        // is reported and the plain container layout is returned.
        try {
            /**
             * If overlay toolbar mode is enabled load up the container with overlay toolbars
             */
            if(getConfigSettings() == null || getConfigSettings().navbarOverlayMode) {
                return R.layout.psreader_container_activity_overlay;
            }
        }catch(Throwable ex){
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(ex);
            ReaderManager.reportError(exception);
        }
        return R.layout.psreader_container_activity;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean handleAction(Action action) {
        try {
            Log.d(TAG, "Action: " + action.getName());

            // Only OPEN_PAGEBROWSER is consumed here, by returning true. Every other action falls
            // through to super.handleAction, and so does this one if anything in its branch
            // throws, for example when mReaderFragment is null.
            switch (action.getName()) {

                case OPEN_PAGEBROWSER:
                    Class clazz = ReaderManagerInstance.getInstance().getClassManager().getPageBrowserClass();
                    if (clazz != null) {
                        // The extras carry the edition GUID and the current page number so the
                        // launched browser starts on the page being read, and arg_loadedFromReader
                        // is set to true.
                        Bundle bundle = new Bundle();
                        bundle.putString("arg_edition_id", mReaderFragment.getPageCollection().getEditionGuid());
                        bundle.putInt("pageBrowserStartPage", mReaderFragment.getCurrentPage().getPageNum());
                        bundle.putBoolean("arg_loadedFromReader", true);

                        // init intent
                        Intent intent = new Intent(this, clazz);
                        intent.putExtras(bundle);

                        // start activity
                        mActivityLauncher.launch(intent);
                    } else {
                        // Without a registered class, the browser is shown inside this activity
                        // instead.
                        showPageBrowser();
                    }
                    return true;
            }
        } catch (Throwable ex) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(ex);
            ReaderManager.reportError(exception);
        }

        return super.handleAction(action);
    }

    @Override
    protected ActionStateHolder handlePageBrowserVisibilityChange(Action action, HashMap<Action.ActionParam, Object> params) {
        try {
            if (params != null) {
                Object visibility = params.get(Action.ActionParam.VISIBILITY);

                // A missing or non-Integer VISIBILITY sends nothing. Only View.VISIBLE sets FLAG
                // to true, so both INVISIBLE and GONE send false and unblock the reader.
                if (visibility instanceof Integer) {
                    int visibilityValue = (int) visibility;
                    Action blockTouchAction = new Action(Action.ActionName.BLOCK_READER_TOUCH, TAG);

                    // if PageBrowser is visible, then Reader touches must be blocked
                    if (visibilityValue == View.VISIBLE)
                        blockTouchAction.addParam(Action.ActionParam.FLAG, true);
                    else
                        blockTouchAction.addParam(Action.ActionParam.FLAG, false);
                    // The edition GUID is attached only when the fragment and its page collection
                    // exist, so the action can go out without it.
                    if (mReaderFragment != null && mReaderFragment.getPageCollection() != null) {
                        blockTouchAction.addParam(Action.ActionParam.EDITION_GUID, mReaderFragment.getPageCollection().getEditionGuid());
                    }
                    ReaderManagerInstance.getInstance().getActionManager().notify(blockTouchAction);
                }
            }
        } catch (Throwable ex) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(ex);
            ReaderManager.reportError(exception);
        }

        // The parent handler runs after the block-touch notification, and also when that step
        // threw.
        return super.handlePageBrowserVisibilityChange(action, params);
    }

    public void showPageBrowser() {
        try {
            // Does nothing until the reader fragment is set.
            if (mReaderFragment != null) {
                mReaderFragment.showPageBrowser(R.id.pageBrowser_container);
            }
        } catch (Throwable ex) {
            ContentException exception = new ContentException(ContentException.Reason.EXCEPTION, TAG);
            exception.setInternalException(ex);
            ReaderManager.reportError(exception);
        }
    }
}
