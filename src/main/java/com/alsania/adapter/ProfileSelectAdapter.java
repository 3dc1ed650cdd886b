/*
 * Drives one list view that can show any of four data sets: plain strings, provinces, cities or
 * districts, chosen by an integer type code. The caller passes all four lists at construction,
 * picks the live one with setListType, and sets whether rows show a forward arrow with
 * setArrowMode. getCount, getItem and getView all switch on the same type code, so only the active
 * list is read and the others may be null. Each row also gets a rounded background chosen by its
 * position, so the rows look like one grouped card.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.City;
import com.alsania.domain.DistrictItem;
import com.alsania.domain.Province;

import java.util.List;

public class ProfileSelectAdapter extends BaseAdapter {

    private Context context;

    /**
     * 当前显示的数据列表类型 stringItems=1 provinces=2 cities=3 districts=4
     */
    private int listType;

    /**
     * Obtained from the context in the constructor and reused to inflate every new row.
     */
    LayoutInflater inflater;
    /**
     * listType = 1的时候显示该list
     */
    private List<String> stringItems;
    /**
     * listType = 2的时候显示该list
     */
    private List<Province> provinces;
    /**
     * listType = 3的时候显示该list
     */
    private List<City> cities;
    /**
     * listType = 4的时候显示该list
     */
    private List<DistrictItem> districts;

    /**
     * 显示箭头的模式 0-显示 1-不显示
     */
    private int arrowMode;

    public ProfileSelectAdapter(Context context, List<String> stringItems,
                                List<Province> provinces, List<City> cities, List<DistrictItem> districts) {
        this.context = context;
        this.stringItems = stringItems;
        this.provinces = provinces;
        this.cities = cities;
        this.districts = districts;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 设置箭头的模式 0-显示 1-不显示
     * @param mode 0-显示  1-不显示
     */
    public void setArrowMode(int mode) {
        this.arrowMode = mode;
    }

    /**
     * 设置当前显示的数据列表类型 stringItems=1 provinces=2 cities=3 districts=4
     *
     * @param type
     */
    public void setListType(int type) {
        // Changing the type does not refresh the list; callers need notifyDataSetChanged
        // afterwards for the new list to appear.
        this.listType = type;
    }

    @Override
    public int getCount() {
        // Any type outside 1 to 4 yields zero rows, including the initial 0 that holds until
        // setListType is called.
        switch (listType) {
            case 1:
                return stringItems.size();
            case 2:
                return provinces.size();
            case 3:
                return cities.size();
            case 4:
                return districts.size();
            default:
                return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        // For an unknown type a new plain Object is returned instead of null.
        Object o = new Object();
        switch (listType) {
            case 1:
                o = stringItems.get(position);
                return o;
            case 2:
                o = provinces.get(position);
                return o;
            case 3:
                o = cities.get(position);
                return o;
            case 4:
                o = districts.get(position);
                return o;
            default:
                return o;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TabItemHolder holder;
        if (convertView == null) {
            holder = new TabItemHolder();
            convertView = inflater.inflate(R.layout.profile_select_tab_item,
                    parent, false);
            holder.titleView = (TextView) convertView
                    .findViewById(R.id.tv_profile_select_title);
            holder.arrowView = (ImageView) convertView
                    .findViewById(R.id.iv_profile_select_next);
            holder.rootLayout = (RelativeLayout) convertView
                    .findViewById(R.id.rl_profile_select_item);

            convertView.setTag(holder);
        } else {
            holder = (TabItemHolder) convertView.getTag();
        }
        // Modes other than 0 and 1 leave the arrow as the reused row last had it.
        if (arrowMode == 0) {
            holder.arrowView.setVisibility(View.VISIBLE);
        } else if (arrowMode == 1) {
            holder.arrowView.setVisibility(View.GONE);
        }
        // A single row gets the fully rounded background. Otherwise row 0 gets the top piece, the
        // last row the bottom piece and the rest the middle piece. With three rows: 0 top, 1
        // middle, 2 bottom.
        if (position == 0) {
            if (getCount() == 1) {
                holder.rootLayout
                        .setBackgroundResource(R.drawable.setting_list_item_bg);
            } else {
                holder.rootLayout
                        .setBackgroundResource(R.drawable.setting_list_item_top_bg);
            }
        } else if (position == getCount() - 1) {
            holder.rootLayout
                    .setBackgroundResource(R.drawable.setting_list_item_bottom_bg);
        } else {
            holder.rootLayout
                    .setBackgroundResource(R.drawable.setting_list_item_middle_bg);
        }
        // Strings are shown as they are; provinces, cities and districts show their getName value.
        switch (listType) {
            case 1:
                holder.titleView.setText(stringItems.get(position));
                break;
            case 2:
                holder.titleView.setText(provinces.get(position).getName());
                break;
            case 3:
                holder.titleView.setText(cities.get(position).getName());
                break;
            case 4:
                holder.titleView.setText(districts.get(position).getName());
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * Holds the row's child views on the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class TabItemHolder {
        TextView titleView;
        ImageView arrowView;
        RelativeLayout rootLayout;
    }

}
