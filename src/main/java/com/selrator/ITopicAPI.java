/*
 * Declares fetching topics and posting a list of disliked topics with a success flag.
 */
package com.selrator;

import android.content.Context;

import java.util.ArrayList;

public interface ITopicAPI {
    void getTopics(Context context);

    void postTopics(Context context, ArrayList<String> disliked, boolean isSuccess);
}
