/*
 * Groups menu data types. ShareObj is a plain holder that is read and written only through its
 * getters and setters.
 */
package com.ralnevio.xinyijintian.data;

public class Menu {

	/**
	 * What a page offers to share, and to whom the backend credits the share.
	 */
	public static class ShareObj {
		private String title;
		private String shareUrl;
		private String content;
		private String imgUrl;
		private String userId;
		private String shareType;
		private String shareId;
		/**
		 * Every field stays null until its setter is called.
		 */
		private String platform;

		public String getTitle() { return title; }
		public void setTitle(String title) { this.title = title; }
		public String getShareUrl() { return shareUrl; }
		public void setShareUrl(String shareUrl) { this.shareUrl = shareUrl; }
		public String getContent() { return content; }
		public void setContent(String content) { this.content = content; }
		public String getImgUrl() { return imgUrl; }
		public void setImgUrl(String imgUrl) { this.imgUrl = imgUrl; }
		public String getUserId() { return userId; }
		public void setUserId(String userId) { this.userId = userId; }
		public String getShareType() { return shareType; }
		public void setShareType(String shareType) { this.shareType = shareType; }
		public String getShareId() { return shareId; }
		public void setShareId(String shareId) { this.shareId = shareId; }
		public String getPlatform() { return platform; }
		public void setPlatform(String platform) { this.platform = platform; }
	}
}
