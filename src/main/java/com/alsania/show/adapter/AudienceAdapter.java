/*
 * Shows up to twenty audience members in a RecyclerView, each row with an avatar, a level icon
 * and, for members whose count is 1 to 4, a guard badge. setItems copies the given list into the
 * adapter's own list and refreshes the view. getItemViewType returns type 1 for members with a
 * non-zero count and type 2 otherwise, and createAudienceViewHolder inflates the guard layout or
 * the plain layout from that type. Row taps are passed to the listener as the member id.
 */
package com.alsania.show.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.DataItem;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.BitmapImageListener;
import com.alsania.utils.DensityUtils;

import java.util.ArrayList;

public class AudienceAdapter extends RecyclerView.Adapter {
    /**
     * Adapter-owned list; setItems replaces its contents but never the list reference itself.
     */
    private ArrayList<DataItem> audiences = new ArrayList<>();
    /**
     * May be null, in which case row taps do nothing.
     */
    private OnAudienceClickListener listener;


    public AudienceAdapter(OnAudienceClickListener listener) {
        this.listener = listener;
    }


    /**
     * Type 2 (a member with count 0) gets the plain row layout; any other type, including 1 and
     * the default 0, gets the guard layout.
     */
    public AudienceViewHolder createAudienceViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 2) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_audience_horizontal_item_layout, null);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_audience_horizontal_item_guard_layout, null);
        }
        AudienceViewHolder viewHolder = new AudienceViewHolder(view);
        return viewHolder;
    }


    public void bindViewHolder(AudienceViewHolder holder, int position) {
        final DataItem item = audiences.get(position);
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids of zero or below are not reported, so tapping a row without a positive
                // member id does nothing.
                if (item.id > 0 && listener != null) {
                    listener.onClick(item.id);
                }
            }
        });
        // item.name is passed as the avatar image address, and BitmapImageListener is given sizes
        // of 26dp and 6dp.
        ImageLoader.getInstance(ShowSelfApp.getInstance()).
                displayImage(item.name, holder.avatarView, new BitmapImageListener(holder.avatarView, DensityUtils.dp(26.0F), DensityUtils.dp(6.0F)));
        holder.lianLayout.setBackgroundResource(R.drawable.level_lian);
        holder.levelView.setVisibility(View.VISIBLE);

        // description holds the level icon address; when it is empty, the level-0 wealth icon is
        // shown instead.
        if (!TextUtils.isEmpty(item.description)) {
            ImageLoader.getInstance(ShowSelfApp.getInstance()).displayImage(item.description, holder.levelView);
        } else {
            holder.levelView.setImageResource(R.drawable.icon_wealth_lv0);
        }

        // Counts 1 to 4 map to the knight, silver, golden and diamond badges, so count 3 shows the
        // golden background. Any other value, such as 0 or 5, hides the badge. Both branches set
        // visibility because holders are reused for other members.
        if (item.count > 0 && item.count < 5) {
            holder.guardianView.setVisibility(View.VISIBLE);
            switch (item.count) {
                case 4:
                    holder.guardianView.setBackgroundResource(R.drawable.guard_bg_diamond);
                    break;
                case 3:
                    holder.guardianView.setBackgroundResource(R.drawable.guard_bg_golden);
                    break;
                case 2:
                    holder.guardianView.setBackgroundResource(R.drawable.guard_bg_silver);
                    break;
                case 1:
                    holder.guardianView.setBackgroundResource(R.drawable.guard_bg_knight);
                    break;
            }
        } else {
            holder.guardianView.setVisibility(View.GONE);
        }
    }


    /**
     * Copies the element references into the owned list, so later changes to the caller's list
     * have no effect until setItems is called again.
     */
    public void setItems(ArrayList<DataItem> items) {
        audiences.clear();
        audiences.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        if (audiences == null)
            return 0;

        // Caps the rows at 20: with 35 members only the first 20 are shown, and the rest stay in
        // the list without ever being bound.
        int count = audiences.size() <= 20 ? audiences.size() : 20;
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        // A non-zero count selects type 1 (guard layout) and a zero count selects type 2 (plain
        // layout).
        if (audiences != null && audiences.size() > 0) {
            DataItem item = audiences.get(position);
            if (item.count != 0) {
                return 1;
            }
            return 2;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((AudienceViewHolder) holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createAudienceViewHolder(parent, viewType);
    }

    public class AudienceViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        ImageView levelView;
        ImageView guardianView;
        RelativeLayout itemLayout;
        RelativeLayout lianLayout;

        public AudienceViewHolder(@NonNull View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.rl_audience_item);
            avatarView = itemView.findViewById(R.id.iv_audience_item_avatar);
            levelView = itemView.findViewById(R.id.iv_audience_item_level);
            guardianView = itemView.findViewById(R.id.iv_audience_item_avatar_guardian);
            lianLayout = itemView.findViewById(R.id.rl_xiang_lian);
        }
    }

    public interface OnAudienceClickListener {
        void onClick(int memberId);
    }
}
