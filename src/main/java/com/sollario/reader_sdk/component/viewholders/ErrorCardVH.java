/*
 * Inflates the error card layout into a list row, wires its refresh and dismiss buttons to the
 * caller's listeners, and on bind picks the message from the exception's reason.
 */
package com.sollario.reader_sdk.component.viewholders;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollario.reader_sdk.R;
import com.sollario.reader_sdk.component.object.content.ContentException;

/** A card telling the reader a page failed, with refresh and dismiss buttons. */
public class ErrorCardVH extends BaseRecyclerViewVH {
    protected TextView mMessage;
    protected View mRefreshBtn;
    protected View mDismissBtn;

    public ErrorCardVH(ViewGroup parent, View.OnClickListener onRefreshClicked, View.OnClickListener onDismissClicked) {
        super(LayoutInflater.from(parent.getContext()).inflate(R.layout.ps_error_card, parent, false));
        // init has already run inside the super constructor, and these fields have no initializers
        // to reset them, so the buttons are found by this point.
        if (mRefreshBtn != null) mRefreshBtn.setOnClickListener(onRefreshClicked);
        if (mDismissBtn != null) mDismissBtn.setOnClickListener(onDismissClicked);
    }

    @Override
    protected void init(View itemView) {
        super.init(itemView);
        mMessage = itemView.findViewById(R.id.errorCard_message);
        mRefreshBtn = itemView.findViewById(R.id.errorCard_refresh);
        mDismissBtn = itemView.findViewById(R.id.errorCard_dismiss);
    }

    public void bind(ContentException ce) {
        if (mMessage != null) {
            // Only a connection error gets its own text; any other reason, or a null exception,
            // shows the generic message.
            mMessage.setText(ce != null && ce.getReason() == ContentException.Reason.CONNECTION_ERROR
                    ? R.string.ps_error_card_connection : R.string.ps_error_card_message);
        }
    }
}
