/*
 * Provides one text-entry screen whose mode comes from the "type" extra: 1 sends feedback, 3 saves
 * a declaration for the given aid on the server, 2 hands the typed text back to the caller, and 4
 * only sets a report title. The input is prefilled with the incoming declaration, and the keyboard
 * is toggled shortly after start. A confirm click stores the trimmed text in declaration and acts
 * on type. Server answers come back through refresh, which shows a toast and, on success,
 * finishes. For a saved declaration it first sets result code 900.
 */
package com.alsania.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.leisi.ui.R;
import com.alsania.net.NetConfig;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.Utils;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AdviceActivity extends BaseActivity{
	private int type;
	private EditText adviceInput;//反馈输入框
	private int aid;
	private String declaration;
	
	/**
	 * 发送用户反馈
	 */
	private void submitAdvice() {
		String note = adviceInput.getText().toString().trim();

		// Whitespace-only text is also empty after trim, so it shows the prompt and sends nothing.
		if (TextUtils.isEmpty(note)) {
			Toast.makeText(AdviceActivity.this, R.string.input_your_suggest, Toast.LENGTH_SHORT).show();
			return;
		}

		HashMap<Object, Object> params = new HashMap<Object, Object>();
		params.put("note", note);
		params.put("type", 1);
		// The answer arrives in refresh with request type 10031.
		ServiceRequest request = new ServiceRequest(10031, params);
		addTask(request, this);
	}

	@Override
	public void init() {
		TextView title = (TextView) findViewById(R.id.tv_nav_title);
		Button navLeft = (Button) findViewById(R.id.btn_nav_left);
		TextView navRight=(TextView) findViewById(R.id.tv_nav_right);
		navRight.setVisibility(View.VISIBLE);
		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams)navRight.getLayoutParams();
		layoutParams.width=DensityUtils.dpToPx(this,27.f);
		layoutParams.height=DensityUtils.dpToPx(this,17.f);
		adviceInput = (EditText) findViewById(R.id.et_setting_advice);
		
		adviceInput.setFocusable(true);
		adviceInput.setFocusableInTouchMode(true);
		adviceInput.requestFocus();
		
		Intent intent=getIntent();
        type=intent.getIntExtra("type"	, 0);
		aid =intent.getIntExtra("aid"	, 0);
		declaration =intent.getStringExtra("declaration");
		adviceInput.setText(declaration);
		// Any other type keeps the title from the layout.
		if (type==1) {
			title.setText(R.string.opinion_retroaction);
		}else if (type==2||
				type==3) {
			title.setText(R.string.manifesto);
		}
		else if(type==4){
			title.setText(R.string.report);
		}
		navRight.setBackgroundResource(R.drawable.custom_navi_right_confirm);
		// Runs the keyboard toggle once, 200 ms later, on a single background thread, after
		// requestFocus above. toggleSoftInput flips the current keyboard state rather than forcing
		// it shown.
		ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();  
        executorService.schedule(new Runnable() {  
            @Override  
            public void run() {  
            	 InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        		 inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }  
        }, 200, TimeUnit.MILLISECONDS);  

		ButtonClickListener buttonListener = new ButtonClickListener();
		navLeft.setOnClickListener(buttonListener);
		navRight.setOnClickListener(buttonListener);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_advice);
		init();
	}

	private class ButtonClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Runs on every click, including back, so declaration always holds the latest trimmed
			// text for the 10060 answer and the type 2 result.
			declaration=adviceInput.getText().toString().trim();
			switch (v.getId()) {
			case R.id.tv_nav_right:
				switch (type) {
				case 1:
					// 意见反馈
					submitAdvice();
					break;
				case 3:
					// 修改宣言
					if (!TextUtils.isEmpty(declaration)) {
						// The progress shown here is dismissed at the start of refresh.
						Utils.showProgress(AdviceActivity.this);
						HashMap<Object, Object> params = new HashMap<Object, Object>();
						params.put("aid"		, aid);
						params.put("declaration", declaration);
						ServiceRequest request = new ServiceRequest(10060, params);
						addTask(request, AdviceActivity.this);
					}
					break;
				case 2:
					Intent intentPlatform =new Intent();
					intentPlatform.putExtra("declaration", declaration);
					// Type 2 returns result code 500 with the text and makes no server call. The
					// 10060 path returns 900, so the caller can tell the two apart.
					setResult(500, intentPlatform);
					finish();
					break;

				default:
					break;
				}
				break;
			case R.id.btn_nav_left:
				finish();
				break;
			default:
				break;
			}
		}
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
		// params[0] is the request id and params[1] the answer map. A null map leaves the screen
		// open with no toast.
		Utils.dismissProgress(this);
		int requestType = (Integer) params[0];
		HashMap<?, ?> object = (HashMap<?, ?>) params[1];
		if (object != null) {
			String message = (String) object.get(NetConfig.MessageKey);
			Integer code = (Integer) object.get(NetConfig.StatusCodeKey);
			if (requestType==10031) {
				if (code != 0) {
					// The server message is appended to the fixed failure text.
					Toast.makeText(this, getString(R.string.feedback_uploaded_faild)+message, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, R.string.feedback_uploaded_success, Toast.LENGTH_SHORT).show();
					finish();
				}
			} else if (requestType == 10060) {
				if (code != 0) {
					Utils.showToast(this, message);
				} else {
					Utils.showToast(this, R.string.change_success);
					Intent intent =new Intent();
					intent.putExtra("declaration", declaration);
					setResult(900,intent);
					finish();
				}
			}
		}
		// Unregisters after every answer, including a null one.
		RequestDispatcher.unregisterActivity(this);
	}
}
