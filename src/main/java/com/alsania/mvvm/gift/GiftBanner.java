/*
 * Loads one gift banner at a time and hands it to the callback. loadBanner records the requested
 * index in giftId and sends a GET request. The reply's data object is merged into a JSON template
 * on a single background thread. Each template key becomes one part of an ItemText, and image
 * fragments are downloaded into a local cache first. postResult is the only way out, on success or
 * failure. It checks the index against giftId again and switches to the UI thread, so a banner
 * that has been replaced is dropped at any stage.
 */
package com.alsania.mvvm.gift;

import android.os.Looper;
import android.text.TextUtils;

import com.galvavik.core.util.JsonUtil;
import com.galvavik.themeservice.api.resolver.FragmentType;
import com.galvavik.themeservice.api.resolver.MessageResolver;
import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.galvavik.themeservice.domain.MessageTemplateDef;
import com.alsania.config.NetworkHelper;
import com.alsania.config.ResourceConfig;
import com.alsania.http.BaseHttpRequest;
import com.alsania.http.RequestParams;
import com.alsania.http.ResponseParser;
import com.alsania.show.bean.ItemText;
import com.alsania.show.bean.PartType;
import com.alsania.show.rsparser.DefaultResourceProvider;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.gift.GiftPanel;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.FileNameUtils;
import com.alsania.utils.MessageSpans;
import com.alsania.provider.RegionDatabase;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GiftBanner {

    /**
     * Index of the newest loadBanner call. It is read on the HTTP callback path and again on the
     * worker thread inside postResult.
     */
    private int giftId;
    private AudioShowActivity activity;
    private GiftPanel.BannerCallback callback;

    /**
     * Computed once when the class loads, as a "giftBanner" folder under the app cache directory.
     * Every downloaded banner image is stored there.
     */
    private final static String CACHE_DIR = ShowSelfApp.getInstance().getCacheDir().getAbsolutePath() + File
            .separator + "giftBanner";

    /**
     * Created by parseTemplate on first use with a single thread. Template parsing and image
     * downloads for successive banners therefore run one at a time, in submission order.
     */
    private ExecutorService executor;

    public GiftBanner(AudioShowActivity activity, GiftPanel.BannerCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /**
     * Runs on the executor thread. Every image fragment is downloaded and repointed to its cached
     * file before MessageSpans builds the text, so the spans load local files. Returns null when
     * the message has no fragment list.
     */
    private CharSequence buildTextFragments(ResolvedMessage message) {
        List<ResolvedMessage.Fragment> fs = message.getFragments();
        if (fs != null) {
            for (ResolvedMessage.Fragment f : fs) {
                if (f.getType() == FragmentType.Image) {
                    cacheImage(f);
                }
            }
            return MessageSpans.buildMessage(fs, activity);
        } else {
            return null;
        }
    }

    /**
     * Takes the value of the first image fragment whose value is a String. No download or cache
     * step happens here. When an item is given, its hint gets that fragment's URL; the icon part
     * passes null, so the hint is left alone. Returns null when there is no such fragment.
     */
    private String buildBackgroundFragment(ResolvedMessage message, ItemText item) {
        List<ResolvedMessage.Fragment> fs = message.getFragments();
        if (null != fs) {
            for (ResolvedMessage.Fragment f : fs) {
                if (f.getType() == FragmentType.Image) {
                    if (f.getValue() instanceof String) {
                        if (null != item) {
                            item.setHint(f.getUrl());
                        }
                        return (String) f.getValue();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Reply handler for loadBanner. A null activity or a null result ends the call with no
     * callback. A reply whose index is no longer giftId is dropped. Only statuscode 0 with a
     * non-empty data object goes on to parsing; any other reply posts a null item.
     */
    private void handleResponse(int index, int templateId, BaseHttpRequest request, Object result) {
        JSONObject root = (JSONObject) result;
        if (null == activity || null == root) {
            return;
        }
        // optInt returns 0 when the key is missing, so a reply without a statuscode counts as a
        // success.
        int statusCode = root.optInt("statuscode");
        if (index != giftId) {
            return;
        }
        if (statusCode == 0) {
            JSONObject data = root.optJSONObject("data");
            if (null != data && data.length() > 0) {
                parseTemplate(index, templateId, data.toString());
                return;
            }
        }
        postResult(index, null);
    }

    /**
     * Looks up the template by templateId and resolves it against the reply data on the worker
     * thread. Every failure posts null for this index: empty data, a missing or empty template, a
     * parse error, or the executor rejecting the task.
     */
    private void parseTemplate(final int index, final int templateId, final String data) {
        if (TextUtils.isEmpty(data)) {
            postResult(index, null);
            return;
        }
        if (null == executor) {
            executor = Executors.newFixedThreadPool(1);
        }
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The template is looked up by templateId, not by the banner index.
                    String templateJson = ResourceConfig.lookupString("giftBannerTemplates", "id",
                            templateId, "templateJson");
                    if (TextUtils.isEmpty(templateJson)) {
                        postResult(index, null);
                        return;
                    }
                    try {
                        JSONObject templateObject = new JSONObject(templateJson);
                        int length = templateObject.length();
                        if (0 == length) {
                            postResult(index, null);
                            return;
                        }
                        DefaultResourceProvider provider = DefaultResourceProvider.getInstance();
                        MessageResolver resolver = new MessageResolver();
                        resolver.setResourceProvider(provider);

                        // The reply's data object becomes the variable map that the resolver fills
                        // into each template part.
                        Map<String, Object> varMaps = JsonUtil.fromJson(data, Map.class);

                        Iterator<String> keys = templateObject.keys();

                        if (!keys.hasNext()) {
                            postResult(index, null);
                            return;
                        }
                        buildMessages(index, keys, templateObject, resolver, varMaps);
                    } catch (Exception e) {
                        postResult(index, null);
                    }
                }
            });
        } catch (Exception e) {
            postResult(index, null);
        }
    }

    /**
     * Sends the result to the callback only if the index is still the newest. For example,
     * loadBanner(3) followed by loadBanner(5) drops banner 3's result even when it arrives later.
     * Off the main thread, the callback is posted with runOnUiThread; on it, the callback runs at
     * once.
     */
    private void postResult(final int index, final ItemText item) {
        if (index == giftId) {
            Runnable run = () -> {
                notifyCallback(item);
            };
            if (Looper.getMainLooper() != Looper.myLooper()) {
                activity.runOnUiThread(run);
            } else {
                run.run();
            }
        }
    }

    /**
     * Each template key names a banner part, and its value is an array of message parts. The parts
     * fill one ItemText: background gives the title and hint, text_up gives the title text,
     * text_down gives the description text, and icon gives the description. Part types that are
     * not handled, and parts that resolve to null, leave the item unchanged.
     */
    private void buildMessages(int index, Iterator<String> keys, JSONObject object, MessageResolver resolver,
                               Map<String, Object> varMaps) throws JSONException {
        ItemText item = new ItemText();
        item.setIndex(index);
        while (keys.hasNext()) {
            // Wraps the array under "messageParts" so it can be parsed as a MessageTemplateDef.
            JSONObject j = new JSONObject();
            String key = keys.next();
            j.put("messageParts", object.optJSONArray(key));
            MessageTemplateDef itemTemplate = JsonUtil.fromJson(j.toString(),
                    MessageTemplateDef.class);
            ResolvedMessage message = resolver.resolve(itemTemplate, varMaps);
            if (null != message) {
                PartType type = PartType.fromName(key);
                switch (type) {
                    case background:
                        item.setTitle(buildBackgroundFragment(message, item));
                        break;
                    case text_up:
                        item.setTitleText(buildTextFragments(message));
                        break;
                    case text_down:
                        item.setDescriptionText(buildTextFragments(message));
                        break;
                    case icon:
                        item.setDescription(buildBackgroundFragment(message, null));
                        break;
                    default:
                        break;
                }
            }
        }
        // The item is posted even when no key matched, so the callback can get an item with every
        // field unset.
        postResult(index, item);
    }

    /**
     * Stores an image fragment's file in CACHE_DIR, named after the base name of its path. A file
     * that already exists is reused without downloading. After the call, the fragment's value is
     * the local path whether or not a file was written this time.
     */
    private void cacheImage(ResolvedMessage.Fragment f) {
        FragmentType type = f.getType();
        if ("Image".equals(type.name())) {
            String path = (String) f.getValue();
            if (TextUtils.isEmpty(path)) {
                return;
            }
            // A path ending in ".gif" keeps ".gif"; anything else is saved with ".png". For
            // example, ".../spark.gif" becomes spark.gif in the cache.
            String extension = TextUtils.isEmpty(path) ? ".png" : path.endsWith(".gif") ? ".gif" : ".png";
            String fileName = FileNameUtils.baseName(path);
            File outFile = new File(CACHE_DIR + File.separator + fileName + extension);
            File dir = new File(CACHE_DIR);
            if (!dir.isDirectory()) {
                // mkdir creates only the last folder. This works because the app cache directory
                // already exists.
                dir.mkdir();
            }
            if (!outFile.exists()) {
                Response response = NetworkHelper.download(path, 5);
                if (response != null && response.isSuccessful()) {
                    RegionDatabase.copyStream(response.body().byteStream(), outFile);
                }
            }
            f.setValue(outFile.getPath());
        }
    }

    private void notifyCallback(ItemText item) {
        callback.onGiftBanner(item);
    }

    /**
     * The URL uses the activity's room id, while templateId is passed on to pick the template. giftId
     * is set before the request starts, so an older reply is ignored.
     */
    public void loadBanner(int index, int templateId) {
        if (null == activity) {
            return;
        }
        // The banner index goes in the path and the room id in the query. templateId is not sent
        // and is only used to choose the template locally.
        String url = String.format("v2/yrooms/banner/%d?roomId=%d", index, activity.getRoomId());
        url = BaseHttpRequest.transform(url, 1);
        ResponseParser parser = new ResponseParser(1);
        giftId = index;
        BaseHttpRequest request = new BaseHttpRequest(url, new RequestParams(), parser, activity);
        // The lambda captures this call's index and templateId, so each reply is checked against
        // the request that produced it.
        request.executeGet((httpRequest, result) -> GiftBanner.this.handleResponse(index, templateId, httpRequest, result));
    }
}
