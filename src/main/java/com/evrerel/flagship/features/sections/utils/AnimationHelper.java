/*
 * Fades a view in or out over one second with an alpha animation, switching it between GONE and
 * VISIBLE and forwarding each animation callback to an optional listener. fadeIn acts only on a
 * GONE view and shows it when the animation starts. fadeOut acts on any view that is not GONE and
 * hides it when the animation ends. A call on a view that is already in the target state does
 * nothing, and the listener is not called.
 */
package com.evrerel.flagship.features.sections.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationHelper {

    public static void fadeIn(final View view, final Animation.AnimationListener listener) {
        // set animation only if the view is gone
        if (view.getVisibility() != View.GONE) {
            return;
        }
        // Goes from fully transparent (0.0) to opaque (1.0) over 1000 ms.
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The view is made visible as the fade begins, because a GONE view would not show
                // the animation.
                view.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        view.startAnimation(animation);
    }

    public static void fadeOut(final View view, final Animation.AnimationListener listener) {
        // set animation only if the view is not gone
        if (view.getVisibility() == View.GONE) {
            return;
        }
        Animation animation = new AlphaAnimation(1.0f, 0.0f);
        animation.setDuration(1000);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (listener != null) {
                    listener.onAnimationStart(animation);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // GONE is set only after the fade completes, so the view stays on screen while its
                // alpha drops, and layout collapses only at the end.
                view.setVisibility(View.GONE);
                if (listener != null) {
                    listener.onAnimationEnd(animation);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                if (listener != null) {
                    listener.onAnimationRepeat(animation);
                }
            }
        });
        view.startAnimation(animation);
    }

}
