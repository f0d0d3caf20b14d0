/*
 * Writes logger messages to Android's Log, choosing the priority from the numeric level and the
 * tag from the payload, and appending the payload's error message to the text.
 */
package com.mivavik.logger;

import android.text.TextUtils;
import android.util.Log;

public class DefaultLogHandler extends Logger.LogHandler {
    protected final static String TAG = "Logger";

    @Override
    protected void log(int level, String msg, Payload payload) {
        String tag = getTag(payload);
        String message = getMessage(msg, payload);

        // 0 = verbose, 1 = debug, 2 = warning, 3 = error
        switch (level) {
            case 0:
                Log.v(tag, message);
                break;
            case 1:
                Log.d(tag, message);
                break;
            case 2:
                Log.w(tag, message);
                break;
            case 3:
                Log.e(tag, message);
                break;
            default:
                // Unknown levels fall back to debug under the default tag with the level prefixed,
                // so level 7 logs "7; msg".
                Log.d(TAG, level + "; " + message);
        }
    }

    protected String getTag(Payload payload) {

        if (payload == null) {
            return TAG;
        }

        // A null payload or an empty payload tag falls back to the default tag.
        if (TextUtils.isEmpty(payload.getTag())) {
            return TAG;
        }

        return payload.getTag();
    }

    protected String getMessage(String msg, Payload payload) {

        StringBuilder error = new StringBuilder(msg);

        // Only the error's message is appended, not its stack trace, giving text like "failed;
        // Error: timeout".
        if (payload != null && payload.getError() != null)
            error.append("; Error: ").append(payload.getError().getMessage());

        return error.toString();
    }

}
