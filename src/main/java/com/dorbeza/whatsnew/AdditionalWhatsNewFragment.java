/*
 * Shows a frameless, cancelable dialog whose headline, message and button text come from
 * WhatsNewConfig in the app config, each rendered from HTML. The fragment never dismisses itself.
 * The continue button, the close view and the back key only forward to the callbacks set through
 * setListener, and with no listener they do nothing. The caller, as WhatsNewHelper does, registers
 * a listener before showing the dialog and dismisses it from those callbacks.
 */
package com.dorbeza.whatsnew;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.dorbeza.R;
import com.dorbeza.config.AppConfig;
import com.dorbeza.config.WhatsNewConfig;
import com.selrator.IMainApp;
import com.selrator.config.DefaultConfigManager;

public class AdditionalWhatsNewFragment extends DialogFragment {

    private Button mContinueButton;
    private WhatsNewDialogCallbacks mCallbacks;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses STYLE_NO_FRAME with the WhatsNewDialog theme; onCreateDialog reads this theme back
        // through getTheme().
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.WhatsNewDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_additional_whatsnew_dialog, container, false);
        getDialog().setCancelable(true);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setWindowAnimations(R.style.WhatsNewAnimation);

        // The application context must implement IMainApp, and its config manager must be a
        // DefaultConfigManager holding an AppConfig; otherwise these casts throw
        // ClassCastException.
        AppConfig appConfig = (AppConfig) ((DefaultConfigManager) ((IMainApp)getContext().getApplicationContext())
                .getConfigManager()).getAppConfig();

        WhatsNewConfig whatsNewConfig = appConfig.getWhatsNew();

        TextView title = (TextView) contentView.findViewById(R.id.headline);
        TextView body = (TextView) contentView.findViewById(R.id.message);
        Button button = (Button) contentView.findViewById(R.id.continueButton);
        // Each string is parsed as HTML in legacy mode, so tags in the config become styled text
        // instead of showing literally.
        title.setText(Html.fromHtml(whatsNewConfig.getTitle(), Html.FROM_HTML_MODE_LEGACY));
        body.setText(Html.fromHtml(whatsNewConfig.getBody(), Html.FROM_HTML_MODE_LEGACY));
        button.setText(Html.fromHtml(whatsNewConfig.getPrimaryButtonText(), Html.FROM_HTML_MODE_LEGACY));

        return contentView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The back key goes to onCancel instead of the default dismiss; with no listener the
        // dialog stays open.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                if (mCallbacks != null) {
                    mCallbacks.onCancel();
                }
            }
        };
    }

    @Override
    public void onViewCreated(View contentView, Bundle savedInstanceState) {
        super.onViewCreated(contentView, savedInstanceState);
        // The continue button is looked up again here, after onCreateView has already set its
        // text.
        this.mContinueButton = (Button) contentView.findViewById(R.id.continueButton);

        View closeButton = contentView.findViewById(R.id.whats_new_close);
        this.mContinueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallbacks != null) {
                    mCallbacks.onContinue();
                }
            }
        });
        closeButton.setOnClickListener(new CancelListener());
    }

    public void setListener(WhatsNewDialogCallbacks callbacks) {
        this.mCallbacks = callbacks;
    }

    class CancelListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (mCallbacks != null) {
                mCallbacks.onCancel();
            }
        }
    }

    public interface WhatsNewDialogCallbacks {
        void onCancel();

        void onContinue();
    }
}
