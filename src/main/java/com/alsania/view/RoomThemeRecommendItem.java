/*
 * Shows up to three rooms as one large square tile and two smaller tiles, inflated from
 * room_theme_recommend_item. bindRooms sizes each tile from the screen width and passes each room
 * to bindRoomItem. bindRoomItem fills the cover, level icon, name, member count, corner badge and
 * animated overlays, and attaches a click handler that logs an event and launches the room. Tiles
 * beyond the list size are hidden. A room carrying frame type 4 makes the item's own tag a
 * RoomItemTag with that room and its rounded container, and bindRooms clears that tag at the start
 * of every bind.
 */
package com.alsania.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.opensource.svgaplayer.SVGAImageView;
import com.alsania.analytics.EventType;
import com.alsania.analytics.TrackEventBuilder;
import com.alsania.analytics.Tracker;
import com.alsania.config.ImageLoadHelper;
import com.alsania.config.ResourceConfig;
import com.alsania.show.bean.ItemGroup;
import com.alsania.show.bean.RoomItem;
import com.alsania.show.bean.RoomItemTag;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.DensityUtils;
import com.alsania.view.hall.RCRelativeLayout;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang.math.NumberUtils;

/**
 * 大厅房间列表横向布局
 */
public class RoomThemeRecommendItem extends RelativeLayout {
    private Context context;

    /**
     * Tile ids in list order; index i here matches list position i and radiusLayouts[i].
     */
    private int[] itemIds = {R.id.rl_recommend_room1, R.id.rl_recommend_room2, R.id.rl_recommend_room3};
    private RCRelativeLayout[] radiusLayouts;
    public RoomThemeRecommendItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoomThemeRecommendItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        radiusLayouts = new RCRelativeLayout[itemIds.length];
        LayoutInflater.from(context).inflate(R.layout.room_theme_recommend_item,this,true);
        this.context = context;
        for (int i=0;i<radiusLayouts.length;i++){
            // Each tile's rounded-corner helper is cached, with a 4 dp radius, so frame type 4 can
            // hand the matching one to RoomItemTag.
            radiusLayouts[i] = findViewById(itemIds[i]).findViewById(R.id.rc_helper_layout);
            radiusLayouts[i].setRadius(DensityUtils.dpToPx(getContext(),4));
        }
    }

    private void bindRoomItem(int recId, RoomItem info, int wRecommend, int hRecommend, int position) {
        RelativeLayout layout = this.findViewById(recId);
        // The tile's layout params are replaced with LinearLayout params of the computed size, and
        // the cover below is given the same size.
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(wRecommend, hRecommend);
        layout.setLayoutParams(linearParams);
        ImageView ivAvatar = layout.findViewById(R.id.iv_room_list_anchor_avatar);
        ivAvatar.setLayoutParams(new RelativeLayout.LayoutParams(wRecommend, hRecommend));
        ImageView ivLevel = layout.findViewById(R.id.iv_room_list_anchor_grade);
        TextView tvCount = layout.findViewById(R.id.iv_room_list_anchor_member_num);
        TextView tvName = layout.findViewById(R.id.iv_room_list_anchor_nickname);
        ImageView ivBg = layout.findViewById(R.id.iv_bottom_bg);
        ImageView ivLable = layout.findViewById(R.id.iv_rooms_anchor_lable);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ivBg.getLayoutParams();
        // The bottom background is placed 39 dp above the tile's bottom edge, e.g. a 300 px tile
        // at density 3 gives 300 - 117 = 183.
        params.topMargin = hRecommend - DensityUtils.dpToPxDefault(39);
        ivBg.setLayoutParams(params);

        RCRelativeLayout radiusLayout = layout.findViewById(R.id.rc_helper_layout);
        radiusLayout.setRadius(DensityUtils.dpToPxDefault(4));

        // The corner mark is looked up by its id as a string; with no URL the badge is made
        // INVISIBLE, so it keeps its space.
        String cmUrl = ResourceConfig.getCornMarkByName(String.valueOf(info.getCornerMarkId()));
        if (!TextUtils.isEmpty(cmUrl)) {
            ivLable.setVisibility(View.VISIBLE);
            ImageLoadHelper.loadImageNoCache(context, cmUrl, ivLable);
        } else {
            ivLable.setVisibility(View.INVISIBLE);
        }

        // The large tile at position 0 uses a different placeholder and error image from the two
        // small tiles.
        if (position == 0) {
            ImageLoadHelper.loadImageStyled(context, info.bigAvatar, DensityUtils.dpToPxDefault(4), R.drawable.default_room_avatar, R.drawable.default_room_avatar, ivAvatar);
        } else {
            ImageLoadHelper.loadImageStyled(context, info.bigAvatar, DensityUtils.dpToPxDefault(4), R.drawable.defalt_big_image_live2, R.drawable.defalt_big_image_live2, ivAvatar);
        }
        ImageLoadHelper.loadImage(context, info.levelUrl, ivLevel);
        tvName.setText(info.nickname);
        // Counts of 10000 or more are shown in units of ten thousand with one decimal, e.g. 12345
        // becomes "1.2"; smaller counts are shown as they are.
        tvCount.setText(info.memberNum >= 10000 ? new DecimalFormat(".0").format(info.memberNum / 10000f) + "" : "" + info.memberNum);
        layout.setOnClickListener(new RoomItemClickListener(info));
        // Both the tile's tag and its click listener hold this room, so a tile always refers to
        // the room last bound to it.
        layout.setTag(info);
        SVGAImageView simpleDraweeViewAvatar = layout.findViewById(R.id.iv_svga_avatar);
        SVGAImageView simpleDraweeViewTag = layout.findViewById(R.id.iv_svga_tag);
        SVGAImageView simpleLabel = layout.findViewById(R.id.iv_svga_label);
        SVGAImageView simpleRedPacket = layout.findViewById(R.id.iv_svga_red_packet);
        FrameLayout vrAudioLayout = layout.findViewById(R.id.fl_video_container);
        // Every overlay is reset to GONE before the frames are applied, because the same views are
        // reused across binds.
        simpleDraweeViewAvatar.setVisibility(View.GONE);
        simpleDraweeViewTag.setVisibility(View.GONE);
        simpleLabel.setVisibility(View.GONE);
        simpleRedPacket.setVisibility(View.GONE);
        vrAudioLayout.setVisibility(GONE);


        if (info.getFramePics() != null && info.getFramePics().size() > 0) {

            // Frame values 2, 3, 5 and 6 each load an animation into their own view, 4 shows the
            // video container, and 1 does nothing; a later frame of the same value overwrites an
            // earlier one.
            for (int i = 0; i < info.getFramePics().size(); i++) {
                if (info.getFramePics().get(i).getValue() == 1) {

                } else if (info.getFramePics().get(i).getValue() == 2) {
                    simpleDraweeViewAvatar.setVisibility(View.VISIBLE);
                    ImageLoadHelper.loadSvgaImage(context, info.getFramePics().get(i).getLabel(), simpleDraweeViewAvatar);

                } else if (info.getFramePics().get(i).getValue() == 3) {
                    simpleLabel.setVisibility(View.VISIBLE);
                    ImageLoadHelper.loadSvgaImage(context, info.getFramePics().get(i).getLabel(), simpleLabel);
                } else if (info.getFramePics().get(i).getValue() == 4) {
                    vrAudioLayout.setVisibility(View.VISIBLE);
                    RoomItemTag newTag = new RoomItemTag(0, info.getRoomId(), info.getFramePics().get(i).getLabel(),
                            null, info, radiusLayouts[position]);
                    // The tag goes on the whole item, not the tile, so when several rooms carry
                    // value 4 the last one bound wins.
                    setTag(newTag);

                } else if (info.getFramePics().get(i).getValue() == 5) {
                    simpleDraweeViewTag.setVisibility(View.VISIBLE);
                    ImageLoadHelper.loadSvgaImage(context, info.getFramePics().get(i).getLabel(), simpleDraweeViewTag);
                } else if (info.getFramePics().get(i).getValue() == 6) {
                    simpleRedPacket.setVisibility(View.VISIBLE);
                    ImageLoadHelper.loadSvgaImage(context, info.getFramePics().get(i).getLabel(), simpleRedPacket);
                }

            }
        } else {
            simpleDraweeViewAvatar.setVisibility(View.GONE);
            simpleDraweeViewTag.setVisibility(View.GONE);
            simpleLabel.setVisibility(View.GONE);
            simpleRedPacket.setVisibility(View.GONE);
            vrAudioLayout.setVisibility(GONE);
        }

        bindRoomTags(layout, info);
    }

    private void bindRoomTags(RelativeLayout layout, RoomItem info) {
        TextView tvRecommendType = layout.findViewById(R.id.tv_recommende_type);
        TextView tvTag = layout.findViewById(R.id.tv_tag);
        TextView tvFamily = layout.findViewById(R.id.tv_room_family);
        StringBuilder builder = new StringBuilder();

        if (info.getRecommend() == 1) {
            builder.append("");
        }

        if (info.getHighRecommend() == 1) {
            builder.append("");
        }

        tvRecommendType.setVisibility(TextUtils.isEmpty(builder.toString()) ? GONE : VISIBLE);
        tvRecommendType.setText(builder.toString());
        tvTag.setVisibility(TextUtils.isEmpty(info.getTag()) ? GONE : VISIBLE);
        tvTag.setText(info.getTag());
        // The family label joins the inter-room id, family name and agent name with spaces, and is
        // hidden only when that joined text trims to nothing.
        tvFamily.setVisibility(TextUtils.isEmpty((info.getInterRoomId() + " " + info.getFamilyName() + " " + info.getFamilyAgentName()).trim()) ? GONE : VISIBLE);
        tvFamily.setText(info.getInterRoomId() + " " + info.getFamilyName() + " " + info.getFamilyAgentName());
    }

    public void bindRooms(List<RoomItem> listData, ItemGroup itemInfo) {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int wWindow = dm.widthPixels;
        int SPACE = DensityUtils.dpToPx(context, 3);
        int Margin = DensityUtils.dpToPx(context, 4);
        // Set only while binding position 0 and then read for the two small tiles; position 0 is
        // always bound first when the list is not empty.
        int hRecommend = 0;
        // Clears the RoomItemTag from the previous bind before any frame type 4 can set a new one.
        setTag(null);
        for (int i = 0; i < 3; i++) {
            View v = findViewById(itemIds[i]);

            // With fewer than three rooms the unused tiles are hidden; rooms past the third are
            // ignored.
            if (i < listData.size()) {
                v.setVisibility(VISIBLE);
                RoomItem roomItem = listData.get(i);
                // A numeric levelUrl is taken as a grade and replaced in place with its image URL,
                // so the RoomItem keeps the URL for later binds.
                if (NumberUtils.isNumber(roomItem.levelUrl)) {
                    roomItem.levelUrl = ResourceConfig.getShallUserGradeExt1Image(Integer.parseInt(roomItem.levelUrl));
                }
                int wRecommend;// 大View宽
                int hBg;// 小View高
                if (i == 0) {// 最大
                    // 高 = 宽
                    wRecommend = (int) ((double) (wWindow - (2 * Margin + SPACE)) * 219.0 / 351.0);
                    hRecommend = wRecommend;
                    bindRoomItem(itemIds[i], roomItem, wRecommend, hRecommend, i);
                } else {
                    // Same example: small tiles are 1047 × 132 / 351 = 393 wide and (653 - 9) / 2
                    // = 322 high, so two of them stack beside the large tile with a 3 dp gap.
                    wRecommend = (int) ((double) (wWindow - (2 * Margin + SPACE)) * 132.0 / 351.0);
                    hBg = (hRecommend - DensityUtils.dpToPxDefault(3)) / 2;
                    bindRoomItem(itemIds[i], roomItem, wRecommend, hBg, i);
                }
            } else {
                v.setVisibility(GONE);
            }
        }
    }


    /**
     * Captures the room at bind time, so each tile launches the room it was last bound to.
     */
    private class RoomItemClickListener implements View.OnClickListener {
        private RoomItem roomInfo;

        public RoomItemClickListener(RoomItem info) {
            this.roomInfo = info;
        }

        @Override
        public void onClick(View v) {
            Tracker.getInstance().track(TrackEventBuilder.create().withCategory("Navigation")
                    .withPage("Tabs")
                    .withAction("Room")
                    .withType(EventType.Click)
                    .withParam("tabName", "8")
                    .withParam("roomId", roomInfo.roomId)
                    .getEvent());
            // Launches the room with its id, replay id, media URL, live status and extra params
            // from the bound item.
            AudioShowActivity.launchRoom(context, roomInfo.roomId, roomInfo.replayId, roomInfo.getMediaUrl(), roomInfo.liveStatus, roomInfo.getParams());
        }
    }
}
