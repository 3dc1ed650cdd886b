/*
 * Reads app configuration and display resources from the shared resource provider and turns them
 * into typed values, URLs and UI lists. Nearly every getter funnels into lookupString or queryInt.
 * These build a small JSON request naming a resource table, one filter column with its value and
 * the property to return, and hand it to getResource on the provider that getResourceProvider
 * caches lazily. Gift and template lists instead read whole data lists and map each row to a bean.
 * initStyle fills the shared fragment field from the "styles" list.
 */
package com.alsania.config;

import android.content.Intent;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alibaba.fastjson.JSON;
import com.galvavik.themeservice.api.resolver.FragmentType;
import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.alsania.domain.resource.Myotee;
import com.alsania.domain.resource.ResourceGiftCategoryInfo;
import com.alsania.domain.resource.ResourceGiftInfo;
import com.alsania.domain.resource.ResourceGiftTemplateInfo;
import com.alsania.domain.resource.TimeStyle;
import com.alsania.show.bean.GiftTemplate;
import com.alsania.show.bean.ShopGift;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.show.rsparser.MessageDataParse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;

public class ResourceConfig {

    /**
     * Shared text fragment that initStyle creates once and then restyles on each call.
     */
    public static ResolvedMessage.Fragment fragment;
    /**
     * Cached provider, filled on first use by getResourceProvider and reused by all later lookups.
     */
    private static DefaultResourceProvider resourceProvider;

    public static String getLeisiSmallTags() {
        return getConstant("homepage.leisi.smalltags");
    }

    public static JSONArray getTopPosters() {
        // Stays null when the constant is not valid JSON array text, so callers must handle a null
        // result.
        JSONArray posters = null;
        try {
            String json = getConstant("homepage.top.posters");
            posters = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posters;
    }

    public static JSONArray getMidPosters() {
        JSONArray posters = null;
        try {
            String json = getConstant("homepage.mid.posters");
            posters = new JSONArray(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return posters;
    }

    /** The chat bubble's background, by its id in the saved VIP bubble list; "" when none. */
    public static String getBubbleBgUrl(String bubble) {
        // Parses the saved VIP bubble list as a JSON array and returns the bubbleUrl of the first
        // entry whose id equals the argument; any parse or read failure falls through to the empty
        // string.
        try {
            JSONArray bubbles = new JSONArray(com.alsania.utils.PreferenceUtils.getVipPaopaoInfo());
            for (int i = 0; i < bubbles.length(); i++) {
                org.json.JSONObject item = bubbles.optJSONObject(i);
                if (item != null && item.optString("id").equals(bubble)) {
                    return item.optString("bubbleUrl");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static String getNoble1Background(String noble) {
        return getConstant("room.theme.noble1.bg." + noble);
    }

    public static String getNoble2Background(String noble) {
        return getConstant("room.theme.noble2.bg." + noble);
    }

    public static String getNoble3Background(String noble) {
        return getConstant("room.theme.noble3.bg." + noble);
    }

    public static String getMyVipH5Url() {
        return getConstant("h5.personal.myVip");
    }

    public static boolean isVipH5Enabled() {
        String useH5 = getConstant("user.profile.vip.h5");
        return "1".equals(useH5);
    }

    public static String getRealNameH5Url() {
        return getConstant("h5.personal.realNameId");
    }

    public static boolean isRealNameEnabled() {
        return "1".equals(getConstant("realNameId.enabled"));
    }

    /**
     * Int conversion that never throws: Numbers are truncated, strings are parsed as doubles and
     * truncated ("3.9" gives 3), and null, unparseable text or other types give 0.
     */
    public static Integer toInteger(Object val) {
        int res = 0;
        if (val instanceof Integer) {
            res = (Integer) val;
        } else if (val instanceof Number) {
            res = ((Number) val).intValue();
        } else if (val instanceof String) {
            try {
                res = (int) Double.parseDouble((String) val);
            } catch (NumberFormatException e) {
                // ignore it
            }
        }
        return res;
    }

    public static int getCustomerServiceMaxUid() {
        // Stays -1 when the constant is missing or not an integer, so -1 marks an absent bound.
        int maxUid = -1;
        String tm = getConstant("user.customer.service.uid.max");
        if (!TextUtils.isEmpty(tm)) {
            try {
                maxUid = Integer.parseInt(tm);
            } catch (Exception e) {
                // ignore
            }
        }
        return maxUid;
    }

    public static int getCustomerServiceMinUid() {
        int minUid = -1;
        String tm = getConstant("user.customer.service.uid.min");
        if (!TextUtils.isEmpty(tm)) {
            try {
                minUid = Integer.parseInt(tm);
            } catch (Exception e) {
                // ignore
            }
        }
        return minUid;
    }

    public static String getCustomerServiceAvatar() {
        return getConstant("user.customer.service.avatar");
    }

    public static String getCustomerServiceNickname() {
        return getConstant("user.customer.service.nickname");
    }

    public static boolean isGuardH5Enabled() {
        String useH5 = getConstant("user.profile.guard.h5");
        return "1".equals(useH5);
    }

    public static boolean isVehicleH5Enabled() {
        String useH5 = getConstant("user.profile.vehicle.h5");
        return "1".equals(useH5);
    }

    public static String getAnchorFaceCheckUrl() {
        return getConstant("h5.anchor.facecheck");
    }

    public static String getRechargeH5Url() {
        return getConstant("user.recharge.use.h5");
    }

    public static String getAppPayH5Url() {
        return getConstant("user.app.pay.h5");
    }

    public static int getRoomDelaySecond() {
        //获取不到数据时默认延时15秒
        int delay = 15;
        String tm = getConstant("user.room.delay.second");
        if (!TextUtils.isEmpty(tm)) {
            try {
                delay = Integer.parseInt(tm);
            } catch (Exception e) {
                // ignore
            }
        }
        return delay;
    }

    public static boolean isMallAvailable() {
        return "1".equals(getConstant("mall.available"));
    }

    public static String getMallH5Url() {
        return getConstant("h5.mall");
    }

    /**
     * Reads opServerIp from the pcServers row whose serverName is "of_server1"; getOpPort reads
     * the port from the same row.
     */
    public static String getOpServerIp() {
        return lookupString("pcServers", "serverName", "of_server1", "opServerIp");
    }

    public static int getOpPort() {
        return queryInt("pcServers", "serverName", "of_server1", "opPort");

    }

    public static String getFansGroupPriceString() {
        return getConstant("fans.group.price.string");
    }

    public static String getFansGroupPriceRmb() {
        return getConstant("fans.group.price.rmb");
    }

    public static String getFansGroupPriceAmount() {
        return getConstant("fans.group.price.amount");
    }

    /**
     * Builds a request such as {"res":"constants", "cons":{"key":"x"},"property":"value"}. The
     * filter value is always written as quoted text, so an int 5 and the string "5" send the same
     * request. Any exception from the provider gives null.
     */
    private static <T> Object queryRaw(String resName, String consKey, T consValue, String property) {
        try {
            String request = "{\"res\":\"" + resName + "\", \"cons\":{\"" + consKey + "\":\"" + consValue + "\"},\"property\":\"" + property + "\"}";
            return getResource(request);
        } catch (Exception e) {
            e.getMessage();
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns -1 for an empty string filter or a null result; otherwise the raw value is cast
     * straight to Integer.
     */
    private static int queryInt(String resName, String consKey, Object consValue, String property) {
        if (consValue instanceof Intent && (Integer)consValue < 0) {
            return -1;
        } else if (consValue instanceof String && TextUtils.isEmpty((String)consValue)) {
            return -1;
        } else {
            Object value = queryRaw(resName, consKey, consValue, property);
            return value != null ? (Integer)value : -1;
        }
    }

    /**
     * Unlike queryInt, it accepts any Number or numeric string: a String "12.7" becomes 12, while
     * non-numeric text, other types and null all give -1.
     */
    public static int lookupInt(String resName, String consKey, Object consValue, String property) {
        if (consValue instanceof Intent && (Integer)consValue < 0) {
            return -1;
        } else if (consValue instanceof String && TextUtils.isEmpty((String)consValue)) {
            return -1;
        } else {
            Object value = queryRaw(resName, consKey, consValue, property);
            if (value != null) {
                if (value instanceof Integer) {
                    return (Integer)value;
                }

                if (value instanceof Number) {
                    return ((Number)value).intValue();
                }

                if (value instanceof String) {
                    try {
                        return (int) Double.parseDouble((String)value);
                    } catch (NumberFormatException e) {
                        return -1;
                    }
                }
            }
            return -1;
        }
    }

    /**
     * Returns "" for an empty string filter or a missing value, so callers can test the result
     * with TextUtils.isEmpty instead of checking for null.
     */
    public static String lookupString(String resName, String consKey, Object consValue, String property) {
        if (consValue instanceof Intent && (Integer)consValue < 0) {
            return "";
        } else if (consValue instanceof String && TextUtils.isEmpty((String)consValue)) {
            return "";
        } else {
            Object value = queryRaw(resName, consKey, consValue, property);
            if (value != null) {
                return (String)value;
            }
            return "";
        }
    }

    /**
     * Reads the value column of the constants table row whose key matches; most getters in this
     * class are thin wrappers over this call.
     */
    public static String getConstant(String key) {
        return lookupString("constants", "key", key, "value");
    }

    public static String getUserGradeNote(int grade) {
        return lookupString("userGrades", "grade", grade, "note");
    }

    public static String getUserGradeHighlightImage(int grade) {
        return lookupString("userGrades", "grade", grade, "highlightImage");
    }

    public static String getShallUserGradeExt1Image(int shallGrade) {
        return lookupString("shallUserGrades", "grade", shallGrade, "ext1Image");
    }

    public static String getPkGradeIcon(int grade) {
        return lookupString("constants", "key", "pk.grade.icon." + grade, "value");
    }

    public static String getArmyLevelIcon(int level) {
        return lookupString("moduleResource", "key", "army:level:" + level, "value");
    }

    /**
     * Takes the numeric gift id; getGiftUrlById sends the same request for the id as text.
     */
    public static String getGiftUrl(int giftId) {
        return lookupString("gifts", "giftid", giftId, "url");
    }

    public static String getGiftUrlById(String id) {
        return lookupString("gifts", "giftid", id, "url");
    }

    /**
     * Cuts the last four characters and adds a "_b" suffix, e.g. "img/a.png" becomes
     * "img/a_b.png". Empty names and names without .png or .jpg come back unchanged.
     */
    public static String toBigImageName(String img) {
        String bigUrl = img;
        if (!TextUtils.isEmpty(img) && img.contains(".png")) {
            String prefix = img.substring(0, img.length() - 4);
            bigUrl = prefix + "_b.png";
        } else if (!TextUtils.isEmpty(img) && img.contains(".jpg")) {
            String prefix = img.substring(0, img.length() - 4);
            bigUrl = prefix + "_b.jpg";
        }
        return bigUrl;
    }

    /**
     * Same constants lookup as getConstant; getConstant3 and getConstant4 are identical as well.
     */
    public static String getConstant2(String name) {
        return lookupString("constants", "key", name, "value");
    }

    public static String getConstant4(String key) {
        return lookupString("constants", "key", key, "value");
    }

    public static int getConstantInt(String key) {
        int value = 0;
        try {
            // queryInt casts the stored value to Integer, so a constant held as text raises
            // ClassCastException and falls to the string parse below; if that parse also fails the
            // result stays 0.
            value = queryInt("constants", "key", key, "value");
        } catch (ClassCastException e) {
            e.printStackTrace();
            try {
                String string = getConstant4(key);
                if (!TextUtils.isEmpty(string)) {
                    value = Integer.parseInt(string);
                }
            } catch (NumberFormatException e1) {
                e1.printStackTrace();
            }
        }
        return value;
    }

    public static String getConstant3(String name) {
        return lookupString("constants", "key", name, "value");
    }

    public static String getCornMarkByName(String name) {
        return lookupString("constants", "key", "cornMark." + name, "value");
    }

    public static String getPkWinTimesUrl(int winTimes) {
        // Caps the count at 100 before substitution, e.g. 150 fills the {winTimes} placeholder
        // with "100". An empty template is returned as is.
        if (winTimes > 100) {
            winTimes = 100;
        }
        String tpl = lookupString("constants", "key", "pk.winTimes.url", "value");
        String url = tpl;
        if (!TextUtils.isEmpty(tpl)) {
            url = tpl.replace("{winTimes}", "" + winTimes);
        }
        return url;
    }

    public static String getVideoPkWinTimesUrl(int winTimes) {
        // Same 100 cap and placeholder as getPkWinTimesUrl, but read from the videopk template.
        if (winTimes > 100) {
            winTimes = 100;
        }
        String tpl = lookupString("constants", "key", "videopk.winTimes.url", "value");
        return tpl.replace("{winTimes}", "" + winTimes);
    }

    public static boolean isPreLoadEnabled() {
        String enabled = lookupString("constants", "key", "system.pre.load.enable", "value");
        // Enabled unless the constant is exactly "false", so a missing constant ("") leaves
        // preloading on.
        return !"false".equals(enabled);
    }

    public static boolean isPreLoadEnterRoom() {
        String enabled = lookupString("constants", "key", "system.pre.load.enter.room", "value");
        // Unlike isPreLoadEnabled, this is on only when the constant is exactly "true".
        return "true".equals(enabled);
    }

    //获取每天预加载最多几次
    public static int getPreLoadMaxPerDay() {
        String maxTm = lookupString("constants", "key", "system.pre.load.max.per.day", "value");
        int maxTime = 0;
        if (StringUtils.isEmpty(maxTm)) return maxTime;
        // Goes through toInteger, so "3.5" gives 3 and non-numeric text gives 0.
        maxTime = toInteger((Object) maxTm);
        return maxTime;
    }

    //是否支持4G环境预加载
    public static boolean isPreLoad4gEnabled() {
        String enabled = lookupString("constants", "key", "system.pre.load.4g.enable", "value");
        return "true".equals(enabled);
    }

    //视频最大时长，配置单位为秒，返回毫秒
    public static long getVideoMaxDuration() {
        String duration = getConstant4("video.max.duration");
        if (!TextUtils.isEmpty(duration)) {
            // For example, "60" gives 60000; an empty constant falls back to 120000 ms, that is
            // 120 seconds.
            return Long.parseLong(duration) * 1000L;
        }
        return 120000L;
    }

    public static Myotee getMyoteeById(int position) {
        // Linear scan of the PC resource list "res" for the first entry whose id equals the
        // argument; null when none matches or the list is empty.
        List<Myotee> myoteeList = getPcResourceList(Myotee.class, "res");
        if (myoteeList != null && myoteeList.size() > 0) {
            for (int i = 0; i < myoteeList.size(); i++) {
                int id = myoteeList.get(i).getId();
                if (position == id) {
                    return myoteeList.get(i);
                }
            }
        }
        return null;
    }

    public static DefaultResourceProvider getResourceProvider() {
        // Double-checked creation: the unsynchronized check skips the lock once the provider is
        // cached, and the inner check stops a second thread from fetching it again.
        if (resourceProvider == null) {
            synchronized (DefaultResourceProvider.class) {
                if (resourceProvider == null) {
                    resourceProvider = DefaultResourceProvider.getInstance();
                }
            }
        }
        return resourceProvider;
    }

    /**
     * 获取资源
     * @param requestJson
     * @return
     */
    public static Object getResource(String requestJson){
        return getResourceProvider().getResource(requestJson);
    }

    public static ArrayList<GiftTemplate> getGiftTemplates() {
        ArrayList<GiftTemplate> result = new ArrayList<GiftTemplate>();
        List<ResourceGiftTemplateInfo> resourceGiftTemplateInfos = getResourceList(ResourceGiftTemplateInfo.class,"giftTemplatesNew");
        // Ascending by count, so templates appear from the smallest quantity up.
        Comparator<ResourceGiftTemplateInfo> rank = new Comparator<ResourceGiftTemplateInfo>() {
            @Override
            public int compare(ResourceGiftTemplateInfo o1, ResourceGiftTemplateInfo o2) {
                return o1.getCount() - o2.getCount();
            }
        };
        Collections.sort(resourceGiftTemplateInfos,rank);
        for (ResourceGiftTemplateInfo resourceGiftTemplateInfo : resourceGiftTemplateInfos){
            GiftTemplate giftTemplate = new GiftTemplate();
            giftTemplate.count=resourceGiftTemplateInfo.getCount();
            giftTemplate.id=resourceGiftTemplateInfo.getTplId();
            giftTemplate.icon=resourceGiftTemplateInfo.getUrl();
            giftTemplate.note=resourceGiftTemplateInfo.getNote();
            result.add(giftTemplate);
        }
        //去掉第一个数量为0的模板
        if(result.size()>0){
            // Only the first zero-count template is removed; because the list is sorted by count
            // it is at the front unless negative counts exist, and any further zero-count entries
            // stay.
            for (int i=0;i<result.size();i++){
                GiftTemplate giftTemplate=result.get(i);
                if(giftTemplate.count==0){
                    result.remove(giftTemplate);
                    break;
                }
            }
        }
        return result;
    }

    public static LinkedHashMap<String, ArrayList<ShopGift>> getGiftsByCategory() {
        LinkedHashMap<String, ArrayList<ShopGift>> result = new LinkedHashMap<String, ArrayList<ShopGift>>();
        // Maps category id to name so gifts below can find their tab; only categories with nonzero
        // status are added.
        SparseArray<String> categoryIdNames = new SparseArray<String>();

        List<ResourceGiftCategoryInfo> resourceGiftCategoryInfos = getResourceList(ResourceGiftCategoryInfo.class,"giftCategories");
        Comparator<ResourceGiftCategoryInfo> rank = new Comparator<ResourceGiftCategoryInfo>() {
            @Override
            public int compare(ResourceGiftCategoryInfo o1, ResourceGiftCategoryInfo o2) {
                return o1.getDisplayOrder() - o2.getDisplayOrder();
            }
        };
        Collections.sort(resourceGiftCategoryInfos,rank);
        for (ResourceGiftCategoryInfo resourceGiftCategoryInfo : resourceGiftCategoryInfos){
            if(resourceGiftCategoryInfo.getStatus()== 0){
                continue;
            }
           String name=resourceGiftCategoryInfo.getName();
            categoryIdNames.put(resourceGiftCategoryInfo.getCategoryId(), name);
            result.put(name, new ArrayList<ShopGift>());
        }
        // A fixed last tab named 背包 is added with an empty list. LinkedHashMap keeps insertion
        // order, so tabs follow category displayOrder with this one at the end.
        result.put("背包", new ArrayList<ShopGift>());

        List<ResourceGiftInfo> resourceGiftInfos = getResourceList(ResourceGiftInfo.class,"gifts");
        // Orders gifts by displayOrder, then price, then gift id, all ascending.
        Comparator<ResourceGiftInfo> giftRank = new Comparator<ResourceGiftInfo>() {
            @Override
            public int compare(ResourceGiftInfo o1, ResourceGiftInfo o2) {
                int result = o1.getDisplayOrder() - o2.getDisplayOrder();
                if(result != 0){
                    return result;
                }
                Integer p1 = o1.getPrice();
                Integer p2 = o2.getPrice();
                if(p1 != p2){
                    result = p1 - p2;
                }else{
                    result = o1.getGiftid() - o2.getGiftid();
                }
                return result;
            }
        };
        Collections.sort(resourceGiftInfos,giftRank);
        for (ResourceGiftInfo resourceGiftInfo : resourceGiftInfos){
            if(resourceGiftInfo.getStatus()== 0|| resourceGiftInfo.getIsTest()>0){//status 为0 或者 istest>0 的礼物跳过
                continue;
            }
            ShopGift gift = new ShopGift();
            // The count starts at 0 for shop listings.
            gift.setGiftNum(0);
            gift.setGiftId(String.valueOf(resourceGiftInfo.getGiftid()));
            gift.setName(resourceGiftInfo.getName());
            gift.setNote(resourceGiftInfo.getNote());
            gift.setPicUrl(resourceGiftInfo.getUrl());
            gift.setPrice(String.valueOf(resourceGiftInfo.getPrice()));
            gift.setSortIndex(resourceGiftInfo.getStatus());
            gift.setSubcategory(resourceGiftInfo.getSubcategory());


            int categoryId=resourceGiftInfo.getCategory();
            String categoryIdName = categoryIdNames.get(categoryId);
            // Gifts whose category is disabled or unknown are dropped, so every list in the map
            // holds gifts of enabled categories only.
            if(categoryIdName == null){
                continue;
            }
            ArrayList<ShopGift> gifts = result.get(categoryIdName);
            gifts.add(gift);
        }

        return result;
    }

    /**
     * Converts each row by writing it to JSON text with fastjson and parsing that into the class.
     * It reads the provider's instance directly rather than the cached field.
     */
    public static <T> List<T> getResourceListParsedByJson(Class<T> clazz, String name){
        Map<String, List<Map<String, Object>>> dataListMap = DefaultResourceProvider.getInstance().getResourceMap().getDataLists();
        if (dataListMap == null) return new ArrayList<>();
        List<Map<String, Object>> list = dataListMap.get(name);
        List<T> resultList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                String txt = JSON.toJSONString(list.get(i));
                T resource = JSON.parseObject(txt, clazz);
                resultList.add(resource);
            }
        }
        return resultList;
    }

    /**
     * Same row walk, but each map is converted by MessageDataParse.of. A missing data set or list
     * name yields an empty list, not null.
     */
    public static <T> List<T> getResourceList(Class<T> clazz, String name) {

        Map<String, List<Map<String, Object>>> dataListMap = getResourceProvider().getResourceMap().getDataLists();
        if (dataListMap == null) return new ArrayList<>();
        List<Map<String, Object>> list = dataListMap.get(name);
        List<T> resultList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                T resource = MessageDataParse.of(list.get(i), clazz);
                resultList.add(resource);
            }
        }
        return resultList;
    }

    public static <T> List<T> getPcResourceList(Class<T> clazz, String name) {
        // Reads from the provider's PC resource map rather than the main resource map used by
        // getResourceList.
        Map<String, List<Map<String, Object>>> dataListMap = getResourceProvider().getPcresourceMap().getDataLists();
        if (dataListMap == null) return new ArrayList<>();
        List<Map<String, Object>> list = dataListMap.get(name);
        List<T> resultList = new ArrayList<>();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                T resource = MessageDataParse.of(list.get(i), clazz);
                resultList.add(resource);
            }
        }
        return resultList;
    }

    public static void initStyle(){
        if (fragment == null) {
            fragment = new ResolvedMessage.Fragment();
        }

        // Scans every style; if several match timeStyle with the white theme, the last one wins.
        // With no match the style is set to null.
        List<TimeStyle> timeStyles = ResourceConfig.getResourceList(TimeStyle.class, "styles");
        Map<String, Object> style = null;
        if (timeStyles != null) {
            for (TimeStyle timeStyle : timeStyles) {
                if (timeStyle.getName().equals("timeStyle") && timeStyle.getTheme().equals("white")) {
                    try {
                        style = toFieldMap(timeStyle);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        fragment.setStyle(style);
        // The fragment is always marked as a Text fragment after the style is set.
        fragment.setType(FragmentType.of("Text"));
    }

        /**
         * Copies only fields declared on the object's own class, not inherited ones, into a
         * name-to-value map. Private fields are opened with setAccessible, and static fields are
         * included as well.
         */
        public static Map<String, Object> toFieldMap(Object object) throws IllegalAccessException {
        Map<String, Object> map = new HashMap<>();
        Class clazz = object.getClass();
        for (java.lang.reflect.Field field : clazz.getDeclaredFields()) {
            field.setAccessible(true);
            String fieldName = field.getName();
            Object value = field.get(object);
            map.put(fieldName, value);
        }
        return map;
    }
}
