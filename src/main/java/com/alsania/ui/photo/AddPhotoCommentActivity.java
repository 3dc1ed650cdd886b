/*
 * Lets the user write a short text comment on a photo and post it. onCreate copies photo and
 * target-user ids from the intent extras, then init wires the nav buttons and a text watcher that
 * keeps a remaining-characters counter and trims input past maxLength. submit checks the trimmed
 * text and queues one request through addTask. The sending flag blocks another request until
 * refresh gets the reply; on status 0 refresh shows a success toast, sets result code 888 and
 * closes the screen.
 */
package com.alsania.ui.photo;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.ui.BaseActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AddPhotoCommentActivity extends BaseActivity {

	private Button leftNavButton;
	private TextView titleView;
	private Button rightNavButton;
	private EditText contentEdit;
	private TextView textNumView;
	private ImageView clearImage;
	/**
	 * Caps the comment in characters: it seeds the counter in init, drives the trimming in the
	 * text watcher and is checked again in submit.
	 */
	private int maxLength = 50;
	private int type = 0;
	private int pid;
	private int fuid;
	private int buid;
	private String bnickname;
	/**
	 * Resolved from the application instance when the activity object is built, so it needs no
	 * activity context; it is both the nav title and the prefix of the success toast.
	 */
	private String title = ShowSelfApp.getInstance().getString(R.string.notification_discuss);
	/**
	 * Set in submit and cleared at the top of refresh, so taps on the publish button while a
	 * request is outstanding are ignored.
	 */
	private boolean sending = false;

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
				case R.id.btn_nav_right:
					submit();
					break;
				case R.id.btn_nav_left:
					finish();
					break;
				default:
					break;
			}
		}
	};

	private void submit() {
		// Trimming first makes whitespace-only input count as empty and keeps outer spaces out of
		// the length check, e.g. "  hi  " counts as 2.
		String msg = contentEdit.getText().toString().trim();
		if (msg.length() <= 0) {
			Utils.showToast(AddPhotoCommentActivity.this, R.string.content_cannot_benull);
			return;
		} else if (msg.length() > maxLength) {
			Utils.showToast(AddPhotoCommentActivity.this, R.string.content_toomuch);
			return;
		}
		if (!sending) {
			sending = true;
			HashMap<Object, Object> params = new HashMap<Object, Object>();
			params.put("pid", pid);
			params.put("type", type);
			params.put("fuid", fuid);
			params.put("buid", buid);
			params.put("bnickname", bnickname);
			// The author id and nickname come from the stored user, loaded once for each field.
			params.put("auid", PreferenceUtils.loadUser(this).getUserId());
			params.put("anickname", PreferenceUtils.loadUser(this).getNickname());
			params.put("note", msg);
			// Request code 10051 is the key refresh switches on; passing this activity is how the
			// reply reaches refresh.
			addTask(new ServiceRequest(10051, params), this);
		}
	}

	@Override
	public void init() {
		leftNavButton = (Button) findViewById(R.id.btn_nav_left);
		titleView = (TextView) findViewById(R.id.tv_nav_title);
		rightNavButton = (Button) findViewById(R.id.btn_nav_right);
		titleView.setText(title);
		rightNavButton.setText(R.string.publish_talent);
		rightNavButton.setVisibility(View.VISIBLE);
		leftNavButton.setOnClickListener(clickListener);
		rightNavButton.setOnClickListener(clickListener);

		contentEdit = ((EditText) findViewById(R.id.et_share_photo_content));
		textNumView = ((TextView) findViewById(R.id.tv_share_photo_textnum));
		clearImage = ((ImageView) findViewById(R.id.iv_share_photo_clear));
		contentEdit.addTextChangedListener(textWatcher);
		// The counter starts at the full allowance because the field starts empty.
		textNumView.setText(String.valueOf(maxLength));
		clearImage.setVisibility(View.GONE);
		contentEdit.setFocusable(true);
		// A one-shot scheduler toggles the soft keyboard 200 ms after init returns; the task runs
		// on the executor's thread, not the UI thread.
		ScheduledExecutorService keyboardExecutor = Executors.newSingleThreadScheduledExecutor();
		keyboardExecutor.schedule(new Runnable() {
			@Override
			public void run() {
				InputMethodManager im = (InputMethodManager)
									AddPhotoCommentActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
				im.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS); // 用来设置输入法的开或关
			}
		}, 200, TimeUnit.MILLISECONDS);
		// shutdown refuses new tasks, but under the default policy the already-delayed task still
		// runs, after which the thread ends.
		keyboardExecutor.shutdown();
	}

	/**
	 * onTextChanged stores the current text in temp, and afterTextChanged, which runs after it for
	 * the same edit, uses it to update the counter and remove overflow.
	 */
	private TextWatcher textWatcher = new TextWatcher() {

		private CharSequence temp;
		private int selectionStart;
		private int selectionEnd;

		@Override
		public void afterTextChanged(Editable s) {
			// Remaining characters, e.g. 48 typed gives 2; a value below zero appears only until
			// the overflow below is removed.
			int number = maxLength - s.length();
			textNumView.setText(number + "");
			selectionStart = contentEdit.getSelectionStart();
			selectionEnd = contentEdit.getSelectionEnd();
			if (temp.length() > maxLength) {
				// Deletes from one character before the selection start to the selection end, e.g.
				// typing a 51st character at the end removes range 50..51 and leaves 50; setText
				// then runs this watcher again on the shorter text.
				s.delete(selectionStart - 1, selectionEnd);
				int tempSelection = selectionEnd;
				contentEdit.setText(s);
				contentEdit.setSelection(tempSelection);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

			temp = s;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_photo_act);
		Bundle bundle = getIntent().getExtras();
		// Each extra is copied only when present; missing ones keep the field defaults (ids 0,
		// type 0, nickname null).
		if (bundle.containsKey("pid")) {
			pid = bundle.getInt("pid");
		}
		if (bundle.containsKey("fuid")) {
			fuid = bundle.getInt("fuid");
		}
		if (bundle.containsKey("type")) {
			type = bundle.getInt("type");
		}
		if (bundle.containsKey("buid")) {
			buid = bundle.getInt("buid");
		}
		if (bundle.containsKey("bnickname")) {
			bnickname = bundle.getString("bnickname");
		}
		// init comes after setContentView so findViewById can resolve the views.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void refresh(Object... params) {
		// Cleared before the result is read, so after any reply the user can submit again.
		sending = false;
		int key = (Integer) params[0];
		HashMap<String, Object> result = (HashMap<String, Object>) params[1];

		if (result != null) {
			switch (key) {
				case 10051:
					int status = (Integer) result.get(NetConfig.StatusCodeKey);
					if (status == 0) {
						int fuid = this.fuid;
						PreferenceUtils.loadUser(this).getUserId();

						// The message is title followed by the success string.
						Utils.showToast(this, String.format("%s" + getString(R.string.success), title));
						// Result code 888 reaches the caller only on success; the left button
						// closes without setting it.
						setResult(888);
						finish();
					} else {
						String feedback = (String) result.get(NetConfig.MessageKey);
						Utils.showToast(AddPhotoCommentActivity.this, feedback);
					}
					break;
				default:
					break;
			}
		}
		// Unregisters after every reply, including a null result.
		RequestDispatcher.unregisterActivity(this);
	}
}
