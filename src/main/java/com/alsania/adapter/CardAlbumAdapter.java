/*
 * Shows an album as rows of two square photo cells. setPhotos copies the given photos into the
 * adapter's own list, derives the row count and refreshes. getView maps row n to photos 2n and 2n
 * + 1, and hides the right cell when the last row has one photo. Each cell carries its photo index
 * as the avatar tag, so the one shared click listener can tell which photo was tapped.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.AlbumPhoto;
import com.alsania.ui.CardAlbumActivity;
import com.alsania.utils.BitmapImageListener;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;

/**
 * 展示卡片相册，每项显示两张照片
 */
public class CardAlbumAdapter extends BaseAdapter {
    /**
     * The adapter's own copy; setPhotos replaces its contents, not the reference.
     */
    public ArrayList<AlbumPhoto> photos = new ArrayList<AlbumPhoto>();
    private Activity activity;
    private ImageLoader imageLoader;
    private CardAlbumActivity.AvatarClickListener clickListener;
    /**
     * Number of rows, the photo count divided by two and rounded up.
     */
    private int columnCount;

    public CardAlbumAdapter(Activity activity, CardAlbumActivity.AvatarClickListener clickListener) {
        this.activity = activity;
        imageLoader = ImageLoader.getInstance(this.activity);
        this.clickListener = clickListener;
    }

    /**
     * photos must not be null, since addAll throws on null.
     */
    public void setPhotos(ArrayList<AlbumPhoto> photos) {
        this.photos.clear();
        this.photos.addAll(photos);
        //计算有多少项，每项两张
        columnCount = (this.photos.size() + 1) / 2;
        // With 5 photos the rows are (5 + 1) / 2 = 3, and the last holds one photo; the list is
        // then told to redraw.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return columnCount;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PhotoRowHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.card_album_item_layout,parent,false);
            holder = new PhotoRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PhotoRowHolder) convertView.getTag();
        }
        //位置2n <----> n
        holder.leftAnchor.bindPhoto(photos.get(
                position * 2),position * 2);
        // The right cell is hidden rather than removed, so the recycled row keeps its layout; it
        // is made visible again whenever the row has a second photo.
        if (photos.size() > position * 2 + 1) {
            holder.rightAnchor.setItemVisibility(View.VISIBLE);
            holder.rightAnchor.bindPhoto(photos.get(
                    position * 2 + 1), position * 2 + 1);
        } else {
            holder.rightAnchor.setItemVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the two cells of one row, found by the anchor1 and anchor2 ids.
     */
    private class PhotoRowHolder {
        private AnchorViewHolder leftAnchor;
        private AnchorViewHolder rightAnchor;
        public PhotoRowHolder(View itemView) {
            leftAnchor = new AnchorViewHolder(itemView.findViewById(R.id.anchor1));
            rightAnchor = new AnchorViewHolder(itemView.findViewById(R.id.anchor2));
        }
    }

    private class AnchorViewHolder {
        View itemView;
        ImageView avatar;
        View praiseState;
        TextView praiseNum;
        public AnchorViewHolder(View itemView) {
            this.itemView = itemView;
            avatar = (ImageView) itemView.findViewById(R.id.iv_anchor_avatar);
            praiseState = itemView.findViewById(R.id.view_praise_state);
            praiseNum = (TextView) itemView.findViewById(R.id.tv_praise_num);
        }

        public void setItemVisibility(int visibility) {
            itemView.setVisibility(visibility);
        }

        /**
         * 给item绑定数据
         *
         * @param position 点击时作为tag传给点击监听的位置
         */
        public void bindPhoto(AlbumPhoto photo, int position) {
            // Each cell is a square of half the screen width after three 5dp gaps; e.g. a 1080px
            // screen where 5dp is 15px gives (1080 - 45) / 2 = 517px, since integer division drops
            // the half.
            int itemWidth = (Utils.getScreenWidth() -
                    DensityUtils.dpToPx(5) * 3) / 2;
            itemView.getLayoutParams().width = itemWidth;
            itemView.getLayoutParams().height = itemWidth;
            // Shows the default drawable until the photo loads; BitmapImageListener receives the
            // cell width and a 4dp value.
            imageLoader.displayImage(photo.getUrl(), avatar, R.drawable.defalt_big_image_live2,
                    new BitmapImageListener(avatar, itemWidth, DensityUtils.dpToPx(4)));
            avatar.setOnClickListener(clickListener);
            // The shared click listener reads this tag to find the photo index.
            avatar.setTag(position);
            praiseNum.setText(String.valueOf(photo.getPraiseNum()));
            // A praise count of zero picks the to-praise background, and any positive count picks
            // the praised one.
            if (photo.getPraiseNum() > 0) {
                praiseState.setBackgroundResource(R.drawable.card_fragment_photo_praised);
            } else {
                praiseState.setBackgroundResource(R.drawable.card_fragment_photo_to_praise);
            }
        }
    }
}
