/*
 * Holds the emoji code-to-URL maps and a disk cache of emoji images in an "emoji" folder under the
 * app cache directory. loadEmojiList fetches a JSON list over HTTP, and its reply refills
 * staticUrls and dynamicUrls from the first group. Other classes then map a matched code to a URL,
 * and that URL to a file name via FileNameUtils. Images reach disk either as PNGs from saveBitmap
 * or as streams copied by ensureCached. Both are found again through cachePath's naming.
 */
package com.alsania.utils.emoji;

import android.content.Context;
import android.graphics.Bitmap;

import com.alsania.config.NetworkHelper;
import com.alsania.config.ResourceConfig;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.FileNameUtils;
import com.alsania.utils.FileUtils;
import com.alsania.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class EmojiCache {
    /**
     * LinkedHashMap keeps codes in the order the server listed them, even though the field is
     * typed as HashMap. dynamicUrls keeps no order.
     */
    public static HashMap<String, String> staticUrls = new LinkedHashMap<String, String>();
    public static HashMap<String, String> dynamicUrls = new HashMap<String, String>();
    /**
     * Resolved once, when the class is first loaded, so the application instance must exist by
     * then.
     */
    private static final String cacheDir = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath()
            + File.separator + "emoji";

    public static Bitmap loadBitmap(String url) {
        String fileName = FileNameUtils.fileNameFor(url);
        // Reads whatever file saveBitmap or ensureCached stored for this URL.
        return Utils.decodeBitmap(cacheDir + File.separator + fileName);
    }

    public static void loadEmojiList(Context context) {
        RequestParams params = new RequestParams();
        ResponseParser parser = new ResponseParser(1);
        String url = ResourceConfig.lookupString("constants", "key", "enmojiJsonUrl",
                "value");
        BaseHttpRequest request = new BaseHttpRequest(url, params, parser, context);
        // The reply goes through onResponse to parseEmojiList, so the maps stay unchanged until it
        // arrives.
        request.executeTextDefault((baseRequest, result) -> {
            onResponse(baseRequest, result);
        });
    }

    private static void onResponse(BaseHttpRequest request, Object result) {
        parseEmojiList(result);
    }

    private static void parseEmojiList(Object result) {
        try {
            JSONObject object = (JSONObject) result;
            // A non-zero statuscode, a missing data object or an empty emoji_list leaves both maps
            // as they were. A result that is not a JSONObject fails the cast and is only logged.
            if (object != null && object.optInt("statuscode") == 0) {
                JSONObject jsonObject = object.optJSONObject("data");
                if (jsonObject != null) {
                    JSONArray jsonArray = jsonObject.optJSONArray("emoji_list");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        // Only the first emoji group is used.
                        int count = Math.min(1, jsonArray.length());
                        for (int i = 0; i < count; i++) {
                            JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                            JSONArray emojiArray = jsonObject1.optJSONArray("emoji");
                            if (emojiArray != null && emojiArray.length() > 0) {
                                // Both maps are cleared only when the group has at least one
                                // entry, so an empty group keeps the previous list.
                                staticUrls.clear();
                                dynamicUrls.clear();
                                for (int j = 0; j < emojiArray.length(); j++) {
                                    JSONObject jsonObject2 = emojiArray.optJSONObject(j);
                                    // Entries whose static_url is null or absent are skipped in
                                    // both maps, so a code appears in dynamicUrls only if it also
                                    // appears in staticUrls. A repeated code keeps its last URLs.
                                    if (jsonObject2.isNull("static_url")) {
                                        continue;
                                    }
                                    String importName = jsonObject2.optString("code");
                                    String url = jsonObject2.optString("static_url");
                                    staticUrls.put(importName, url);
                                    url = jsonObject2.optString("url");
                                    dynamicUrls.put(importName, url);
                                }
                            }
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void saveBitmap(String url, Bitmap bitmap) {
        File file = new File(cacheDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        String fileName = FileNameUtils.fileNameFor(url);
        FileOutputStream fos = null;
        try {
            File picFile = new File(cacheDir + File.separator + fileName);
            // An existing file is never overwritten, so the first image stored for a URL stays.
            if (picFile.exists()) {
                return;
            }
            fos = new FileOutputStream(picFile);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean isCached(String url) {
        File file = new File(cachePath(url));
        return file.exists();
    }

    public static String cachePath(String url) {
        return cacheDir + File.separator + FileNameUtils.fileNameFor(url);
    }

    /** Downloads the emoji into the cache if it is not there yet. */
    public static void ensureCached(String url) {
        if (isCached(url)) {
            return;
        }
        // The stream is opened on the calling thread, so a missing file makes the caller wait on
        // the network. A null stream leaves nothing on disk.
        InputStream is = NetworkHelper.openStream(url);
        if (is != null) {
            File file = new File(cacheDir);
            if (!file.exists()) {
                file.mkdirs();
            }
            FileUtils.copyToFile(is, new File(cachePath(url)));
        }
    }


}
