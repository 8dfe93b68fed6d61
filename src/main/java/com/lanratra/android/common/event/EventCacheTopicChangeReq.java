package com.lanratra.android.common.event;

import com.lanratra.android.common.persist.CacheTopic;

/**
 * A new topic to keep in the local queue until it is posted.
 */
public class EventCacheTopicChangeReq {

	private CacheTopic topic;

	public CacheTopic getTopic() {
		return topic;
	}

	public void setTopic(CacheTopic topic) {
		this.topic = topic;
	}
}
