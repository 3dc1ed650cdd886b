/*
 * A clickable text span that, when tapped, opens HtmlDisplayActivity for its URL with a "type"
 * extra of 2. It does so only when its type string equals "1"; any other or empty type makes the
 * click do nothing.
 */
package com.alsania.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;

import com.alsania.ui.HtmlDisplayActivity;

public class HtmlLinkSpan extends ClickableSpan {

	private Context context;
	private String url;
	private String type;

	public HtmlLinkSpan(Context context,String url,String type) {
		this.context=context;
		this.url=url;
		this.type=type;
	}

	@Override
	public void onClick(View arg0) {
		if(!TextUtils.isEmpty(type)&&type.equals("1")) {
			Intent intent = new Intent(context, HtmlDisplayActivity.class);
			intent.putExtra("url", url);
			intent.putExtra("type", 2);
			context.startActivity(intent);
		}

	}

}
