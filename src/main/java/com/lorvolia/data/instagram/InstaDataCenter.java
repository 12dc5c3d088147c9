/*
 * Fetches Instagram API responses through HttpRequestUtil and turns them into beans, and also
 * downloads an image as a Bitmap. Each JSON fetch method sends a GET with the caller's header map,
 * checks meta.code with isGetSuccess, and only then parses the 'data' part, so each response
 * string is parsed twice. In the fetch methods and getHttpBitmap, failures do not reach the caller
 * as exceptions; they come back as a null bean, an empty or partial list, or a null Bitmap.
 */
package com.lorvolia.data.instagram;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lorvolia.utils.HttpRequestUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此類別主要將所取得的reponse轉換成bean
 *
 */
public class InstaDataCenter {

    /**
     * Returns true only when the body parses and meta.code equals 200; unparsable JSON is caught
     * and gives false. If the body has no meta object, optJSONObject returns null and the next
     * line throws NullPointerException, which this catch does not handle, so it reaches the
     * caller.
     */
    public static boolean isGetSuccess(String jsonStr) {
        boolean isGetSuccess = false;
        try {
            JSONObject jsonObj = new JSONObject(jsonStr).optJSONObject("meta");
            int code = jsonObj.optInt("code", 0);
            if (code == 200) {
                isGetSuccess = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isGetSuccess;
    }

    /**
     * Returns null when the request or parsing throws, or when meta.code is not 200. The empty
     * catch leaves no trace, so a null result does not show which of these happened.
     */
    public static InstaUserBean getCurrectUserBean(String userUrl, Map<String, String> headParams) {
        InstaUserBean userBean = null;
        try {
            String jsonStr = HttpRequestUtil.getHttpsResponseStr(Constants.HTTP_METHOD_GET,
                    userUrl, headParams, null);
            if (isGetSuccess(jsonStr)) {
                JSONObject jsonObj = new JSONObject(jsonStr).getJSONObject("data");
                userBean = InstaUserBean.createInstaUserBean(jsonObj);
            }
        } catch (Exception e) {
        }
        return userBean;
    }

    public static ArrayList<InstaMediaBean> getRecentMediaBeanList(String recentMediaUrl,
            Map<String, String> headParams) {
        // The list is created before the request, so on failure the method returns an empty list
        // rather than null.
        ArrayList<InstaMediaBean> recentMediaBeanList = new ArrayList<InstaMediaBean>();
        try {
            String jsonStr = HttpRequestUtil.getHttpsResponseStr(Constants.HTTP_METHOD_GET,
                    recentMediaUrl, headParams, null);
            if (isGetSuccess(jsonStr)) {
                JSONArray jsonArr = new JSONObject(jsonStr).getJSONArray("data");
                // Each bean is added as soon as it is built, so an exception part-way through
                // keeps the earlier beans. For example, with five elements where the third is not
                // an object, optJSONObject gives null, the factory throws, and the list holds two
                // beans.
                for (int i = 0; i < jsonArr.length(); i++) {
                    JSONObject jsonObj = jsonArr.optJSONObject(i);
                    InstaMediaBean mediaBean = InstaMediaBean.createInstaMediaBean(jsonObj);
                    recentMediaBeanList.add(mediaBean);
                }
            }
        } catch (Exception e) {
        }
        return recentMediaBeanList;
    }

    public static InstaMediaBean getMediaBean(String mediaIDUrl, Map<String, String> headParams) {
        InstaMediaBean mediaBean = null;
        try {
            String jsonStr = HttpRequestUtil.getHttpsResponseStr(Constants.HTTP_METHOD_GET,
                    mediaIDUrl, headParams, null);
            if (isGetSuccess(jsonStr)) {
                JSONObject jsonObj = new JSONObject(jsonStr).getJSONObject("data");
                mediaBean = InstaMediaBean.createInstaMediaBean(jsonObj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mediaBean;
    }

    /**
     * Returns null when the URL is malformed, the connection or read fails, or BitmapFactory
     * cannot decode the bytes. Only connecting is limited, to 6000 ms; no read timeout is set.
     */
    public static Bitmap getHttpBitmap(String urlStr) {

        URL myFileURL = null;
        Bitmap bitmap = null;
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            myFileURL = new URL(urlStr);
            conn = (HttpURLConnection) myFileURL.openConnection();
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(true);
            is = conn.getInputStream();
            bitmap = BitmapFactory.decodeStream(is);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after success and after failure. The connection is disconnected before the
            // stream is closed, and each is checked for null because an early failure leaves it
            // unset.
            if (conn != null) {
                conn.disconnect();
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

}
