/*
 * Wraps one MessageItem passed to the constructor, and getMessage hands back that same reference.
 */
package com.lanratra.android.common.event;

import com.lanratra.android.common.persist.MessageItem;

public class EventMessageReceive {

	private MessageItem message;

	public EventMessageReceive(MessageItem _message) {
		this.message = _message;
	}

	public MessageItem getMessage() {
		return message;
	}
}
