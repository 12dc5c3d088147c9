/*
 * Turns JSON response strings into bean lists: parseTagDetails builds TagDetailBean entries from a
 * top-level "data" array of media items, and createBeanListFromNet builds FeedBackDataBean entries
 * from a "data.notes" array. Both methods behave alike on bad input. Null input returns null, and
 * a "status" other than "ok" returns null. A failure reading the top-level fields returns an empty
 * list, and a failure inside one array element drops only that element. The first method reports
 * failures through LOG.dev and the second through printStackTrace.
 */
package com.lorvolia.utils;

import android.annotation.SuppressLint;

import com.lorvolia.data.FeedBackDataBean;
import com.lorvolia.data.TagDetailBean;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.umeng.common.Log;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonUtil {
    private static final String TAG = JsonUtil.class.getSimpleName();

    /**
     * The top-level "after" value is copied into every bean. getString throws when "after" is
     * missing, so such a response returns an empty list even when status is "ok".
     */
    public static ArrayList<TagDetailBean> parseTagDetails(String jsonStr) {
        ArrayList<TagDetailBean> tagDetails = new ArrayList<TagDetailBean>();
        Log.e("test", "jsonStr : " + jsonStr);
        if (jsonStr == null) {
            return null;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            String status = jsonObj.getString("status");
            String after = jsonObj.getString("after");
            if ("ok".equals(status)) {
                // json 解析
                JSONArray items = jsonObj.getJSONArray("data");
                int size = items.length();

                for (int i = 0; i < size; i++) {
                    try {
                        JSONObject item = items.getJSONObject(i);
                        // Every field read below is required: a missing size entry, media_id,
                        // count, link or user field throws, and the catch at the end of the loop
                        // skips only this item.
                        JSONObject images = item.getJSONObject("images");

                        // detail
                        String standard_url = images
                                .getJSONObject("standard_resolution")
                                .getString("url");
                        String low_resolution_url = images
                                .getJSONObject("low_resolution")
                                .getString("url");
                        String thumbnail = images.getJSONObject("thumbnail")
                                .getString("url");
                        String id = item.getString("media_id");
                        int likes = item.getInt("like_count");
                        int comments = item.getInt("comment_count");
                        String link = item.getString("link");

                        JSONObject user = item.getJSONObject("user");
                        String profile_picture = user
                                .getString("profile_picture");
                        String full_name = user.getString("full_name");

                        TagDetailBean tagDetailBean = new TagDetailBean(id,
                                standard_url, low_resolution_url, thumbnail,
                                likes, comments, link, profile_picture, null,
                                full_name, after);
                        tagDetails.add(tagDetailBean);
                    } catch (Exception e) {
                        LOG.dev(TAG, e.toString());
                    }
                }
            } else {
                tagDetails = null;
            }
        } catch (Exception e) {
            LOG.dev(TAG, e.toString());
        }
        return tagDetails;
    }

    @SuppressLint("SimpleDateFormat")
	public static ArrayList<FeedBackDataBean> createBeanListFromNet(
			String jsonStr) {

		ArrayList<FeedBackDataBean> notes = new ArrayList<FeedBackDataBean>();

		if (jsonStr == null) {
			return null;
		}
		try {
			JSONObject jsonObj = new JSONObject(jsonStr);
			String status = jsonObj.getString("status");
			if ("ok".equals(status)) {
				JSONObject data = jsonObj.getJSONObject("data");

				JSONArray noteArray = data.getJSONArray("notes");
				int size = noteArray.length();
				for (int i = 0; i < size; i++) {
					try {
						JSONObject note = noteArray.getJSONObject(i);
						// 提取其中的回复内容。
						JSONObject comment = note.getJSONObject("comment");
						String reply;
						try {
							reply = comment.getString("content");
						} catch (Exception e) {
							// no reply.
							reply = null;
						}

						// created_utc is in seconds, and times 1000 it gives the milliseconds Date
						// expects, e.g. 1400000000 becomes 1400000000000. A missing value defaults
						// to 0, which formats as the epoch in the device time zone.
						long data_utc = note.optLong("created_utc", 0);// 服务器时间（秒）
						SimpleDateFormat localFormater = new SimpleDateFormat(
								"MM-dd-yyyy HH:mm");
						localFormater.setTimeZone(TimeZone.getDefault());
						String date = localFormater.format(new Date(data_utc * 1000));
						// The note text arrives URL-encoded and is decoded as UTF-8, so "a%20b"
						// and "a+b" both become "a b".
						String content = URLDecoder.decode(
								note.getString("content"), "UTF-8");

						String local_version = note.getString("version");
						// The id comes as a string and must parse as an int; a non-numeric id
						// throws NumberFormatException and the note is skipped.
						int local_feedbackId = Integer.valueOf(note
								.getString("id"));

						FeedBackDataBean feedBackDataBean = new FeedBackDataBean(
								local_feedbackId,
								content,
								reply,
								null,
								local_version,
								PluginDataCenter.getInstance().getAppInfo()
										.getDeviceId(), null, date);
						notes.add(feedBackDataBean);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				notes = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return notes;
	}
}
