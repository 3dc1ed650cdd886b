/*
 * Builds a FamilyInfo from JSON text. parse copies each scalar field from its snake_case key
 * through the setters, then turns the persons array into FamilyMember objects by handing each
 * element's text to FamilyMember.parse. Missing scalar keys fall back to 0 or an empty string.
 */
package com.alsania.domain;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 家族信息
 *
 */
public class FamilyInfo {
    public void setFamilyId(int familyId) {
        this.familyId = familyId;
    }
    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }
    public void setMembers(List<FamilyMember> members) {
        this.members = members;
    }
    public void setIsFamilyMember(int isFamilyMember) {
        this.isFamilyMember = isFamilyMember;
    }
    public void setFamilyName(String familyName) {
        this.familyName = familyName;
    }
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }
    public void setFamilyIntroduction(String familyIntroduction) {
        this.familyIntroduction = familyIntroduction;
    }
    public void setMemberCountMax(int memberCountMax) {
        this.memberCountMax = memberCountMax;
    }
    public void setFamilyOwnerName(String familyOwnerName) {
        this.familyOwnerName = familyOwnerName;
    }
    public void setFamilyClass(int familyClass) {
        this.familyClass = familyClass;
    }
    public void setFamilyImageUrl(String familyImageUrl) {
        this.familyImageUrl = familyImageUrl;
    }
    public void setFamilyPopularity(int familyPopularity) {
        this.familyPopularity = familyPopularity;
    }
    public void setFamilyMedalImgUrl(String familyMedalImgUrl) {
        this.familyMedalImgUrl = familyMedalImgUrl;
    }
    public void setFamilyOwnerId(int familyOwnerId) {
        this.familyOwnerId = familyOwnerId;
    }
    public void setFamilyNotice(String familyNotice) {
        this.familyNotice = familyNotice;
    }
    public void setMyClass(int myClass) {
        this.myClass = myClass;
    }
    public void setFamilyClassUrl(String familyClassUrl) {
        this.familyClassUrl = familyClassUrl;
    }
    public void setUpgradeDesc(String upgradeDesc) {
        this.upgradeDesc = upgradeDesc;
    }
    /**
     * familyId through createDate mirror the JSON keys one for one; createDate keeps
     * family_create_date as a raw long with no unit change.
     */
    private int familyId;
    private int isFamilyMember;
    private String familyName;
    private String familyIntroduction;
    private int memberCount;
    private int memberCountMax;
    private int familyClass;
    private String familyClassUrl;
    private String upgradeDesc;
    private int familyPopularity;
    private int myClass;
    private String familyImageUrl;
    private String familyMedalImgUrl;
    private String familyOwnerName;
    private int familyOwnerId;
    private String familyNotice;
    private long createDate;
    /**
     * Stays null when the JSON has no persons array; an empty array gives an empty list instead.
     */
    private List<FamilyMember> members;
    
    /**
     * Returns null for null input, and also for malformed JSON, because the constructor throws
     * before familyInfo is created. An exception after that point returns the partly filled
     * object.
     */
    public static FamilyInfo parse(String json){
        if (json == null)
            return null;
        FamilyInfo familyInfo = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            familyInfo = new FamilyInfo();
			familyInfo.setFamilyId(jsonObject.optInt("family_id"));
			familyInfo.setIsFamilyMember(jsonObject
                    .optInt("is_family_member"));
			familyInfo.setFamilyName(jsonObject.optString("family_name"));
			familyInfo.setMemberCount(jsonObject.optInt("member_count"));
			familyInfo.setMemberCountMax(jsonObject
                    .optInt("member_count_max"));
            familyInfo.setFamilyClass(jsonObject.optInt("family_class"));
            familyInfo.setFamilyClassUrl(jsonObject.optString("family_class_url"));
            familyInfo.setUpgradeDesc(jsonObject.optString("upgrade_desc"));
            familyInfo.setMyClass(jsonObject.optInt("my_class"));
            familyInfo.setFamilyPopularity(jsonObject
                    .optInt("family_popularity"));
        	// The order of these reads does not change the result, since every opt call tolerates
        	// a missing key; only the persons loop can throw after this point.
        	familyInfo.setFamilyIntroduction(jsonObject.optString("family_introduction"));
            familyInfo.setFamilyOwnerId(jsonObject.optInt("family_owner_id"));
            familyInfo.setFamilyOwnerName(jsonObject.optString("family_owner_name"));
            familyInfo.setFamilyImageUrl(jsonObject.optString("family_image_url"));
            familyInfo.setFamilyMedalImgUrl(jsonObject.optString("family_medal_imgurl"));
            familyInfo.setFamilyNotice(jsonObject.optString("family_notice"));
            familyInfo.setCreateDate(jsonObject.optLong("family_create_date")
                    );
            
            // optJSONArray returns null both when persons is absent and when it holds a non-array
            // value, so either case leaves members unset.
            JSONArray jsonArray = jsonObject.optJSONArray("persons");
            if(jsonArray != null){
                List<FamilyMember> members = new ArrayList<FamilyMember>();
            	// size is read once. Each element is serialized back to text and reparsed by
            	// FamilyMember.parse, so members see the same keys as the element itself.
            	for(int i=0,size=jsonArray.length();i<size;i++){
            		FamilyMember member = FamilyMember.parse(jsonArray.optJSONObject(i).toString());
            		// FamilyMember.parse returns null only for null or unparseable text, so this
            		// check keeps such entries out rather than adding null members.
            		if(member != null){
            			members.add(member);
            		}
            	}
            	// members is assigned only after the whole loop finishes, so an exception inside
            	// it leaves members null instead of holding a partial list.
            	familyInfo.setMembers(members);
            }
            
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return familyInfo;
    }
}
