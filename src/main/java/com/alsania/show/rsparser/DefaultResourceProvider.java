/*
 * Keeps two resource tables, a main one and a PC one, each parsed from JSON cached in the app
 * cache directory; the main cache is seeded from the bundled asset when missing or empty.
 * refreshAndgetVersion (and refreshAndgetPCVersion for the PC table) load the cache into memory,
 * and network responses are merged in, written back to the cache and clear the lookup indexes.
 * getResource turns a string like {"res":..,"cons":..} into a record by building, per list and
 * sorted condition fields, an index that is created lazily and cached until the next reload. Only
 * the main table and its indexes serve lookups; the PC table is reached through its getters.
 */
package com.alsania.show.rsparser;

import android.text.TextUtils;

import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.resolver.ResourceProvider;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.alsania.config.NetworkHelper;
import com.alsania.config.ResourceConfig;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestListener;
import com.alsania.show.event.CountArgsEvent;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 资源文件解析器
 */
public class DefaultResourceProvider implements ResourceProvider {

    private final String fileName = "resources/resources.json";
    /**
     * Cache file for the main table; refresh rewrites it and saveRsToFileFromAssets seeds it from
     * the asset.
     */
    private String catchPath = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "resourcesdata.txt";
    /**
     * Main table; initResourceData replaces it whole, refresh merges into it.
     */
    private ResourceData resourceMap = new ResourceData();
    /**
     * Index cache keyed by ResourceKey.getIndexName(); reset to an empty map whenever the main
     * table changes so getIndex rebuilds against current data.
     */
    private Map<String, Index> indexes = new HashMap<String, Index>();
    
    /**
     * PC counterparts of the three fields above, written by refreshPC and initPCResourceData.
     */
    private String pccatchPath = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File.separator + "pcresourcesdata.txt";
    private ResourceData pcresourceMap = new ResourceData();
    private Map<String, Index> pcindexes = new HashMap<String, Index>();

    /**
     * Created on the first getInstance call.
     */
    private static DefaultResourceProvider instance;

    private DefaultResourceProvider() {
    }

    /**
     * Keys every record of the named list by "_" plus its value for each sorted index field, the
     * same format getVKey builds, so lookups line up; fields [id, type] and record {id:5, type:2}
     * give "_5_2". A missing field appends "null", and records sharing a key overwrite earlier
     * ones.
     */
    private Index buildIndex(String indexName, ResourceKey rsKey) {

        Index index = new Index(indexName);

        List<Map<String, Object>> values = resourceMap.getResourceValues(rsKey.getResourceListName());
        List<String> indexFields = rsKey.getIndexFields();

        // An absent list still yields an empty index, which getIndex caches, so lookups miss until
        // the indexes are cleared.
        if (values == null) {
            return index;
        }

        for (Map<String, Object> value : values) {
            StringBuilder builder = new StringBuilder();
            for (String ir : indexFields) {
                builder.append("_");
                builder.append(value.get(ir));
            }
            index.put(builder.toString(), value);
        }

        return index;
    }

    public static DefaultResourceProvider getInstance() {
        if (instance == null) {
            instance = new DefaultResourceProvider();
        }
        return instance;
    }

    /**
     * Reads key from a Map, or by reflection from a field declared on the object's own class, and
     * returns it as strings. A List becomes one string per element; any other value a one-element
     * list; null, an absent entry or a failed reflective read become [""], so the placeholder is
     * replaced by an empty string.
     */
    @SuppressWarnings("unchecked")
    private List<String> getProperty(String key, Object object) {
        Object ret = null;
        if (object instanceof Map) {
            ret = ((Map<String, Object>) object).get(key);
        } else {
            try {
                Field f = object.getClass().getDeclaredField(key);
                if (f == null) {
                    return null;
                }
                f.setAccessible(true);
                ret = f.get(object);
            } catch (Exception e) {
            }
        }

        if (ret instanceof List) {
            List<String> list = new ArrayList<String>();
            for (Object obj : (List<Object>) ret) {
                list.add(obj.toString());
            }
            return list;
        }
        return Arrays.asList(ret == null ? "" : ret.toString());
    }

    /**
     * Replaces the PC table with the parsed cache and drops its indexes; addAll on a fresh
     * ResourceData adopts the parsed list map.
     */
    private void initPCResourceData(String catchData) {
        ResourceData resourceData = JsonUtil.fromJson(catchData, ResourceData.class);
        pcresourceMap = new ResourceData();
        pcresourceMap.addAll(resourceData);
        pcindexes = new HashMap<String, DefaultResourceProvider.Index>();
    }
    
    /**
     * Same replacement for the main table; later getIndex calls rebuild against the new data.
     */
    private void initResourceData(String catchData) {
        ResourceData resourceData = JsonUtil.fromJson(catchData, ResourceData.class);
        resourceMap = new ResourceData();
        resourceMap.addAll(resourceData);
        indexes = new HashMap<String, DefaultResourceProvider.Index>();
    }

    /**
     * Accepts only non-empty text that parses as a JSON object.
     */
    private boolean isJsonCorrect(String str) {
        try {
            if (TextUtils.isEmpty(str)) {
                return false;
            }
            new JSONObject(str);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Deleting first makes the file hold only the new text, since appendLine adds to what is
     * already there.
     */
    private void refreshFile(String text, String otpath) {
        File oldfile = new File(otpath);
        if (oldfile.exists()) {
            oldfile.delete();
        }
        PhotoUtils.appendLine(otpath, text);
    }

    /**
     * A statuscode of 0 with non-empty data merges into the PC table, rewrites its cache and posts
     * CountArgsEvent(0); a non-zero code shows the message. optInt gives 0 when statuscode is
     * absent, so that counts as success. The callback runs for every response, including non-JSON
     * ones.
     */
    private void refreshPCRsData(final Object o, GetDataCallBack mCallBackData) {
        if (o instanceof JSONObject) {
            JSONObject json = (JSONObject) o;
            final int statuscode = json.optInt("statuscode");
            final String message = json.optString("message");
            if (statuscode == 0) {
                String jsonPCRs = json.optString("data");
                if (!TextUtils.isEmpty(jsonPCRs)) {
                    File file = new File(pccatchPath);
                    if (!file.exists() || file.length() <= 0) {
                        file.delete();
                    }
                    refreshPC(jsonPCRs);
                    EventBus.getDefault().post(new CountArgsEvent(0));
                }
            } else {
                Utils.showMessage(message);
            }
        }
        mCallBackData.callBackData();
    }

    /**
     * Same flow for the main table, but without the event; ResourceConfig.initStyle runs after the
     * callback on every response, whether or not data arrived.
     */
    private void refreshRsData(final Object o, GetDataCallBack mCallBackData) {
        if (o instanceof JSONObject) {
            JSONObject json = (JSONObject) o;
            final int statuscode = json.optInt("statuscode");
            final String message = json.optString("message");
            if (statuscode == 0) {
                String jsonRs = json.optString("data");
                if (!TextUtils.isEmpty(jsonRs)) {
                    File file = new File(catchPath);
                    if (!file.exists() || file.length() <= 0) {
                        file.delete();
                    }
                    refresh(jsonRs);
                }
            } else {
                Utils.showMessage(message);
            }
        }
        mCallBackData.callBackData();
        ResourceConfig.initStyle();
    }

    /**
     * Reports version -1 on a non-zero code or missing data object. The callback fires only when
     * the response is a JSONObject.
     */
    private void refreshRsVersion(final Object o, GetVersionCallBack mCallBackVersion) {
        if (o instanceof JSONObject) {
            int version = -1;
            JSONObject json = (JSONObject) o;
            final int statuscode = json.optInt("statuscode");
            final String message = json.optString("message");
            if (statuscode == 0 && json.optJSONObject("data") != null) {
                version = json.optJSONObject("data").optInt("version");
            } else {
                Utils.showMessage(message);
            }
            mCallBackVersion.callBackVersion(version);
        }
    }

    /**
     * Appends without clearing; callers invoke it only when the cache is missing or empty.
     */
    private void saveRsToFileFromAssets() {
        String assetData = PhotoUtils.readAssetText("resources/resources.json");
        PhotoUtils.appendLine(catchPath, assetData);
    }

    /**
     * Joins lines with no separator, which keeps JSON text valid; returns "" if the file can't be
     * opened, or what was read before a failure.
     */
    public String getFileFromSD(String path) {
        String aa = "";
        try {
            FileInputStream in = new FileInputStream(path);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
            String mimeTypeLine = null;
            while ((mimeTypeLine = bufferedReader.readLine()) != null) {
                aa += mimeTypeLine;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return aa;
    }

    /**
     * Builds each index once per index name; the cache key equals indexName, since buildIndex
     * stores it in the Index.
     */
    public Index getIndex(ResourceKey rsKey) {
        String indexName = rsKey.getIndexName();
        Index index = indexes.get(indexName);
        if (index == null) {
            index = buildIndex(indexName, rsKey);
            indexes.put(index.getIndexName(), index);
        }
        return index;
    }

    /**
     * type and Size go straight to the request; the handler runs on whatever thread the listener
     * is called on.
     */
    public void getPCRsData(int type, int Size, final GetDataCallBack mCallBackData) {
        NetworkHelper.requestPcSuiteResource(type, Size, new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object o) {
                refreshPCRsData(o, mCallBackData);
            }
        });
    }
    
    public void getPCRsVersion(final GetVersionCallBack mCallBackVersion) {
        NetworkHelper.requestPcSuiteVersion(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object o) {
                refreshRsVersion(o, mCallBackVersion);
            }
        });
    }
    
    public Map<String, Index> getPcindexes() {
        return pcindexes;
    }
    
    public ResourceData getPcresourceMap() {
        return pcresourceMap;
    }

    /**
     * Strings not wrapped in braces, or braces that don't parse as a ResourceKey, come back
     * unchanged. Otherwise {"res":"gifts","cons":{"id":7},"property":"name"} looks up index
     * "gifts_id" at key "_7" and returns that record's "name"; without property the whole record
     * map is returned. A missed lookup returns null.
     */
    @Override
    public Object getResource(String value) {
        Object ret = value;
        String str = value.trim();
        if (str.startsWith("{") && str.endsWith("}")) {
            ResourceKey rsKey = ResourceKey.of(value);

            if (rsKey == null) {
                return value;
            }

            Index index = getIndex(rsKey);
            ret = index.get(rsKey.getVKey());

            if (ret == null) {
                return null;
            }
            if (rsKey.getProperty() != null) {
                ret = ((Map<String, Object>) ret).get(rsKey.getProperty());
            }
        }
        return ret;

    }

    /**
     * Expands every distinct $word placeholder with the values from MessageConfig, then resolves
     * each result. Each stage replaces one name in every string of the previous stage, giving all
     * combinations: "$a-$b" with a=[1,2], b=[x] gives ["1-$b","2-$b"], then ["1-x","2-x"].
     */
    @Override
    public List<Object> getResource(String value, Object MessageConfig) {

        if (value == null) {
            return null;
        }

        Set<String> keys = new HashSet<String>();
        // Names are taken in HashSet order and replace is literal, so replacing $id also rewrites
        // the start of $idx.
        Pattern pattern = Pattern.compile("\\$(\\w+)");
        Matcher matcher = pattern.matcher(value);
        while (matcher.find()) {
            keys.add(matcher.group(1));
        }

        List<List<String>> results = new ArrayList<List<String>>();
        results.add(Arrays.asList(value));

        // inc points at the newest stage; with no placeholders the final stage is [value] itself.
        int inc = 0;
        for (String key : keys) {
            List<String> values = getProperty(key, MessageConfig);

            List<String> list = new ArrayList<String>();
            List<String> strings = results.get(inc);
            // An empty List property makes this stage, and so the whole result, empty.
            for (String v : values) {
                for (String str : strings) {
                    list.add(str.replace("$" + key, v == null ? "null" : v));
                }
            }
            results.add(list);
            inc++;
        }

        List<Object> ret = new ArrayList<Object>();
        // Strings that parse as a ResourceKey become their resolved record or value (null on a
        // miss); others stay strings.
        for (String str : results.get(inc)) {
            Object item = str;
            String trimmed = str.trim();
            if (trimmed.startsWith("{") && trimmed.endsWith("}") && ResourceKey.of(str) != null) {
                item = getResource(str);
            }
            ret.add(item);
        }
        return ret;
    }

    public ResourceData getResourceMap() {
        return resourceMap;
    }

    public void getRsData(int type, int Size, final GetDataCallBack mCallBackData) {
        NetworkHelper.requestResource(type, Size, new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object o) {
                refreshRsData(o, mCallBackData);
            }
        });
    }

    /**
     * Moves the handling onto a new thread, so the callback and ResourceConfig.initStyle run off
     * the listener's thread.
     */
    public void getRsDataAsync(int type, int Size, final GetDataCallBack mCallBackData) {
        NetworkHelper.requestResource(type, Size, new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, final Object o) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {

                        refreshRsData(o, mCallBackData);
                    }
                }).start();
            }
        });
    }

    public void getRsVersion(final GetVersionCallBack mCallBackVersion) {
        NetworkHelper.requestVersion(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, Object o) {
                refreshRsVersion(o, mCallBackVersion);
            }
        });
    }

    /**
     * Version handling moved onto a new thread, as in getRsDataAsync.
     */
    public void getRsVersionAsync(final GetVersionCallBack mCallBackVersion) {
        NetworkHelper.requestVersion(new RequestListener() {
            @Override
            public void onRequestFinish(BaseHttpRequest request, final Object o) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        refreshRsVersion(o, mCallBackVersion);
                    }
                }).start();
            }
        });
    }

    /**
     * Merges incoming data: a list with the same name is replaced wholesale, other lists stay, and
     * version and locale take the incoming values even when null. The merged table is then
     * persisted whole and the indexes are cleared.
     */
    public void refresh(String rsData) {
        ResourceData resourceData = JsonUtil.fromJson(rsData, ResourceData.class);
        resourceMap.addAll(resourceData);
        String text = JsonUtil.toJson(resourceMap);
        refreshFile(text, catchPath);
        indexes = new HashMap<String, DefaultResourceProvider.Index>();
    }

    /**
     * Seeds the cache if needed and returns its "locale", or "" if it doesn't parse; the in-memory
     * table is not reloaded.
     */
    public String refreshAndgetCountry() {
        File file = new File(catchPath);
        if (!file.exists() || file.length() <= 0) {
            saveRsToFileFromAssets();
        }
        String catchData = getFileFromSD(catchPath);
        String locale = "";
        try {
            JSONObject json = new JSONObject(catchData);
            locale = json.optString("locale");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return locale;
    }
    
    /**
     * Loads the PC cache and returns its version, or 0 when the file is missing, empty or not a
     * JSON object, leaving the PC table as it was.
     */
    public int refreshAndgetPCVersion() {
        // 更新资源文件
        File file = new File(pccatchPath);
        if (file.exists() && file.length() > 0) {
            String catchData = getFileFromSD(pccatchPath);
            if (isJsonCorrect(catchData)) {
                initPCResourceData(catchData);
                int version = 0;
                try {
                    JSONObject json = new JSONObject(catchData);
                    version = json.optInt("version");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return version;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }
    
    /**
     * If the cache holds invalid JSON, the version is read from the asset but the table is not
     * loaded from it, so resourceMap keeps its previous contents. Returns 0 when "version" is
     * absent.
     */
    public int refreshAndgetVersion() {
        // 更新资源文件
        File file = new File(catchPath);
        String catchData;
        if (!file.exists() || file.length() <= 0) {
            saveRsToFileFromAssets();
        }
        catchData = getFileFromSD(catchPath);
        if (isJsonCorrect(catchData)) {
            initResourceData(catchData);
        } else {
            catchData = PhotoUtils.readAssetText("resources/resources.json");
        }

        int serverVersion = 0;
        try {
            JSONObject json = new JSONObject(catchData);
            serverVersion = json.optInt("version");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return serverVersion;
    }
    
    /**
     * PC counterpart of refresh, writing to the PC cache and clearing the PC indexes.
     */
    public void refreshPC(String pcRsData) {
        ResourceData resourceData = JsonUtil.fromJson(pcRsData, ResourceData.class);
        pcresourceMap.addAll(resourceData);
        String text = JsonUtil.toJson(pcresourceMap);
        refreshFile(text, pccatchPath);
        pcindexes = new HashMap<String, DefaultResourceProvider.Index>();
    }

    /**
     * Maps a vKey string to its record; indexName ties it to its slot in the index cache.
     */
    public static class Index extends HashMap<String, Map<String, Object>> {

        private static final long serialVersionUID = -3257535090298314430L;

        private String indexName;

        public Index(String indexName) {
            super();
            this.indexName = indexName;
        }

        public String getIndexName() {
            return indexName;
        }

        public void setIndexName(String indexName) {
            this.indexName = indexName;
        }

    }

    /**
     * Shape of the resource JSON: a version, a locale, and dataLists mapping list names to record
     * lists.
     */
    public static class ResourceData {

        private Long version;
        private String locale;
        private Map<String, List<Map<String, Object>>> dataLists;

        /**
         * The first call adopts the incoming map instance; later calls overwrite same-named lists.
         */
        public void addAll(ResourceData resource) {
            if (dataLists == null)
                dataLists = resource.getDataLists();
            else
                dataLists.putAll(resource.getDataLists());
            setVersion(resource.getVersion());
            setLocale(resource.getLocale());
        }

        public Map<String, List<Map<String, Object>>> getDataLists() {
            return dataLists;
        }

        public String getLocale() {
            return locale;
        }

        public List<Map<String, Object>> getResourceValues(String resourceListName) {
            return dataLists == null ? null : dataLists.get(resourceListName);
        }

        public Long getVersion() {
            return version;
        }

        public void setDataLists(Map<String, List<Map<String, Object>>> dataLists) {
            this.dataLists = dataLists;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }

        public void setVersion(Long version) {
            this.version = version;
        }
    }

    /**
     * Lookup key parsed from JSON with "res", "cons" and optional "property"; the sorted fields
     * and vKey are derived and cached on first use, so setConditions afterwards leaves them stale.
     */
    public static class ResourceKey {

        @JsonProperty("cons")
        private Map<String, Object> conditions;

        @JsonProperty("property")
        private String property;

        @JsonProperty("res")
        private String resourceListName;

        @JsonIgnore
        private List<String> fields;

        @JsonIgnore
        private String vKey;

        /**
         * Returns null when parsing yields null or res or cons is missing, which callers take to
         * mean the string is not a key.
         */
        public static ResourceKey of(String value) {

            ResourceKey rsKey = JsonUtil.fromJson(value, ResourceKey.class);

            if (rsKey == null || rsKey.getResourceListName() == null || rsKey.getConditions() == null) {
                return null;
            }

            return rsKey;
        }

        public Map<String, Object> getConditions() {
            return conditions;
        }

        /**
         * Sorting makes condition order irrelevant: {"b":1,"a":2} and {"a":2,"b":1} give the same
         * fields [a, b].
         */
        public List<String> getIndexFields() {
            if (fields == null) {
                fields = new ArrayList<String>(conditions.keySet());
                Collections.sort(fields);
            }
            return fields;

        }

        /**
         * List name plus "_" and each sorted field, e.g. "gifts_id_type"; records of one list are
         * indexed separately per field set.
         */
        public String getIndexName() {

            StringBuilder builder = new StringBuilder();
            builder.append(resourceListName);
            for (String ir : getIndexFields()) {
                builder.append("_");
                builder.append(ir);
            }

            return builder.toString();
        }

        public String getProperty() {
            return property;
        }

        public String getResourceListName() {
            return resourceListName;
        }

        /**
         * Condition values in sorted-field order, e.g. {"type":2,"id":5} gives "_5_2", matching
         * buildIndex's record keys.
         */
        public String getVKey() {
            if (vKey == null) {
                StringBuilder builder = new StringBuilder();
                for (String ir : getIndexFields()) {
                    builder.append("_");
                    builder.append(conditions.get(ir));
                }
                vKey = builder.toString();
            }

            return vKey;
        }

        public void setConditions(Map<String, Object> conditions) {
            this.conditions = conditions;
        }

        public void setProperty(String property) {
            this.property = property;
        }

        public void setResourceListName(String resourceListName) {
            this.resourceListName = resourceListName;
        }

    }

    /**
     * Called once per data response, whatever its outcome.
     */
    public static interface GetDataCallBack {
        public void callBackData();
    }

    public static interface GetModeCallBack {
        public void callBackFail(String msg);

        public void callBackSuccess(String result);
    }

    /**
     * Receives the server version, or -1 when the request reported failure.
     */
    public static interface GetVersionCallBack {
        public void callBackVersion(int version);
    }

    public static class GiftMessage {
        private Long id;

        public Long getId() {
            return id;
        }

        public void setId(Long id) {
            this.id = id;
        }
    }
}
