/*
 * Shows a modal alert with the given title and message and a single OK button that closes it.
 */
package com.dorbeza.util

import android.content.Context
import androidx.appcompat.app.AlertDialog
import com.dorbeza.R

class SimpleAlertDialogManager {

    fun showAlert(context: Context, title: String, message: String) {
        val alertDialogBuilder: androidx.appcompat.app.AlertDialog.Builder =
            AlertDialog.Builder(context)

        // Because the dialog is not cancelable, Back and taps outside it do not close it, so only
        // the button does.
        alertDialogBuilder.setTitle(title).setMessage(message)
            .setCancelable(false).setPositiveButton((R.string.ok_entitler_dialog)) { dialog, _ ->
                dialog.dismiss()
            }

        val alert: androidx.appcompat.app.AlertDialog = alertDialogBuilder.create()
        alert.show()
    }
}
