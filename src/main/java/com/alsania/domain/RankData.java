package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One main user entry plus its sub-ranked users. Both fields start non-null.
 */
public class RankData {
	private UserInfo2 main = new UserInfo2();
	private ArrayList<UserInfo2> subRanks = new ArrayList<UserInfo2>();

	/**
	 * Returns null for null input or on any failure. The main entry is parsed from the same object
	 * that holds "subRankDataList".
	 */
	public static RankData fromJson(JSONObject jobj,
			HashMap<String, String> extras) {
		if (jobj != null) {
			try {
				RankData rankData = new RankData();
				UserInfo2 main = UserInfo2.fromJson(jobj.toString(), extras);
				if (main != null) {
					rankData.setMain(main);
				}

				JSONArray jSubRanks = jobj.optJSONArray("subRankDataList");
				if (jSubRanks != null) {
					ArrayList<UserInfo2> subRanks = new ArrayList<UserInfo2>();
					for (int i = 0; i < jSubRanks.length(); i++) {
						// A non-object array element gives null here, and calling toString on it
						// throws, which drops the whole result.
						String jsonValue = jSubRanks.optJSONObject(i)
								.toString();
						UserInfo2 userInfo = UserInfo2.fromJson(jsonValue,
								extras);
						if (userInfo != null) {
							subRanks.add(userInfo);
						}
					}
					rankData.setSubRanks(subRanks);
				}

				return rankData;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	public UserInfo2 getMain() {
		return main;
	}

	public void setMain(UserInfo2 main) {
		this.main = main;
	}

	public void setSubRanks(ArrayList<UserInfo2> subRanks) {
		this.subRanks = subRanks;
	}

	public ArrayList<UserInfo2> getSubRanks() {
		return subRanks;
	}
}
