/*
 * Shows the balance of one currency type with its icon, label and action text, and opens that
 * currency's action screen on tap. The card's position in CurrencyAmount.types selects entries
 * from four parallel resource arrays. The type is stored as the view's tag and read back by the
 * click listener. DIAMOND opens the product list and COIN opens the conversion screen, both with
 * request code 8, unless ArmyDialogs.checkPatriarchalMode returns true. A disabled type hides the
 * card.
 */
package com.alsania.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.config.ArmyDialogs;
import com.alsania.show.bean.CurrencyAmount;
import com.alsania.show.bean.PersonalItems;
import com.alsania.ui.ConvertMoneyActivity;
import com.alsania.utils.Utils;
import com.alsania.utils.pay.ProductNavigator;

public class BalanceCardView extends RelativeLayout {

    /**
     * Each of these four arrays is indexed by the position found in CurrencyAmount.types, so entry
     * i of every array belongs to the same currency.
     */
    private static final int[] balanceIcons = {
            R.drawable.card_fragment_money_balance,
            R.drawable.card_fragment_diamond_balance
    };
    private static final int[] typeIcons = {
            R.drawable.tv_user_ticket_icon,
            R.drawable.tv_user_consumption_icon
    };
    private static final int[] typeNames = {R.string.my_money, R.string.my_jewel};
    private static final int[] actionNames = {R.string.exchange, R.string.recharge};

    private Activity activity;
    /**
     * Stays 0 when the type is not in CurrencyAmount.types, so an unmatched type gets the first
     * entry of every array.
     */
    private int index;

    private View iconView;
    private StrokeTextView typeView;
    private TextView balanceView;
    private View balanceIconView;
    private TextView actionView;

    private BalanceClickListener clickListener;

    public BalanceCardView(Context context, PersonalItems.ItemType type) {
        super(context);
        init(type);
    }

    private void init(PersonalItems.ItemType type) {
        activity = (Activity) getContext();
        inflate(activity, R.layout.card_fragment_balance_item, this);
        iconView = findViewById(R.id.icon_item_type);
        typeView = findViewById(R.id.tv_item_type);
        balanceView = findViewById(R.id.tv_balance);
        balanceIconView = findViewById(R.id.icon_balance_type);
        actionView = findViewById(R.id.tv_action);

        // For example, a type at position 1 selects card_fragment_diamond_balance,
        // tv_user_consumption_icon, my_jewel and recharge.
        for (int i = 0; i < CurrencyAmount.types.length; i++) {
            if (type == CurrencyAmount.types[i]) {
                index = i;
                break;
            }
        }
        iconView.setBackgroundResource(balanceIcons[index]);
        typeView.setText(Utils.getString(typeNames[index]));
        balanceIconView.setBackgroundResource(typeIcons[index]);
        actionView.setText(Utils.getString(actionNames[index]));

        clickListener = new BalanceClickListener();
        // The listener reads the type from the clicked view's tag, not from a field.
        setTag(type);
        setOnClickListener(clickListener);

        // Once hidden, isShown is false, so setData leaves the balance text unchanged.
        if (PersonalItems.isDisabled(type.getKey())) {
            setVisibility(GONE);
        }
    }

    public void setData(CurrencyAmount balance) {
        // A null balance or a hidden card leaves the previous text in place.
        if (balance != null && isShown()) {
            balanceView.setText(balance.getAmount());
        }
    }

    private class BalanceClickListener implements OnClickListener {
        @Override
        public void onClick(View view) {
            // Guards the cast below when the tag is missing or of another type.
            if (!(view.getTag() instanceof PersonalItems.ItemType)) {
                return;
            }
            PersonalItems.ItemType clickType = (PersonalItems.ItemType) view.getTag();
            switch (clickType) {
                case DIAMOND:
                    // When checkPatriarchalMode returns true, the navigation is skipped.
                    if (!ArmyDialogs.checkPatriarchalMode(getContext())) {
                        ProductNavigator.openProductsForResult(activity, 8);
                    }
                    break;
                case COIN:
                    if (!ArmyDialogs.checkPatriarchalMode(getContext())) {
                        Intent peaIntent = new Intent(activity, ConvertMoneyActivity.class);
                        activity.startActivityForResult(peaIntent, 8);
                    }
                    break;
                // Other item types do nothing on tap.
                default:
                    break;
            }
        }
    }
}
