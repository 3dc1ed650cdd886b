/*
 * Holds the data for one user's profile page and builds it from a server JSON object. The static
 * parse reads keys one at a time into fields added on top of Profile, such as counters, anchor and
 * room data, family data, album, media and medal lists, and nested info objects kept as raw JSON
 * text. Fields read with optString or optInt default to "" or 0, and null-guarded ones stay at
 * null or 0 when the key is absent. If any read throws, parse stops and returns whatever it had
 * filled so far. equals and hashCode compare the same subset of this class's own fields.
 */
package com.alsania.domain;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserPageInfo extends Profile implements Serializable{
	private String bigAvatar;
	private Date birthday;
	private String intro;
	private String welcome;
	private int activityId;
	/**
	 * Stays null unless parse finds a non-null "referee_showid".
	 */
	private String refereeShowId; // 引荐人showid
	private int beautyValue;
	private int wealthValue;
	private int affinityValue;
	private int followings;
	private int followers;
	private int giftNum;
	private int praiseNum;
	private int photoNum;
	private List<AlbumPhoto> album;
	private int mediaNum;
	private List<FeedItem> medias;
	private String interest;
	private String occupation;
	private String affectivestatus;
	private String location;
	private String locationFullStr;
	private String oftenHauntedPlaces;
	private String education;
	private String measurements;
	private int height;
	private int weight;
	private String bloodtype;
	private String company;
	private String salary;
	private String school;
	private String mobile;
	private String tags;
	/**
	 * The numeric fields from here down default to 0 when parse skips them or stops before
	 * reaching them.
	 */
	private int relation;
	private int grade;
	private int money;
	private String email;
	private String gradeImage;
	private String creditImage;
	private List<Promotion> medals;
	private int isRedPerson;
	private int approve;
	private int maxVideo;
	private int maxVoice;
	private String isVStr;
	private String notVStr;
	private int dancerTrend;
	private int dancerLevel;
	private int isAnchor;
	private int anchorStatus;	//主播状态
	private int roomId;
	private String mediaUrl;
	private String memberNum;	//互动人数
	private String roomNotice;	//房间通告
	private String maxNum;		//最大人数
	private int online;			//在线人数
	private String anchorLevel;	//主播等级
	private String msg;
	private int category;
	private int familyId;		//家族Id
	private String familyIcon;		//家族Icon
	private String familyPosition;	//在家族职位
	private int visitorNum;		//访客人数
	private int spendMoney;
	/**
	 * Filled from the "isgender" key through setGender2. The "gender" key goes into Profile's
	 * level instead.
	 */
	private int gender;		//性别
	private int age;
	private String rawAvatar;
	private String thumbAvatar;
	/**
	 * Stored by reference as passed to parse, so the caller and this object share one map.
	 */
	private HashMap<String, String> extras;
	
	/**
	 * Stays null when "small_medals" is missing or an empty array, so readers must allow for null,
	 * not only for an empty list.
	 */
	private List<String> smallMedals;
	
	/**
	 * This and the three info fields hold the JSON text of the nested array or object, not a
	 * parsed structure. Each stays null when its key is missing or has the wrong JSON type.
	 */
	private String giftList;
	private String beautyInfo;
	private String affinityInfo;
	private String wealthInfo;
	
	private int verified;
	private String verifiedReason;
	private String verifiedUrl;
	
	/**
	 * Returns null only for a null string. Any other input yields an object, possibly filled only
	 * in part, because every exception is caught below. A caller cannot tell a full parse from a
	 * cut-short one by the return value.
	 */
	public static UserPageInfo parse(String jsonString, HashMap<String,String> extras) {
		if (jsonString == null) {
			return null;
		}
		UserPageInfo userPageInfo = new UserPageInfo();
		try {
			JSONObject json = new JSONObject(jsonString);
			// Reading through optString and then parseInt accepts both 123 and "123". A missing or
			// non-numeric "uid" gives "" or text that parseInt rejects, so parsing ends here with
			// no field set.
			int id = Integer.parseInt(json.optString("uid"));
			userPageInfo.setUid(id);

			// The isNull check covers both an absent key and an explicit JSON null, and in either
			// case the field is left null.
			if (!json.isNull("referee_showid")) {
				String referee = json.optString("referee_showid");
				userPageInfo.setRefereeShowId(referee);
			}
			// optInt and optString never throw. These unguarded reads leave 0 or "" for missing
			// keys, so the run continues past them.
			userPageInfo.setCategory(json.optInt("category"));
			userPageInfo.setGender2(json.optInt("isgender"));
			userPageInfo.setVerified(json.optInt("verified"));
			userPageInfo.setSpendMoney(json.optInt("spendmoney"));
			userPageInfo.setIsAnchor(json.optInt("is_anchor"));
			userPageInfo.setAnchorStatus(json.optInt("anchor_status"));
			userPageInfo.setRoomId(json.optInt("roomid"));
			userPageInfo.setMediaUrl(json.optString("media_url_android"));
			userPageInfo.setVerifiedReason(json.optString("verified_reason"));
			userPageInfo.setVerifiedUrl(json.optString("verified_url"));
			userPageInfo.setMemberNum(json.optString("member_num"));
			userPageInfo.setRoomNotice(json.optString("notice"));
			userPageInfo.setMaxNum(json.optString("max_num"));
			userPageInfo.setOnline(json.optInt("online"));
			userPageInfo.setAnchorLevel(json.optString("anchor_level"));
			userPageInfo.setMsg(json.optString("msg"));
			userPageInfo.setFamilyId(json.optInt("family_id"));
			userPageInfo.setFamilyIcon(json.optString("family_icon"));
			userPageInfo.setFamilyPosition(json.optString("family_position"));
			userPageInfo.setVisitorNum(json.optInt("visitor_num"));
			
			userPageInfo.setNickname(json.optString("nickname"));
			userPageInfo.setAvatar(json.optString("avatar"));
			userPageInfo.setEmail(json.optString("email"));
			userPageInfo.setBigAvatar(json.optString("big_avatar"));
			userPageInfo.setThumbAvatar(json.optString("thumb_avatar"));
			userPageInfo.setRawAvatar(json.optString("raw_avatar"));
			// Unlike the reads above, this parseInt throws on a missing or non-numeric "gender".
			// Every field set after this line would then keep its default.
			int level = Integer.parseInt(json.optString("gender"));
			userPageInfo.setLevel(level);
			userPageInfo.setIntro(json.optString("intro"));
            userPageInfo.setWelcome(json.optString("welcome"));
            
			userPageInfo.setInterest(json.optString("interest"));
			// The extras map is attached here, so it is only set when parsing gets this far
			// without an exception.
			userPageInfo.setExtras(extras);
			// The value is taken as seconds since the epoch and scaled to milliseconds. For
			// example, "86400" becomes 86400000 ms, one day after the epoch. The multiply is done
			// in long, so large second counts do not wrap. A non-numeric value throws and ends the
			// parse.
			if (!json.isNull("birthday")) {
				String birthdayString = json.optString("birthday");
				long temp = Long.parseLong(birthdayString);
				Date birth = new Date(temp*1000);
				userPageInfo.setBirthday(birth);
			}
			
			userPageInfo.setMaxVideo(json.optInt("max_video"));
			userPageInfo.setDancerTrend(json.optInt("dancer_trend"));
			userPageInfo.setDancerLevel(json.optInt("dancer_level"));
			userPageInfo.setOccupation(json.optString("occupation"));
			userPageInfo.setAffectivestatus(json.optString("affectivestatus"));
			userPageInfo.setLocation(json.optString("location"));
			userPageInfo.setLocationFullStr(json.optString("location_full_str"));
			if (!json.isNull("oftenhauntedplaces")) {
				userPageInfo
						.setOftenHauntedPlaces(json.optString("oftenhauntedplaces"));
			}
			
			// The extra emptiness check lets an "approve" value of "" leave approve at 0 instead
			// of failing in parseInt.
			if (!json.isNull("approve") && !TextUtils.isEmpty(json.optString("approve"))) {
				userPageInfo.setApprove(Integer.parseInt(json.optString("approve")));
			}
			
			userPageInfo.setEducation(json.optString("education"));
			userPageInfo.setMeasurements(json.optString("measurements")); 
			// Height and weight are set together only when both keys are non-null. If only one is
			// present, both stay 0.
			if (!json.isNull("height") && !json.isNull("weight")) {
				userPageInfo.setHeight(Integer.parseInt(json.optString("height")));
				userPageInfo.setWeight(Integer.parseInt(json.optString("weight")));
			} 
			userPageInfo.setTags(json.optString("tags"));
			userPageInfo.setBloodtype(json.optString("bloodtype"));
			userPageInfo.setCompany(json.optString("company"));
			userPageInfo.setSalary(json.optString("salary"));
			userPageInfo.setSchool(json.optString("graduateschool"));
			userPageInfo.setMobile(json.optString("mobile"));
			// Each guarded parseInt from here on skips absent or null keys. A present but
			// non-numeric value still throws and ends the whole parse.
			if (!json.isNull("relation")) {
				userPageInfo.setRelation(Integer.parseInt(json
						.optString("relation")));
			}
			if (!json.isNull("grade")) {
				userPageInfo.setGrade(Integer.parseInt(json
						.optString("grade")));
			}
			if (!json.isNull("money")) {
				userPageInfo.setMoney(Integer.parseInt(json.optString("money")));
			}
			if(!json.isNull("beautyvalue"))	{				
				userPageInfo.setBeautyValue(Integer.parseInt(json.optString("beautyvalue")));				
			}
			// wealthvalue alone has its own try block. A bad value such as "abc" logs the stack
			// trace and stores 0, and parsing continues with the next key.
			int value = 0;
			try {
				if(!json.isNull("wealthvalue"))	{				
					value = Integer.parseInt(json.optString("wealthvalue"));	
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			userPageInfo.setWealthValue(value);
			if(!json.isNull("affinityvalue"))	{				
				userPageInfo.setAffinityValue(Integer.parseInt(json.optString("affinityvalue")));				
			}
			if(!json.isNull("followings"))	{				
				userPageInfo.setFollowings(Integer.parseInt(json.optString("followings")));				
			}
			if(!json.isNull("followers"))	{				
				userPageInfo.setFollowers(Integer.parseInt(json.optString("followers")));				
			}
			if(!json.isNull("giftnum"))	{				
				userPageInfo.setGiftNum(Integer.parseInt(json.optString("giftnum")));				
			}
			
			userPageInfo.setIsVStr(json.optString("is_v_str"));
			userPageInfo.setNotVStr(json.optString("not_v_str"));
			// The "role" key is what fills isRedPerson.
			userPageInfo.setIsRedPerson(json.optInt("role"));
			
			if(!json.isNull("praisenum")){
				userPageInfo.setPraiseNum(Integer.parseInt(json.optString("praisenum")));									
			}
			if(!json.isNull("photonum")){	
				userPageInfo.setPhotoNum(Integer.parseInt(json.optString("photonum")));									
			}
			if(!json.isNull("medianum")){
				// optInt is used here instead of parseInt, so a non-numeric "medianum" gives 0
				// rather than ending the parse.
				userPageInfo.setMediaNum(json.optInt("medianum"));									
			}
			if(!json.isNull("aid")){	
				userPageInfo.setActivityId(Integer.parseInt(json.optString("aid")));									
			}
			
			if (!json.isNull("grade_image")) {
				userPageInfo.setGradeImage(json.optString("grade_image"));
			}
			
			if (!json.isNull("credit_image")) {
				userPageInfo.setCreditImage(json.optString("credit_image"));
			}
			
			// optJSONArray returns null both for a missing key and for a value that is not an
			// array. In both cases giftList is left null.
			JSONArray giftListArray = json.optJSONArray("gift_list");
			if (giftListArray != null) {
				userPageInfo.setGiftList(giftListArray.toString());
			} 

			JSONArray small_medalsJsonArray = json.optJSONArray("small_medals");
			// Only a non-empty array creates the list. Each entry is taken through optString, so
			// non-string entries are stored as their text form.
			if (small_medalsJsonArray != null && small_medalsJsonArray.length() > 0) {
				List<String> small_medals = new ArrayList<String>();
				for (int i = 0; i < small_medalsJsonArray.length(); i++) {
					small_medals.add(small_medalsJsonArray.optString(i));
				}
				userPageInfo.setSmallMedals(small_medals);
			}

			// This object and the two after it are kept as serialized JSON text for later use.
			JSONObject beautyJsonObject = json.optJSONObject("beauty_info");
			if (beautyJsonObject != null) {
				userPageInfo.setBeautyInfo(beautyJsonObject.toString());
			}

			JSONObject affinityJsonObject = json.optJSONObject("affinity_info");
			if (affinityJsonObject != null) {
				userPageInfo.setAffinityInfo(affinityJsonObject.toString());
			}
			
			JSONObject wealthJsonObject = json.optJSONObject("wealth_info");
			if (wealthJsonObject != null) {
				userPageInfo.setWealthInfo(wealthJsonObject.toString());
			}

			// Each element is turned back into JSON text and handed to AlbumPhoto.fromJson. Null
			// results are dropped, so the list can be shorter than the array. A present but empty
			// array still stores an empty list, unlike small_medals.
			if (!json.isNull("album")) {
				JSONArray arr = json.optJSONArray("album");
				if (arr != null) {
					List<AlbumPhoto> photoList = new ArrayList<AlbumPhoto>();
					for (int i = 0; i < arr.length(); i++) {
						AlbumPhoto photo = AlbumPhoto.fromJson(arr.optJSONObject(i).toString());
						if (photo != null) {
							photoList.add(photo);
						}
					}
					userPageInfo.setAlbum(photoList);
				}
			}
			
			// 勋章
			if (!json.isNull("rcv_medals")) {
				JSONArray arr = json.optJSONArray("rcv_medals");
				if (arr != null) {
					List<Promotion> medals = new ArrayList<Promotion>();
					for (int i = 0; i < arr.length(); i++) {
						Promotion p = Promotion.fromJson(arr.optJSONObject(i).toString());
						if (p != null) {
							medals.add(p);
						}
					}
					userPageInfo.setMedals(medals);
				}
			}
			
			
			// Same pattern again, using FeedItem.fromJson. The list is stored whenever "media" is
			// an array, even an empty one.
			if(!json.isNull("media")){
				JSONArray arr = json.optJSONArray("media");
				if (arr != null) {
					List<FeedItem> moreMedias = new ArrayList<FeedItem>();
					for (int i = 0; i < arr.length(); i++) {
						FeedItem media = FeedItem.fromJson(arr.optJSONObject(i).toString());
						if (media != null) {
							moreMedias.add(media);
						}
					}
					userPageInfo.setMedias(moreMedias);
				}													
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return userPageInfo;
	}

	public String getBloodtype() {
		return bloodtype;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}

	public void setBloodtype(String bloodtype) {
		this.bloodtype = bloodtype;
	}

	public String getCompany() {
		return company;
	}

	public void setRelation(int relation) {
		this.relation = relation;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getSalary() {
		return salary;
	}

	public void setGrade(int grade) {
		this.grade = grade;
	}

	public void setSalary(String salary) {
		this.salary = salary;
	}

	public String getSchool() {
		return school;
	}

	public void setMoney(int money) {
		this.money = money;
	}

	public void setSchool(String school) {
		this.school = school;
	}
	
	public String getTags() {
		return tags;
	}

	public void setMediaNum(int mediaNum) {
		this.mediaNum = mediaNum;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getRelation() {
		return relation;
	}

	public void setDancerTrend(int dancerTrend) {
		this.dancerTrend = dancerTrend;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public int getMoney() {
		return money;
	}

	public void setDancerLevel(int dancerLevel) {
		this.dancerLevel = dancerLevel;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getEmail() {
		return email;
	}

	public void setIsVStr(String is_v_str) {
		this.isVStr = is_v_str;
	}

	/**
	 * May return null, since parse only sets this list for a non-empty array.
	 */
	public List<String> getSmallMedals() {
		return smallMedals;
	}

	public void setNotVStr(String not_v_str) {
		this.notVStr = not_v_str;
	}

	public void setGiftList(String giftList) {
		this.giftList = giftList;
	}

	public void setBeautyInfo(String beautyInfo) {
		this.beautyInfo = beautyInfo;
	}
	
	public void setAffinityInfo(String affinityInfo) {
		this.affinityInfo = affinityInfo;
	}
	
	public void setWealthInfo(String wealthInfo) {
		this.wealthInfo = wealthInfo;
	}

	/**
	 * Returns the value stored by setGender2, which parse fills from "isgender".
	 */
	public int getGender() {
		return gender;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * Writes this class's own gender field, which parse fills from "isgender".
	 */
	public void setGender2(int gender) {
		this.gender = gender;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	
	public void setBirthday(Date birthday) {
		this.birthday = birthday;
	}

	/**
	 * Keeps the caller's map itself rather than a copy.
	 */
	public void setExtras(HashMap<String, String> extras) {
		this.extras = extras;
	}

	/**
	 * Private, so only parse in this class can set the thumbnail avatar. No getter reads it here.
	 */
	private void setThumbAvatar(String thumbAvatar) {
		this.thumbAvatar = thumbAvatar;
	}

	private void setRawAvatar(String rawAvatar) {
		this.rawAvatar = rawAvatar;
	}
	
	public void setMedals(List<Promotion> medals) {
		this.medals = medals;
	}

	/**
	 * Returns the same map instance that was stored, so changes through it show in this object.
	 */
	public HashMap<String, String> getExtras() {
		return this.extras;
	}

	public void setSpendMoney(int spendMoney) {
		this.spendMoney = spendMoney;
	}
	
	public void setVerifiedReason(String reason) {
		verifiedReason = reason;
	}
	
	public void setAlbum(List<AlbumPhoto> album) {
		this.album = album;
	}
	
	/**
	 *  是否是主播
	 * @return
	 */
	public int getIsAnchor() {
		return isAnchor;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public void setVerifiedUrl(String url) {
		verifiedUrl = url;
	}

	public void setMedias(List<FeedItem> medias) {
		this.medias = medias;
	}
	

	/**
	 *  房间ID
	 * @return
	 */
	public int getRoomId() {
		return roomId;
	}

	public void setVerified(int verified) {
		this.verified = verified;
	}
	
	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}

	public void setSmallMedals(List<String> smallMedals) {
		this.smallMedals = smallMedals;
	}

	/**
	 *  在线人数
	 * @return
	 */
	public int getOnline() {
		return online;
	}

	/**
	 * Parse feeds this from "is_anchor".
	 */
	public void setIsAnchor(int isRed) {
		this.isAnchor = isRed;
	}
	
	/**
	 *  互动人数
	 * @param member_num
	 */
	public void setMemberNum(String member_num) {
		this.memberNum = member_num;
	}
	
	/**
	 * Compares about four dozen of this class's fields, with null-safe checks on references. Room,
	 * anchor, family, visitor, gender, age, welcome, category, msg, extras and the info strings
	 * are not compared, and neither is any state held by Profile. So two pages for different uids
	 * with matching compared fields count as equal.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same runtime class, so a subclass instance is never equal to a plain
		// UserPageInfo.
		if (getClass() != obj.getClass())
			return false;
		UserPageInfo other = (UserPageInfo) obj;
		if (activityId != other.activityId)
			return false;
		if (affectivestatus == null) {
			if (other.affectivestatus != null)
				return false;
		} else if (!affectivestatus.equals(other.affectivestatus))
			return false;
		if (affinityValue != other.affinityValue)
			return false;
		// Lists are compared with List.equals, which checks element order and each element's own
		// equals.
		if (album == null) {
			if (other.album != null)
				return false;
		} else if (!album.equals(other.album))
			return false;
		if (approve != other.approve)
			return false;
		if (beautyValue != other.beautyValue)
			return false;
		if (bigAvatar == null) {
			if (other.bigAvatar != null)
				return false;
		} else if (!bigAvatar.equals(other.bigAvatar))
			return false;
		// Date.equals compares the millisecond values, so two birthdays parsed from the same
		// seconds string match.
		if (birthday == null) {
			if (other.birthday != null)
				return false;
		} else if (!birthday.equals(other.birthday))
			return false;
		if (bloodtype == null) {
			if (other.bloodtype != null)
				return false;
		} else if (!bloodtype.equals(other.bloodtype))
			return false;
		if (company == null) {
			if (other.company != null)
				return false;
		} else if (!company.equals(other.company))
			return false;
		if (creditImage == null) {
			if (other.creditImage != null)
				return false;
		} else if (!creditImage.equals(other.creditImage))
			return false;
		if (dancerLevel != other.dancerLevel)
			return false;
		if (dancerTrend != other.dancerTrend)
			return false;
		if (education == null) {
			if (other.education != null)
				return false;
		} else if (!education.equals(other.education))
			return false;
		if (email == null) {
			if (other.email != null)
				return false;
		} else if (!email.equals(other.email))
			return false;
		if (followers != other.followers)
			return false;
		if (followings != other.followings)
			return false;
		if (giftNum != other.giftNum)
			return false;
		if (grade != other.grade)
			return false;
		if (gradeImage == null) {
			if (other.gradeImage != null)
				return false;
		} else if (!gradeImage.equals(other.gradeImage))
			return false;
		if (height != other.height)
			return false;
		if (interest == null) {
			if (other.interest != null)
				return false;
		} else if (!interest.equals(other.interest))
			return false;
		if (intro == null) {
			if (other.intro != null)
				return false;
		} else if (!intro.equals(other.intro))
			return false;
		if (isRedPerson != other.isRedPerson)
			return false;
		if (isVStr == null) {
			if (other.isVStr != null)
				return false;
		} else if (!isVStr.equals(other.isVStr))
			return false;
		if (location == null) {
			if (other.location != null)
				return false;
		} else if (!location.equals(other.location))
			return false;
		if (locationFullStr == null) {
			if (other.locationFullStr != null)
				return false;
		} else if (!locationFullStr.equals(other.locationFullStr))
			return false;
		if (maxVideo != other.maxVideo)
			return false;
		if (maxVoice != other.maxVoice)
			return false;
		if (measurements == null) {
			if (other.measurements != null)
				return false;
		} else if (!measurements.equals(other.measurements))
			return false;
		if (medals == null) {
			if (other.medals != null)
				return false;
		} else if (!medals.equals(other.medals))
			return false;
		if (mediaNum != other.mediaNum)
			return false;
		if (medias == null) {
			if (other.medias != null)
				return false;
		} else if (!medias.equals(other.medias))
			return false;
		if (mobile == null) {
			if (other.mobile != null)
				return false;
		} else if (!mobile.equals(other.mobile))
			return false;
		if (money != other.money)
			return false;
		if (notVStr == null) {
			if (other.notVStr != null)
				return false;
		} else if (!notVStr.equals(other.notVStr))
			return false;
		if (occupation == null) {
			if (other.occupation != null)
				return false;
		} else if (!occupation.equals(other.occupation))
			return false;
		if (oftenHauntedPlaces == null) {
			if (other.oftenHauntedPlaces != null)
				return false;
		} else if (!oftenHauntedPlaces.equals(other.oftenHauntedPlaces))
			return false;
		if (photoNum != other.photoNum)
			return false;
		if (praiseNum != other.praiseNum)
			return false;
		if (refereeShowId == null) {
			if (other.refereeShowId != null)
				return false;
		} else if (!refereeShowId.equals(other.refereeShowId))
			return false;
		if (relation != other.relation)
			return false;
		if (salary == null) {
			if (other.salary != null)
				return false;
		} else if (!salary.equals(other.salary))
			return false;
		if (school == null) {
			if (other.school != null)
				return false;
		} else if (!school.equals(other.school))
			return false;
		if (tags == null) {
			if (other.tags != null)
				return false;
		} else if (!tags.equals(other.tags))
			return false;
		if (wealthValue != other.wealthValue)
			return false;
		if (weight != other.weight)
			return false;
		// Reached only when every compared field matched.
		return true;
	}

	public int getIsRedPerson() {
		return isRedPerson;
	}

	
	/**
	 *  主播当前状态
	 * @param anchor_status
	 */
	public void setAnchorStatus(int anchor_status) {
		this.anchorStatus = anchor_status;
	}
	
	/**
	 *  房间通告
	 * @param notice
	 */
	public void setRoomNotice(String notice) {
		this.roomNotice = notice;
	}

	public int getApprove() {
		return approve;
	}

	public void setRoomId(int roomId) {
		this.roomId = roomId;
	}

	/**
	 *  最大人数
	 * @param max_num
	 */
	public void setMaxNum(String max_num) {
		this.maxNum = max_num;
	}
	
	public String getRefereeShowId() {
		return refereeShowId;
	}

	public void setOnline(int online) {
		this.online = online;
	}
	
	/**
	 *  主播等级
	 * @param anchor_level
	 */
	public void setAnchorLevel(String anchor_level) {
		this.anchorLevel = anchor_level;
	}

	/**
	 * Folds the same fields that equals compares into a 31-based running hash, with null
	 * references adding 0. This keeps equal objects hashing alike. For example, two pages that
	 * differ only in roomId are equal and return the same hash.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Each step multiplies the running total by 31 before adding the next field. Int overflow
		// simply wraps, which is fine for a hash.
		result = prime * result + activityId;
		result = prime * result
				+ ((affectivestatus == null) ? 0 : affectivestatus.hashCode());
		result = prime * result + affinityValue;
		result = prime * result + ((album == null) ? 0 : album.hashCode());
		result = prime * result + approve;
		result = prime * result + beautyValue;
		result = prime * result + ((bigAvatar == null) ? 0 : bigAvatar.hashCode());
		result = prime * result + ((birthday == null) ? 0 : birthday.hashCode());
		result = prime * result + ((bloodtype == null) ? 0 : bloodtype.hashCode());
		result = prime * result + ((company == null) ? 0 : company.hashCode());
		result = prime * result + ((creditImage == null) ? 0 : creditImage.hashCode());
		result = prime * result + dancerLevel;
		result = prime * result + dancerTrend;
		result = prime * result + ((education == null) ? 0 : education.hashCode());
		result = prime * result + ((email == null) ? 0 : email.hashCode());
		result = prime * result + followers;
		result = prime * result + followings;
		result = prime * result + giftNum;
		result = prime * result + grade;
		result = prime * result + ((gradeImage == null) ? 0 : gradeImage.hashCode());
		result = prime * result + height;
		result = prime * result + ((interest == null) ? 0 : interest.hashCode());
		result = prime * result + ((intro == null) ? 0 : intro.hashCode());
		result = prime * result + isRedPerson;
		result = prime * result + ((isVStr == null) ? 0 : isVStr.hashCode());
		result = prime * result + ((location == null) ? 0 : location.hashCode());
		result = prime * result + ((locationFullStr == null) ? 0 : locationFullStr.hashCode());
		result = prime * result + maxVideo;
		result = prime * result + maxVoice;
		result = prime * result + ((measurements == null) ? 0 : measurements.hashCode());
		result = prime * result + ((medals == null) ? 0 : medals.hashCode());
		result = prime * result + mediaNum;
		result = prime * result + ((medias == null) ? 0 : medias.hashCode());
		result = prime * result + ((mobile == null) ? 0 : mobile.hashCode());
		result = prime * result + money;
		result = prime * result + ((notVStr == null) ? 0 : notVStr.hashCode());
		result = prime * result + ((occupation == null) ? 0 : occupation.hashCode());
		result = prime * result + ((oftenHauntedPlaces == null) ? 0 : oftenHauntedPlaces.hashCode());
		result = prime * result + photoNum;
		result = prime * result + praiseNum;
		result = prime * result + ((refereeShowId == null) ? 0 : refereeShowId.hashCode());
		result = prime * result + relation;
		result = prime * result + ((salary == null) ? 0 : salary.hashCode());
		result = prime * result + ((school == null) ? 0 : school.hashCode());
		result = prime * result + ((tags == null) ? 0 : tags.hashCode());
		result = prime * result + wealthValue;
		result = prime * result + weight;
		return result;
	}

	/**
	 * Returns the stored Date object itself, not a copy.
	 */
	public Date getBirthday() {
		return birthday;
	}

	public void setFamilyId(int familyId) {
		this.familyId = familyId;
	}

	public void setFamilyIcon(String familyIcon) {
		this.familyIcon = familyIcon;
	}

	public String getIntro() {
		return intro;
	}

	public void setVisitorNum(int visitorNum) {
		this.visitorNum = visitorNum;
	}

	public void setFamilyPosition(String familyPosition) {
		this.familyPosition = familyPosition;
	}

	public String getWelcome() {
		return welcome;
	}

	public void setMaxVideo(int maxVideo) {
		this.maxVideo = maxVideo;
	}

	public void setGradeImage(String gradeImage) {
		this.gradeImage = gradeImage;
	}
	public int getFollowings() {
		return followings;
	}

	public void setCreditImage(String creditImage) {
		this.creditImage = creditImage;
	}

	public void setIsRedPerson(int isRedPerson) {
		this.isRedPerson = isRedPerson;
	}

	public int getFollowers() {
		return followers;
	}

	public void setBigAvatar(String bigAvatar) {
		this.bigAvatar = bigAvatar;
	}

	public String getInterest() {
		return interest;
	}

	/**
	 * parse calls this only when "referee_showid" is non-null, so the field otherwise stays null.
	 */
	public void setRefereeShowId(String referee) {
		this.refereeShowId = referee;
	}

	public String getOccupation() {
		return occupation;
	}

	public String getAffectivestatus() {
		return affectivestatus;
	}

	/**
	 * parse calls this only for a non-null, non-empty "approve" that parses as an integer.
	 */
	public void setApprove(int approve) {
		this.approve = approve;
	}

	public String getLocation() {
		return location;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public void setActivityId(int activity_id) {
		this.activityId = activity_id;
	}

	public String getLocationFullStr() {
		return locationFullStr;
	}

	public void setWelcome(String welcome) {
		this.welcome = welcome;
	}

	public void setBeautyValue(int beautyValue) {
		this.beautyValue = beautyValue;
	}

	public String getEducation() {
		return education;
	}

	public void setInterest(String interest) {
		this.interest = interest;
	}

	/**
	 * parse always calls this, passing 0 when "wealthvalue" is missing, null or not numeric.
	 */
	public void setWealthValue(int wealthValue) {
		this.wealthValue = wealthValue;
	}

	public String getMeasurements() {
		return measurements;
	}

	public void setOccupation(String occupation) {
		this.occupation = occupation;
	}

	public void setAffinityValue(int affinityValue) {
		this.affinityValue = affinityValue;
	}

	/**
	 * Builds a one-line debug text with most fields, including the room and family fields that
	 * equals leaves out. Lists and the Date are shown through their own toString.
	 */
	@Override
	public String toString() {
		return "UserPageInfo [bigAvatar=" + bigAvatar + ", birthday="
				+ birthday + ", intro=" + intro + ", activityId=" + activityId
				+ ", referee_showid=" + refereeShowId + ", beautyValue="
				+ beautyValue + ", wealthValue=" + wealthValue
				+ ", affinityValue=" + affinityValue + ", followings="
				+ followings + ", followers=" + followers + ", giftNum="
				+ giftNum + ", praiseNum=" + praiseNum + ", photoNum="
				+ photoNum + ", album=" + album + ", mediaNum=" + mediaNum
				+ ", medias=" + medias + ", interest=" + interest
				+ ", occupation=" + occupation + ", affectivestatus="
				+ affectivestatus + ", location=" + location
				+ ", location_full_str=" + locationFullStr
				+ ", oftenHauntedPlaces=" + oftenHauntedPlaces + ", education="
				+ education + ", measurements=" + measurements + ", height="
				+ height + ", weight=" + weight + ", bloodtype=" + bloodtype
				+ ", company=" + company + ", salary=" + salary + ", school="
				+ school + ", mobile=" + mobile + ", tags=" + tags
				+ ", relation=" + relation + ", grade=" + grade + ", money="
				+ money + ", email=" + email + ", grade_image=" + gradeImage
				+ ", credit_image=" + creditImage + ", medals=" + medals
				+ ", isRedPerson=" + isRedPerson + ", approve=" + approve
				+ ", max_video=" + maxVideo + ", max_voice=" + maxVoice
				+ ", is_v_str=" + isVStr + ", not_v_str=" + notVStr
				+ ", dancer_trend=" + dancerTrend + ", dancer_level="
				+ dancerLevel + ", is_anchor=" + isAnchor + ", anchor_status="
				+ anchorStatus + ", roomid=" + roomId + ", media_url=" + mediaUrl
				+ ", member_num=" + memberNum + ", room_notice=" + roomNotice
				+ ", max_num=" + maxNum + ", online=" + online
				+ ", anchor_level=" + anchorLevel + ", msg=" + msg
				+ ", category=" + category + ", familyId=" + familyId
				+ ", familyIcon" + familyIcon + ", familyPosition"
				+ familyPosition + ", visitorNum" + visitorNum + "]";
	}

	public int getHeight() {
		return height;
	}

	public int getWeight() {
		return weight;
	}

	public void setFollowings(int followings) {
		this.followings = followings;
	}

	public void setAffectivestatus(String affectivestatus) {
		this.affectivestatus = affectivestatus;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setGiftNum(int giftNum) {
		this.giftNum = giftNum;
	}

	public void setLocationFullStr(String locationFullStr) {
		this.locationFullStr = locationFullStr;
	}

	public void setPraiseNum(int praiseNum) {
		this.praiseNum = praiseNum;
	}

	public void setOftenHauntedPlaces(String oftenHauntedPlaces) {
		this.oftenHauntedPlaces = oftenHauntedPlaces;
	}

	public void setPhotoNum(int photoNum) {
		this.photoNum = photoNum;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	/**
	 * parse sets height only together with weight, when both keys are present.
	 */
	public void setHeight(int height) {
		this.height = height;
	}

	public void setMeasurements(String measurements) {
		this.measurements = measurements;
	}
}
