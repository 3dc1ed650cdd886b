/*
 * Static helpers that each build a fresh GlideLoader, set a fixed mix of options (URL or resource
 * id, placeholder, error image, rounding, center crop, animation, memory cache) for the given
 * ImageView, and end the chain with load(). No state is kept between calls. loadResImageSized
 * instead hands off to GlideLoader.loadRoundedRes. SVGA files take a separate path: loadSvgaImage
 * parses a URL with SVGAParser and starts playback in its completion callback, and stopSvga halts
 * that playback later.
 */
package com.alsania.config;

import android.content.Context;
import android.widget.ImageView;

import com.opensource.svgaplayer.SVGADrawable;
import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;
import com.alsania.net.glide.GlideLoader;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * 图片加载帮助类
 */

public class ImageLoadHelper {

    /**
     * The type argument is passed unchanged to GlideLoader.loadRoundedRes, where its meaning is
     * decided.
     */
    public static void loadResImageSized(Context context, int resId, int type, ImageView imageView) {
        GlideLoader.loadRoundedRes(context, resId,type, imageView);
    }

    public static void loadResImage(Context context, int resId, ImageView imageView) {
        // The load type string selects loading from a resource id instead of a URL, and memory
        // caching is switched off for this call.
        new GlideLoader(context).setLoadType("LOAD_TYPE_RES").setResId(resId)
                .setAnimate(true).setMemoryCache(false).setImageView(imageView).load();
    }

    /**
     * rounded is the corner radius given to setCornerRadius alongside setRounded(true); holder and
     * placeError are resource ids shown while loading and on failure.
     */
    public static void loadImageStyled(Context context, String url, int rounded, int holder, int placeError, ImageView imageView) {
        new GlideLoader(context).setUrl(url).setAnimate(true).setRounded(true)
                .setCornerRadius(rounded).setErrorRes(placeError).setPlaceholder(holder).setImageView(imageView).load();
    }


    public static void loadImageSized(Context context, String url, int holder, int placeError, ImageView imageView) {
        new GlideLoader(context).setUrl(url).setAnimate(false).setPlaceholder(holder)
                .setErrorRes(placeError).setImageView(imageView).load();
    }
    
    public static void loadImageRound(Context context, String url, int rounded,ImageView imageView) {
        new GlideLoader(context).setUrl(url).setRounded(true).
                setCornerRadius(rounded).setImageView(imageView).load();
    }

    public static void loadImage(Context context,String url, ImageView imageView) {
        new GlideLoader(context).setUrl(url).setImageView(imageView).load();
    }

    /**
     * Parsing completes through SVGAParser's callback, so this method returns before anything is
     * shown. A string that is not a valid URL throws MalformedURLException, which is printed and
     * leaves the view untouched; onError likewise changes nothing.
     */
    public static void loadSvgaImage(Context context,String normalImage, final SVGAImageView image) {
        SVGAParser mSVGAParser = new SVGAParser(context);
        try {
            mSVGAParser.parse(new URL(normalImage), new SVGAParser.ParseCompletion() {
                @Override
                public void onError() {
                }

                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    // The parsed entity is wrapped in a drawable and set on the view first, so
                    // startAnimation has the new animation to play.
                    SVGADrawable drawable = new SVGADrawable(videoItem);
                    image.setImageDrawable(drawable);
                    image.startAnimation();
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public static void stopSvga(SVGAImageView image) {
        // Only a running animation is stopped; an idle view is left as it is.
        if (image.isAnimating()) {
            image.stopAnimation();
        }
    }

    public static void loadImageNoContext(String url, ImageView imageView) {
        // The Context is taken from the ImageView itself, so callers need only the view.
        new GlideLoader(imageView.getContext()).setUrl(url).setImageView(imageView).load();
    }

    public static void loadImageFixed(Context context, String url, int holder, int placeError, ImageView imageView) {
        new GlideLoader(context).setUrl(url).setPlaceholder(holder).
                setErrorRes(placeError).
                setImageView(imageView).setMemoryCache(false).load();
    }

    public static void loadImageNoCache(Context context, String url, ImageView imageView) {
        new GlideLoader(context).setUrl(url).setAnimate(false).setImageView(imageView).load();
    }

    public static void loadImageCircle(String url, ImageView imageView) {
        new GlideLoader(imageView.getContext()).setUrl(url).setAnimate(true).setCenterCrop(true).setImageView(imageView).load();
    }


    public static void loadImageCircleFixed(Context context, String url, int holder, int placeError, ImageView imageView) {
        new GlideLoader(context).setUrl(url).setPlaceholder(holder).
                setErrorRes(placeError).setAnimate(true).setCenterCrop(true).setImageView(imageView).load();
    }

    public static void loadImageCircleNoCache(Context context, String url, ImageView imageView) {
        new GlideLoader(context).setUrl(url).setAnimate(true).setCenterCrop(true).setImageView(imageView).load();
    }
}
