/*
 * Shows medals in a two-column grid built from a single-column list: each row holds two medals,
 * the left one at index 2×position and the right one at the next index. updateData supplies the
 * medal list and a display mode; mode 1 shows a tappable action label and the remaining time for
 * each medal, while mode 2 hides those and shows only a status badge in taller cells. The
 * constructor computes the column widths once from the screen width and shares those two
 * LayoutParams objects with every inflated row. Taps on action labels go to the listener given at
 * construction, with the medal as the view's tag.
 */
package com.alsania.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.UserMedal;
import com.alsania.utils.UserLoginPrefs;

import java.util.List;

public class MedalListAdapter extends BaseAdapter {

    private Activity activity;

    /**
     * Selects the cell layout; getView handles 1 and 2, and any other value updates only the
     * description, the icon and the cleared click state.
     */
    private int mode;
    private List<UserMedal> items;

    private final ImageLoader imageLoader;

    private final int screenWidth;
    /**
     * These two objects are assigned to every row's cells rather than copied, so any change to one
     * of them affects the matching cell in all rows.
     */
    private final LinearLayout.LayoutParams leftParams;
    private final LinearLayout.LayoutParams rightParams;

    private View.OnClickListener clickListener;

    private UserLoginPrefs appSettings;

    /**
     * Needs an Activity rather than a plain Context, for the window manager's screen width and for
     * the strings and colors read in getView.
     */
    public MedalListAdapter(Activity activity, int mode, View.OnClickListener clickListener) {
        super();

        this.clickListener = clickListener;

        this.activity = activity;
        this.mode = mode;

        this.appSettings = UserLoginPrefs.getInstance();
        // Screen width in pixels, read once here; the cell widths below depend on it.
        this.screenWidth = this.activity.getWindowManager().getDefaultDisplay().getWidth();

        this.imageLoader = ImageLoader.getInstance(activity.getApplicationContext());

        this.leftParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        this.rightParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        // The left cell is 6 pixels narrower than the right: on a 1080-pixel screen it gets 1080/2
        // - 6 = 534 pixels and the right one 540.
        this.leftParams.width = screenWidth / 2 - 6;
        this.rightParams.width = screenWidth / 2;
    }

    /**
     * Replaces the list and the mode together before asking the list to redraw, since getView
     * reads both fields; the list is held by reference, not copied.
     */
    public void updateData(List<UserMedal> items, int mode) {
        this.mode = mode;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The row count is the medal count halved and rounded up: 5 medals give 2 + 1 = 3 rows, 4
        // give 2. With no list yet it returns 0, which keeps getView from touching the null list.
        if (this.items != null) {
            int count = this.items.size();
            if (count % 2 == 0) {
                return count / 2;
            } else {
                return count / 2 + 1;
            }
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row position, not a medal.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        MedalViewHolder holder;
        View rowView;
        if (convertView == null) {
            holder = new MedalViewHolder();
            // Inflated without a parent, so the root's own layout attributes from the XML are not
            // applied; the two cells get their widths from the shared params assigned just below.
            rowView = View.inflate(activity.getApplicationContext(), R.layout.card_show_medal_list_item,
                    null);
            holder.rowLayout1 = (RelativeLayout) rowView.findViewById(R.id.rl_motoring1);
            holder.iconView1 = (ImageView) rowView.findViewById(R.id.iv_card_motoring_icon1);
            holder.useText1 = (TextView) rowView.findViewById(R.id.user_card_motoring_use1);
            holder.descText1 = (TextView) rowView.findViewById(R.id.tv_medal_gift_desc1);
            holder.adornText1 = (TextView) rowView.findViewById(R.id.iv_medal_adorn1);
            holder.timeText1 = (TextView) rowView.findViewById(R.id.tv_medal_gift_time1);
            holder.timeLayout1 = (RelativeLayout) rowView.findViewById(R.id.rl_medal_time1);

            holder.rowLayout2 = (RelativeLayout) rowView.findViewById(R.id.rl_motoring2);
            holder.iconView2 = (ImageView) rowView.findViewById(R.id.iv_card_motoring_icon2);
            holder.iconView2 = (ImageView) rowView.findViewById(R.id.iv_card_motoring_icon2);
            holder.useText2 = (TextView) rowView.findViewById(R.id.user_card_motoring_use2);
            holder.descText2 = (TextView) rowView.findViewById(R.id.tv_medal_gift_desc2);
            holder.adornText2 = (TextView) rowView.findViewById(R.id.iv_medal_adorn2);
            holder.timeText2 = (TextView) rowView.findViewById(R.id.tv_medal_gift_time2);
            holder.timeLayout2 = (RelativeLayout) rowView.findViewById(R.id.rl_medal_time2);

            // Widths are set only when a row is first inflated; reused rows keep the same shared
            // objects.
            holder.rowLayout1.setLayoutParams(leftParams);
            holder.rowLayout2.setLayoutParams(rightParams);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (MedalViewHolder) rowView.getTag();
        }

        // Position 2, for example, maps to medal 4 on the left and medal 5 on the right.
        int first = position * 2;

        if (first < this.items.size()) {
            holder.rowLayout1.setVisibility(View.VISIBLE);
            UserMedal med = this.items.get(first);
            holder.descText1.setText(med.getDesc());
            // The action label and time area are made visible first because the expired and
            // not-obtained branches below hide them, and a recycled row may still carry that
            // hidden state.
            if (mode == 1) {
                holder.timeLayout1.setVisibility(View.VISIBLE);
                holder.useText1.setVisibility(View.VISIBLE);
                // Status 1 means obtained. Within it, a remaining time of zero or less counts as
                // expired before the wear state is checked, so an expired medal shows as expired
                // even if still marked as worn. Status values other than 0 and 1, or wear states
                // other than 0 and 1, change none of these views.
                if (med.getStatus() == 1) {
                    // 已经获得
                    if (med.getRemainingTime() <= 0) {
                        // 已过期
                        holder.adornText1.setVisibility(View.INVISIBLE);
                        holder.useText1.setText(this.activity.getString(R.string.medal_have_expired));
                        holder.useText1.setTextColor(this.activity.getResources().getColor(
                                R.color.no_medal));
                        holder.useText1.setBackgroundResource(R.drawable.dotted_line_gray);
                        holder.timeLayout1.setVisibility(View.INVISIBLE);
                    } else if (med.getAdornStatus() == 1) {
                        // 正佩戴
                        holder.useText1.setText(this.activity.getString(R.string.medal_cancel_adorn));
                        holder.useText1.setTextColor(this.activity.getResources().getColor(
                                R.color.medal_adorn));
                        holder.useText1.setBackgroundResource(R.drawable.dotted_line_red);
                        // The remaining time is shown as a bare number, in whatever unit UserMedal
                        // returns.
                        holder.timeText1.setText(med.getRemainingTime() + "");
                        holder.timeText1.setTextColor(this.activity.getResources().getColor(
                                R.color.medal_have_time));
                        holder.adornText1.setVisibility(View.VISIBLE);
                        holder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_icon);
                        holder.adornText1.setText("佩戴中");
                    } else if (med.getAdornStatus() == 0) {
                        // 未佩戴
                        holder.useText1.setText(this.activity.getString(R.string.medal_adorn));
                        holder.useText1.setTextColor(this.activity.getResources().getColor(
                                R.color.medal_no_adorn));
                        holder.useText1.setBackgroundResource(R.drawable.dotted_line_orange);
                        holder.timeText1.setText(med.getRemainingTime() + "");
                        holder.timeText1.setTextColor(this.activity.getResources().getColor(
                                R.color.medal_have_time));
                        holder.adornText1.setVisibility(View.INVISIBLE);
                    }

                } else if (med.getStatus() == 0) {
                    // 未获得
                    holder.useText1.setText(this.activity.getString(R.string.medal_not_get));
                    holder.timeLayout1.setVisibility(View.INVISIBLE);
                    holder.useText1.setTextColor(this.activity.getResources().getColor(
                            R.color.no_medal));
                    holder.useText1.setBackgroundResource(R.drawable.dotted_line_gray);
                    holder.adornText1.setVisibility(View.INVISIBLE);
                }
            } else if (mode == 2) {
                // The cell's current params are the shared leftParams object, so setting the
                // height to a fifth of the screen height (for example 1920/5 = 384 pixels) applies
                // to every left cell and stays on that object afterwards.
                ViewGroup.LayoutParams p = holder.rowLayout1.getLayoutParams();
                p.height = activity.getResources().getDisplayMetrics().heightPixels / 5;
                holder.rowLayout1.setLayoutParams(p);

                // GONE rather than INVISIBLE removes the action label and time area from layout,
                // leaving only the badge in the taller cell.
                holder.useText1.setVisibility(View.GONE);
                holder.timeLayout1.setVisibility(View.GONE);
                holder.adornText1.setVisibility(View.VISIBLE);
                if (med.getStatus() == 1) {
                    // 已经获得

                    if (med.getRemainingTime() <= 0) {
                        // 已过期
                        holder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_over_icon);
                        holder.adornText1.setText("已过期");
                    } else if (med.getAdornStatus() == 1) {
                        // 正佩戴
                        holder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_icon);
                        holder.adornText1.setText("佩戴中");
                    } else if (med.getAdornStatus() == 0) {
                        // 未佩戴
                        holder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_haved_icon);
                        holder.adornText1.setText("已获得");
                    }
                } else if (med.getStatus() == 0) {
                    // 未获得
                    holder.adornText1.setBackgroundResource(R.drawable.privilege_medal_adorn_no_have_icon);
                    holder.adornText1.setText("未获得");
                    holder.timeLayout1.setVisibility(View.GONE);
                }

            }

            // The icon is loaded in both modes, after the text state for the cell is set.
            imageLoader.displayImage(med.getIconUrl(), holder.iconView1);

            // Only obtained medals in mode 1 get the listener, expired ones included, with the
            // medal itself as the tag so the listener can act on it. In every other case both are
            // cleared, so a recycled row cannot fire for a medal it no longer shows.
            if (mode == 1 && med.getStatus() == 1) {
                holder.useText1.setOnClickListener(clickListener);
                holder.useText1.setTag(med);
            } else {
                holder.useText1.setOnClickListener(null);
                holder.useText1.setTag(null);
            }
        }

        // The right cell uses the next index; on the last row of an odd-length list this is past
        // the end, and the cell is hidden below.
        first++;
        if (first < this.items.size()) {
            // Restores visibility on a reused row whose right cell was hidden when it last showed
            // the final odd medal.
            holder.rowLayout2.setVisibility(View.VISIBLE);
            UserMedal g = this.items.get(first);
            holder.descText2.setText(g.getDesc());
            // Repeats the left-cell logic for the right medal, so a change to one side needs the
            // same change on the other.
            if (mode == 1) {
                holder.useText2.setVisibility(View.VISIBLE);
                // Shown again for the same reason as on the left: the expired and not-obtained
                // branches hide it, and a recycled row may keep that state.
                holder.timeLayout2.setVisibility(View.VISIBLE);

                if (g.getStatus() == 1) {
                    // 已经获得
                    if (g.getRemainingTime() <= 0) {
                        // 已过期
                        holder.adornText2.setVisibility(View.INVISIBLE);
                        holder.useText2.setText(this.activity.getString(R.string.medal_have_expired));
                        holder.useText2.setTextColor(this.activity.getResources().getColor(
                                R.color.no_medal));
                        holder.useText2.setBackgroundResource(R.drawable.dotted_line_gray);
                        holder.timeLayout2.setVisibility(View.INVISIBLE);
                    } else if (g.getAdornStatus() == 1) {
                        // 正佩戴
                        holder.useText2.setText(this.activity.getString(R.string.medal_cancel_adorn));
                        holder.useText2.setTextColor(this.activity.getResources().getColor(
                                R.color.medal_adorn));
                        holder.useText2.setBackgroundResource(R.drawable.dotted_line_red);
                        holder.timeText2.setText(g.getRemainingTime() + "");
                        holder.timeText2.setTextColor(this.activity.getResources().getColor(
                                R.color.medal_have_time));
                        holder.adornText2.setVisibility(View.VISIBLE);
                        holder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_icon);
                        holder.adornText2.setText("佩戴中");
                    } else if (g.getAdornStatus() == 0) {
                        // 未佩戴
                        holder.useText2.setText(this.activity.getString(R.string.medal_adorn));
                        holder.useText2.setTextColor(this.activity.getResources().getColor(
                                R.color.medal_no_adorn));
                        holder.useText2.setBackgroundResource(R.drawable.dotted_line_orange);
                        holder.timeText2.setText(g.getRemainingTime() + "");
                        holder.timeText2.setTextColor(this.activity.getResources().getColor(
                                R.color.medal_have_time));
                        holder.adornText2.setVisibility(View.INVISIBLE);
                    }
                } else if (g.getStatus() == 0) {
                    // 未获得
                    holder.useText2.setText(this.activity.getString(R.string.medal_not_get));
                    holder.timeLayout2.setVisibility(View.INVISIBLE);
                    holder.useText2.setTextColor(this.activity.getResources().getColor(
                            R.color.no_medal));
                    holder.useText2.setBackgroundResource(R.drawable.dotted_line_gray);
                    holder.adornText2.setVisibility(View.INVISIBLE);
                }

            } else if (mode == 2) {
                // Same shared-object effect as on the left, here on rightParams, so every right
                // cell takes the new height.
                ViewGroup.LayoutParams p = holder.rowLayout2.getLayoutParams();
                p.height = activity.getResources().getDisplayMetrics().heightPixels / 5;
                holder.rowLayout2.setLayoutParams(p);
                holder.useText2.setVisibility(View.GONE);
                holder.timeLayout2.setVisibility(View.GONE);
                holder.adornText2.setVisibility(View.VISIBLE);
                if (g.getStatus() == 1) {
                    // 已经获得

                    if (g.getRemainingTime() <= 0) {
                        // 已过期
                        holder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_over_icon);
                        holder.adornText2.setText("已过期");
                    } else if (g.getAdornStatus() == 1) {
                        // 正佩戴
                        holder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_icon);
                        holder.adornText2.setText("佩戴中");
                    } else if (g.getAdornStatus() == 0) {
                        // 未佩戴
                        holder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_haved_icon);
                        holder.adornText2.setText("已获得");
                    }
                } else if (g.getStatus() == 0) {
                    // 未获得
                    holder.adornText2.setBackgroundResource(R.drawable.privilege_medal_adorn_no_have_icon);
                    holder.adornText2.setText("未获得");
                    holder.timeLayout2.setVisibility(View.GONE);
                }

            }

            // Loaded after the text state is set, as for the left cell.
            imageLoader.displayImage(g.getIconUrl(), holder.iconView2);

            // Same rule as the left cell: only obtained medals in mode 1 keep a listener and the
            // medal tag, and both are cleared otherwise.
            if (mode == 1 && g.getStatus() == 1) {
                holder.useText2.setOnClickListener(clickListener);
                holder.useText2.setTag(g);
            } else {
                holder.useText2.setOnClickListener(null);
                holder.useText2.setTag(null);
            }
        } else {
            // Reached only for the last row of an odd-length list; the left cell keeps its fixed
            // width.
            holder.rowLayout2.setVisibility(View.GONE);
        }
        return rowView;
    }

    /**
     * Caches both cells' views so a reused row skips the view lookups. Fields ending in 1 belong
     * to the left medal at index 2×position, and those ending in 2 belong to the right medal at
     * the next index.
     */
    private class MedalViewHolder {
        // left
        RelativeLayout rowLayout1;
        ImageView iconView1;
        TextView descText1;
        TextView adornText1;

        RelativeLayout timeLayout1;
        TextView timeText1;
        TextView useText1;

        // right
        RelativeLayout rowLayout2;
        ImageView iconView2;
        TextView descText2;
        TextView adornText2;

        RelativeLayout timeLayout2;
        TextView timeText2;
        TextView useText2;
    }
}
