/*
 * Shows either an indeterminate progress dialog or a confirmation dialog, built from arguments set
 * by one of the newInstance factories. A button press reports the pressed button's label and a
 * request code to the host activity when the host implements Interaction. The listener is picked
 * up on attach and dropped on detach. Neither kind of dialog closes on an outside touch.
 */
package com.selrator;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.selrator.maincontroller.R;

/**
 * A generic dialog fragment.
 */

public class GenericDialogFragment extends DialogFragment {

    /**
     * Argument keys; the message type is stored as the enum's ordinal.
     */
    public static final String ARG_MESSAGE_TYPE = "GenericDialogFragment.arg_msg_type";
    public static final String ARG_TITLE = "GenericDialogFragment.arg_title";
    public static final String ARG_MESSAGE = "GenericDialogFragment.arg_msg";

    public static final String ARG_ACTION_POSITIVE = "GenericDialogFragment.arg_action_pos";
    public static final String ARG_ACTION_NEGATIVE = "GenericDialogFragment.arg_action_neg";
    public static final String ARG_ACTION_REQ_CODE = "GenericDialogFragment.arg_action_req_code";

    /**
     * Stored by ordinal, so reordering these constants changes the meaning of existing arguments.
     */
    public enum MessageType {
        CONFIRMATION,
        PROGRESS;
    }

    public interface Interaction {
        /**
         * @param response action item title.
         */
        void onDialogFragmentConfirmationEvent(final String response, final int requestCode);
    }

    /**
     * Null when the host does not implement Interaction, or after detach; button clicks then only
     * dismiss the dialog.
     */
    private Interaction listener;

    public GenericDialogFragment() {
        // nothing to do.
    }

    public static GenericDialogFragment newInstance(final MessageType messageType) {
        final GenericDialogFragment dialogFragment = new GenericDialogFragment();
        // A null type stores no arguments at all, and onCreateDialog then throws.
        if (messageType != null) {
            final Bundle args = new Bundle();
            args.putInt(ARG_MESSAGE_TYPE, messageType.ordinal());
            dialogFragment.setArguments(args);
        }
        return dialogFragment;
    }

    public static GenericDialogFragment newInstance(final String title,
                                                    final String message,
                                                    final String positiveAction,
                                                    final String negativeAction, final int requestCode) {
        // No message type is stored, so this dialog defaults to CONFIRMATION.
        final GenericDialogFragment dialogFragment = new GenericDialogFragment();
        final Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_ACTION_POSITIVE, positiveAction);
        args.putString(ARG_ACTION_NEGATIVE, negativeAction);
        args.putInt(ARG_ACTION_REQ_CODE, requestCode);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof Interaction) {
            this.listener = (Interaction) activity;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Interaction) {
            this.listener = (Interaction) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("No arguments to construct dialog! Use newInstance(...) to construct dialog.");
        }

        final Activity activity = getActivity();
        if (activity == null) {
            return null;
        }

        // A missing type defaults to CONFIRMATION; an ordinal outside the enum's range would throw
        // ArrayIndexOutOfBoundsException.
        final MessageType messageType = MessageType.values()[args.getInt(ARG_MESSAGE_TYPE, MessageType.CONFIRMATION.ordinal())];

        if (messageType == MessageType.PROGRESS) {
            // The progress layout replaces the default content on a transparent window.
            final ProgressDialog dialog = ProgressDialog.show(activity, null, null);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.progress_bar);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
        else if (messageType == MessageType.CONFIRMATION) {
            final String title = args.getString(ARG_TITLE);
            final String message = args.getString(ARG_MESSAGE);
            final String positiveAction = args.getString(ARG_ACTION_POSITIVE);
            String negativeAction = args.getString(ARG_ACTION_NEGATIVE);
            // Defaults to 0 when no request code was stored.
            final int requestCode = args.getInt(ARG_ACTION_REQ_CODE);
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // An empty or null title or message is simply left off the dialog.
            if (!TextUtils.isEmpty(title)) {
                builder.setTitle(title);
            }
            if (!TextUtils.isEmpty(message)) {
                builder.setMessage(message);
            }
            if (!TextUtils.isEmpty(positiveAction)) {
                builder.setPositiveButton(positiveAction, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDialogFragmentConfirmationEvent(positiveAction, requestCode);
                        }
                        // Dismisses after notifying, whether or not a listener is attached.
                        dismiss();
                    }
                });
            }
            // A negative button appears when a negative label exists, or when both labels are
            // empty. In that second case it is labelled Close, so the dialog always has at least
            // one button. Example: a positive "OK" with no negative shows only OK, while neither
            // label shows a single Close button that reports "Close".
            if (!TextUtils.isEmpty(negativeAction) || TextUtils.isEmpty(positiveAction) && TextUtils.isEmpty(negativeAction)) {
                if (TextUtils.isEmpty(positiveAction) && TextUtils.isEmpty(negativeAction)) {
                    negativeAction = "Close";
                }
                final String negative = negativeAction;
                builder.setNegativeButton(negativeAction, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onDialogFragmentConfirmationEvent(negative, requestCode);
                        }
                        dismiss();
                    }
                });
            }
            final AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
        return null;
    }
}
