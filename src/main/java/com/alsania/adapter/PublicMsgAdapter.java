/*
 * Shows a list of styled public chat messages in a RecyclerView, each inside a bubble whose
 * background can be a nine-patch image decoded from a URI carried in the message. setMessages
 * copies a new batch into the adapter's own list and refreshes only if setNotifyOnUpdate(true) was
 * called first. Binding sets the spannable text, then picks the bubble background: none for the
 * guide marker, a decoded nine-patch when loading works, or a built-in default otherwise. Taps on
 * the bubble or the text send message 0 to the Handler given to setClickHandler, if one is set.
 */
package com.alsania.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.leisi.ui.R;
import com.alsania.domain.StyledText;
import com.alsania.layout.SplitLayout;
import com.alsania.utils.Utils;
import com.alsania.utils.span.ImageSpanHelper;

import java.util.ArrayList;

public class PublicMsgAdapter extends RecyclerView.Adapter<PublicMsgAdapter.MsgHolder> {
    private ArrayList<StyledText> messages = new ArrayList<>();
    private boolean notifyOnUpdate;
    private Handler clickHandler;
    private Context context;

    public PublicMsgAdapter(Context context) {
        this.context = context;
    }

    /**
     * Decodes the image as if drawn for 320 dpi, scales it to the screen's dpi, and builds a
     * NinePatchDrawable from the bitmap's nine-patch chunk with padding from SplitLayout.parse.
     * Returns null when the bitmap cannot be decoded.
     */
    private Drawable loadBubbleBackground(String uri, Context context) {
        // The int cast applies to density before the multiply. A density of 2.0 gives 320,
        // matching inDensity, so no scaling happens, while 3.0 gives 480 and enlarges the image
        // 1.5 times.
        int target = (int) context.getResources().getDisplayMetrics().density * 160;
        BitmapFactory.Options options = new BitmapFactory.Options();

        options.inDensity = 320;
        options.inTargetDensity = target;
        options.inScreenDensity = target;
        Bitmap bm = Utils.decodeBitmap(uri, options);
        if (bm == null)
            return
                    null;
        byte[] np = bm.getNinePatchChunk();
        NinePatchDrawable ninepatch;
        SplitLayout splitLayout = SplitLayout.parse(np);

        ninepatch = new NinePatchDrawable(context.getResources(), bm,
                np, splitLayout.bounds, null);
        return ninepatch;
    }

    @Override
    public MsgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public MsgHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.normal_message_item, null);
        return new MsgHolder(view);
    }

    /**
     * This handler receives an empty message with what 0 on every tap of a bubble or its text;
     * while it is null, taps do nothing.
     */
    public void setClickHandler(Handler handler) {
        this.clickHandler = handler;
    }

    @Override
    public void onBindViewHolder(MsgHolder holder, final int index) {
        bindHolder(holder, index);
    }

    public void bindHolder(MsgHolder holder, final int index) {
        // An index past the end leaves the holder as it was.
        if (messages.size() > index) {
            StyledText styledText = messages.get(index);
            ImageSpanHelper.setSpannableText(holder.contentView, styledText.getContent());
            String text = styledText.getText();
            if (!TextUtils.isEmpty(text)) {
                // The literal GUIDE_MESSAGE in the text field marks a message drawn with no
                // bubble; any other non-empty text is treated as the bubble image URI.
                if (text.equals("GUIDE_MESSAGE")) {
                    holder.bubbleLayout.setBackground(null);
                } else {
                    Drawable drawable = null;
                    // An Exception while loading is printed, and the default bubble follows
                    // because drawable stays null. Any other Throwable sets the default bubble
                    // first and is then rethrown.
                    try {
                        drawable = loadBubbleBackground(text, context);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (Throwable e) {
                        holder.bubbleLayout.setBackground(context.getResources().getDrawable(R.drawable.publicmsg_normal_diban));
                        throw e;
                    }
                    if (drawable != null) {
                        holder.bubbleLayout.setBackground(drawable);
                    } else {
                        holder.bubbleLayout.setBackground(context.getResources().getDrawable(R.drawable.publicmsg_normal_diban));
                    }
                }
            } else {
                // Messages without an image URI use the default bubble, so a recycled row does not
                // keep another message's image.
                holder.bubbleLayout.setBackground(context.getResources().getDrawable(R.drawable.publicmsg_normal_diban));
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    /**
     * Copies the caller's items into the adapter's own list, so later changes to the passed list
     * are not seen. Unless setNotifyOnUpdate(true) was called, the caller has to notify the
     * adapter itself.
     */
    public void setMessages(ArrayList<StyledText> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        if (notifyOnUpdate) {
            notifyDataSetChanged();
        }
    }

    public void setNotifyOnUpdate(boolean notifyOnUpdate) {
        this.notifyOnUpdate = notifyOnUpdate;
    }

    public class MsgHolder extends RecyclerView.ViewHolder {
        TextView contentView;
        RelativeLayout bubbleLayout;

        public MsgHolder(View itemView) {
            super(itemView);
            contentView = (TextView) itemView.findViewById(R.id.tv_text);
            contentView.setHighlightColor(Color.TRANSPARENT);//设置点击后的颜色为透明
            // LinkMovementMethod lets clickable spans in the text respond to taps.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
            bubbleLayout = (RelativeLayout) itemView.findViewById(R.id.rlv_public_msg_bg);
            bubbleLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PublicMsgAdapter.this.clickHandler != null)
                        PublicMsgAdapter.this.clickHandler.sendEmptyMessage(0);

                }
            });
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (PublicMsgAdapter.this.clickHandler != null)
                        PublicMsgAdapter.this.clickHandler.sendEmptyMessage(0);
                }
            });
        }
    }
}
