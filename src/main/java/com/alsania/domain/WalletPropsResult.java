/*
 * Parses a wallet props reply into a result map with a connect flag, the status code and message.
 * For status code 0 with a data object, it adds the money balance, current_pid and lists of VIP,
 * ward and vehicle props. parseStatusMap passes the inherited json string to the static
 * parseWalletProps. VIP and vehicle entries go to VipInfo.parse and PropDetail.fromJson as
 * re-serialised JSON text, while ward entries are copied field by field into TitledItem.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.alsania.net.NetConfig;
import com.alsania.http.ResponseParser;
import com.alsania.show.bean.PropDetail;
import com.alsania.show.bean.TitledItem;

public class WalletPropsResult extends ResponseParser {

	/**
	 * Protected, so instances can only be created from this package or from subclasses.
	 */
	protected WalletPropsResult() {
		super(0);
	}

	public static HashMap<Object, Object> parseWalletProps(String strJson) {
		HashMap<Object, Object> statusMap = new HashMap<Object, Object>();
		if (strJson.equals("fail")) {
			statusMap.put("connect", 1);
		} else {
			statusMap.put("connect", 0);
			try {
				JSONObject json = new JSONObject(strJson);
				JSONObject status = json.optJSONObject(statusKey);
				if (status == null) {
					return null;
				}
				int statuscode = Integer.parseInt(status
						.optString("statuscode"));
				String message = status.optString("message");
				statusMap.put(NetConfig.StatusCodeKey, statuscode);
				statusMap.put(NetConfig.MessageKey, message);
				if (statuscode == 0) {
					JSONObject data = json.optJSONObject(dataKey);
					if (data != null) {
						// money and current_pid are always put when data exists, as 0 when
						// missing.
						statusMap.put("money", data.optInt("money"));
						statusMap.put("current_pid", data.optInt("current_pid"));
						
						JSONArray vips = data.optJSONArray("vips");
						if (vips != null && vips.length() > 0) {
							List<VipInfo> vipPropsBean = new ArrayList<VipInfo>();
							int count = vips.length();
							for (int i = 0; i < count; i++) {
								JSONObject obj = vips.optJSONObject(i);
								// Entries that VipInfo.parse turns into null are skipped, so vips
								// can hold fewer items than the array. A non-object entry makes
								// obj null, and the toString call then throws into the catch.
								VipInfo vipProps = VipInfo.parse(obj.toString());
								if(vipProps != null){
									vipPropsBean.add(vipProps);
								}
							}
							statusMap.put("vips", vipPropsBean);
						}
						
						JSONArray wards = data.optJSONArray("wards");
						if (wards != null && wards.length() > 0) {
							List<TitledItem> wardPropsBean = new ArrayList<TitledItem>();
							for (int i = 0; i < wards.length(); i++) {
								JSONObject obj = wards.optJSONObject(i);
								TitledItem wardProps = new TitledItem();
								// Ward fields go to TitledItem properties of other names, for
								// example admin_pid to status, price to count, descr to linkUrl,
								// renew_pid to sortOrder and unit to remark.
								wardProps.setStatus(obj.optInt("admin_pid"));
								wardProps.setCount(obj.optInt("price"));
								wardProps.setTitle(obj.optString("name"));
								wardProps.setSubtitle(obj.optString("pic_url"));
								wardProps.setIconUrl(obj.optString("duration"));
								wardProps.setLinkUrl(obj.optString("descr"));
								wardProps.setLevel(obj.optInt("remain"));
								wardProps.setSortOrder(obj.optInt("renew_pid"));
								wardProps.setTotal(obj.optInt("renew_price"));
								wardProps.setExtra(obj.optString("small_url"));
								wardProps.setRemark(obj.optString("unit"));
								wardPropsBean.add(wardProps);
							}
							statusMap.put("wardPropsBean", wardPropsBean);
						}
						
						JSONArray vehicles = data.optJSONArray("vehicles");
						if (vehicles != null && vehicles.length() > 0) {
							List<PropDetail> vehiclePropsBean = new ArrayList<PropDetail>();
							int count = vehicles.length();
							for (int i = 0; i < count; i++) {
								JSONObject obj = vehicles.optJSONObject(i);
								PropDetail traff = PropDetail.fromJson(obj.toString());
								// Null results from PropDetail.fromJson are dropped, as for the
								// VIP entries, and the list is stored only when the array was
								// non-empty.
								if(traff != null){
									vehiclePropsBean.add(traff);
								}
							}
							statusMap.put("vehiclePropsBean", vehiclePropsBean);
						}
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return statusMap;
	}

	@Override
	protected HashMap<Object, Object> parseStatusMap() {
		if (json != null) {
			return parseWalletProps(json);
		} else {
			return null;
		}
	}

}
