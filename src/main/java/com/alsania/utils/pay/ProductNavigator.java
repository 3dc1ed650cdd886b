/*
 * Opens the product purchase screen, either as an HTML page or as the native ProductsActivity
 * depending on a config switch, and optionally for a result. The two URLs differ only in the half
 * query parameter. The half version is loaded inside AudioShowActivity and the other in
 * HtmlProductsActivity.
 */
package com.alsania.utils.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.leisi.ui.R;
import com.alsania.config.ResourceConfig;
import com.alsania.ui.HtmlProductsActivity;
import com.alsania.ui.ProductsActivity;
import com.alsania.ui.show.AudioShowActivity;
import com.alsania.utils.Utils;

public class ProductNavigator {

    /**
     * Built once at class load from the pay H5 URL, so later changes to that URL do not reach
     * these fields.
     */
    public static String urlNoHalf = ResourceConfig.getAppPayH5Url() + "?half=0";
    public static String urlHalf = ResourceConfig.getAppPayH5Url() + "?half=1";

    public static void openProducts(Context context) {
        openProductsForResult(context, 0);
    }

    /**
     * With the switch on, an AudioShowActivity context loads the half-page URL in place and
     * returns without using requestCode. Non-Activity contexts get FLAG_ACTIVITY_NEW_TASK, which
     * startActivity needs outside an Activity. A positive requestCode starts for a result only
     * when context is an Activity, and nothing is started otherwise; 0 or less uses startActivity.
     */
    public static void openProductsForResult(Context context, int requestCode) {
        Intent intent;
        if (isFreeProductEnabled()) {
            if (context instanceof AudioShowActivity) {
                ((AudioShowActivity) context).loadActivityWeb(urlHalf);
                return;
            } else {
                intent = new Intent(context, HtmlProductsActivity.class);
                intent.putExtra("title", Utils.getString(R.string.get_money_free));
                intent.putExtra("url", urlNoHalf);
                intent.putExtra("product_page", true);
            }
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

        } else {
            intent = new Intent(context, ProductsActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        if (requestCode > 0) {
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                activity.startActivityForResult(intent, requestCode);
            }
        } else {
            context.startActivity(intent);
        }
    }

    /**
     * The switch is on only when getRechargeH5Url returns exactly "1".
     */
    public static boolean isFreeProductEnabled() {
        return "1".equals(ResourceConfig.getRechargeH5Url());
    }

    /**
     * Does nothing when the switch is off. Unlike openProductsForResult, it adds no
     * FLAG_ACTIVITY_NEW_TASK for non-Activity contexts.
     */
    public static void openFreeProducts(Context context) {
        if (isFreeProductEnabled()) {
            Intent intent = new Intent(context, HtmlProductsActivity.class);
            intent.putExtra("title", Utils.getString(R.string.get_money_free));
            intent.putExtra("url", urlNoHalf);
            intent.putExtra("product_page", true);
            context.startActivity(intent);
        }
    }
}
