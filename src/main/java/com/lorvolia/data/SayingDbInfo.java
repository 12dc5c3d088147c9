/*
 * Read-only row with an id, text, date and author; only the text has a getter, and the other
 * values show only in toString.
 */
package com.lorvolia.data;

import java.util.Date;

/**
 * One row of the sayings table.
 */
public class SayingDbInfo {
	private final int id;
	private final String content;
	private final Date date;
	private final String author;

	public SayingDbInfo(int id, String content, Date date, String author) {
		this.id = id;
		this.content = content;
		this.date = date;
		this.author = author;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		// For id 3, content "Hi" and author "A" this gives "3: Hi (A, " followed by the Date's own
		// toString and ")"; a null date or author prints as "null".
		return id + ": " + content + " (" + author + ", " + date + ")";
	}
}
