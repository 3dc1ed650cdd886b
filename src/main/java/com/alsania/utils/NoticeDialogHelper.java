/*
 * Shows a notice dialog with one or two buttons inside a DialogWrapper and reports the chosen
 * button to a UserActionListener. The wrapper is created once in the constructor. Each
 * showDialogWithButtons call inflates a fresh layout, rebinds the view fields, sets visibility and
 * spacing for the texts given, and shows the dialog centred at full width. Clicking either button
 * dismisses the dialog before the listener is told the result.
 */
package com.alsania.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.view.DialogWrapper;

public class NoticeDialogHelper implements View.OnClickListener{
	private Context context;
	private DialogWrapper dialog;
	private UserActionListener listener;

	private TextView titleText;
	private TextView noteText,noteText2;
	private Button leftButton;
	private Button rightButton;
	private View horizontalLine;
	private View buttonDivider;
	/**
	 * showTouchOutDismiss controls both cancelling with the back key and cancelling by an outside
	 * touch. When it is false, the dialog closes only through a button.
	 */
	public NoticeDialogHelper(Context context,UserActionListener listener,boolean showTouchOutDismiss){
		this.context=context;
		this.listener=listener;
		dialog=new DialogWrapper();
		dialog.setCancelable(showTouchOutDismiss);
		dialog.setCanceledOnTouchOutside(showTouchOutDismiss);
	}

	public DialogWrapper getDialog(){
		return dialog;
	}

	/**
	 * This is the single-button form: the null left text hides the left button and its divider.
	 */
	public void showDialog(String title,String note,String note2,String rightButtonText,int rightButtonColor){
		showDialogWithButtons(title,note,note2, null,0,rightButtonText,rightButtonColor);
	}
	public void showDialogWithButtons(String title,String note,String note2,String leftButtonText,int leftButtonColor,String rightButtonText,int rightButtonColor){
		View view = View.inflate(context, R.layout.custom_notice_dialog, null);
		noteText=(TextView) view.findViewById(R.id.tv_custom_notice_dialog_note);
		noteText2=(TextView) view.findViewById(R.id.tv_custom_notice_dialog_note2);
		titleText=(TextView) view.findViewById(R.id.tv_custom_notice_dialog_title);
		leftButton=(Button) view.findViewById(R.id.btn_custom_notice_dialog_left);
		rightButton=(Button) view.findViewById(R.id.btn_custom_notice_dialog_right);
		buttonDivider=view.findViewById(R.id.btn_line);
		horizontalLine=view.findViewById(R.id.horizontal_line);
		RelativeLayout.LayoutParams noteLayoutParams= (RelativeLayout.LayoutParams) noteText.getLayoutParams();
		// With no title, the title view is removed, the note is moved down by 23dp and its text
		// size is set to 17dp.
		if(TextUtils.isEmpty(title)){
			titleText.setVisibility(View.GONE);
			noteLayoutParams.topMargin= DensityUtils.dip2px(context, 23.0F);
			noteText.setTextSize(TypedValue.COMPLEX_UNIT_DIP,17);
		}else{
			titleText.setText(title);
		}
		// A second note is shown only when it is non-empty. In that case the horizontal line's top
		// margin becomes 13dp.
		if(!TextUtils.isEmpty(note2)){
			((RelativeLayout.LayoutParams) horizontalLine.getLayoutParams()).topMargin=DensityUtils.dip2px(13.0F);
			noteText2.setVisibility(View.VISIBLE);
			noteText2.setText(note2);
		}else{
			noteText2.setVisibility(View.GONE);
		}
		noteText.setText(note);
		if(TextUtils.isEmpty(leftButtonText)){
			leftButton.setVisibility(View.GONE);
			buttonDivider.setVisibility(View.GONE);
		}else{
			leftButton.setVisibility(View.VISIBLE);
			buttonDivider.setVisibility(View.VISIBLE);
			leftButton.setText(leftButtonText);
			leftButton.setTextColor(leftButtonColor);
			leftButton.setOnClickListener(this);
		}
		// The right button is always shown. Its colour argument is a colour value, not a resource
		// id, as with the left button.
		rightButton.setText(rightButtonText);
		rightButton.setTextColor(rightButtonColor);
		rightButton.setOnClickListener(this);
		dialog.showDialogAt(context,view,1,Gravity.CENTER,LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT,R.style.anim_sclae_inout_style);

	}

	@Override
	public void onClick(View v) {
		// Only the right button yields true; the left button or any other view yields false.
		boolean state=false;
		switch (v.getId()){
			case R.id.btn_custom_notice_dialog_right:
				state=true;
				break;
			default:
				break;
		}
		// The dialog is dismissed before the listener runs. A null listener just closes it.
		dialog.dismiss();
		if(listener!=null){
			listener.userAction(state);
		}
	}

}
