package com.dorbeza.generated.callback;

/**
 * Forwards click events to a {@link Listener} together with the id of the view source.
 */
public final class OnClickListener implements android.view.View.OnClickListener{

    public interface Listener {
        void _internalCallbackOnClick(int sourceId , android.view.View callbackArg_0);
    }

    final Listener mListener;

    final int mSourceId;

    public OnClickListener(Listener listener, int sourceId) {
        this.mListener = listener;
        this.mSourceId = sourceId;
    }

    @Override
    public void onClick(android.view.View callbackArg_0) {
        // The source id fixed at construction lets one Listener serve several views and tell their
        // clicks apart by id.
        this.mListener._internalCallbackOnClick(this.mSourceId, callbackArg_0);
    }
}
