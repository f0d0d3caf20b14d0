/*
 * Shows a frameless dialog announcing new features, with a continue button, an underlined cancel
 * button and a close view, all taken from the inflated layout. While a listener is set through
 * setListener, every button and the back key only report onContinue or onCancel and leave closing
 * to that listener. Without a listener, continue and cancel dismiss the dialog themselves, and
 * back falls through to the platform default.
 */
package com.dorbeza.whatsnew;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dorbeza.R;

public class WhatsNewFragment extends DialogFragment {

    private Button mContinueButton;

    private Button mCancelButton;

    private WhatsNewDialogCallbacks mCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The frameless WhatsNewDialog theme set here is what getTheme() returns in
        // onCreateDialog.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.WhatsNewDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View contentView = inflater.inflate(R.layout.fragment_whatsnew_dialog, container, false);
        // This flag is set, but back handling below calls super only when no listener is set, so
        // closing otherwise goes through the listener.
        getDialog().setCancelable(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.WhatsNewAnimation);

        return contentView;
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back press does not dismiss the dialog itself while a listener is set; without one it cancels.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (mCallbacks != null) {
                    mCallbacks.onCancel();
                } else {
                    super.onBackPressed();
                }
            }
        };
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        this.mContinueButton = (Button) contentView.findViewById(R.id.continueButton);
        this.mCancelButton = (Button) contentView.findViewById(R.id.cancelButton);

        View closeButton = contentView.findViewById(R.id.whats_new_close);
        this.mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    mCallbacks.onContinue();
                } else {
                    dismiss();
                }
            }
        });
        // ORs the underline flag into the existing paint flags so any other text flags stay set.
        mCancelButton.setPaintFlags(mCancelButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        this.mCancelButton.setOnClickListener(new CancelListener());
        // Cancel and close share one listener type, so both end in onCancel or in a plain dismiss.
        closeButton.setOnClickListener(new CancelListener());
    }



    /**
     * Can be called before or after the view exists, since every handler reads mCallbacks at click
     * time.
     */
    public void setListener(WhatsNewDialogCallbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    /**
     * Non-static inner class so it can read mCallbacks and call dismiss on the enclosing fragment.
     */
    class CancelListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (mCallbacks != null) {
                mCallbacks.onCancel();
            } else {
                dismiss();
            }
        }
    }

    public interface WhatsNewDialogCallbacks {
        void onCancel();

        void onContinue();
    }
}
