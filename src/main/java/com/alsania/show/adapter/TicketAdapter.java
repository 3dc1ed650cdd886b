/*
 * Lists Coupon items as rows with an icon, a name, a "红钻：" price and a count badge, and passes a
 * tapped coupon to GameTicketView.showTicketDetail. Rows are recycled through a TicketViewHolder
 * kept in the view's tag. Every field, the badge visibility and the click target are rebound on
 * each getView call.
 */
package com.alsania.show.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.show.bean.Coupon;
import com.alsania.show.utils.GameTicketView;

import java.util.List;

public class TicketAdapter extends BaseAdapter {
    /**
     * Held as given. getCount reads its size on every call, so it must not be null.
     */
    private List<Coupon> tickets;
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Every row's click listener reports to this view.
     */
    private GameTicketView listener;

    public TicketAdapter(GameTicketView listener, Context context, List<Coupon> tickets) {
        this.listener = listener;
        this.tickets = tickets;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance(context);
    }

    public int getCount() {
        return tickets.size();
    }

    public Object getItem(int position) {
        return tickets.get(position);
    }

    public long getItemId(int position) {
        return position;
    }



    public View getView(int position, View convertView, ViewGroup parent) {
        TicketViewHolder holder = null;
        if (convertView == null) {
            holder = new TicketViewHolder();
            convertView = inflater.inflate(R.layout.item_gameticket, null);
            holder.picture = (ImageView) convertView.findViewById(R.id.iv_ticket_pic);
            holder.countText = (TextView) convertView.findViewById(R.id.tv_ticket_num);
            holder.nameText = (TextView) convertView.findViewById(R.id.tv_ticket_name);
            holder.priceText = (TextView) convertView.findViewById(R.id.tv_ticket_cost_price);
            convertView.setTag(holder);
        } else {
            holder = (TicketViewHolder) convertView.getTag();
        }
        Coupon coupon = tickets.get(position);
        // The empty string turns the value into text, so a null name would appear as "null".
        holder.nameText.setText(coupon.getName() + "");
        holder.priceText.setText("红钻：" + coupon.getPrice() + "");

        // A count of 1 or less hides the badge; a count of 3, for example, shows "3". Both
        // branches set visibility, so recycled rows stay correct.
        if (coupon.getNum() <= 1) {
            holder.countText.setVisibility(View.GONE);
        } else {
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText("" + coupon.getNum());
        }

        imageLoader.displayImage(coupon.getIcon(), holder.picture);
        // A new listener is set on each bind so a recycled row opens the coupon it shows now.
        convertView.setOnClickListener(new TicketClickListener(coupon));

        return convertView;
    }


    /**
     * Keeps the Coupon of the row it was built for and passes it to the adapter's GameTicketView
     * when tapped.
     */
    class TicketClickListener implements View.OnClickListener {
        private Coupon ticket;

        public TicketClickListener(Coupon ticket) {
            this.ticket = ticket;
        }

        @Override
        public void onClick(View v) {
            listener.showTicketDetail(ticket);
        }

    }

    /**
     * Fields are found once per inflated row and reused while the row is recycled.
     */
    class TicketViewHolder {
        ImageView picture;
        TextView nameText;
        TextView priceText;
        TextView countText;
    }
}
