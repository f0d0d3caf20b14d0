/*
 * Keeps one non-cancelable, untitled loading dialog per instance, showing it over a given activity
 * and hiding it on request.
 */
package com.main.paywall.util;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.ProgressBar;

import com.selrator.maincontroller.R;

public class LoadingDialogUtil {

    private Dialog loadingDialog;


    public void showLoadingDialog(Activity activity) {

        // The dialog is built for the activity passed; it is rebuilt when a different activity is passed.
        if (loadingDialog == null || loadingDialog.getOwnerActivity() != activity) {
            loadingDialog = new Dialog(activity);
            loadingDialog.setOwnerActivity(activity);

            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setCancelable(false);
            loadingDialog.setContentView(R.layout.loading_dialog);
            ProgressBar progressBar = (ProgressBar) loadingDialog.findViewById(R.id.progress_bar);

        }

        // Skips show when the dialog is already visible, so repeated calls do not stack.
        if (!(loadingDialog.isShowing())) {
            loadingDialog.show();
        }

    }

    public void hideLoadingDialog() {
        // Does nothing when no dialog has been built or it is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }


}
