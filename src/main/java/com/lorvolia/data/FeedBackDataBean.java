/*
 * Immutable holder of one feedback item: each value is set once through the constructor and only
 * read back through getters, so a posted question and a listed one share one type and differ only
 * in which values are filled.
 */
package com.lorvolia.data;

/**
 * A feedback question: what the user posts, and what the server lists back with its id, reply
 * and time.
 */
public class FeedBackDataBean {
	private final int feedBackID;
	private final String content;
	private final String reply;
	private final String appName;
	private final String appVersion;
	private final String author;
	private final String sysVersion;
	private final String createDate;

	/**
	 * Takes its eight values by position, and several neighbouring ones are Strings, so a caller
	 * who swaps two of them still compiles; the order is id, content, reply, appName, appVersion,
	 * author, sysVersion, createDate.
	 */
	public FeedBackDataBean(int feedBackID, String content, String reply, String appName,
			String appVersion, String author, String sysVersion, String createDate) {
		this.feedBackID = feedBackID;
		this.content = content;
		this.reply = reply;
		this.appName = appName;
		this.appVersion = appVersion;
		this.author = author;
		this.sysVersion = sysVersion;
		this.createDate = createDate;
	}

	public int getFeedBackID() {
		return feedBackID;
	}

	public String getContent() {
		return content;
	}

	/**
	 * The developer's answer, or null when there is none yet.
	 */
	public String getReply() {
		return reply;
	}

	public String getAppName() {
		return appName;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public String getAuthor() {
		return author;
	}

	public String getSysVersion() {
		return sysVersion;
	}

	public String getCreateDate() {
		return createDate;
	}
}
