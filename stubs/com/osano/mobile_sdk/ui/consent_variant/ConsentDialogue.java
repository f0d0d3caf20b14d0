// Stand-in for the Osano mobile SDK's ConsentDialogue (the Osano SDK is not served here).
// A plain dialog: "Accept" stores every category, "Deny" stores only the essential one; the
// choice is handed back to the listener.
package com.osano.mobile_sdk.ui.consent_variant;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.osano.mobile_sdk.ConsentManager;
import com.osano.mobile_sdk.data.model.Category;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ConsentDialogue extends DialogFragment {
    public static final String TAG = "ConsentDialogue";

    public interface OnConsentResultListener {
        void onAccept(List<? extends Category> consentedCategories);

        void onDeny();
    }

    private ConsentManager consentManager;
    private OnConsentResultListener listener;
    private String dataStoragePolicyLink;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (consentManager == null) {
            setShowsDialog(false);
            dismissAllowingStateLoss();
            return super.onCreateDialog(savedInstanceState);
        }
        String message = "We use cookies and similar technologies for analytics, personalization and marketing.";
        if (dataStoragePolicyLink != null) {
            message += "\n\n" + dataStoragePolicyLink;
        }
        return new AlertDialog.Builder(requireContext())
                .setTitle("Privacy preferences")
                .setMessage(message)
                .setPositiveButton("Accept", (dialog, which) -> {
                    List<Category> all = Arrays.asList(Category.values());
                    consentManager.setConsentedCategories(all);
                    if (listener != null) {
                        listener.onAccept(all);
                    }
                })
                .setNegativeButton("Deny", (dialog, which) -> {
                    consentManager.setConsentedCategories(Collections.singletonList(Category.ESSENTIAL));
                    if (listener != null) {
                        listener.onDeny();
                    }
                })
                .create();
    }

    public static class Builder {
        private final ConsentManager consentManager;
        private OnConsentResultListener listener;
        private String dataStoragePolicyLink;

        public Builder(Context context, ConsentManager consentManager) {
            this.consentManager = consentManager;
        }

        public Builder setOnConsentResultListener(OnConsentResultListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDataStoragePolicyLink(String link) {
            this.dataStoragePolicyLink = link;
            return this;
        }

        public ConsentDialogue showAsDialog(FragmentManager fragmentManager) {
            ConsentDialogue dialogue = new ConsentDialogue();
            dialogue.consentManager = consentManager;
            dialogue.listener = listener;
            dialogue.dataStoragePolicyLink = dataStoragePolicyLink;
            dialogue.show(fragmentManager, TAG);
            return dialogue;
        }
    }
}
