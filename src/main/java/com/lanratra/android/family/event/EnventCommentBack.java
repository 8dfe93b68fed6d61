/*
 * Event object that carries only a topic ID, which the setter can change.
 */
package com.lanratra.android.family.event;

public class EnventCommentBack {
	private long topicid;

	public EnventCommentBack(long topicid) {
		this.topicid = topicid;
	}

	public long getTopicid() {
		return topicid;
	}

	public void setTopicid(long topicid) {
		this.topicid = topicid;
	}

}
