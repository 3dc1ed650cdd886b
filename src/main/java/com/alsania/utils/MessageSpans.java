/*
 * Turns chat message data into styled Android text: multi-color strings, a guide banner image with
 * an avatar drawn into it, and fragment lists rendered as text, badges and inline images. Each
 * image is inserted as a placeholder character carrying a DrawableSpan, followed by a space
 * carrying a shared 4dp-wide blank ImageSpan that serves as a gap. Non-GIF remote images are kept
 * in a soft-reference map keyed by URL and display size, and GIF drawables in a plain map keyed by
 * URL; both maps are static and shared by all callers. buildMessage is synchronized on the class,
 * and getSpacerSpan creates the spacer once.
 */
package com.alsania.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.galvavik.themeservice.api.resolver.ResolvedMessage;
import com.leisi.ui.R;
import com.alsania.config.NetworkHelper;
import com.alsania.domain.LabelBitmapRenderer;
import com.alsania.domain.army.ArmyInfo;
import com.alsania.show.fragment.YJLiveShowFragment;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.emoji.EmojiText;
import com.alsania.utils.span.GifCallbackDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageSpans {

    /**
     * One ImageSpan reused in every message; it is created on first use at the density of the
     * first caller's context.
     */
    private static ImageSpan emptySpacer;
    /**
     * GIF drawables by URL; the shown code never removes an entry, and one drawable instance is
     * reused across messages.
     */
    private static Map<String, Drawable> drawableCache=new HashMap<String, Drawable>();
    /**
     * Soft references let the system reclaim bitmaps under memory pressure; an entry whose bitmap
     * was reclaimed stays in the map.
     */
    private static Map<String, SoftReference<Bitmap>> bitmapCache = new HashMap<String, SoftReference<Bitmap>>();
    public  static Bitmap getCachedBitmap(String key) {
        // Returns null both for a missing key and for a reclaimed bitmap, so callers reload in
        // either case.
        SoftReference<Bitmap> ref = bitmapCache.get(key);
        if (ref == null) {
            return null;
        }
        return ref.get();
    }

    public static Bitmap loadBitmap(String imageUrl, String cacheKey) {
        Bitmap bitmap = Utils.getBitmap(imageUrl);
        // Storing stops once 30 keys exist: later bitmaps are still returned but not cached, and
        // nothing is evicted here; below the limit a repeated key is overwritten.
        if (bitmapCache.size() < 30) {
            SoftReference<Bitmap> ref = new SoftReference<Bitmap>(bitmap);
            bitmapCache.put(cacheKey, ref);
        }
        return bitmap;
    }

    public static SpannableString createTwoColorText(String text1, int colorResId1, String text2, int colorResId2) {
        // Span ranges come from the lengths; for "ab" and "cde" the first color covers 0–2 and the
        // second covers 2–5.
        int endIndex1 = text1.length();
        int endIndex2 = endIndex1 + text2.length();


        SpannableString spanString=new SpannableString(text1 + text2);
        // The color arguments go straight to ForegroundColorSpan, which takes a color value.
        spanString.setSpan(new ForegroundColorSpan(colorResId1), 0, endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(colorResId2), endIndex1, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        return spanString;
    }
    public static SpannableString createThreeColorText(String text1, int colorResId1, String text2, int colorResId2, String text3, int colorResId3) {
        int endIndex1 = text1.length();
        int endIndex2 = endIndex1 + text2.length();
        // Same scheme with three parts; e.g. lengths 2, 3 and 1 give ranges 0–2, 2–5 and 5–6.
        int endIndex3 = endIndex2 + text3.length();

        SpannableString spanString=new SpannableString(text1 + text2 + text3);
        spanString.setSpan(new ForegroundColorSpan(colorResId1), 0, endIndex1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(colorResId2), endIndex1, endIndex2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanString.setSpan(new ForegroundColorSpan(colorResId3), endIndex2, endIndex3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spanString;
    }
    public static SpannableStringBuilder createGuideSpan(AudioShowActivity context, YJLiveShowFragment.GuideType type,String userId) {
        // Three spaces are the placeholder text; both spans below cover indices 0 to 2, so the
        // last space is left without spans.
        SpannableStringBuilder ssb = new SpannableStringBuilder("   ");
        int resourceId = 0;
        int guideId=0;
        // Each guide type selects a banner drawable and a numeric id that ActionSpan receives for
        // the tap.
        switch (type)
        {
            case TALK_GUIDE:
                resourceId = R.drawable.public_message_talk_guide;
                guideId = 100;
                break;
            case FOLLOW_GUIDE:
                resourceId = R.drawable.public_message_follow_guide;
                guideId = 101;
                break;
            case LOVE_GUIDE:
                resourceId = R.drawable.public_message_love_guide;
                guideId = 102;
                break;
            case GIFT_GUIDE:
                resourceId = R.drawable.public_message_gift_guide;
                guideId = 103;
                break;
        }



        Bitmap resBitmap = BitmapFactory.decodeResource(ShowSelfApp.getInstance().getResources(), resourceId);
        // Bitmaps decoded from resources are immutable, so a mutable ARGB_8888 copy is made for
        // the Canvas to draw the avatar into.
        resBitmap = resBitmap.copy(Bitmap.Config.ARGB_8888, true);

        InputStream is = null;
        Bitmap bitmap=null;

        is = NetworkHelper.openStream(userId);
        if (is != null) {
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            if (bitmap != null) {
                Bitmap circleBitmap = Utils.toRoundBitmap(bitmap, 0.0f);
                // rate maps the 40dp display height to the resource's real pixel height; e.g. a
                // 120px-tall resource with 40dp = 80px gives 1.5, so the round avatar fills a 35dp
                // square inset 2.5dp, scaled by 1.5.
                float rate = resBitmap.getHeight() * 1.0f / DensityUtils.dp2px(40.0f);

                Canvas c = new Canvas(resBitmap);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                c.drawBitmap(circleBitmap, new Rect(0, 0, circleBitmap.getWidth(), circleBitmap.getHeight()),
                        new RectF(DensityUtils.dp2px(2.5f) * rate
                                , DensityUtils.dp2px(2.5f) * rate, DensityUtils.dp2px(37.5f) * rate, DensityUtils.dp2px(37.5f) * rate), paint);
            }
        }
        Drawable d = new BitmapDrawable(resBitmap);
        // The banner is shown at 245×40dp whatever the bitmap's pixel size.
        d.setBounds(0, 0, DensityUtils.dp2px(245.0f), DensityUtils.dp2px(40.0f));
        DrawableSpan span = new DrawableSpan(d);
        ssb.setSpan(span, 0, ssb.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ActionSpan( context,guideId),0,ssb.length()-1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }
    public synchronized static SpannableStringBuilder buildMessage(List<ResolvedMessage.Fragment> fragments, final AudioShowActivity context) {
        // Each fragment's value is used as an image URL, a JSON payload or display text, depending
        // on its type and content; fragments with no style or an empty value add nothing.
        SpannableStringBuilder msg = new SpannableStringBuilder("");
        for (int i = 0; i < fragments.size(); i++) {
            ResolvedMessage.Fragment frg = fragments.get(i);
            if (frg.getStyle() == null) {
                continue;
            }
            HashMap<String, Object> styleInfo = (HashMap<String, Object>) frg.getStyle();
            String streamUrl = (String) frg.getValue();
            if(TextUtils.isEmpty(streamUrl) || styleInfo == null)
            {
                continue;
            }
            // Types are compared by enum name: "Image" becomes an image span, and every other type
            // becomes text, with "Url" also made tappable.
            if ("Image".equals(frg.getType().name())) {
                Bitmap bmp = null;
                // 33×14dp is the default size when the style gives no width or height; the size is
                // part of the cache key below.
                int w = 33;
                int h = 14;
                if (styleInfo.containsKey("width")) {
                    Integer cdt = (Integer) styleInfo.get("width");
                    w = cdt.intValue();
                }
                if (styleInfo.containsKey("height")) {
                    Integer cdh = (Integer) styleInfo.get("height");
                    h = cdh.intValue();
                }
                // One drawable per GIF URL is shared by every message showing it, so the latest
                // setBounds sets the size for all of them.
                if (streamUrl.endsWith(".gif")) {
                    try {
                        Drawable d;
                        if(drawableCache.containsKey(streamUrl))
                        {
                            d=drawableCache.get(streamUrl);
                        }
                        else {
                            d = new GifCallbackDrawable(streamUrl);
                            drawableCache.put(streamUrl,d);
                        }

                        d.setBounds(0, 0, DensityUtils.dp2px(context, w), DensityUtils.dp2px(context, h));
                        DrawableSpan span = new DrawableSpan(d);
                        // "1 " adds a placeholder at length-2 for the image and a space at
                        // length-1 for the gap; e.g. if msg had length 5, the image spans 5–6 and
                        // the spacer spans 6–7.
                        msg.append("1 ");
                        msg.setSpan(span, msg.length() - 2, msg.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        msg.setSpan(getSpacerSpan(context), msg.length() - 1, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A value containing "fansGroupName" is parsed as JSON and drawn as a text
                    // label, and the display height grows by 10dp.
                    if (streamUrl.contains("fansGroupName")) {
                        try {
                            JSONObject jsonObject = new JSONObject(streamUrl);
                            String fanGroupName = jsonObject.optString("fansGroupName");
                            if (!TextUtils.isEmpty(fanGroupName)) {
                                LabelBitmapRenderer textToBitmapRenderer = new LabelBitmapRenderer();
                                bmp = textToBitmapRenderer.createLabelBitmap(context, fanGroupName);
                                h = h + 10;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (streamUrl.contains("armyLevel")) {
                        // A value containing "armyLevel" becomes a badge bitmap from the army
                        // info, also 10dp taller.
                        ArmyInfo armyInfo = ArmyInfo.fromJson(streamUrl);
                        if (armyInfo != null) {
                            bmp = armyInfo.createBadge(context, armyInfo.getArmyLevelUrl());
                            h = h + 10;
                        }
                    } else {
                        // The key includes the display size, e.g. "a.png#33#14", so one URL shown
                        // at two sizes gets two entries even though the same image is fetched.
                        String key = streamUrl + "#" + w + "#" + h;
                        bmp = getCachedBitmap(key);

                        if (bmp == null) {
                           bmp=loadBitmap(streamUrl,key);
                        }
                    }
                    // Any branch that produced no bitmap skips the fragment without adding text.
                    if (bmp == null) {
                        continue;
                    }
                    DrawableSpan span =
                            new DrawableSpan(context, BitmapCompressor.scaleBitmap(bmp, DensityUtils.dp2px(context, w), DensityUtils.dp2px(context, h)));

                    msg.append("1 ");//图片占位字符及其后的间隔
                    msg.setSpan(span, msg.length() - 2, msg.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    msg.setSpan(getSpacerSpan(context), msg.length() - 1, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            } else {
                // Text defaults to white at 14 unless the style overrides them.
                String fontColor = "#ffffff";
                int fontSize = 14;
                if (styleInfo.containsKey("fontColor")) {
                    fontColor = (String) styleInfo.get("fontColor");
                }
                if (styleInfo.containsKey("fontSize")) {
                    Integer fontSized = (Integer) styleInfo.get("fontSize");
                    fontSize = fontSized.intValue();
                }
                try {
                    // Emoji text is handed to EmojiText with its color and size; plain text gets
                    // color and size spans over the range just appended.
                    if(EmojiText.containsEmoji(streamUrl))
                    {
                        EmojiText.appendColored(streamUrl,msg,fontColor,fontSize);
                    }
                    else {
                        msg.append(streamUrl);
                        // parseColor runs after the append, so a malformed color throws into the
                        // catch below and leaves the text in place without its spans.
                        msg.setSpan(new ForegroundColorSpan(Color.parseColor(fontColor)),
                                msg.length() - streamUrl.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // With dip set to true, fontSize is read as dp.
                        msg.setSpan(new AbsoluteSizeSpan(fontSize, true),
                                msg.length() - streamUrl.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }



                if ("Url".equals(frg.getType().name())) {

                    // The click span covers the last streamUrl.length() characters, which in the
                    // plain-text path are exactly the text just appended.
                    final String actUrl = frg.getUrl();
                    if(!TextUtils.isEmpty(actUrl))
                    {
                        ActionSpan infoSpan = new ActionSpan(context, actUrl);
                        msg.setSpan(infoSpan, msg.length() - streamUrl.length(), msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    }


                }

                // A text fragment followed by an Image fragment gets a trailing spacer, so the
                // image does not touch the text.
                if (fragments.size() > i + 1 && "Image".equals(fragments.get(i + 1).getType().name())) {
                    msg.append(" ");
                    msg.setSpan(getSpacerSpan(context), msg.length() - 1, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

            }
        }
        return msg;
    }
    private static ImageSpan getSpacerSpan(Context context) {
        // Checked again inside the class lock so that concurrent first calls create only one
        // spacer: a blank bitmap 4dp wide and 1px tall.
        if (emptySpacer == null) {
            synchronized (MessageSpans.class) {
                if (emptySpacer == null) {
                    Bitmap bitmap = Bitmap.createBitmap(DensityUtils.dp2px(context, 4), 1, Bitmap.Config.RGB_565);
                    emptySpacer = new ImageSpan(bitmap);
                }
            }
        }
        return emptySpacer;
    }

}
