/*
 * Lists red packet ranking entries from a list of ProfileStatus items. Each row shows a title, the
 * rank value with a unit label, and a marker that appears only for enabled entries. setRankList
 * stores the list, caches its size and refreshes the view.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.show.bean.ProfileStatus;

import java.util.ArrayList;

public class RedPacketRankAdapter extends BaseAdapter {

    private int itemCount = 0;

    private ArrayList<ProfileStatus> rankList;

    private LayoutInflater inflater;

    private Context context;

    public RedPacketRankAdapter(Context context) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setRankList(ArrayList<ProfileStatus> list) {
        this.rankList = list;
        // The count is cached here, so getCount reflects the list's size at the time of this call;
        // a null or empty list gives 0.
        itemCount = (rankList != null && rankList.size() > 0) ? rankList.size() : 0;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return itemCount;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the ProfileStatus entry.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        RankHolder holder;

        if (convertView == null) {
            holder = new RankHolder();
            convertView = inflater.inflate(R.layout.redpacket_rank_item, null);
            holder.nameView = (TextView) convertView.findViewById(R.id.red_packet_rank_name);
            holder.goodView = (TextView) convertView.findViewById(R.id.red_packet_rank_good);
            holder.moneyView = (TextView) convertView.findViewById(R.id.red_packet_rank_money);
            convertView.setTag(holder);
        } else {
            holder = (RankHolder) convertView.getTag();
        }

        ProfileStatus st = rankList.get(position);

        // GONE rather than INVISIBLE, so a disabled entry's marker takes no space in the row.
        holder.goodView.setVisibility(st.getEnabled() ? View.VISIBLE : View.GONE);
        holder.nameView.setText(st.getTitle());
        // The rank number is followed by a fixed unit label; for example, 50 is shown as 50 with
        // that label right after it.
        holder.moneyView.setText(st.getRank() + "红钻");

        return convertView;
    }

    private class RankHolder {
        TextView nameView;
        TextView goodView;
        TextView moneyView;
    }
}
