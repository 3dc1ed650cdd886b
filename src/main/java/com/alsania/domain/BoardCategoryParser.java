/*
 * Converts a ranking board category response into a map entry holding RankingTabItem objects, each
 * carrying a list of SubBoard entries. parseStatusMap reads the inherited json text, sets connect
 * by whether the body is "fail", and copies the status code and message. Only for status code 0
 * does it walk the entities array and the nested subCategorys array of each entity.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import org.json.JSONArray;
import org.json.JSONObject;

public class BoardCategoryParser extends ResponseParser{
    

	public BoardCategoryParser() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		HashMap<Object, Object> map = new HashMap<Object, Object>();
        if(json.equals("fail")){
            map.put("connect",1);
        }
        else{
            map.put("connect", 0);
            // Any exception in this block is printed and the map is returned as built so far, so
            // callers can see connect, and possibly a status, without "boards".
            try {
                JSONObject localObject = new JSONObject(json.toString());
                JSONObject response = localObject.getJSONObject(resultKey);
                if (response == null)
                	return null;
                int statusCode = Integer.parseInt(response.getString("statuscode"));
                String message = response.getString("message");
                map.put(NetConfig.StatusCodeKey, statusCode);
                map.put(NetConfig.MessageKey, message);
                if(statusCode == 0){
                	JSONObject jsonObject = localObject.optJSONObject(dataKey);
                	if (jsonObject != null) {
                		JSONArray boardArray = jsonObject.optJSONArray("entities");
                		// "boards" is only added when entities is a non-empty array; an empty or
                		// missing array leaves the key absent rather than mapped to an empty list.
                		if (boardArray != null && boardArray.length() > 0) {
                			ArrayList<RankingTabItem> rankingTabItems = new ArrayList<RankingTabItem>();
                			for (int i = 0; i < boardArray.length(); i++) {
								JSONObject object = boardArray.optJSONObject(i);
								// Non-object array elements are skipped, so the list can be
								// shorter than the array.
								if (object != null) {
									RankingTabItem tabItem = new RankingTabItem();
									tabItem.setCategory(object.optInt("category"));
									tabItem.setCategoryName(object.optString("category_name"));
									tabItem.setStyleType(object.optInt("style_type"));
									JSONArray subCategoryArray = object.optJSONArray("subCategorys");
									// When subCategorys is missing or empty, setSubBoards is never
									// called and the item keeps whatever default its class gives
									// it.
									if (subCategoryArray != null && subCategoryArray.length() > 0) {
										ArrayList<SubBoard> subBoards = new ArrayList<SubBoard>();
										for (int j = 0; j < subCategoryArray.length(); j++) {
											JSONObject jsonObject2 = subCategoryArray.optJSONObject(j);
											if (jsonObject2 != null) {
												SubBoard board = new SubBoard();
												board.setSubcategory(jsonObject2.optInt("subcategory"));
												board.setCategoryName(jsonObject2.optString("category_name"));
												subBoards.add(board);
											}
										}
										tabItem.setSubBoards(subBoards);
									}
									rankingTabItems.add(tabItem);
								}
							}
                			map.put("boards", rankingTabItems);
                		}
					}
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        return map;
	}
}
