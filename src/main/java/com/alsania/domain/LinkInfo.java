/*
 * Link id, image and description parsed from JSON by fromJson.
 */
package com.alsania.domain;

import org.json.JSONObject;

public class LinkInfo {
	private int lid;
	private String image;
	private String description;

	public static LinkInfo fromJson(String json) {
		LinkInfo linkInfo = null;
		if (json != null) {
			linkInfo = new LinkInfo();
			try {
				JSONObject jLinkInfo = new JSONObject(json);
				// Each field is set only when its key is present and not JSON null; lid is read as
				// text and then parsed, so 12 and "12" both give 12, while a non-numeric lid
				// throws, is printed, and skips image and dsc.
				if (!jLinkInfo.isNull("lid")) {
					String lid = jLinkInfo.optString("lid");
					linkInfo.setLid(Integer.parseInt(lid));
				}
				if (!jLinkInfo.isNull("image")) {
					linkInfo.setImage(jLinkInfo.optString("image"));
				}
				if (!jLinkInfo.isNull("dsc")) {
					linkInfo.setDescription(jLinkInfo.optString("dsc"));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return linkInfo;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
