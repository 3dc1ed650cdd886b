/*
 * Base for the app's screens. It keeps a static list of live instances in creation order, which
 * exit, finishHomeActivity, isHomeActivityRunning and getTopActivity read. onCreate sets the open
 * transition and status bar, restarts the process if the system is restoring the screen, adds the
 * instance to the list and pushes the intent's context map onto ContextStack. It then calls
 * initViewModel and builds data binding from getDataBindingConfig, and onDestroy undoes these
 * steps. Server calls go through addTask or executeTask, which tag each request with the screen's
 * simple class name.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.leisi.ui.R;
import com.alsania.context.ContextStack;
import com.alsania.mvvm.viewModel.BaseViewModel;
import com.alsania.mvvm.viewModel.ViewModelBinding;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.show.event.InstallEvent;
import com.alsania.utils.AppLog;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.StatusBarUtils;
import com.alsania.utils.Utils;
import com.common.base.LifecycleCallback;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseActivity<T extends ViewDataBinding> extends RxActivity implements LifecycleCallback {

	/**
	 * Entries are added in onCreate and removed in onDestroy, so the last entry is the most
	 * recently created screen that has not yet been destroyed.
	 */
	public static ArrayList<BaseActivity> activityList = new ArrayList<BaseActivity>();

	private ViewModelProvider mActivityProvider;
	private T mBinding;

	private PermissionHelper mPermissionHelper;

	/**
	 * finish() only schedules destruction, so the removal in onDestroy does not shift the list
	 * while this loop runs.
	 */
	public static void exit() {
		if (activityList.size() > 0) {
			for (int i = 0; i < activityList.size(); i++) {
				activityList.get(i).finish();
			}
		}
		// Cache cleanup runs off the calling thread, and System.exit follows it without waiting
		// for the finishing screens.
		new Thread() {
			@Override
			public void run() {
				PhotoUtils.clearCache();
				PhotoUtils.clearTempFiles();
				System.exit(0);
			}
		}.start();
	}

	/**
	 * Finishes every HomeActivity in the list, not just the first one.
	 */
	public static void finishHomeActivity() {
		if (activityList.size() > 0) {
			for (int i = 0; i < activityList.size(); i++) {
				if (activityList.get(i) instanceof HomeActivity) {
					activityList.get(i).finish();
				}
			}
		}
	}

	/**
	 * Registers this screen with RequestDispatcher before the request starts; it is unregistered
	 * in onPause when finishing and again in onDestroy.
	 */
	public void addTask(ServiceRequest request, Context context) {
		RequestDispatcher.registerActivity(this);
		request.getParams().put("activityName", this.getClass().getSimpleName());
		RequestDispatcher.startRequestInBackground(request, context);
	}

	/**
	 * 执行服务端请求
	 *
	 * @param request 请求参数包装对象
	 * @param context 请求所用的上下文
	 */
	public void addTask(ServiceRequest request, Context context, Handler handler) {
		// With no network only a toast is shown and the request is still sent; this overload does
		// not register the screen and delivers results through the given handler.
		if (!Utils.isNetworkAvailable(getApplicationContext()))
			Utils.showToast(this, getResources().getString(R.string.no_connectivity_internet));
		request.getParams().put("activityName", this.getClass().getSimpleName());
		AppLog.logInfo("activityName----->", this.getClass().getSimpleName());
		RequestDispatcher.startRequest(request, context, handler);
	}

	/**
	 * 执行服务端请求
	 *
	 * @param request  请求参数包装对象
	 * @param activity 发起请求的Activity
	 */
	public void executeTask(ServiceRequest request, BaseActivity activity) {
		// This screen is registered even though the request runs for the activity passed in, which
		// may be a different one.
		RequestDispatcher.registerActivity(this);
		request.getParams().put("activityName", this.getClass().getSimpleName());
		RequestDispatcher.runRequestForActivity(request, activity);
	}

	/**
	 * 刷新数据
	 *
	 * @param args 参数数组
	 */
	public abstract void refresh(Object... args);

	/**
	 * 所有Activity初始化工作需要实现的操作在init中完成
	 */
	public abstract void init();

	@Override
	public void finish() {
		// Plays left_in/right_out, the reverse of the right_in/left_out transition set in
		// onCreate.
		super.finish();
		this.overridePendingTransition(R.anim.left_in, R.anim.right_out);
	}

	/**
	 * Called when an activity you launched exits, giving you the requestCode
	 * you started it with, the resultCode it returned, and any additional data
	 * from it. The <var>resultCode</var> will be
	 * {@link #RESULT_CANCELED} if the activity explicitly returned that,
	 * didn't return any result, or crashed during its operation.
	 * <p>
	 * <p>You will receive this call immediately before onResume() when your
	 * activity is re-starting.
	 *
	 * @param requestCode The integer request code originally supplied to
	 *                    startActivityForResult(), allowing you to identify who this
	 *                    result came from.
	 * @param resultCode  The integer result code returned by the child activity
	 *                    through its setResult().
	 * @param data        An Intent, which can return result data to the caller
	 *                    (various data can be attached to Intent "extras").
	 * @see #startActivityForResult
	 * @see #createPendingResult
	 * @see #setResult(int)
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 9 with RESULT_OK posts an install event on the default EventBus; every
		// result still reaches super.
		if (resultCode == Activity.RESULT_OK && requestCode == 9) {
			org.greenrobot.eventbus.EventBus.getDefault().post(new InstallEvent(InstallEvent.InstallEventType.INSTALL_APK));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Transition and status-bar style are applied before super.onCreate and before any content
		// view is set.
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
		StatusBarUtils.setStatusBarColor(this, -1);
		StatusBarUtils.setLightStatusBar(this);
		super.onCreate(savedInstanceState);
		// A non-null bundle means the system is recreating this screen. Instead of restoring it,
		// the code starts LoadingActivity in a new task that clears the old one and ends the
		// process, so nothing below runs for a restored instance.
		if (savedInstanceState != null) {
			// 页面被系统恢复时，重新从启动页进入并结束当前进程
			Intent intent = new Intent(this, LoadingActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(0);
		}
		// The contains check keeps one entry per instance.
		if (!activityList.contains(this)) {
			activityList.add(this);
		}


		// The map is stored under this class's full name, the same key onDestroy pops; if the
		// intent lacks the extra, null is passed.
		ContextStack.pushContext((HashMap) getIntent().getSerializableExtra(
				"contextMap"), this.getClass().getName());
		// initViewModel runs first so a subclass can fetch its view models via getViewModel before
		// getDataBindingConfig puts them into the config.
		initViewModel();
		ViewModelBinding dataBindingConfig = getDataBindingConfig();
		// A null config means the subclass sets its own content view; mBinding then stays null and
		// getBinding returns null.
		if (dataBindingConfig == null)
			return;
		mBinding = DataBindingUtil.setContentView(this, dataBindingConfig.getId());
		// Setting the lifecycle owner lets LiveData used in the layout update the views while this
		// screen is active.
		mBinding.setLifecycleOwner(this);
		ViewModel viewModel = dataBindingConfig.getViewModel();
		// A BaseViewModel is added as a lifecycle observer and gets this screen as its callback,
		// so it follows the screen's lifecycle.
		if (viewModel instanceof BaseViewModel) {
			getLifecycle().addObserver((BaseViewModel) viewModel);
			((BaseViewModel) viewModel).setCallback(this);
		}
		// getState() is the binding variable id that receives the main view model.
		mBinding.setVariable(dataBindingConfig.getState(), dataBindingConfig.getViewModel());
		//设置其他绑定变量
		final SparseArray<Object> bindingParams = dataBindingConfig.getArguments();
		// Each argument is keyed by a binding variable id; values that are BaseViewModels get the
		// same observer and callback wiring as the main one.
		for (int i = 0, size = bindingParams.size(); i < size; ++i) {
			Object object = bindingParams.valueAt(i);
			if (object instanceof BaseViewModel) {
				getLifecycle().addObserver((BaseViewModel) object);
				((BaseViewModel) object).setCallback(this);
			}
			mBinding.setVariable(bindingParams.keyAt(i), object);
		}
	}

	protected T getBinding() {
		return mBinding;
	}


	/**
	 * The provider is created lazily and scoped to this screen, so repeated calls for one class
	 * return the same instance; NewInstanceFactory needs a public no-argument constructor.
	 */
	protected <F extends ViewModel> F getViewModel(Class<F> modelClass) {
		if (mActivityProvider == null)
			mActivityProvider = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory());
		return mActivityProvider.get(modelClass);
	}

	/**
	 * Hook called in onCreate before getDataBindingConfig; it does nothing by default.
	 */
	protected void initViewModel() {
	}

	/**
	 * Returning null skips data binding setup entirely.
	 */
	protected ViewModelBinding getDataBindingConfig() {
		return null;
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A reused instance pushes the new intent's context map under the same class-name key.
		if (intent != null) {
			ContextStack.pushContext((HashMap) intent
					.getSerializableExtra("contextMap"), this.getClass()
					.getName());
		}
	}

	@Override
	protected void onDestroy() {
		// Popping the context, removing the list entry and unregistering from the dispatcher
		// happen before super.onDestroy; the binding is released after it.
		ContextStack.popContext(this.getClass().getName());
		Log.e("BaseActivity", "onDestroy baseActivity");
		activityList.remove(this);
		RequestDispatcher.unregisterActivity(this);
		Log.e("BaseActivity", "onDestroy baseActivity end");
		super.onDestroy();
		if (mBinding != null) {
			mBinding.unbind();
			mBinding = null;
		}
	}


	/**
	 * 使资源的字体缩放固定为1.0，不随系统字体大小变化
	 *
	 * @return
	 */
	@Override
	public Resources getResources() {
		Resources resources = super.getResources();
		if (resources != null) {
			Configuration configuration = resources.getConfiguration();
			// Font scale is reset only when it differs. For example, a system scale of 1.3 becomes
			// 1.0 once, so later calls skip updateConfiguration.
			if (configuration != null && configuration.fontScale != 1.0f) {
				configuration.fontScale = 1.0f;
				resources.updateConfiguration(configuration, resources.getDisplayMetrics());
			}
		}
		return resources;
	}

	public static boolean isHomeActivityRunning() {
		if (activityList != null) {
			if (activityList.size() > 0) {
				for (int i = 0; i < activityList.size(); i++) {
					// Returns true on the first HomeActivity found; an empty list gives false.
					if (activityList.get(i) != null && activityList.get(i) instanceof HomeActivity) {
						return true;
					}
				}

			}
		}
		return false;
	}

	public static Activity getTopActivity() {
		int size = BaseActivity.activityList.size();
		if (size > 0) {
			// Only the last entry is checked: if it is not alive, null is returned without looking
			// at earlier entries.
			Activity activity = BaseActivity.activityList.get(size - 1);
			if (Utils.isActivityAlive(activity)) {
				return activity;
			}
		}
		return null;
	}

	/**
	 * Reports a finished share to the server as request 10088 and broadcasts
	 * "com.alsania.sharefinish".
	 */
	public void shareCallBack(int shareType, BaseActivity activity, int shareId, int type) {
		HashMap params = new HashMap();
		params.put("type", type);
		params.put("task_id", shareId);
		params.put("share_type", shareType);
		// The passed activity is the request context, and the broadcast is sent at once without
		// waiting for the server's reply.
		addTask(new ServiceRequest(10088, params), activity);
		sendBroadcast(new Intent("com.alsania.sharefinish"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// A finishing screen is unregistered here already; onDestroy unregisters it again.
		if (isFinishing()) {
			RequestDispatcher.unregisterActivity(this);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Results go to the helper only if requestPermission has created one.
		if (mPermissionHelper != null)
			if (mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
			}
	}

	public void requestPermission() {
		if (mPermissionHelper == null)
			mPermissionHelper = new PermissionHelper(this);
		// The array passed is empty. A denied permission opens a dialog naming it, and a grant
		// does nothing further.
		mPermissionHelper.requestPermissionsFromActivity(new String[]{}, new PermissionCallback() {
			@Override
			public void onGranted() {
			}

			@Override
			public void onDenied(String permission) {
				PermissionDeniedDialog permissionDeniedDialog = new PermissionDeniedDialog(BaseActivity.this);
				permissionDeniedDialog.showInstallDeniedDialog(BaseActivity.this, permission);
			}
		});
	}

	@Override
	protected void onStart() {
		// The application object is told the screen started and records it as current; onStop
		// reports the stop.
		super.onStart();
		((ShowSelfApp) getApplication()).onAppStarted();
		((ShowSelfApp) getApplication()).setCurrentActivity(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		((ShowSelfApp) getApplication()).onAppStopped();
	}

	protected void setLightMode() {
		// The white status-bar color with alpha 0 is applied only when switching to a light status
		// bar succeeds.
		if (StatusBarUtils.setLightStatusBar(this))
			StatusBarUtils.setStatusBarColorWithAlpha(this, this.getResources().getColor(R.color.WhiteColor), 0);
	}
}
