package com.lorvalor.android.androidlive.countdowntimer.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.Locale;

/**
 * Text view counting down seconds after a message, e.g. "Next Update: 0:59".
 */
public class CountDownTimerTextView extends AppCompatTextView {
    private CountDownTimer timer;

    public CountDownTimerTextView(Context context) {
        super(context);
    }

    public CountDownTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Counts seconds down after countingMessage; at zero shows finishedMessage, and starts over
     * when restart is set. A running countdown is replaced.
     */
    public void startTimer(final String countingMessage, final String finishedMessage, final int seconds, final boolean restart) {
        cancelTimer();
        timer = new CountDownTimer(seconds * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                long left = (millisUntilFinished + 999) / 1000;
                setText(String.format(Locale.US, "%s%d:%02d", countingMessage, left / 60, left % 60));
            }

            @Override
            public void onFinish() {
                setText(finishedMessage);
                if (restart) {
                    start();
                }
            }
        }.start();
    }

    public void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        cancelTimer();
        super.onDetachedFromWindow();
    }
}
