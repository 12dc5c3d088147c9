/*
 * Parses a cached JSON array string of question records into the List<HashMap<String, Object>>
 * type the CacheMap constructor takes. Also carries the notMoreNet flag through a getter and
 * setter.
 */
package com.lorvolia.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCacheMap extends CacheMap {

	private boolean notMoreNet = false;

	// 标记是否还能请求网络，true，不能请求网络，没有更多的网络

	public MyCacheMap(List<HashMap<String, Object>> boxList,
			String cache_Sdcard, int max_quest_size) {
		super(boxList, cache_Sdcard, max_quest_size);
	}

	@Override
	public List<HashMap<String, Object>> boxList(String cacheROMStr) {
		List<HashMap<String, Object>> boxList = new ArrayList<HashMap<String, Object>>();
		// Null input returns null, but a string that is not a JSON array returns the empty list.
		if (cacheROMStr == null) {
			return null;
		}
		try {

			JSONArray questions = new JSONArray(cacheROMStr);
			int qSize = questions.length();
			for (int i = 0; i < qSize; i++) {
				try {

					JSONObject question = questions.getJSONObject(i);
					// Each record needs all five keys; a missing key or a non-numeric question_id
					// skips only that record. Each value is trimmed, and a literal "null" report
					// is stored as "".
					String response = question.getString("report").trim();
					if (response.equals("null"))
						response = "";

					String model = question.getString("question_model").trim();
					String date = question.getString("question_time").trim();
					String qcontent = question.getString("question").trim();
					int id = Integer.valueOf(question
							.getString("question_id").trim());
					HashMap<String, Object> hasMap = new HashMap<String, Object>();
					hasMap.put("question_id", id);
					hasMap.put("question_time", date);
					hasMap.put("question_model", model);
					hasMap.put("question", qcontent);
					hasMap.put("report", response);
					boxList.add(hasMap);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return boxList;
	}

	public boolean isNotMoreNet() {
		return notMoreNet;
	}

	public void setNotMoreNet(boolean notMoreNet) {
		this.notMoreNet = notMoreNet;
	}
}
