/*
 * Shows the VIP levels in a ListView through PropStoreAdapter and hands it this fragment's
 * handler, so the purchase reply lands here. The handler closes the progress dialog, then either
 * shows the prompt dialog for status -300, or sends the store-refresh broadcast and toasts success
 * or the server's message.
 */
package com.alsania.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.leisi.ui.R;
import com.alsania.adapter.PropStoreAdapter;
import com.alsania.domain.VipInfo;
import com.alsania.fragment.StoreShowFragment;
import com.alsania.net.NetConfig;
import com.alsania.ui.BaseActivity;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The store's VIP page: the VIP levels for sale; the reply to a purchase (request 200043) comes back
 * here and is handled as StorePropAdapter.onBuyResult handles a prop's.
 */
public class VipFragment extends Fragment {
	private final List<VipInfo> vips;

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Dismissed before any check, so the dialog closes even for other message codes or a
			// null result.
			Utils.dismissProgressDialog(getActivity());
			HashMap<?, ?> result = (HashMap<?, ?>) msg.obj;
			// getActivity() is null once the fragment is detached, and the reply is then dropped.
			if (msg.what != 200043 || result == null || getActivity() == null) {
				return;
			}
			Integer statusCode = (Integer) result.get(NetConfig.StatusCodeKey);
			// as the store's other pages: too little money offers the products page, else the store refreshes
			if (statusCode != null && statusCode == -300) {
				Utils.showPromptDialog(getActivity(), (String) result.get(NetConfig.MessageKey), getString(R.string.get_money_free),
						getString(R.string.negative));
				return;
			}
			// Sent for every status other than -300, failures included, so the store pages reload
			// after any finished purchase.
			getActivity().sendBroadcast(new Intent("com.alsania.refresh.stor"));
			if (statusCode != null && statusCode == NetConfig.DefaultCode) {
				Utils.showToast(getActivity(), getString(R.string.buy_success));
			} else {
				Utils.showToast(getActivity(), (String) result.get(NetConfig.MessageKey));
			}
		}
	};

	public VipFragment() {
		// Framework form, with an empty list and no store fragment.
		this(new ArrayList<VipInfo>(), null);
	}

	public VipFragment(List<VipInfo> vips, StoreShowFragment storeFragment) {
		this.vips = vips;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = new ListView(getActivity());
		listView.setAdapter(new PropStoreAdapter((BaseActivity) getActivity(), vips, handler));
		return listView;
	}
}
