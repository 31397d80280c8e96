/*
 * Parses a JSON search response into a list of PairData records, one per result entry. Each record
 * joins a code, its protocol and its panel by their ids, names, paths and descriptions.
 */
package com.rallevia.hremote.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class PairData {
	/**
	 * Not filled by stringToJsonData, so parsed records keep "test".
	 */
	public String model_name = "test";
	public int model_id;
	public int code_id;
	public String code_name;
	public String code_path;
	public String pair_code1;
	public String pair_code2;
	public String code_description;
	public int protocol_id;
	public String protocol_name;
	public String protocol_path;
	public String protocol_description;
	public int panel_id;
	public String panel_name;
	public String panel_store_path;
	public String panel_picture_path;
	public String panel_description;
	
	/**
	 * Expects an object shaped like {"count":1,"results":[{...}]}. It reads exactly count entries
	 * rather than the array length. If count is larger than the array, getJSONObject throws
	 * JSONException. If it is smaller, the extra entries are skipped, and a count of 0 gives an
	 * empty list.
	 */
	public static List<PairData> stringToJsonData(String jsonString) throws Exception {
		List<PairData> pairDatas = new ArrayList<PairData>();
		JSONTokener jsonParser = new JSONTokener(jsonString);
		// A top-level array or other non-object value fails this cast with ClassCastException.
		JSONObject pairDataEntry = (JSONObject) jsonParser.nextValue();
		int count = pairDataEntry.getInt("count");
		JSONArray remotes = pairDataEntry.getJSONArray("results");
		for (int i = 0; i < count; i++) {
			JSONObject data = remotes.getJSONObject(i);
			PairData pairData = new PairData();
			// Every key below is required. A missing key makes the getter throw JSONException,
			// which abandons the whole list.
			pairData.model_id = data.getInt("model_id");
			pairData.code_id = data.getInt("code_id");
			pairData.code_name = data.getString("code_name");
			pairData.code_path = data.getString("code_path");
			pairData.pair_code1 = data.getString("pair_code1");
			pairData.pair_code2 = data.getString("pair_code2");
			pairData.code_description = data.getString("code_description");
			
			pairData.protocol_id = data.getInt("protocol_id");
			pairData.protocol_name = data.getString("protocol_name");
			pairData.protocol_path = data.getString("protocol_path");
			pairData.protocol_description = data.getString("protocol_description");
			
			pairData.panel_id = data.getInt("panel_id");
			pairData.panel_name = data.getString("panel_name");
			pairData.panel_store_path = data.getString("panel_store_path");
			pairData.panel_picture_path = data.getString("panel_picture_path");
			pairData.panel_description = data.getString("panel_description");
			
			pairDatas.add(pairData);
		}
		return pairDatas;
	}
}
