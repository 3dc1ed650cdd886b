/*
 * Pairs a main ranking entry with sub-entries, parsed by fromJson: the object's own fields give
 * the main entry, subRankDataList gives the rest, and every entry shares the extras map.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class RankData {
	private RankListUser main = new RankListUser();
	private ArrayList<RankListUser> subRanks = new ArrayList<RankListUser>();

	public static RankData fromJson(JSONObject jobj,
			HashMap<String, String> extras) {
		if (jobj != null) {
			try {
				RankData rankData = new RankData();
				RankListUser main = RankListUser.fromJson(jobj.toString(), extras);
				// A null main result keeps the non-null default from the field initializer.
				if (main != null) {
					rankData.setMain(main);
				}

				JSONArray jSubRanks = jobj.optJSONArray("subRankDataList");
				if (jSubRanks != null) {
					ArrayList<RankListUser> subRanks = new ArrayList<RankListUser>();
					for (int i = 0; i < jSubRanks.length(); i++) {
						String jsonValue = jSubRanks.optJSONObject(i)
								.toString();
						RankListUser userInfo = RankListUser.fromJson(jsonValue,
								extras);
						// Null results are skipped; a missing array leaves the initial empty list.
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

	public RankListUser getMain() {
		return main;
	}

	public void setMain(RankListUser main) {
		this.main = main;
	}

	public void setSubRanks(ArrayList<RankListUser> subRanks) {
		this.subRanks = subRanks;
	}

	public ArrayList<RankListUser> getSubRanks() {
		return subRanks;
	}
}
