/*
 * Holds a tag's name and media count. The static factory reads them from a JSON object, and after
 * that they are only read or replaced through the accessors.
 */
package com.lorvolia.data.instagram;

import org.json.JSONObject;

public class InstaTagBean {

    private String tagName;

    private int mediaCount;

    /**
     * A missing name gives null, and a missing or non-numeric media_count gives 0, so a count of 0
     * cannot tell an absent value apart from a tag with no media.
     */
    public static InstaTagBean createInstaTagBean(JSONObject jsonObj) {
        String tagName = jsonObj.optString("name", null);
        int mediaCount = jsonObj.optInt("media_count", 0);
        return new InstaTagBean(tagName, mediaCount);
    }

    public InstaTagBean(String tagName, int mediaCount) {
        super();
        this.tagName = tagName;
        this.mediaCount = mediaCount;
    }

    @Override
    public String toString() {
        return "InstaTagBean [tagName=" + tagName + ", mediaCount=" + mediaCount + "]";
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public int getMediaCount() {
        return mediaCount;
    }

    public void setMediaCount(int mediaCount) {
        this.mediaCount = mediaCount;
    }

}
