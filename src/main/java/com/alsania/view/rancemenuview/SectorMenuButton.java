/*
 * Holds a list of item configs and turns it into ImageViews stacked at the centre. open shows them
 * and moves each choice out along the angle range with RadialPlacement; close hides the whole
 * menu. setBubbles rebuilds the configs from media items. init must run after any change to the
 * items for the views to match.
 */
package com.alsania.view.rancemenuview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alsania.domain.MediaItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that fans its items out around its centre over an angle range (the room's long-press
 * bubble picker). Item 0 is the centre button, which closes the menu; items 1..n are the choices,
 * reported to the MenuCallback by that index.
 */
public class SectorMenuButton extends FrameLayout {

    private final List<MenuItemConfig> items = new ArrayList<MenuItemConfig>();
    private final List<ImageView> itemViews = new ArrayList<ImageView>();
    private MenuCallback callback;
    private float startAngle = 0f;
    private float endAngle = 90f;
    /**
     * True between open and close; close checks it so onClose fires once.
     */
    private boolean opened;

    public SectorMenuButton(Context context) {
        this(context, null);
    }

    public SectorMenuButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Items are translated past the frame's bounds, so children must not be clipped; the menu
        // starts hidden.
        setClipChildren(false);
        setVisibility(View.GONE);
    }

    public void setMenuItems(List<MenuItemConfig> menuItems) {
        items.clear();
        // The given list is copied into this menu's own list; the views are built only by init.
        items.addAll(menuItems);
    }

    public void setButtonEventListener(MenuCallback callback) {
        this.callback = callback;
    }

    public void setAngleRange(float start, float end) {
        startAngle = start;
        endAngle = end;
    }

    /**
     * The choices become the bubbles, in order after the centre button; the bubble whose type is
     * selectedId is marked selected. The configured icons are reused in turn.
     */
    public void setBubbles(List<MediaItem> bubbles, int selectedId) {
        // Needs the centre config, so with no items it does nothing.
        if (items.isEmpty()) {
            return;
        }
        List<MenuItemConfig> configs = new ArrayList<MenuItemConfig>();
        configs.add(items.get(0));
        for (int i = 0; i < bubbles.size(); i++) {
            MenuItemConfig config = MenuItemConfig.create(getContext(), android.R.drawable.star_on, items.get(0).getRadius());
            // Icons rotate through the current items: with 3 items, bubbles 0..3 take the icons of
            // items 1, 2, 0 and 1, so the centre's icon can recur.
            config.setIcon(items.get((i + 1) % items.size()).getIcon());
            config.setIndex(i + 1);
            config.setSelected(bubbles.get(i).getType() == selectedId);
            configs.add(config);
        }
        // The old configs are replaced, so a second call rotates over the first call's bubble
        // icons.
        items.clear();
        items.addAll(configs);
        init();
    }

    /** Builds the item views from the configured items; the menu stays closed. */
    public void init() {
        removeAllViews();
        itemViews.clear();
        int size = (int) (36 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int index = i;
            MenuItemConfig config = items.get(i);
            // Indices are reset to list positions, which are what a click reports.
            config.setIndex(i);
            ImageView view = new ImageView(getContext());
            view.setImageDrawable(config.getIcon());
            view.setSelected(config.isSelected());
            // Unselected items are drawn at 80% opacity.
            view.setAlpha(config.isSelected() ? 1f : 0.8f);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Index 0, the centre, only closes the menu; any tap closes it.
                    if (index > 0 && callback != null) {
                        callback.onItemSelected(index);
                    }
                    close();
                }
            });
            addView(view, new LayoutParams(size, size, Gravity.CENTER));
            itemViews.add(view);
        }
    }

    public boolean isOpened() {
        return opened;
    }

    /** Shows the centre button and places the choices on the arc. */
    public void open() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).setClipChildren(false);
        }
        int radius = (int) (80 * getResources().getDisplayMetrics().density);
        // The centre is not a choice, and RadialPlacement is never given fewer than 1.
        int choices = itemViews.size() - 1;
        RadialPlacement placement = new RadialPlacement(startAngle, endAngle, Math.max(choices, 1));
        for (int i = 0; i < itemViews.size(); i++) {
            ImageView view = itemViews.get(i);
            // A choice's own radius wins when it is positive; otherwise 80dp is used. The centre
            // stays at 0.
            float radiusOf = i == 0 ? 0 : (items.get(i).getRadius() > 0 ? items.get(i).getRadius() : radius);
            view.setTranslationX(i == 0 ? 0 : placement.getX((int) radiusOf, i));
            view.setTranslationY(i == 0 ? 0 : placement.getY((int) radiusOf, i));
            view.setVisibility(View.VISIBLE);
        }
        setVisibility(View.VISIBLE);
        opened = true;
        if (callback != null) {
            callback.onOpen();
        }
    }

    public void close() {
        if (!opened) {
            return;
        }
        opened = false;
        setVisibility(View.GONE);
        if (callback != null) {
            callback.onClose();
        }
    }
}
