/*
 * Supplies a new, empty list of topic comments on each call.
 */
package com.ralrevel.toc.module.video

import com.privetor.data.topic.TopicComment

object TopicCommentListFactory : () -> java.util.ArrayList<TopicComment> {
    override fun invoke() = java.util.ArrayList<TopicComment>()
}
