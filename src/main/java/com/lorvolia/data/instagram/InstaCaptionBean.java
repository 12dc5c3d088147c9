/*
 * Holds a media caption parsed from an Instagram JSON object. The static factory reads the id,
 * creation time, text and author and passes them to the constructor; the remaining methods only
 * read or replace those values. InstaMediaBean calls the factory only when its JSON has a caption
 * object.
 */
package com.lorvolia.data.instagram;

import org.json.JSONObject;

public class InstaCaptionBean {

    private String captionID;

    private String createTime;

    private String text;

    private InstaUserBean fromUser;

    /**
     * Each optString call has a null fallback, so a missing key leaves that field null rather than
     * empty, and createTime keeps the raw JSON string. The nested 'from' object, or null when it
     * is absent, is passed unchecked to InstaUserBean.createInstaUserBean. A null jsonObj throws
     * NullPointerException at the first lookup.
     */
    public static InstaCaptionBean createInstaCaptionBean(JSONObject jsonObj) {
        String captionID = jsonObj.optString("id", null);
        String createTime = jsonObj.optString("created_time", null);
        String text = jsonObj.optString("text", null);
        InstaUserBean fromUser = InstaUserBean.createInstaUserBean(jsonObj.optJSONObject("from"));
        return new InstaCaptionBean(captionID, createTime, text, fromUser);
    }

    public InstaCaptionBean(String captionID, String createTime, String text,
            InstaUserBean fromUser) {
        super();
        this.captionID = captionID;
        this.createTime = createTime;
        this.text = text;
        this.fromUser = fromUser;
    }

    @Override
    public String toString() {
        return "InstaCaptionBean [captionID=" + captionID + ", createTime=" + createTime + ", text="
                + text + ", fromUser=" + fromUser + "]";
    }

    public String getCaptionID() {
        return captionID;
    }

    public void setCaptionID(String captionID) {
        this.captionID = captionID;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public InstaUserBean getFromUser() {
        return fromUser;
    }

    public void setFromUser(InstaUserBean fromUser) {
        this.fromUser = fromUser;
    }

}
