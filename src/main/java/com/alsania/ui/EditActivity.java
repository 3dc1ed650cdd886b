/*
 * Edits one text value and returns it to the caller as the "edit" extra with RESULT_OK. onCreate
 * reads a title, the current text, a hint and a maximum length from the extras. It caps input at
 * that length and keeps a counter of the characters left. Save applies length rules chosen by the
 * title text, then finishes with the trimmed text; back finishes with no result. A timer forces
 * the soft keyboard open shortly after creation and is cancelled in onDestroy.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.leisi.ui.R;
import com.alsania.utils.EmojiParser;

import java.util.Timer;
import java.util.TimerTask;

public class EditActivity extends BaseActivity{

	private Button left;
	private Button right;
	private TextView title;
	private EditText edit;
	private TextView editnumtext;
	private Timer timer;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_tab);
		Bundle bundle = getIntent().getExtras();
		final String titlename = bundle.getString("title");
		String context = bundle.getString("context");
		String hint = bundle.getString("hint");
		// editnum is 0 when the extra is absent. It drives both the LengthFilter and the
		// remaining-count display.
		final int editnum = bundle.getInt("editnum");

		left = (Button) findViewById(R.id.btn_nav_left);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditActivity.this.finish();
			}
		});

		right = (Button) findViewById(R.id.btn_nav_right);
		right.setBackgroundDrawable(null);
		right.setVisibility(View.VISIBLE);
		right.setText("保存");
		right.setTextColor(Color.parseColor("#ff7747"));
		right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The rules depend on the title. 公告 needs 5 to 30 characters, 欢迎语 5 to 50, 开播欢迎语
				// at most 15, and the nickname 2 to 20. Any other title saves without a check.
				// Lengths are counted before trimming.
				if("公告".equals(titlename)){
					if(edit.getText().length()<5 || edit.getText().length()>30){
						Toast.makeText(EditActivity.this, "公告不能少于5个字或大于30个字", Toast.LENGTH_SHORT).show();
						return;
					}
				}else if("欢迎语".equals(titlename)){
					if(edit.getText().length()<5 || edit.getText().length()>50){
						Toast.makeText(EditActivity.this, "欢迎语不能少于5个字或大于50个字", Toast.LENGTH_SHORT).show();
						return;
					}
				}else if("开播欢迎语".equals(titlename)){
					if(edit.getText().length()>15){
						Toast.makeText(EditActivity.this, "欢迎语不能大于15个字", Toast.LENGTH_SHORT).show();
						return;
					}
				}else if(titlename.equals(EditActivity.this.getString(R.string.nickname))){
					if(edit.getText().length()<2 || edit.getText().length()>20){
						Toast.makeText(EditActivity.this, "昵称为2-20位字符", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				Intent intent = new Intent();
				// setClass only labels the result intent; setResult hands it back to the activity
				// that started this one.
				intent.setClass(EditActivity.this, ProfileActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("edit", edit.getText().toString().trim());
				intent.putExtras(bundle);
				EditActivity.this.setResult(Activity.RESULT_OK, intent);
				EditActivity.this.finish();
			}
		});

		title = (TextView) findViewById(R.id.tv_nav_title);
		title.setText(titlename);

		edit = (EditText) findViewById(R.id.et_edit_contxt);
			//强制打开软件盘
			timer = new Timer();
			// Toggles the keyboard with SHOW_FORCED 100 ms after creation, on the timer's
			// background thread.
			timer.schedule(new TimerTask() {

				@Override
				public void run() {
					InputMethodManager inputMethod = (InputMethodManager) edit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethod.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
				}
			}, 100);
			// With no current text, the hint is shown if one is given. Existing text goes through
			// EmojiParser first.
			if(TextUtils.isEmpty(context)){
				if(!TextUtils.isEmpty(hint)){
					edit.setHint(hint);
				}else{
					edit.setText("");
				}
			}else{
				edit.setText(EmojiParser.getInstance().parse(context));
			}
			editnumtext = (TextView) findViewById(R.id.tv_edit_num);
			// The counter starts at editnum minus the raw string length: 30 minus 12 gives 18 for
			// a 12-character value. The raw string is measured, not the parsed text.
			if (context!=null && !context.equals("")) {
				editnumtext.setText(""+(editnum-context.length()));
			}else {
				editnumtext.setText(""+editnum);
			}
			// The filter is installed after the initial setText, so it caps typing but does not
			// cut text that is already loaded.
			edit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(editnum)});
			edit.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(final CharSequence s, int start, int before, int count) {
					int i = editnum - s.length();
					// Negative remainders are not shown, so the last non-negative count stays on
					// screen.
					if (i >= 0) {
						editnumtext.setText(""+i);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {

				}
			});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops a pending keyboard task from running after the activity is gone.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	@Override
	public void init() {}

	@Override
	public void refresh(Object... params) {}

}
