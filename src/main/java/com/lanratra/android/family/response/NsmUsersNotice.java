package com.lanratra.android.family.response;

import com.lanratra.android.common.response.Result;

/**
 * GET {apis}/nsm/schools/{schoolId}/notices/{noticeId}: one notice, with the fields of a notice
 * list item (no coursewares are sent).
 */
public class NsmUsersNotice extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data extends NsmUsersLastNotice.ResultItem {

		private static final long serialVersionUID = -5603446035543438220L;
	}

}
