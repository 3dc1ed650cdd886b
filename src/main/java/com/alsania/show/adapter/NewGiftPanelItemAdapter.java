/*
 * Fills the reused cells of one gift panel page from ShopGift items and passes a tapped gift to
 * the room through LiveRoomCallback. bindItem runs for every cell that is shown, so each branch
 * both sets and resets view state (margins, count, tag, animation). This keeps a recycled view
 * from carrying anything over from the gift it showed before. The adapter knows its page number
 * and category and uses them only when it passes a click on. replaceItems swaps the whole list and
 * redraws every cell.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.BounceInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import com.peltera.ui.databinding.AbstractShowGiftGridItemBinding;
import com.leisi.ui.R;
import com.alsania.config.ImageLoadHelper;
import com.alsania.mvvm.gift.LiveRoomCallback;
import com.alsania.show.bean.ShopGift;
import com.alsania.ui.gift.GiftPanel;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.DrawableUtils;
import com.alsania.utils.Utils;
import com.alsania.utils.VisibilityUtils;

import java.util.List;

/**
 * Binds one gift cell in the new gift panel. sortIndex 1 marks the selected gift, which bounces,
 * shifts its price icon and hides its tag.
 */
public class NewGiftPanelItemAdapter extends BindingAdapter<ShopGift, AbstractShowGiftGridItemBinding> {
    /**
     * The tab name this page belongs to, compared with the bag's name on click.
     */
    private String category;
    /**
     * This page's number, used to turn a cell position into a position in the whole gift list.
     */
    private int pageIndex;
    private LiveRoomCallback listener;

    public NewGiftPanelItemAdapter(Context context, int resourceId, List<ShopGift> items, int pageIndex, String category, LiveRoomCallback listener) {
        super(context, resourceId, items);
        this.context = context;
        this.category = category;
        this.pageIndex = pageIndex;
        this.listener = listener;
    }

    @Override
    public void bindItem(AbstractShowGiftGridItemBinding binding, ShopGift item, View view, int pos) {
       // 第一行上方留有间隙
        ViewGroup.MarginLayoutParams itemBgLayoutParams = (ViewGroup.MarginLayoutParams) binding.itemBackground.getLayoutParams();
        // Positions 0-3 are the first row of the 4-column grid and get an 8dp top gap; other rows
        // get none, so reused views are reset.
        itemBgLayoutParams.topMargin = pos < 4 ? DensityUtils.dp(8.0F) : 0;
        // 背景图
        if (binding.itemBackground.getBackground() == null) {
            // The layered background is built only the first time a view is bound; a recycled view
            // keeps the one it already has.
            Drawable border = DrawableUtils.createDrawableColors(10.0F, "#3b314d",
                    "#FF316F", 1.0F);
            Drawable solid = DrawableUtils.createRoundedDrawableFromResName("#00000000", 10.0F);
            Drawable background = DrawableUtils.createLayerDrawable(border, solid);
            binding.itemBackground.setBackground(background);
        }
        // 礼物名字、价格
        binding.nameText.setText(item.getName());
        binding.priceText.setText(item.getPrice() + "");
        // 礼物图片
        ImageLoadHelper.loadImageSized(context, item.getOriginalUrl(), R.drawable.defalt_big_image, R.drawable.defalt_big_image,
                binding.giftIcon);
        // 数量
        if (item.getGiftNum() > 0 ) {
            binding.giftCount.setVisibility(View.VISIBLE);
            // The count is a number (it is compared with 0), so appending "" gives setText text
            // instead of an int it would read as a string resource id.
            binding.giftCount.setText(item.getGiftNum() + "");
        } else {
            // A count of zero or below hides the badge, so a reused view that showed a count loses
            // it.
            binding.giftCount.setVisibility(View.GONE);
        }
        // 礼物tag
        if (item.getSortIndex() != 1 && !TextUtils.isEmpty(item.getViewUrl())) {
            binding.tagIcon.setVisibility(View.VISIBLE);
            ImageLoadHelper.loadImageNoCache(context, item.getViewUrl(), binding.tagIcon);
        } else {
            binding.tagIcon.setVisibility(View.GONE);
            // Dropping the drawable means a recycled cell never keeps the previous gift's tag
            // image.
            binding.tagIcon.setImageDrawable(null);
        }
        // 选中和未选中布局
        if (item.getSortIndex() == 1) {
            startBounceAnimation(binding.giftIcon);
        } else {
            // Clearing the animation on unselected cells also lets startBounceAnimation run again
            // later, since it only starts on a view that has no animation.
            binding.giftIcon.clearAnimation();
        }
        updateSelectionLayout(binding, item.getSortIndex() == 1);
        // 点击礼物选中
        binding.itemBackground.setSelected(item.getSortIndex() == 1);
        // A new listener on each bind captures this item and position, so a recycled view never
        // reports its previous gift.
        view.setOnClickListener(new ItemClickListener(item, pos));
    }

    private void updateSelectionLayout(AbstractShowGiftGridItemBinding binding, boolean selected) {
        if (selected) {
            ViewGroup.MarginLayoutParams price = (ViewGroup.MarginLayoutParams) binding.priceIcon.getLayoutParams();
            price.bottomMargin = DensityUtils.dp(10.0F);
        } else {
            ViewGroup.MarginLayoutParams price = (ViewGroup.MarginLayoutParams) binding.priceIcon.getLayoutParams();
            price.bottomMargin = 0;
        }
        // This sets tag visibility again, hiding it whenever the gift is selected.
        binding.tagIcon.setVisibility(VisibilityUtils.toVisibility(!selected));
    }

    /**
     * Scales the icon to 1.34 times about its centre and lifts it by a quarter of its own height;
     * for a 60 px icon that is 15 px up over 500 ms. A view that is already animating is left
     * alone, so rebinding the selected cell does not restart the bounce.
     */
    public void startBounceAnimation(View v) {
        // 放大并上移的弹跳动画
        if (v.getAnimation() == null) {
            AnimationSet animationSet = new AnimationSet(v.getContext(), null);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 1.34f, 1.0f, 1.34f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            // The 1 ms scale snaps the icon to 1.34x almost at once, and fillAfter keeps it
            // enlarged.
            scaleAnimation.setDuration(1);
            scaleAnimation.setFillAfter(true);

            animationSet.addAnimation(scaleAnimation);

            TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -0.25f);
            translateAnimation.setDuration(500);
            translateAnimation.setFillAfter(true);

            animationSet.addAnimation(translateAnimation);
            // Because it is set on the whole set, the interpolator shapes both children, so the
            // 500 ms lift settles with bounces at the top.
            animationSet.setInterpolator(new BounceInterpolator());
            animationSet.setFillAfter(true);
            v.startAnimation(animationSet);
        }
    }

    public void replaceItems(List<ShopGift> items) {
        super.setItems(items);
        // setItems only swaps the data; this call makes the grid rebind every visible cell.
        notifyDataSetChanged();
    }

    class ItemClickListener implements View.OnClickListener {
        private ShopGift item;
        private int pos;

        public ItemClickListener(ShopGift item, int position) {
            this.item = item;
            this.pos = position;
        }

        @Override
        public void onClick(View v) {
            // Taps closer together than Utils.isFastDoubleClick allows are dropped, so a quick
            // double tap reports the gift once.
            if (Utils.isFastDoubleClick()) {
                return;
            }
            String giftId = null;
            // Only bag items pass their giftId as the extra id; for other categories it stays
            // null.
            boolean fromBag = category.equals("背包");
            if (fromBag) {
                giftId = item.getGiftId();
            }
            // parseInt throws NumberFormatException if the gift id is not numeric. The last index
            // is the position in the full list: page 2, cell 3, page size 8 gives 19.
            listener.onRoomAction(v, item.getName(), item.getOriginalUrl(), Integer.parseInt(item.getGiftId()),
                    item.getPrice(), item.getSubcategory(), item.getBannerTemplateId(), item.getGiftNum(),
                    category, item.getNote(), fromBag, pageIndex * GiftPanel.pageSize + pos, giftId);
        }
    }
}
