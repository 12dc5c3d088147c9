/*
 * Wraps the users who liked a media item; the factory turns a JSON array of user objects into
 * InstaUserBeans, in array order.
 */
package com.lorvolia.data.instagram;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InstaLikeBean {

    private List<InstaUserBean> likeUsersList;

    /**
     * If an element is not a JSON object, getJSONObject throws, the loop stops and the users read
     * so far are kept, so the list can be shorter than the array. A null array throws
     * NullPointerException from length(), which this catch does not handle.
     */
    public static InstaLikeBean createInstaLikeBean(JSONArray jsonArr) {
        List<InstaUserBean> likeUsersList = new ArrayList<InstaUserBean>();
        try {
            for (int i = 0; i < jsonArr.length(); i++) {
                JSONObject jsonObj = jsonArr.getJSONObject(i);
                InstaUserBean likeUsers = InstaUserBean.createInstaUserBean(jsonObj);
                likeUsersList.add(likeUsers);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new InstaLikeBean(likeUsersList);
    }

    public InstaLikeBean(List<InstaUserBean> likeUsersList) {
        super();
        this.likeUsersList = likeUsersList;
    }

    @Override
    public String toString() {
        return "InstaLikeBean [likeUsersList=" + likeUsersList + "]";
    }

    public List<InstaUserBean> getLikeUsersList() {
        return likeUsersList;
    }

    public void setLikeUsersList(List<InstaUserBean> likeUsersList) {
        this.likeUsersList = likeUsersList;
    }

}
