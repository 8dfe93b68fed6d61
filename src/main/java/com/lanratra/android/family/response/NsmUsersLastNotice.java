package com.lanratra.android.family.response;

import com.lanratra.android.common.response.Result;
import com.lanratra.android.family.persist.Courseware;

import java.io.Serializable;
import java.util.List;

/**
 * GET {apis}/nsm/users/{userId}/notices/?type=normal|game|courseware: one page of notices, newest
 * first; totalcnt counts all pages. The items are Serializable, since screens pass them in
 * Bundles.
 */
public class NsmUsersLastNotice extends Result {

	private Data data;

	public Data getData() {
		return data;
	}

	public static class Data {
		private int totalcnt;
		private List<ResultItem> notices;

		public int getTotalcnt() {
			return totalcnt;
		}

		public List<ResultItem> getNotices() {
			return notices;
		}
	}

	public static class ResultItem implements Serializable {

		private static final long serialVersionUID = 167670287517092542L;

		private long noticeid;
		private String title;
		private String contents;
		private String senderdisplayname;
		private boolean isread;
		private long createtime;
		private List<PhotoItem> photos;
		private List<CourseWareItem> coursewares;

		public long getNoticeid() {
			return noticeid;
		}

		public String getTitle() {
			return title;
		}

		public String getContents() {
			return contents;
		}

		public String getSenderdisplayname() {
			return senderdisplayname;
		}

		/**
		 * Whether the current user has already sent a read receipt.
		 */
		public boolean isIsread() {
			return isread;
		}

		public long getCreatetime() {
			return createtime;
		}

		public List<PhotoItem> getPhotos() {
			return photos;
		}

		public List<CourseWareItem> getCoursewares() {
			return coursewares;
		}
	}

	public static class PhotoItem implements Serializable {

		private static final long serialVersionUID = -2957801015702011253L;

		private String filename;

		public PhotoItem() {
		}

		public PhotoItem(String filename) {
			this.filename = filename;
		}

		public String getFilename() {
			return filename;
		}
	}

	/**
	 * A courseware of a notice; the same record as persist.Courseware.
	 */
	public static class CourseWareItem extends Courseware {

		private static final long serialVersionUID = -6594609336646870428L;
	}

}
