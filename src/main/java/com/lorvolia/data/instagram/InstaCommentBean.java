/*
 * Holds one comment on a media item. The static factory builds it from a JSON object, and after
 * that its values are only read or replaced through the accessors. InstaMediaBean calls the
 * factory for each element of a media item's comments.data array, in array order.
 */
package com.lorvolia.data.instagram;

import org.json.JSONObject;

public class InstaCommentBean {

    private String commentID;

    private String createTime;

    private String text;

    private InstaUserBean fromUser;

    /**
     * A missing id, created_time or text becomes null rather than an empty string, and createTime
     * keeps the raw JSON string. The 'from' object, or null when it is absent, goes straight to
     * InstaUserBean.createInstaUserBean.
     */
    public static InstaCommentBean createInstaCommentBean(JSONObject jsonObj) {
        String commentID = jsonObj.optString("id", null);
        String createTime = jsonObj.optString("created_time", null);
        String text = jsonObj.optString("text", null);
        InstaUserBean fromUser = InstaUserBean.createInstaUserBean(jsonObj.optJSONObject("from"));
        return new InstaCommentBean(commentID, createTime, text, fromUser);
    }

    public InstaCommentBean(String commentID, String createTime, String text, InstaUserBean fromUser) {
        super();
        this.commentID = commentID;
        this.createTime = createTime;
        this.text = text;
        this.fromUser = fromUser;
    }

    @Override
    public String toString() {
        return "InstaCommentBean [commentID=" + commentID + ", createTime=" + createTime + ", text="
                + text + ", fromUser=" + fromUser + "]";
    }

    public String getCommentID() {
        return commentID;
    }

    public void setCommentID(String commentID) {
        this.commentID = commentID;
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
