package com.selrator;

/**
 * Listener for follow/unfollow clicks.
 */

public interface FollowUnfollowListern {
    /**
     * Called when the follow/unfollow option is clicked.
     */
    void onClickedFollowUnfollow(boolean isFollow);
}
