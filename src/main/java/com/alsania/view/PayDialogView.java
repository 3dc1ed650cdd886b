/*
 * Inflates the payment dialog's layout and fills it from values fixed at construction: the title,
 * the amount and, optionally, a diamond count. One caller-supplied listener is attached to the
 * close icon and to both payment rows, so it must tell them apart by the clicked view's id.
 */
package com.alsania.view;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.leisi.ui.R;

/**
 * 真爱团折扣充值 view
 */
public class PayDialogView {

    private View.OnClickListener clickListener;
    private String title;
    private String money;
    private String diamond;
    private boolean showDiamond;
    private Context context;

    public PayDialogView(View.OnClickListener clickListener, Context context, String title, String money, String diamond, boolean showDiamond) {
        this.clickListener = clickListener;
        this.title = title;
        this.money = money;
        this.diamond = diamond;
        this.showDiamond = showDiamond;
        this.context = context;
    }

    private void bindViews(View view) {
        ImageView close = (ImageView) view.findViewById(R.id.iv_close);
        TextView txTitle = (TextView) view.findViewById(R.id.tv_pay_title);
        LinearLayout aliPay = (LinearLayout) view.findViewById(R.id.ll_alipay);
        LinearLayout wxPay = (LinearLayout) view.findViewById(R.id.ll_wechatpay);
        TextView txMoney = (TextView) view.findViewById(R.id.tv_pay_money);
        TextView txDiamond = (TextView) view.findViewById(R.id.tv_pay_diamond);
        txTitle.setText(title);
        txMoney.setText(money);
        // When showDiamond is false the diamond argument is ignored, and the text view keeps
        // whatever text the layout defines.
        if(showDiamond){
            txDiamond.setText(diamond);
        }
        close.setOnClickListener(clickListener);
        aliPay.setOnClickListener(clickListener);
        wxPay.setOnClickListener(clickListener);
    }

    /**
     * Each call inflates and binds a fresh view; nothing is cached between calls.
     */
    public View createView() {
        View view = View.inflate(context, R.layout.dialog_pay_true_love_group, null);
        bindViews(view);
        return view;
    }

}
