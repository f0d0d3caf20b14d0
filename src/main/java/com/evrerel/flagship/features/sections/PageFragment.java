package com.evrerel.flagship.features.sections;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.evrerel.android.commons.util.ReachabilityUtil;

import rx.Observable;

/**
 * A page of the sections pager.
 */
public abstract class PageFragment extends Fragment {

    /**
     * The page manager of the host activity, or null when the host supplies none.
     */
    @SuppressWarnings("unchecked")
    protected Observable<PageManager> getPageManagerObs() {
        if (getActivity() instanceof PageManagerProvider) {
            return (Observable<PageManager>) ((PageManagerProvider) getActivity()).getPageManager();
        }
        return null;
    }

    protected boolean isConnectedOrConnecting() {
        Context context = getContext();
        return context != null && ReachabilityUtil.isConnectedOrConnecting(context);
    }
}
