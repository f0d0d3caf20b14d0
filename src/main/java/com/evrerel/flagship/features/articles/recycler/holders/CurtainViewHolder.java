/*
 * Holds the article curtain row and drives a shine animation on its image. The animation is loaded
 * once in the constructor and reused. startAnimation and stopAnimation check the animationRunning
 * flag, so repeated starts don't restart a running animation and a stop does nothing unless a
 * start came first.
 */
package com.evrerel.flagship.features.articles.recycler.holders;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.lorvalor.android.articles.R;

public class CurtainViewHolder extends ScalableViewHolder {

    public final ImageView shineView;
    private boolean animationRunning = false;
    private Animation animation;

    public CurtainViewHolder(@NonNull View itemView) {
        super(itemView);
        shineView = itemView.findViewById(R.id.imageview_article_curtain_shine);
        animation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.horizontal_anim);
    }

    public void startAnimation() {
        if (animationRunning == false) {
            shineView.clearAnimation();
            shineView.startAnimation(animation);
            animationRunning = true;
        }
    }

    public void stopAnimation() {
        if (animationRunning == true) {
            shineView.clearAnimation();
            animationRunning = false;
        }
    }
}
