/*
 * Mutable bean filled through setters; only path, fileName and url can be read back, while id,
 * size, description and dir show only in toString.
 */
package com.lorvolia.data;

/**
 * A photo of the gallery: a saved picture found through MediaStore, or an online one.
 */
public class XMPhoto {
	private String id;
	private String path;
	private long size;
	private String description;
	private String dir;
	private String fileName;
	private String url;

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	/**
	 * The URI the image loader shows, e.g. "file:///sdcard/TextCutie/a.jpg".
	 */
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		// Leaves out description, fileName and url, so two photos that differ only in those print
		// the same.
		return "XMPhoto[id=" + id + ", path=" + path + ", size=" + size + ", dir=" + dir + "]";
	}
}
