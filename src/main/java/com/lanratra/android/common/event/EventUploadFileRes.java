/*
 * Immutable answer event for a file upload: a result code and message, the event id it answers,
 * and a map from local path to stored name. All four are set once in the constructor and read back
 * through getters.
 */
package com.lanratra.android.common.event;

import java.util.Map;

/**
 * The answer to an EventUploadFileReq: result code 1 with each local path's stored name, or 0.
 */
public class EventUploadFileRes {

	private int resultCode;
	private String resultMsg;
	private String eventId;
	/**
	 * This is the caller's map itself, not a copy, so later changes to that map show through
	 * getFileMap.
	 */
	private Map<String, String> fileMap;

	public EventUploadFileRes(int _resultCode, String _resultMsg, String _eventId, Map<String, String> _fileMap) {
		this.resultCode = _resultCode;
		this.resultMsg = _resultMsg;
		this.eventId = _eventId;
		this.fileMap = _fileMap;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultMsg() {
		return resultMsg;
	}

	public String getEventId() {
		return eventId;
	}

	public Map<String, String> getFileMap() {
		return fileMap;
	}
}
