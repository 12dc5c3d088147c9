/*
 * Loads the text colors and symbol groups that ship in the app's assets, finds an image's cached
 * file from the MD5 of its URL, and turns feedback beans into key-value maps for display. Every
 * method is static and they share no state. Both asset readers close their reader in finally and
 * return whatever they collected, even when reading or parsing fails partway.
 */
package com.lorvolia.data;

import android.content.Context;

import com.lorvolia.plugin.library.util.DigestUtils;
import com.lorvolia.utils.AppStorage;
import com.lorvolia.utils.LOG;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataCenter {

    // 从Assets中读取文字颜色
    public static List<String> getTextColor(Context ct) {
        List<String> defineColorList = new ArrayList<String>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(
                    new InputStreamReader(ct.getAssets().open("TextColor")));
            String tempString;
            while ((tempString = br.readLine()) != null) {
                defineColorList.add(tempString);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return defineColorList;
    }

    /**
     * 获取ImageLoaded的缓存文件，不存在则返回null
     */
    public static String getBitmapCacheFile(String url) {
        // The key is the hex MD5 of the URL's bytes in the platform default charset; a null url
        // throws NullPointerException here.
        String key = DigestUtils.md5DigestAsHex(url.getBytes());
        // The key is appended straight onto the directory string with no separator added.
        File file = new File(AppStorage.getCacheFileDir() + key);
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /**
     * Builds feedback display data
     *
     * @return FeedBack Data
     */
    public static List<HashMap<String, Object>> getFeedBackDatas(ArrayList<FeedBackDataBean> feedBackList) {
        // Makes one map per bean, in list order, under fixed keys: question_model holds the app
        // version and report holds the reply. A null list gives an empty list.
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        if (feedBackList != null) {
            for (int i = 0; i < feedBackList.size(); i++) {
                HashMap<String, Object> map = new HashMap<String, Object>();
                map.put("question_id", feedBackList.get(i).getFeedBackID());
                map.put("question_time", feedBackList.get(i).getCreateDate());
                map.put("question_model", feedBackList.get(i).getAppVersion());
                map.put("question", feedBackList.get(i).getContent());
                map.put("report", feedBackList.get(i).getReply());
                list.add(map);
            }
        }
        return list;
    }

    public static List<SymbolGroup> getSymbolGroupList(Context ct) {
        // Copies the asset groups into a new list, so the result is never null, only possibly
        // empty.
        List<SymbolGroup> symbolList = new ArrayList<SymbolGroup>();
        symbolList.addAll(getSymbolGroupListFromAssets(ct));
        return symbolList;
    }

    /**
     * Parses only the first line of SymbolConfig, as a JSON array of groups, each with id,
     * categoryimage and a symbolstrs array of key/value objects. For example
     * [{"id":1,"categoryimage":"a","symbolstrs":[{"key":0,"value":"x"}]}] gives one group holding
     * SymbolBean(0, "x").
     */
    private static List<SymbolGroup> getSymbolGroupListFromAssets(Context ct) {
        List<SymbolGroup> symbolGroupList = new ArrayList<SymbolGroup>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(ct.getAssets().open("SymbolConfig")));
            String jsonStr = br.readLine();
            if (jsonStr != null) {
                JSONArray jsonArray = new JSONArray(jsonStr);
                int len = jsonArray.length();
                for(int i = 0; i<len; i++) {
                    // A group with a missing field or a wrong type is logged and skipped, and the
                    // groups after it are still read.
                    try {
                        JSONObject obj = jsonArray.getJSONObject(i);
                        int id = obj.getInt("id");
                        String categoryImage = obj.getString("categoryimage");
                        JSONArray array = obj.getJSONArray("symbolstrs");
                        List<SymbolBean> symbolBeanList = new ArrayList<SymbolBean>();
                        for (int j = 0; j < array.length(); j++) { // 图片序列
                            // obj is reused for each symbol; the group's id and image were already
                            // read, so reusing it loses nothing.
                            obj = array.getJSONObject(j);
                            SymbolBean symbolBean = new SymbolBean(obj.getInt("key"), obj.getString("value"));
                            symbolBeanList.add(symbolBean);
                        }
                        SymbolGroup symbolGroup = new SymbolGroup(id, categoryImage, symbolBeanList);
                        symbolGroupList.add(symbolGroup);
                    } catch (Exception e) {
                        LOG.dev("", "getSymbolListFromAssets error");
                    }
                }

            }
        } catch (Exception e) {
            // A missing asset or a first line that isn't a JSON array ends up here, and the groups
            // built so far are returned.
            LOG.dev("", "getSymbolListFromAssets error");
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
        return symbolGroupList;
    }
}
