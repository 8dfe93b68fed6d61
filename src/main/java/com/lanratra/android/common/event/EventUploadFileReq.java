package com.lanratra.android.common.event;

import java.util.List;

/**
 * Files to upload as one type (IConfig FILETYPE_*); the answer, an EventUploadFileRes, carries
 * the same event id.
 */
public class EventUploadFileReq {

	private String eventId;
	private int filetype;
	private List<String> paths;

	public EventUploadFileReq(String _eventId, int _filetype, List<String> _paths) {
		this.eventId = _eventId;
		this.filetype = _filetype;
		this.paths = _paths;
	}

	public String getEventId() {
		return eventId;
	}

	public int getFiletype() {
		return filetype;
	}

	public List<String> getPaths() {
		return paths;
	}
}
