/*
 * Builds the content view of a two-button gender picker and colours the button for the current
 * gender differently from the other. Clicks on both buttons go to the caller's listener, which can
 * tell them apart by view id; the button fields are set only once createView runs.
 */
package com.alsania.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;

import com.leisi.ui.R;

/**
 * 修改或设置性别
 */
public class GenderDialog implements View.OnClickListener{

	private Button manButton;
	private Button femanButton;
	private View view;
	private Context context;
	private int gender;
	private View.OnClickListener listener;

	public GenderDialog(Context context, int gender, View.OnClickListener listener) {
		this.context = context;
		this.gender = gender;
		this.listener = listener;
	}

	public View createView(){
		view = View.inflate(context, R.layout.profile_gender_dialog, null);
		manButton = (Button)view.findViewById(R.id.btn_profile_man);
		femanButton = (Button)view.findViewById(R.id.btn_profile_feman);
		// A gender of 1 marks the first button; any other value, including 0, marks the second.
		if (this.gender == 1) {
			manButton.setTextColor(Color.parseColor("#ff3b30"));
			femanButton.setTextColor(Color.parseColor("#404040"));
		} else {
			femanButton.setTextColor(Color.parseColor("#ff3b30"));
			manButton.setTextColor(Color.parseColor("#404040"));
		}
		manButton.setOnClickListener(listener);
		femanButton.setOnClickListener(listener);
		return view;
	}
	
	@Override
	public void onClick(View v) {
		v.getId();
	}

}
