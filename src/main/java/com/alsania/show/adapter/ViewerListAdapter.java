/*
 * Binds a list of ViewerInfo records to rows of a viewer list, with one inflated row layout per
 * item, and reuses recycled rows through a ViewHolder kept in the row's tag. getView first sets or
 * resets every optional icon's visibility from the current record, then starts image loads through
 * ImageLoader. Those loads finish later, either straight into the view or through a listener.
 * RoundedAvatarListener rounds the avatar bitmap before showing it, and BadgeImageListener resizes
 * a badge to a 15dp height that keeps the bitmap's aspect ratio. Which rank icon appears depends
 * on userType and treasureLevel, and at most seven medals are shown per row.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.config.ResourceConfig;
import com.alsania.show.bean.ViewerInfo;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ImageDisplayListener;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.List;

public class ViewerListAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list itself is held, so after changing it the owner must call
     * notifyDataSetChanged for the rows to update.
     */
    private List<ViewerInfo> items;
    LayoutInflater inflater;
    ImageLoader imageLoader;
    private int selectedPosition = 0;

    public ViewerListAdapter(Context context, List<ViewerInfo> items) {
        super();
        this.context = context;
        this.items = items;
        imageLoader = ImageLoader.getInstance(context);
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        configValue = PreferenceUtils.loadUser(context).getRoomTime();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list asks for no rows instead of failing in getView.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row's position doubles as its id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // convertView is null only when the list has no recycled row to hand back; in that case
        // the layout is inflated and all child views are looked up once, and later binds reuse
        // them through the tag.
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.item_list_viewer, null);
            holder = new ViewHolder();

            // 头像
            holder.headIcon = (ImageView) convertView.findViewById(R.id.iv_head);
            // 头像遮罩
            holder.headMaskIcon = (ImageView) convertView.findViewById(R.id.iv_head_mask);
            // 角标
            holder.roleIcon = (ImageView) convertView.findViewById(R.id.iv_role);
            // 爵位
            holder.treasureIcon = (ImageView) convertView.findViewById(R.id.iv_treasure);
            // 用户等级
            holder.userTreasureIcon = (ImageView) convertView.findViewById(R.id.iv_user_treasure);
            // 用户等级大图
            holder.userBigTreasureIcon = (ImageView) convertView.findViewById(R.id.iv_user_big_treasure);
            // 昵称
            holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
            // 昵称等级
            holder.levelIcon = (ImageView) convertView.findViewById(R.id.iv_level);
            // vip图片
            holder.vipIcon = (ImageView) convertView.findViewById(R.id.iv_vip);
            //靓号标识
            holder.prettySignIcon = (ImageView) convertView.findViewById(R.id.iv_pretty_sign);
            //7个勋章
            holder.medalIcon1 = (ImageView) convertView.findViewById(R.id.iv_medals1);
            holder.medalIcon2 = (ImageView) convertView.findViewById(R.id.iv_medals2);
            holder.medalIcon3 = (ImageView) convertView.findViewById(R.id.iv_medals3);
            holder.medalIcon4 = (ImageView) convertView.findViewById(R.id.iv_medals4);
            holder.medalIcon5 = (ImageView) convertView.findViewById(R.id.iv_medals5);
            holder.medalIcon6 = (ImageView) convertView.findViewById(R.id.iv_medals6);
            holder.medalIcon7 = (ImageView) convertView.findViewById(R.id.iv_medals7);
            // The else branch reads the holder back from this tag, so every row passed in as
            // convertView must have been built by this branch.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The record is read fresh on every bind, and every view below is set from it.
        final ViewerInfo viewer = items.get(position);

        // All seven medal slots are hidden first because a recycled row may still show the medals
        // of the viewer it held before; the switch then shows only the slots this viewer fills.
        holder.medalIcon1.setVisibility(View.GONE);
        holder.medalIcon2.setVisibility(View.GONE);
        holder.medalIcon3.setVisibility(View.GONE);
        holder.medalIcon4.setVisibility(View.GONE);
        holder.medalIcon5.setVisibility(View.GONE);
        holder.medalIcon6.setVisibility(View.GONE);
        holder.medalIcon7.setVisibility(View.GONE);
        if (viewer.medals != null && viewer.medals.size() > 0) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.medalIcon1.getLayoutParams();
            holder.medalIcon1.setLayoutParams(layoutParams);
            // Medal i of the list goes to slot i. For example, 3 medals load into slots 1 to 3 and
            // leave slots 4 to 7 hidden.
            switch (viewer.medals.size()) {
                case 0:
                    break;
                case 1:
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(0).imageUrl, holder.medalIcon1);
                    holder.medalIcon1.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(0).imageUrl, holder.medalIcon1);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(1).imageUrl, holder.medalIcon2);
                    holder.medalIcon1.setVisibility(View.VISIBLE);
                    holder.medalIcon2.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(0).imageUrl, holder.medalIcon1);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(1).imageUrl, holder.medalIcon2);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(2).imageUrl, holder.medalIcon3);
                    holder.medalIcon1.setVisibility(View.VISIBLE);
                    holder.medalIcon2.setVisibility(View.VISIBLE);
                    holder.medalIcon3.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(0).imageUrl, holder.medalIcon1);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(1).imageUrl, holder.medalIcon2);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(2).imageUrl, holder.medalIcon3);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(3).imageUrl, holder.medalIcon4);
                    holder.medalIcon1.setVisibility(View.VISIBLE);
                    holder.medalIcon2.setVisibility(View.VISIBLE);
                    holder.medalIcon3.setVisibility(View.VISIBLE);
                    holder.medalIcon4.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(0).imageUrl, holder.medalIcon1);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(1).imageUrl, holder.medalIcon2);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(2).imageUrl, holder.medalIcon3);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(3).imageUrl, holder.medalIcon4);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(4).imageUrl, holder.medalIcon5);
                    holder.medalIcon1.setVisibility(View.VISIBLE);
                    holder.medalIcon2.setVisibility(View.VISIBLE);
                    holder.medalIcon3.setVisibility(View.VISIBLE);
                    holder.medalIcon4.setVisibility(View.VISIBLE);
                    holder.medalIcon5.setVisibility(View.VISIBLE);
                    break;
                case 6:
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(0).imageUrl, holder.medalIcon1);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(1).imageUrl, holder.medalIcon2);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(2).imageUrl, holder.medalIcon3);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(3).imageUrl, holder.medalIcon4);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(4).imageUrl, holder.medalIcon5);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(5).imageUrl, holder.medalIcon6);
                    holder.medalIcon1.setVisibility(View.VISIBLE);
                    holder.medalIcon2.setVisibility(View.VISIBLE);
                    holder.medalIcon3.setVisibility(View.VISIBLE);
                    holder.medalIcon4.setVisibility(View.VISIBLE);
                    holder.medalIcon5.setVisibility(View.VISIBLE);
                    holder.medalIcon6.setVisibility(View.VISIBLE);
                    break;
                // Lists of seven or more medals reach here: the first seven are shown and any
                // beyond the seventh are not displayed.
                default:
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(0).imageUrl, holder.medalIcon1);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(1).imageUrl, holder.medalIcon2);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(2).imageUrl, holder.medalIcon3);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(3).imageUrl, holder.medalIcon4);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(4).imageUrl, holder.medalIcon5);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(5).imageUrl, holder.medalIcon6);
                    ImageLoader.getInstance(context).displayImage(viewer.medals.get(6).imageUrl, holder.medalIcon7);
                    holder.medalIcon1.setVisibility(View.VISIBLE);
                    holder.medalIcon2.setVisibility(View.VISIBLE);
                    holder.medalIcon3.setVisibility(View.VISIBLE);
                    holder.medalIcon4.setVisibility(View.VISIBLE);
                    holder.medalIcon5.setVisibility(View.VISIBLE);
                    holder.medalIcon6.setVisibility(View.VISIBLE);
                    holder.medalIcon7.setVisibility(View.VISIBLE);
                    break;
            }
        }
        // Every medal view and both head views carry the current ViewerInfo as tag, overwritten on
        // each bind so a recycled row never exposes the previous viewer.
        holder.medalIcon1.setTag(viewer);
        holder.medalIcon2.setTag(viewer);
        holder.medalIcon3.setTag(viewer);
        holder.medalIcon4.setTag(viewer);
        holder.medalIcon5.setTag(viewer);
        holder.medalIcon6.setTag(viewer);
        holder.medalIcon7.setTag(viewer);
        // The avatar goes through RoundedAvatarListener, so the view shows the rounded bitmap
        // rather than the raw download.
        ImageLoader.getInstance(context).displayImage(viewer.avatar, holder.headIcon,
                new RoundedAvatarListener(holder.headIcon));
        holder.headIcon.setTag(viewer);
        holder.headMaskIcon.setTag(viewer);

        // A value of 2 in either showStatus or liveStatus clears the mask to transparent; any
        // other combination puts the viewer_show_status_bg drawable over the avatar. Both branches
        // set the background so a recycled row does not keep the previous one.
        if (viewer.showStatus == 2|| viewer.liveStatus==2) {
            holder.headMaskIcon.setBackgroundColor(Color.TRANSPARENT);
        } else {
            holder.headMaskIcon.setBackgroundResource(R.drawable.viewer_show_status_bg);
        }

        // Each optional icon below follows the same pattern: a non-empty URL makes the view
        // visible and starts a load, while a null or empty URL hides it with GONE so it takes no
        // space in the row.
        if (!TextUtils.isEmpty(viewer.roleUrl)) {
            holder.roleIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(context).displayImage(viewer.roleUrl, holder.roleIcon,
                    new BadgeImageListener(holder.roleIcon));
        } else {
            holder.roleIcon.setVisibility(View.GONE);
        }
        holder.nicknameView.setText(viewer.nickname);
        // userType 2 shows only treasureIcon from treasureUrl and hides both user treasure views;
        // any other userType hides treasureIcon and shows at most one of the two user treasure
        // views.
        if (viewer.userType == 2) {
            holder.userTreasureIcon.setVisibility(View.GONE);
            holder.userBigTreasureIcon.setVisibility(View.GONE);
            if (TextUtils.isEmpty(viewer.treasureUrl)) {
                holder.treasureIcon.setVisibility(View.GONE);
            } else {
                holder.treasureIcon.setVisibility(View.VISIBLE);
                ImageLoader.getInstance(context).displayImage(viewer.treasureUrl, holder.treasureIcon);
            }
        } else {
            holder.treasureIcon.setVisibility(View.GONE);
            if (TextUtils.isEmpty(viewer.userTreasureUrl)) {
                holder.userTreasureIcon.setVisibility(View.GONE);
                holder.userBigTreasureIcon.setVisibility(View.GONE);
            } else {
                // From level 31 the large variant is used. Level 30 loads userTreasureUrl into the
                // small view, level 31 loads the name returned by ResourceConfig.toBigImageName
                // into the large one, and in each case the other view is hidden.
                if(viewer.treasureLevel>=31){
                    holder.userTreasureIcon.setVisibility(View.GONE);
                    holder.userBigTreasureIcon.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance(context).displayImage(ResourceConfig.toBigImageName(viewer.userTreasureUrl), holder.userBigTreasureIcon);
                }else{
                    holder.userTreasureIcon.setVisibility(View.VISIBLE);
                    holder.userBigTreasureIcon.setVisibility(View.GONE);
                    ImageLoader.getInstance(context).displayImage(viewer.userTreasureUrl,holder.userTreasureIcon);
                }
            }
        }
        // Like the role icon, the prettyNoUrl icon goes through BadgeImageListener, which resizes
        // the view once the bitmap arrives.
        if (!TextUtils.isEmpty(viewer.prettyNoUrl)) {
            holder.prettySignIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(context).displayImage(viewer.prettyNoUrl, holder.prettySignIcon,
                    new BadgeImageListener(holder.prettySignIcon));
        } else {
            holder.prettySignIcon.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(viewer.levelUrl)) {
            holder.levelIcon.setVisibility(View.VISIBLE);
            ImageLoader.getInstance(context).displayImage(viewer.levelUrl, holder.levelIcon);
        } else {
            holder.levelIcon.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(viewer.vipUrl)){
            holder.vipIcon.setVisibility(View.VISIBLE);
            // The VIP icon loads through displayShowImage with an ImageDisplayListener, instead of
            // the plain displayImage call used for the other icons.
            ImageLoader.getInstance(context).displayShowImage(viewer.vipUrl,holder.vipIcon,
                    new ImageDisplayListener(holder.vipIcon, 1, 4,context));
        } else {
            holder.vipIcon.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Shows a loaded avatar after passing it through Utils.getRoundBitmap with 0f as the second
     * argument; load errors are ignored and leave the view as it was.
     */
    public class RoundedAvatarListener implements ImageLoader.ImageListener {
        private ImageView imageView;

        public RoundedAvatarListener(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
            imageView.setImageBitmap(Utils.getRoundBitmap(response.getBitmap(), 0f));
        }
    }

    private int configValue;

    /**
     * 按15dp高度等比缩放显示图片
     */
    private class BadgeImageListener implements ImageLoader.ImageListener {
        private ImageView imageView;
        private LinearLayout.LayoutParams params;

        public BadgeImageListener(ImageView imageView) {
            this.imageView = imageView;
            // Each listener gets its own params object, built with WRAP_CONTENT and overwritten in
            // onResponse. It replaces the view's existing params, so only the height, width and
            // right margin set here apply.
            params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
            // Responses without a bitmap are skipped, so the view keeps its earlier size and image
            // until a bitmap arrives.
            if (response != null && response.getBitmap() != null) {
                params.height = DensityUtils.dip2px(context, 15);
                // The width in dp is 15 × width / height, computed in integer arithmetic before
                // conversion to pixels. A 60×20 bitmap gives 45 dp, and a 50×20 bitmap gives 750 /
                // 20 = 37 dp with the fraction dropped.
                params.width = DensityUtils.dip2px(context, 15
                        * response.getBitmap().getWidth()
                        / response.getBitmap().getHeight());
                // A 4dp right margin spaces the badge from the next view in the row.
                params.rightMargin = DensityUtils.dip2px(context, 4);
                imageView.setLayoutParams(params);
                imageView.setImageBitmap(response.getBitmap());
            }
        }
    }

    /**
     * Holds the row's child views, which are looked up once when the row is inflated and kept in
     * the row's tag so recycled rows skip findViewById.
     */
    private class ViewHolder {
        // 头像
        ImageView headIcon;
        // 头像遮罩
        ImageView headMaskIcon;
        // 角标
        ImageView roleIcon;
        // 爵位
        ImageView treasureIcon;
        //用户等级
        ImageView userTreasureIcon;
        //用户等级大图
        ImageView userBigTreasureIcon;
        // 昵称
        TextView nicknameView;
        //昵称等级
        ImageView levelIcon;
        ImageView vipIcon;
        //靓号标识
        ImageView prettySignIcon;
        //七个勋章
        ImageView medalIcon1;
        ImageView medalIcon2;
        ImageView medalIcon3;
        ImageView medalIcon4;
        ImageView medalIcon5;
        ImageView medalIcon6;
        ImageView medalIcon7;
    }
}
