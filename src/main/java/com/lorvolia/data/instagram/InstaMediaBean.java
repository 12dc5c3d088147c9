/*
 * Models one Instagram media item parsed from a JSON object: its caption, likes, owner, comments
 * and image versions. The static factory reads each part with opt lookups, builds the nested beans
 * through the other bean classes' factories, and passes everything to the constructor. The
 * accessors then expose or replace the fields. InstaDataCenter uses the factory for both
 * single-media and recent-media responses.
 */
package com.lorvolia.data.instagram;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstaMediaBean {

    /**
     * These strings are the keys read from the JSON 'images' object and also the keys of imageMap,
     * so callers look up images with these same constants.
     */
    public static final String LOW_RESOLUTION = "low_resolution";

    public static final String THUMBNAIL = "thumbnail";

    public static final String STANDARD_RESOLUTION = "standard_resolution";

    private String mediaID;

    private String type;

    private String createTime;

    private String filter;

    private InstaCaptionBean caption;

    /**
     * Taken from likes.count and independent of mediaLike's list: a count of 120 can sit beside a
     * list of 4 users if the JSON data array contains only those 4.
     */
    private int likeCount;

    /**
     * Null when the JSON has no likes object.
     */
    private InstaLikeBean mediaLike;

    private String link;

    /**
     * Taken from comments.count, not from the size of commentList, which holds only the comments
     * included in the JSON.
     */
    private int commentCount;

    private InstaUserBean fromUser;

    /**
     * The factory never leaves this null; it is empty when comments or its data array is missing.
     */
    private List<InstaCommentBean> commentList;

    /**
     * Empty when the JSON has no images object; otherwise it holds exactly the three resolution
     * keys.
     */
    private Map<String, InstaImageBean> imageMap;

    /**
     * Missing strings become null and missing counts become 0. The caption and likes are parsed
     * only when their objects exist, while the 'user' object, possibly null, is always passed to
     * InstaUserBean.createInstaUserBean. A null jsonObj throws NullPointerException at the first
     * lookup.
     */
    public static InstaMediaBean createInstaMediaBean(JSONObject jsonObj) {

        // Media資訊
        String mediaID = jsonObj.optString("id", null);
        String type = jsonObj.optString("type", null);
        String createTime = jsonObj.optString("created_time", null);
        String filter = jsonObj.optString("filter", null);
        

        // Media的標記資訊
        JSONObject captionJsonObj = jsonObj.optJSONObject("caption");
        InstaCaptionBean caption = null;
        if (captionJsonObj != null) {
            caption = InstaCaptionBean.createInstaCaptionBean(captionJsonObj);
        }

        // Media的喜歡人物及數量
        JSONObject likeJsonObj = jsonObj.optJSONObject("likes");
        int likeCount = 0;
        InstaLikeBean mediaLike = null;
        if (likeJsonObj != null) {
            likeCount = likeJsonObj.optInt("count", 0);
            // If likes has no data array, optJSONArray returns null, InstaLikeBean's factory
            // throws NullPointerException, and the exception also leaves this method.
            mediaLike = InstaLikeBean.createInstaLikeBean(likeJsonObj.optJSONArray("data"));
        }

        // Media的連結
        String link = jsonObj.optString("link", null);

        // Media擁有者的資訊
        InstaUserBean fromUser = InstaUserBean.createInstaUserBean(jsonObj.optJSONObject("user"));

        // Media評論的資訊
        JSONObject commentJsonObj = jsonObj.optJSONObject("comments");
        int commentCount = 0;
        JSONArray commentJsonArr = null;
        if (commentJsonObj != null) {
            commentCount = commentJsonObj.optInt("count", 0);
            commentJsonArr = commentJsonObj.optJSONArray("data");
        }
        List<InstaCommentBean> commentList = new ArrayList<InstaCommentBean>();
        if (commentJsonArr != null) {
            // One try wraps the whole loop, so an element that is not an object ends parsing there
            // and keeps the comments already added. For example, if element 2 fails, elements 0
            // and 1 remain.
            try {
                for (int i = 0; i < commentJsonArr.length(); i++) {
                    JSONObject commentJson = commentJsonArr.getJSONObject(i);
                    InstaCommentBean commentBean = InstaCommentBean
                            .createInstaCommentBean(commentJson);
                    commentList.add(commentBean);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Media的圖檔
        Map<String, InstaImageBean> imageMap = new HashMap<String, InstaImageBean>();
        JSONObject imageJsonObj = jsonObj.optJSONObject("images");
        // All three keys are put even when a resolution is missing; in that case optJSONObject
        // gives null and createInstaImageBean receives null.
        if (imageJsonObj != null) {
            imageMap.put(LOW_RESOLUTION,
                    InstaImageBean.createInstaImageBean(imageJsonObj.optJSONObject(LOW_RESOLUTION)));

            imageMap.put(THUMBNAIL,
                    InstaImageBean.createInstaImageBean(imageJsonObj.optJSONObject(THUMBNAIL)));

            imageMap.put(STANDARD_RESOLUTION, InstaImageBean.createInstaImageBean(imageJsonObj
                    .optJSONObject(STANDARD_RESOLUTION)));
        }

        return new InstaMediaBean(mediaID, type, createTime, filter, caption, likeCount, mediaLike,
                link, commentCount, fromUser, commentList, imageMap);
    }

    public InstaMediaBean(String mediaID, String type, String createTime, String filter,
            InstaCaptionBean caption, int likeCount, InstaLikeBean mediaLike, String link,
            int commentCount, InstaUserBean fromUser, List<InstaCommentBean> commentList,
            Map<String, InstaImageBean> imageMap) {
        super();
        this.mediaID = mediaID;
        this.type = type;
        this.createTime = createTime;
        this.filter = filter;
        this.caption = caption;
        this.likeCount = likeCount;
        this.mediaLike = mediaLike;
        this.link = link;
        this.commentCount = commentCount;
        this.fromUser = fromUser;
        this.commentList = commentList;
        this.imageMap = imageMap;
    }

    @Override
    public String toString() {
        return "InstaMediaBean [mediaID=" + mediaID + ", type=" + type + ", createTime="
                + createTime + ", filter=" + filter + ", caption=" + caption + ", likeCount="
                + likeCount + ", mediaLike=" + mediaLike + ", link=" + link + ", commentCount="
                + commentCount + ", fromUser=" + fromUser + ", commentList=" + commentList
                + ", imageMap=" + imageMap + "]";
    }

    public String getMediaID() {
        return mediaID;
    }

    public void setMediaID(String mediaID) {
        this.mediaID = mediaID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getFilter() {
        return filter;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    public InstaCaptionBean getCaption() {
        return caption;
    }

    public void setCaption(InstaCaptionBean caption) {
        this.caption = caption;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public InstaLikeBean getMediaLike() {
        return mediaLike;
    }

    public void setMediaLike(InstaLikeBean mediaLike) {
        this.mediaLike = mediaLike;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public InstaUserBean getFromUser() {
        return fromUser;
    }

    public void setFromUser(InstaUserBean fromUser) {
        this.fromUser = fromUser;
    }

    public List<InstaCommentBean> getCommentList() {
        return commentList;
    }

    public void setCommentList(List<InstaCommentBean> commentList) {
        this.commentList = commentList;
    }

    public Map<String, InstaImageBean> getImageMap() {
        return imageMap;
    }

    public void setImageMap(Map<String, InstaImageBean> imageMap) {
        this.imageMap = imageMap;
    }

}
