/*
 * View holders for an expandable topic list built on the expandable RecyclerView library. Group
 * rows show a topic's title, checkbox, an expand arrow and, while collapsed, a summary of its
 * selected subtopics. Child rows show a subtopic's name and checkbox. Each holder reads only the
 * model passed to bind, so bind has to run on every reuse of a recycled row. A tap on the arrow is
 * handed to the group holder's base click handling.
 */
package com.dorbeza.topicList

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.dorbeza.R
import com.dorbeza.model.SubTopic
import com.dorbeza.model.Topic
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder

/**
 * Only groups the two holder classes; it has no state or behaviour of its own.
 */
class TopicItemHolderView {

    class SubTopicViewHolder(itemView: View) : ChildViewHolder(itemView) {
        val subTopicName: TextView
        val cbSubTopic: CheckBox

        init {
            subTopicName = itemView.findViewById(R.id.subTopicName)
            cbSubTopic = itemView.findViewById(R.id.cb_child)
        }

        /**
         * Sets both views every time, so a recycled row never keeps the checked state of the
         * subtopic it showed before.
         */
        fun bind(subTopic: SubTopic) {
            subTopicName.text = subTopic.subTopic
            cbSubTopic.isChecked = subTopic.isSelected
        }

    }

    class TopicViewHolder(itemView: View) : GroupViewHolder(itemView) {
        val topicName: TextView
        val selectedTopicName: TextView
        val cbTopic: CheckBox
        val expandCollapse: ImageView

        init {
            topicName = itemView.findViewById(R.id.topicName)
            expandCollapse = itemView.findViewById(R.id.expand_collapse)
            cbTopic = itemView.findViewById(R.id.topic_checkbox)
            selectedTopicName = itemView.findViewById(R.id.selectedTopicName)
        }

        fun bind(topic: Topic) {
            topicName.text = topic.topicTitle
            cbTopic.isChecked = topic.isSelected

            // A result of 0 means the topic has no arrow, which happens only when its child list
            // is non-null and empty.
            val drawableResId = getImageResource(topic)
            if (drawableResId == 0) expandCollapse.visibility = View.GONE else {
                expandCollapse.visibility = View.VISIBLE
                expandCollapse.setImageResource(drawableResId)
            }

            setSelectedTopicView(topic, itemView.context)


            // The listener is set again on each bind and passes the arrow tap to GroupViewHolder's
            // own onClick, as if the whole row had been tapped.
            expandCollapse.setOnClickListener {
                super@TopicViewHolder.onClick(
                    itemView
                )
            }

        }

        /**
         * Does nothing while the topic is expanded. When it is collapsed, an empty list hides the
         * summary, one entry fills following_one_topic, and more entries fill following_two_topic
         * or following_more_topic. For ["A","B","C"], only "A" and "B" are passed to
         * following_more_topic.
         */
        private fun setSelectedTopicView(topic: Topic, context: Context) {
            if (!topic.isExpanded) {
                if (topic.selectedTopicList.size > 0) {
                    selectedTopicName.visibility = View.VISIBLE
                    if (topic.selectedTopicList.size == 1) {
                        selectedTopicName.text = context.getString(
                            R.string.following_one_topic,
                            topic.selectedTopicList[0]
                        )
                    } else if (topic.selectedTopicList.size == 2) {
                        selectedTopicName.text = context.getString(
                            R.string.following_two_topic,
                            topic.selectedTopicList[0],
                            topic.selectedTopicList[1]
                        )
                    } else if (topic.selectedTopicList.size > 2) {
                        selectedTopicName.text = context.getString(
                            R.string.following_more_topic,
                            topic.selectedTopicList[0],
                            topic.selectedTopicList[1]
                        )
                    }
                } else
                    selectedTopicName.visibility = View.GONE
            }

        }

        /**
         * A null child list or a non-empty one gets an arrow: up when the topic is expanded, down
         * when it is collapsed.
         */
        private fun getImageResource(topic: Topic): Int {

            var imageResource = 0
            if (topic.child != null && topic.child!!.size == 0) {
                return imageResource
            } else
                imageResource =
                    if (topic.isExpanded) com.evrerel.view.R.drawable.icon_uparrow else com.evrerel.view.R.drawable.icon_downarrow


            return imageResource
        }
    }

}
