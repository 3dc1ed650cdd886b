/*
 * Reads one army's id, name, level and badge URL from JSON and can render them as a badge bitmap.
 * createBadge loads the image at the URL it is given and passes it, together with armyName,
 * armyLevel and badgeSize, to Utils.createArmyBadge.
 */
package com.alsania.domain.army;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.devsmart.android.StringUtils;
import com.alsania.utils.Utils;

import org.json.JSONObject;

public class ArmyInfo {

    private int uid;
    private int armyId;
    private String armyName;
    private int armyLevel;
    private String armyLevelUrl;
    /**
     * Sent as the size argument to createArmyBadge; fromJson never changes it.
     */
    private float badgeSize = 15;

    public static ArmyInfo fromJson(String json) {
        // Empty input and malformed JSON both give null. Missing keys fall back to the opt
        // defaults.
        if (StringUtils.isEmptyString(json)) {
            return null;
        }
        try {
            JSONObject obj = new JSONObject(json);
            ArmyInfo info = new ArmyInfo();
            info.uid = obj.optInt("uid");
            info.armyId = obj.optInt("armyId");
            info.armyLevel = obj.optInt("armyLevel");
            info.armyLevelUrl = obj.optString("armyLevelUrl");
            info.armyName = obj.optString("armyName");

            return info;
        } catch (Exception e) {
            return null;
        }
    }

    public Bitmap createBadge(Context context, String armyLevelUrl) {
        // Uses the URL argument, not the armyLevelUrl field. Returns null when the URL is empty or
        // the image fails to load.
        if (StringUtils.isEmptyString(armyLevelUrl)) {
            return null;
        }
        Bitmap bitmap = Utils.loadBitmap(armyLevelUrl, (BitmapFactory.Options) null);
        if (bitmap == null) {
            return null;
        }
        return Utils.createArmyBadge(context,
                armyName,
                bitmap,
                armyLevel,
                badgeSize);
    }

    public String getArmyLevelUrl() {
        return armyLevelUrl;
    }
}
