/*
 * Plain data holder for a topic reply: status, user id, topics.
 */
package com.dorbeza.topicList.network;

import java.util.ArrayList;

public class TopicResponse  {
    public String status;
    public String userId;
    public ArrayList<String> topics;
}
