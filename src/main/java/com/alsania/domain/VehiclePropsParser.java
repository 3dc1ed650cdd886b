/*
 * Parses a vehicle-props response into a "tag" list of AnchorDetail objects, one per element of
 * the vehicle_props array. The vehicle fields are stored through AnchorDetail setters whose names
 * do not match them, so readers of the list rely on the mapping below.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;

import com.alsania.http.ResponseParser;
import com.alsania.net.NetConfig;
import com.alsania.show.bean.AnchorDetail;
import org.json.JSONArray;
import org.json.JSONObject;

public class VehiclePropsParser extends ResponseParser{
    
	/**
     * 解析数据bean
     * @param   json    Json
     * @return  map     解析出来的数据 
     */
    public static HashMap<Object, Object> parseResponse( String json){
        HashMap<Object, Object> map = new HashMap<Object, Object>();
        if(json.equals("fail")){
            map.put("connect",1);
        }
        else{
            map.put("connect", 0);
            try {
                JSONObject boardArray = new JSONObject(json.toString());
                JSONObject response = boardArray.optJSONObject(resultKey);
                if (response == null)
                	return null;
                int statusCode = Integer.parseInt(response.optString("statuscode"));
                String message = response.optString("message");
                map.put(NetConfig.StatusCodeKey, statusCode);
                map.put(NetConfig.MessageKey, message);
            	if (statusCode == 0) {
            		// With status code 0, a missing data object makes the next line throw; the
            		// catch then returns only connect, status code and message.
            		JSONObject jsonObject = boardArray.optJSONObject(dataKey);
            		JSONArray boardArry = jsonObject.optJSONArray("vehicle_props");
            		ArrayList<AnchorDetail> tagInfos = new ArrayList<AnchorDetail>();
            		// "tag" is only put for a non-empty array; an empty or missing array leaves
            		// the key absent even though tagInfos was created.
            		if (boardArry != null && boardArry.length() > 0) {
            			for (int i = 0; i < boardArry.length(); i++) {
    						// A non-object element gives null here and the next call throws, which
    						// drops the whole list, not just that element.
    						JSONObject jsonObject2 = boardArry.optJSONObject(i);
    						// Mapping: admin_pid goes to visitCount, renew_pid to liveStatus,
    						// descr to banner, duration to cover, pic_url to intro, name to
    						// signature, price to replayId, renew_price to memberNum, remain to
    						// rank, small_url to showDuration and status to grade.
    						AnchorDetail tagInfo = new AnchorDetail();
    						tagInfo.setVisitCount(jsonObject2.optInt("admin_pid"));
    						tagInfo.setLiveStatus(jsonObject2.optInt("renew_pid"));
    						tagInfo.setBanner(jsonObject2.optString("descr"));
    						tagInfo.setCover(jsonObject2.optString("duration"));
    						tagInfo.setIntro(jsonObject2.optString("pic_url"));
    						tagInfo.setSignature(jsonObject2.optString("name"));
    						tagInfo.setReplayId(jsonObject2.optInt("price"));    						
    						tagInfo.setMemberNum(jsonObject2.optInt("renew_price"));
    						tagInfo.setRank(jsonObject2.optInt("remain"));    						
    						tagInfo.setShowDuration(jsonObject2.optString("small_url"));    						
    						tagInfo.setGrade(jsonObject2.optInt("status"));
    						tagInfos.add(tagInfo);    							    						
    					}
            			map.put("tag", tagInfos);
            		}
				}            	
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }
    


	public VehiclePropsParser() {
		super(2);
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if (json == null)
			return null;
		else
		return parseResponse(json);
	}
}
