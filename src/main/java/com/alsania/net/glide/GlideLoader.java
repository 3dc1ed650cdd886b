/*
 * Collects image request settings through chained setters, then load() turns them into one Glide
 * request. It picks the source from the load type string, applies each enabled option to the
 * request builder, and sends the result into the ImageView, or into the Target when no view is
 * set. After every load attempt that passes the context check, all settings return to their
 * defaults, so each request must be configured again before the next load(). Failures inside
 * load() are printed and swallowed rather than thrown. The static loadRoundedRes works apart from
 * this state.
 */
package com.alsania.net.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

/**
 * 使用 Glide 的图片加载类
 *
 * 目前可以使用的加载类型：
 * 图片 url：通过 LOAD_TYPE_URL 加载
 * 本地资源 id：通过 LOAD_TYPE_RES 加载
 * 图片的本地文件 path：通过 LOAD_TYPE_FILE 加载
 */
public class GlideLoader {
    /**
     * Holds LOAD_TYPE_URL, LOAD_TYPE_RES or LOAD_TYPE_FILE, which decides whether load() passes
     * url, resId or filePath to Glide.
     */
    private String loadType;

    private Context context;
    private ImageView imageView;
    /**
     * Read only when imageView is null.
     */
    private Target target;

    private String url;
    private String filePath;

    private int resId;
    //加载过程中用以显示的占位图
    private int placeholderRes;
    //加载失败后显示的失败图
    private int errorRes;
    //加载图片的宽和高
    private int width;
    private int height;
    //是否播放渐变动画，默认播放
    private boolean animate;
    private boolean centerCrop;
    //加载圆角
    private boolean rounded;
    private boolean memoryCache;
    /**
     * Radius in pixels for RoundedCorners, read only when rounded is true.
     */
    private int cornerRadius;



    public GlideLoader(Context context) {
        this.context = context;
        reset();
    }

    /**
     * Restores the defaults: URL source, animation and memory cache on, no placeholder, error
     * image, crop or rounding, and no destination.
     */
    private void reset() {
        this.url = "";
        this.filePath = "";
        this.loadType = "LOAD_TYPE_URL";

        this.resId = 0;
        this.placeholderRes = 0;
        this.errorRes = 0;

        this.width = 0;
        this.height = 0;

        this.animate = true;
        this.centerCrop = false;
        this.rounded = false;
        this.memoryCache = true;
        this.cornerRadius=0;

        this.target = null;
        this.imageView = null;
    }

    public GlideLoader setUrl(String url) {
        this.url = url;
        return this;
    }

    public GlideLoader setFilePath(String filePath) {
        this.filePath = filePath;
        return this;
    }

    public GlideLoader setResId(int resId) {
        this.resId = resId;
        return this;
    }

    public GlideLoader setImageView(ImageView imageView) {
        this.imageView = imageView;
        return this;
    }

    public GlideLoader setTarget(Target target) {
        this.target = target;
        return this;
    }

    public GlideLoader setPlaceholder(int holderRes) {
        this.placeholderRes = holderRes;
        return this;
    }

    public GlideLoader setErrorRes(int errorRes) {
        this.errorRes = errorRes;
        return this;
    }

    public GlideLoader setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    public GlideLoader setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
        return this;
    }

    public GlideLoader setRounded(boolean rounded) {
        this.rounded = rounded;
        return this;
    }

    public GlideLoader setMemoryCache(boolean memoryCache) {
        this.memoryCache = memoryCache;
        return this;
    }

    public GlideLoader setCornerRadius(int cornerRadius) {
        this.cornerRadius = cornerRadius;
        return this;
    }

    public GlideLoader setLoadType(String type) {
        this.loadType = type;
        return this;
    }

    public void load() {
        // Without a context nothing is requested, and unlike the other paths the settings are kept
        // for a later call.
        if (context == null) {
            return;
        }

        try {
            //Determine the load type, and get request builder
            RequestBuilder requestBuilder = null;
            switch (this.loadType) {
                case "LOAD_TYPE_URL":
                    requestBuilder = Glide.with(context).load(this.url);
                    break;
                case "LOAD_TYPE_RES":
                    requestBuilder = Glide.with(context).load(this.resId);
                    break;
                case "LOAD_TYPE_FILE":
                    requestBuilder = Glide.with(context).load(this.filePath);
                    break;
            }
            // Reached when loadType matches none of the three strings; the exception is caught
            // below and only printed.
            if (requestBuilder == null) {
                throw new RuntimeException("Unrecognizable load type");
            }

            //apply the options directly on the request builder
            requestBuilder = (RequestBuilder)requestBuilder.diskCacheStrategy(DiskCacheStrategy.ALL);

            // Zero means unset, so a resource id of 0 can never serve as placeholder or error
            // image.
            if (this.placeholderRes != 0) {
                requestBuilder = (RequestBuilder)requestBuilder.placeholder(this.placeholderRes);
            }

            if (this.errorRes != 0) {
                requestBuilder = (RequestBuilder)requestBuilder.error(this.errorRes);
            }

            if (!this.animate) {
                requestBuilder = (RequestBuilder)requestBuilder.dontAnimate();
            }

            if (this.centerCrop) {
                requestBuilder = requestBuilder.apply(RequestOptions.centerCropTransform());
            }

            if (this.rounded) {
                requestBuilder = requestBuilder.apply(RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius)));
            }

            if (!this.memoryCache) {
                requestBuilder = (RequestBuilder)requestBuilder.skipMemoryCache(true);
            }

            if (this.width != 0 && this.height != 0) {
                requestBuilder = (RequestBuilder)requestBuilder.override(this.width, this.height);
            }

            // A set ImageView wins over a Target when both are given.
            if (this.imageView != null) {
                //ImageView as target.
                requestBuilder.into(this.imageView);
            } else {
                //Use the given target
                requestBuilder.into(this.target);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs after both success and a caught failure; the request already received its values,
        // so clearing the fields leaves a running request unchanged.
        reset();
    }

    /**
     * Shortcut that ignores every instance field and the disk cache setting used by load(),
     * applying only the rounded-corner transform.
     */
    public static void loadRoundedRes(Context context, int resId, int cornerRadius, ImageView imageView) {
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(cornerRadius));
        Glide.with(context).load(resId).apply(options).into(imageView);
    }

}
