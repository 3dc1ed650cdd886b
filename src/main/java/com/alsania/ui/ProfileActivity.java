/*
 * Shows one user's profile, loaded from the server for the int "id" in the launching intent, and
 * lets the logged-in user edit their own fields. onCreate sends request 1004, and refresh receives
 * each reply by request code; a successful 1004 or 10091 reply stores the profile in userInfo and
 * calls init to bind every row. Each editable row starts an editor activity whose request code
 * equals the editType number. onActivityResult stages the new value in pendingUser and submits it
 * as request 20031; on success applyEditResult copies it into userInfo and the views. The
 * requesting flag lets only one request run at a time, and finish hands the updated fields back to
 * the caller.
 */
package com.alsania.ui;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.android.volley.VolleyError;
import com.android.volley.ext.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.leisi.ui.R;
import com.alsania.adapter.HobbyAdapter;
import com.alsania.domain.ItemConfig;
import com.alsania.domain.UserInfo;
import com.alsania.domain.UserPageInfo;
import com.alsania.net.NetConfig;
import com.alsania.permission.PermissionCallback;
import com.alsania.permission.PermissionDeniedDialog;
import com.alsania.permission.PermissionHelper;
import com.alsania.provider.FoxMessageDao;
import com.alsania.service.RequestDispatcher;
import com.alsania.service.ServiceRequest;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.EmojiParser;
import com.alsania.utils.PhotoUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.ScreenSize;
import com.alsania.utils.Utils;
import com.alsania.view.DialogWrapper;
import com.alsania.view.GenderDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 个人资料页面，用于查看用户的资料，查看自己的资料时可以编辑。
 * 
 */
public class ProfileActivity extends BaseActivity {
	/**
	 * Request codes for the avatar steps. onActivityResult tells photo results from field edits
	 * only by code, so these must stay different from the edit codes 1–20. The gallery and camera
	 * codes, 14 and 15, fall between the edit codes 13 and 16.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 14;
	private static final int PHOTO_REQUEST_CAMERA = 15;
	private static final int PHOTO_CROP = 111;

	// value of update field
	private String nickname;
	/**
	 * Cached copies of the viewed profile's fields. saveUserInfo refreshes them, and finish
	 * returns them to the caller.
	 */
	private String welcome;
	private String avatarUrl;
	private String intro;
	private String videoUrl;
	private String star;// 星座
	/**
	 * Derived from the birthday in init and saveUserInfo. submitProfileField and uploadAvatar
	 * refuse to send anything while it is below 12.
	 */
	private int age;
	/**
	 * The gender picked in the gender dialog, 1 or 2. It is held here until the server accepts it,
	 * and then applyEditResult case 17 reads it.
	 */
	private int gender;
	/**
	 * Compressed output of the crop step, whose path uploadAvatar sends. It is null until a crop
	 * result has been processed.
	 */
	private File cropFile;
	
	/**
	 * Set by showCardDialog. The click listener dismisses it after its gallery, camera or cancel
	 * button is pressed.
	 */
	private Dialog cardDialog;//验证头像
	private Bundle intentExtras;
	/**
	 * The logged-in user, loaded from preferences. Its uid decides whether the page is editable.
	 * Its nickname and avatar are updated and saved back after successful edits.
	 */
	private UserInfo selfUser;
	/**
	 * The viewed user's profile from the server. It is null until the first successful 1004 reply,
	 * and init and most handlers dereference it.
	 */
	private UserPageInfo userInfo;
	/**
	 * Staging object for the single field being submitted. init creates it and finish clears it.
	 * It is read only after a 20031 success, according to editType.
	 */
	private UserPageInfo pendingUser;
	private int userId;
	/**
	 * Read from the "vip_status" entry of the profile reply. A nonzero value adds one medal icon.
	 */
	private int vipStatus;
	private Calendar birthCalendar;
	private int birthYear;
	private int birthMonth;
	private int birthDay;
	private boolean editable = false;// false:查看信息，不能编辑 true:可编辑自己的信息
	/**
	 * Set just before a request is sent and cleared at the top of refresh. While it is true,
	 * loadProfile, submitProfileField, uploadAvatar and the hobby row all return without sending.
	 */
	private boolean requesting;
	private int screenWidth;
	/**
	 * onActivityResult, the hobby dialog's cancel handler and the gender buttons each set it
	 * before submitting. applyEditResult reads it after the server accepts the change, to know
	 * which field to copy. It keeps its value afterwards until the next edit overwrites it.
	 */
	private int editType = 100;// 100:点击不是修改 1:昵称 2：签名 3：爱好 4：行业 5：公司 6：学校 7：婚姻 8：身高
								// 9：体重 10：血型 11：月收入 12：三维 13：城市
								// 16：生日 17：性别 20：开播欢迎语
	private PermissionHelper permissionRequester;
	/**
	 * One listener is shared by every profile row, the avatar-source dialog buttons and the gender
	 * dialog.
	 */
	private ActionClickListener clickListener;
	/**
	 * Assigned in init before getMedalUrls runs, because getMedalUrls dereferences it.
	 */
	private FoxMessageDao urlProvider;
	
	/**
	 * Built during activity construction, so it handles messages on the main thread's looper. A
	 * message posted from init runs only after init returns, which means the visibility it sets
	 * overrides the GONE and INVISIBLE defaults that init has just applied. What 1 shows,
	 * including the change-avatar button, 2 hides.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:// 可编辑
				nicknameArrow.setVisibility(View.VISIBLE);
				cityArrow.setVisibility(View.VISIBLE);
				signatureArrow.setVisibility(View.VISIBLE);
				marryArrow.setVisibility(View.VISIBLE);
				heightArrow.setVisibility(View.VISIBLE);
				weightArrow.setVisibility(View.VISIBLE);
				measurementArrow.setVisibility(View.VISIBLE);
				bloodArrow.setVisibility(View.VISIBLE);
				hobbyArrow.setVisibility(View.VISIBLE);
				jobArrow.setVisibility(View.VISIBLE);
				companyArrow.setVisibility(View.VISIBLE);
				salaryArrow.setVisibility(View.VISIBLE);
				schoolArrow.setVisibility(View.VISIBLE);
				changeAvatarButton.setVisibility(View.VISIBLE);
				showselfIdArrow.setVisibility(View.VISIBLE);
				break;
			case 2://不可编辑
				nicknameArrow.setVisibility(View.GONE);
				cityArrow.setVisibility(View.GONE);
				signatureArrow.setVisibility(View.GONE);
				marryArrow.setVisibility(View.GONE);
				heightArrow.setVisibility(View.GONE);
				weightArrow.setVisibility(View.GONE);
				measurementArrow.setVisibility(View.GONE);
				bloodArrow.setVisibility(View.GONE);
				hobbyArrow.setVisibility(View.GONE);
				jobArrow.setVisibility(View.GONE);
				companyArrow.setVisibility(View.GONE);
				salaryArrow.setVisibility(View.GONE);
				schoolArrow.setVisibility(View.GONE);
				changeAvatarButton.setVisibility(View.GONE);
				showselfIdArrow.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Failures leave whatever image is already shown. A loaded bitmap goes through
	 * Utils.getRoundedCornerBitmap with a radius argument of 0.0f.
	 */
	private ImageListener avatarImageListener = new ImageListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
		}

		@Override
		public void onResponse(ImageContainer container, boolean isImmediate) {
			avatarImage.setImageBitmap(Utils.getRoundedCornerBitmap(container
					.getBitmap(), 0.0f));
		}
	};
	
	ImageView avatarImage;
	Button changeAvatarButton;
	TextView profileNicknameText;
	/**
	 * Obtained with the application context, so the loader does not hold on to this activity.
	 */
	ImageLoader imageLoader;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_tab);

		clickListener = new ActionClickListener();
		selfUser = PreferenceUtils.loadUser(this);
		imageLoader = ImageLoader.getInstance(this.getApplicationContext());
		intentExtras = getIntent().getExtras();
		// The extras must be present and carry "id". Bundle.getInt returns 0 when the key is
		// missing. "v_url" may be absent, which leaves videoUrl null.
		userId = intentExtras.getInt("id");
		videoUrl = intentExtras.getString("v_url");
		screenWidth = ScreenSize.getScreenWidth();
		// No view is bound here. init runs only after the 1004 reply reaches refresh, because
		// every row needs userInfo.
		loadProfile(userId);
	}

	private Button backButton;

	/**
	 * Builds the list of medal icon URLs in display order. isRedPerson 103 or 104 adds the
	 * matching privilege prompt URL. Any other value adds videoUrl, but only when approve is 1. A
	 * nonzero vipStatus then adds one URL, and any small medals follow. For example, isRedPerson
	 * 0, approve 1, vipStatus 3 and small medals [a, b] give [videoUrl, getChatReplay(3, 0), a,
	 * b], which is four icons.
	 */
	private List<String> getMedalUrls(UserPageInfo userPageInfo) {
		List<String> list = new ArrayList<String>();
		String url = null;
		if (userPageInfo.getIsRedPerson() == 103) {
			url = urlProvider.getPrivilegePrompt(130, 0, 0, "103");
			list.add(url);
		} else {
			if (userPageInfo.getIsRedPerson() != 104) {
				if (userPageInfo.getApprove() == 1) {
					url = videoUrl;
					list.add(url);
				}
			} else {
				url = urlProvider.getPrivilegePrompt(130, 0, 0, "104");
				list.add(url);
			}
		}
		if (vipStatus != 0)
			list.add(urlProvider.getChatReplay(this.vipStatus, 0));
		if ((userPageInfo.getSmallMedals() != null)
				&& (userPageInfo.getSmallMedals().size() > 0))
			list.addAll(userPageInfo.getSmallMedals());
		return list;
	}


	/**
	 * 初始化标题，各项设置选择器
	 */
	@Override
	public void init() {
		pendingUser = new UserPageInfo();
		urlProvider = FoxMessageDao.getInstance();
		// 初始化头像地址
		avatarUrl = userInfo.getAvatar();
		age = Utils.getAge(userInfo.getBirthday());//获取年龄
		// 初始化导航条
		titleText = (TextView) findViewById(R.id.tv_nav_title);
		titleText.setText(getString(R.string.profile));
		backButton = (Button) findViewById(R.id.btn_nav_left);
		backButton.setOnClickListener(clickListener);
		// 初始化头像和用户名
		avatarImage = (ImageView) findViewById(R.id.iv_profile_user_avator);
		imageLoader.displayImage(avatarUrl, avatarImage, avatarImageListener);
		profileNicknameText = (TextView) findViewById(R.id.tv_profile_user_nickname);
		profileNicknameText.setSelected(true);
		nickname = userInfo.getNickname();
		profileNicknameText.setText(nickname);
		//初始化显示ID的性别图标
		updateGenderIcon();
		//初始化贵族徽章

		List<String> medalUrls = getMedalUrls(userInfo);
		LinearLayout llMedals = (LinearLayout) findViewById(R.id.ll_profile_user_medals);
		// Cleared first because init can run again; without this, each rerun would append a
		// duplicate set of medal icons.
		llMedals.removeAllViews();
		if ((medalUrls != null) && (medalUrls.size() > 0)) {
			// Each medal is a square ImageView, 20dp converted to pixels, and each one loads its
			// own URL.
			int iconSize = DensityUtils.dpToPx(getBaseContext(), 20.0F);
			for (int i = 0; i < medalUrls.size(); i++) {
				ImageView imageView = new ImageView(getBaseContext());
				llMedals.addView(imageView, iconSize, iconSize);
				imageLoader.displayImage(medalUrls.get(i), imageView);
			}
			llMedals.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE, so the empty medal row still takes up its space in the
			// layout.
			llMedals.setVisibility(View.INVISIBLE);
		}
		//初始化换头像按钮
		changeAvatarButton = (Button) findViewById(R.id.btn_profile_change_auth_avatar);
		changeAvatarButton.setVisibility(View.GONE);
		//初始化显示昵称的View
		nicknameLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_nickname);
		nicknameText = (TextView) findViewById(R.id.tv_profile_item_nickname);
		nicknameText.setText(userInfo.getNickname());
		nicknameArrow = (ImageView) findViewById(R.id.iv_profile_item_nickname);
		nicknameArrow.setVisibility(View.GONE);
		nicknameLayout.setOnClickListener(clickListener);
		// 初始化生日的日历项
		birthCalendar = Calendar.getInstance();
		// getBirthday must return a non-null Date, because setTime dereferences it.
		birthCalendar.setTime(userInfo.getBirthday());
		// 初始化城市View
		cityLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_city);
		cityText = (TextView) findViewById(R.id.tv_profile_item_city);
		String location = Utils.parseLocation(userInfo.getLocation());
		// parseLocation returning null means the stored location could not be turned into a name,
		// so the server's full location string is shown instead.
		if (null == location) {
			cityText.setText(userInfo.getLocationFullStr());
		} else
			cityText.setText(location);
		cityArrow = (ImageView) findViewById(R.id.iv_profile_item_city);
		cityArrow.setVisibility(View.GONE);
		cityLayout.setOnClickListener(clickListener);
		//初始化签名和欢迎语
		signatureLayout = (RelativeLayout) findViewById(R.id.ll_profile_item_shuoshuo);
		welcomeLayout = (RelativeLayout) findViewById(R.id.ll_profile_item_welcome);
		signatureText = (TextView) findViewById(R.id.tv_profile_item_shuoshuo);
		intro = userInfo.getIntro();

		signatureText.setText(EmojiParser.getInstance().parseText(intro));
		welcomeText = (TextView) findViewById(R.id.tv_profile_item_welcome);
		welcome = userInfo.getWelcome();
		welcomeText
				.setText(EmojiParser.getInstance().parseText(userInfo.getWelcome()));
		signatureArrow = (ImageView) findViewById(R.id.iv_profile_item_shuoshuo);
		signatureArrow.setVisibility(View.GONE);
		signatureLayout.setOnClickListener(clickListener);
		welcomeLayout.setOnClickListener(clickListener);
		// 初始化ShowSelf ID的性别图标
		showselfIdLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_showself_id);//设置ShowSelf ID的点击事件
		showselfIdLayout.setOnClickListener(clickListener);
		showselfIdIcon = (ImageView) findViewById(R.id.tv_profile_item_showself_id);//设置性别对应的ShowSelf ID
		// Only gender 2 gets the female icon. Any other value, 0 included, shows the male icon.
		if (userInfo.getGender() == 2) {
			showselfIdIcon.setBackgroundResource(R.drawable.female_age);
		} else {
			showselfIdIcon.setBackgroundResource(R.drawable.male_age);
		}
		showselfIdArrow = (ImageView) findViewById(R.id.iv_profile_item_showself_id);//默认隐藏箭头
		// Starts INVISIBLE. Message 1 then makes it VISIBLE and message 2 makes it GONE.
		showselfIdArrow.setVisibility(View.INVISIBLE);
		// 初始化婚姻项
		marryLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_marry);
		marryText = (TextView) findViewById(R.id.tv_profile_item_marry);
		marryText.setText(userInfo.getAffectivestatus());
		marryArrow = (ImageView) findViewById(R.id.iv_profile_item_marry);
		marryArrow.setVisibility(View.GONE);
		marryLayout.setOnClickListener(clickListener);
		// 初始化身高项
		heightLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_hight);
		heightText = (TextView) findViewById(R.id.tv_profile_hight);
		// A height of 0 is shown as blank. Any other value gets a "cm" suffix, for example 170
		// shows as "170cm". Weight works the same way with "kg".
		if (userInfo.getHeight() == 0)
			heightText.setText("");
		else
			heightText.setText(userInfo.getHeight() + "cm");
		heightArrow = (ImageView) findViewById(R.id.iv_profile_item_hight);
		heightArrow.setVisibility(View.GONE);
		heightLayout.setOnClickListener(clickListener);
		// 初始化体重项
		weightLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_weight);
		weightText = (TextView) findViewById(R.id.tv_profile_item_weight);
		if (userInfo.getWeight() == 0)
			weightText.setText("");
		else
			weightText.setText(userInfo.getWeight() + "kg");
		weightArrow = (ImageView) findViewById(R.id.iv_profile_item_weight);
		weightArrow.setVisibility(View.GONE);
		weightLayout.setOnClickListener(clickListener);
		// 初始化三围项
		measurementLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_sanwei);
		measurementText = (TextView) findViewById(R.id.tv_profile_item_sanwei);
		measurementText.setText(userInfo.getMeasurements());
		measurementArrow = (ImageView) findViewById(R.id.iv_profile_item_sanwei);
		measurementArrow.setVisibility(View.GONE);
		measurementLayout.setOnClickListener(clickListener);
		// 初始化血型项
		bloodLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_blood);
		bloodText = (TextView) findViewById(R.id.tv_profile_item_blood);
		bloodText.setText(userInfo.getBloodtype());
		bloodArrow = (ImageView) findViewById(R.id.iv_profile_item_blood);
		bloodArrow.setVisibility(View.GONE);
		bloodLayout.setOnClickListener(clickListener);
		// 初始化爱好项
		hobbyLayout = (LinearLayout) findViewById(R.id.rl_profile_item_hobby);
		hobbyText = (TextView) findViewById(R.id.tv_profile_item_hobby);
		hobbyText.setText(userInfo.getInterest());
		hobbyArrow = (ImageView) findViewById(R.id.iv_profile_item_hobby);
		hobbyArrow.setVisibility(View.GONE);
		hobbyLayout.setOnClickListener(clickListener);
		// 初始化行业项
		jobLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_job);
		jobText = (TextView) findViewById(R.id.tv_profile_item_job);
		jobText.setText(userInfo.getOccupation());
		jobArrow = (ImageView) findViewById(R.id.iv_profile_item_job);
		jobArrow.setVisibility(View.GONE);
		jobLayout.setOnClickListener(clickListener);
		// 初始化公司项
		companyLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_company);
		companyText = (TextView) findViewById(R.id.tv_profile_item_company);
		companyText.setText(userInfo.getCompany());
		companyArrow = (ImageView) findViewById(R.id.iv_profile_item_company);
		companyArrow.setVisibility(View.GONE);
		companyLayout.setOnClickListener(clickListener);
		// 初始化月薪项
		salaryLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_money);
		salaryText = (TextView) findViewById(R.id.tv_profile_item_money);
		salaryText.setText(userInfo.getSalary());
		salaryArrow = (ImageView) findViewById(R.id.iv_profile_item_money);
		salaryArrow.setVisibility(View.GONE);
		salaryLayout.setOnClickListener(clickListener);
		// 初始化学校项
		schoolLayout = (RelativeLayout) findViewById(R.id.rl_profile_item_school);
		schoolText = (TextView) findViewById(R.id.tv_profile_item_school);
		schoolText.setText(userInfo.getSchool());
		schoolArrow = (ImageView) findViewById(R.id.iv_profile_item_school);
		schoolArrow.setVisibility(View.GONE);
		schoolLayout.setOnClickListener(clickListener);
		// 记录个人信息的各项值
		birthYear = birthCalendar.get(Calendar.YEAR);
		birthMonth = birthCalendar.get(Calendar.MONTH);
		birthDay = birthCalendar.get(Calendar.DAY_OF_MONTH);
		// 记录是查看或者编辑(selfUser是当前登录用户，userInfo是被查看用户的信息)
		if (selfUser.getUid() == userInfo.getUid()) {
			editable = true;
			changeAvatarButton.setOnClickListener(clickListener);
			uiHandler.sendEmptyMessage(1);
		} else {
			editable = false;
			uiHandler.sendEmptyMessage(2);
		}
	}

	/**
	 * 将权限申请结果交给权限助手处理
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// permissionRequester is created only in requestPhotoPermission, so a result is expected
		// only after that has run. The helper's boolean return value is not acted on.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (permissionRequester.onRequestPermissionsResult(requestCode, permissions,
				grantResults)) {
		}
	}

	/**
	 * Handles three kinds of result: field editors (request codes 1–13 and 20), gallery and camera
	 * pictures that lead to a crop, and the crop itself, which starts the upload. A canceled
	 * result matches no branch, so nothing is staged or sent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		Uri uri = null;
		Bundle bundle;
		// Edit results are read from the returned extras, so a missing intent or missing extras
		// ends processing here, before any bundle read. Photo results leave bundle null because
		// their branches never read it.
		if ((requestCode != PHOTO_REQUEST_CAMERA) && (requestCode != PHOTO_REQUEST_GALLERY) && (requestCode != PHOTO_CROP)) {
			// 编辑类的结果必须带回数据
			if (intent == null)
				return;
			bundle = intent.getExtras();
			if (bundle == null)
				return;
		} else {
			bundle = null;
		}
		String key = null;
		String value = null;
		// -1 is Activity.RESULT_OK. Each block below sets editType, stages the value in
		// pendingUser, and chooses the server field name that is sent with it.
		if ((resultCode == -1) && (requestCode == 1)) {
			editType = 1;
			String newNickname = bundle.getString("edit");
			pendingUser.setNickname(newNickname);
			value = String.valueOf(newNickname);
			key = "username";
		}
		if ((resultCode == -1) && (requestCode == 2)) {
			editType = 2;
			String newIntro = bundle.getString("edit");
			pendingUser.setIntro(newIntro);
			value = String.valueOf(newIntro);
			key = "intro";
		}
		if ((resultCode == -1) && (requestCode == 20)) {
			editType = 20;
			String newWelcome = bundle.getString("edit");
			pendingUser.setWelcome(newWelcome);
			value = String.valueOf(newWelcome);
			// The welcome text is submitted under the field name "address".
			key = "address";
		}

		if ((resultCode == -1) && (requestCode == 4)) {
			editType = 4;
			String text = bundle.getString("edit");
			pendingUser.setOccupation(text);
			value = String.valueOf(text);
			key = "occupation";
		}

		if ((resultCode == -1) && (requestCode == 5)) {
			editType = 5;
			String text = bundle.getString("edit");
			pendingUser.setCompany(text);
			key = "company";
			value = String.valueOf(bundle.getString("edit"));
		}
		if ((resultCode == -1) && (requestCode == 6)) {
			editType = 6;
			String text = bundle.getString("edit");
			pendingUser.setSchool(text);
			key = "graduateschool";
			value = String.valueOf(bundle.getString("edit"));
		}
		if ((resultCode == -1) && (requestCode == 7)) {
			editType = 7;
			// Results from ProfileSelectActivity come back under "context", while EditActivity
			// results come back under "edit".
			String text = bundle.getString("context");
			pendingUser.setAffectivestatus(text);
			key = "affectivestatus";
			value = String.valueOf(bundle.getString("context"));
		}
		if ((resultCode == -1) && (requestCode == 8)) {
			editType = 8;
			String text = bundle.getString("context");
			// Drops the two-character unit before parsing. For example, "170cm" becomes "170" and
			// then 170, and "60kg" becomes 60. A shorter or non-numeric string would throw here.
			text = text.substring(0, text.length() - 2);
			int number = Integer.parseInt(text);
			pendingUser.setHeight(number);
			value = String.valueOf(number);
			key = "height";
		}
		if ((resultCode == -1) && (requestCode == 9)) {
			editType = 9;
			String text = bundle.getString("context");
			text = text.substring(0, text.length() - 2);
			int number = Integer.parseInt(text);
			pendingUser.setWeight(number);
			value = String.valueOf(number);
			key = "weight";
		}
		if ((resultCode == -1) && (requestCode == 10)) {
			editType = 10;
			String text = bundle.getString("context");
			pendingUser.setBloodtype(text);
			key = "bloodtype";
			value = String.valueOf(bundle.getString("context"));
		}

		if ((resultCode == -1) && (requestCode == 11)) {
			editType = 11;
			String text = bundle.getString("context");
			pendingUser.setSalary(text);
			key = "salary";
			value = String.valueOf(bundle.getString("context"));
		}
		if ((resultCode == -1) && (requestCode == 12)) {
			editType = 12;
			String text = bundle.getString("context");
			pendingUser.setMeasurements(text);
			key = "measurements";
			value = String.valueOf(bundle.getString("context"));
		}
		if ((resultCode == -1) && (requestCode == 13)) {
			editType = 13;
			// Joins the province, city and zone ids with dashes. For example, pid 11, cid 3 and
			// zid 0 become "11-3-0", which parseLocation later turns back into a name.
			String text = bundle.getInt("pid") + "-" + bundle.getInt("cid")
					+ "-" + bundle.getInt("zid");
			pendingUser.setLocation(text);
			value = String.valueOf(text);
			key = "location";
		}
		if ((resultCode == -1) && (requestCode == PHOTO_REQUEST_GALLERY)) {
			uri = intent.getData();
			if (uri == null) {
				Utils.showToast(getApplicationContext(), getString(R.string.network_get_photo_fail));
				return;
			}
			// Passes the picked image to Utils.cropImage with a 1:1 ratio and both size arguments
			// set to screenWidth / 4, which is 270 on a 1080-pixel screen.
			Utils.cropImage(this, Utils.convertUri(uri), 1, 1, screenWidth / 4, screenWidth / 4);
		}

		if ((resultCode == -1) && (requestCode == PHOTO_REQUEST_CAMERA)) {
			// Compresses the file that takePhoto told the camera to write, myPhoto/temp, and then
			// crops it.
			File file = PhotoUtils.compressImageToFile(this, 
					Environment.getExternalStorageDirectory() + "/myPhoto/"
							+ "temp", 
							-1);
			uri = Uri.fromFile(file);
			if (Build.VERSION.SDK_INT >= 24)
				uri = FileProvider.getUriForFile(this,
                        ShowSelfApp.getInstance().getPackageName() + ".fileprovider", file);
			Utils.cropImage(this, uri, 1, 1, screenWidth / 4, screenWidth / 4);
		}
		// The cropped image is read from myPhoto/croptemp and compressed. Any exception is only
		// printed, so uploadAvatar is never reached and no upload happens.
		if ((resultCode == -1) && (requestCode == PHOTO_CROP))
			try {
				File compressImageToFile = PhotoUtils
						.compressImageToFile(this, 
								Environment.getExternalStorageDirectory() + "/myPhoto/"
										+ "croptemp", 
										-1);
				this.cropFile = compressImageToFile;
				uploadAvatar();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		// Only field edits that matched a branch, and so set key and value, are submitted. Photo
		// codes go through uploadAvatar instead.
		if ((requestCode != PHOTO_REQUEST_GALLERY) && (requestCode != PHOTO_REQUEST_CAMERA) && (requestCode != PHOTO_CROP) && key != null && value != null) {
			submitProfileField(key, value);
		}
	}

	@Override
	public void refresh(Object... obj) {
		// Cleared before the reply is inspected, so every reply, success or failure, lets the next
		// request through.
		requesting = false;
		Utils.dismissProgressDialog(this);
		// obj[0] is the request code and obj[1] is the reply map, which must contain the status
		// code and message keys.
		int i = (Integer) obj[0];
		PhotoUtils.reset();
		@SuppressWarnings("unchecked")
		HashMap<String, Object> map = (HashMap<String, Object>) obj[1];
		if (map != null) {
			int statusCode = (Integer) map.get(NetConfig.StatusCodeKey);
			String msg = (String) map.get(NetConfig.MessageKey);
			switch (i) {
			case 10091:// 获取用户爱好
				if (statusCode == NetConfig.DefaultCode) {
					@SuppressWarnings("unchecked")
					ArrayList<String> hobbies = (ArrayList<String>) map
							.get("hobby");
					showHobbyDialog(hobbies);
				} else {
					Utils.showToast(this, msg);
				}
				// A successful hobby reply may also carry "user". init reruns either way,
				// rebinding from the new profile or from the current one.
				if (statusCode == NetConfig.DefaultCode) {
					if (map.get("user") != null) {
						this.userInfo = (UserPageInfo) map.get("user");
						this.vipStatus = (Integer) map.get("vip_status");
					}
					init();
				} else {
					Utils.showToast(this, msg);
				}
				break;
			case 1004: {
				//获取个人资料
				if (statusCode == NetConfig.DefaultCode) {
					if (map.get("user") != null) {
						this.userInfo = (UserPageInfo) map.get("user");
						this.vipStatus = (Integer) map.get("vip_status");
					}
					init();
				} else {
					Utils.showToast(this, msg);
				}
				break;
			}
			case 20031: {
				// 提交个人资料编辑
				if (statusCode == NetConfig.DefaultCode) {
					// applyEditResult must run before saveUserInfo, because saveUserInfo
					// re-derives the cached nickname, intro, age and star from userInfo.
					applyEditResult();
					saveUserInfo();
					Utils.showToast(this, msg);
				} else {
					Utils.showToast(this, getString(R.string.change_fail) + msg);
					// On failure the nickname views are reset to the last confirmed nickname. No
					// other field's view is rolled back here.
					nicknameText.setText(nickname);
					profileNicknameText.setText(nickname);
				}
				// popupWrapper is set only by showAvatarMenu, so this closes the gender dialog
				// once its submission has been answered.
				if (this.popupWrapper != null)
					this.popupWrapper.dismiss();
				break;
			}

			case 1006: {
				//头像相片上传成功
				if (statusCode == NetConfig.DefaultCode) {
					String newAvatarUrl = (String) map.get("avatar");
					// An empty "avatar" value keeps the current picture, but the profile is still
					// saved and the local photos are still cleared.
					if (!TextUtils.isEmpty(newAvatarUrl)) {
						avatarUrl = newAvatarUrl;
						userInfo.setAvatar(avatarUrl);
						selfUser.setAvatar(avatarUrl);
						imageLoader.displayImage(avatarUrl, avatarImage, avatarImageListener);
					}

					saveUserInfo();
					Utils.showToast(this, msg);
					PhotoUtils.clearMyPhotos();
				} else {
					Utils.showToast(this, getString(R.string.change_fail) + msg);
					nicknameText.setText(nickname);
					profileNicknameText.setText(nickname);
					PhotoUtils.clearMyPhotos();
				}
				break;
			}

			case 1005: {
				if (statusCode == NetConfig.DefaultCode) {
					showAuthPhotoAlert();
					PhotoUtils.clearMyPhotos();

				} else {
					Utils.showToast(this, getString(R.string.upload_fail) + msg);
					PhotoUtils.clearMyPhotos();
				}
				break;
			}
			}

		}
	}
	
	/**
	 * Sends request 1004 for the given user, with type 2. The reply is handled in refresh, which
	 * calls init. If a request is already running, this call is dropped.
	 */
	private void loadProfile(int enterUserId){
		if (requesting) {
			return;
		}
		requesting = true;
		HashMap<Object, Object> map = new HashMap<Object, Object>();
		map.put("fuid", enterUserId);
		map.put("type", 2);
		ServiceRequest req = new ServiceRequest(1004, map);
		addTask(req, this);
	}
	
	/**
	 * Re-reads the cached fields from userInfo and saves the logged-in user. Only the nickname is
	 * copied into selfUser here; the avatar is copied in the 1006 reply handler.
	 */
	private void saveUserInfo() {
		nickname = userInfo.getNickname();
		intro = userInfo.getIntro();
		age = Utils.getAge(userInfo.getBirthday());//获取年龄
		star = Utils.getConstellation(userInfo.getBirthday());//获取星座
		selfUser.setNickname(nickname);
		PreferenceUtils.saveUser(this, selfUser);
	}

	/**
	 * Copies the staged pendingUser value for the current editType into userInfo and its view. The
	 * value 100, or a null pendingUser after finish, means there is nothing to apply. Only
	 * location, birthday and gender set showAge, which redraws the header gender icon.
	 */
	private void applyEditResult() {
		if (editType != 100 && pendingUser != null) {
			boolean showAge = false;
			switch (editType) {
			case 13:
				final String location = Utils.parseLocation(pendingUser.getLocation());
				if (null == location)
					cityText.setText(userInfo.getLocationFullStr());
				else
					cityText.setText(location);
				userInfo.setLocation(pendingUser.getLocation());
				showAge = true;
				break;
			case 20:
				welcomeText.setText(EmojiParser.getInstance().parseText(
						pendingUser.getWelcome()));
				userInfo.setWelcome(pendingUser.getWelcome());
				break;
			case 1:
				nicknameText.setText(pendingUser.getNickname());
				profileNicknameText.setText(pendingUser.getNickname());
				userInfo.setNickname(pendingUser.getNickname());
				break;
			case 2:
				signatureText.setText(EmojiParser.getInstance().parseText(
						pendingUser.getIntro()));
				userInfo.setIntro(pendingUser.getIntro());
				break;
			case 3:
				hobbyText.setText(pendingUser.getInterest());
				userInfo.setInterest(pendingUser.getInterest());
				break;
			case 4:
				jobText.setText(pendingUser.getOccupation());
				userInfo.setOccupation(pendingUser.getOccupation());
				break;
			case 5:
				companyText.setText(pendingUser.getCompany());
				userInfo.setCompany(pendingUser.getCompany());
				break;
			case 6:
				schoolText.setText(pendingUser.getSchool());
				userInfo.setSchool(pendingUser.getSchool());
				break;
			case 7:
				marryText.setText(pendingUser.getAffectivestatus());
				userInfo.setAffectivestatus(pendingUser.getAffectivestatus());
				break;
			case 8:
				// The stored number gets its unit back for display. For example, 170 shows as
				// "170cm".
				heightText.setText(pendingUser.getHeight() + "cm");
				userInfo.setHeight(pendingUser.getHeight());
				break;
			case 9:
				weightText.setText(pendingUser.getWeight() + "kg");
				userInfo.setWeight(pendingUser.getWeight());
				break;
			case 10:
				bloodText.setText(pendingUser.getBloodtype());
				userInfo.setBloodtype(pendingUser.getBloodtype());
				break;
			case 11:
				salaryText.setText(pendingUser.getSalary());
				userInfo.setSalary(pendingUser.getSalary());
				break;
			case 12:
				measurementText.setText(pendingUser.getMeasurements());
				userInfo.setMeasurements(pendingUser.getMeasurements());
				break;
			case 16:
				userInfo.setBirthday(pendingUser.getBirthday());
				showAge = true;
				break;
			case 17:
				showAge = true;
				// Uses the gender field picked in the dialog, not a value from pendingUser, since
				// the gender buttons never stage one.
				if (gender == 2)
					showselfIdIcon.setBackgroundResource(R.drawable.female_age);
				else
					showselfIdIcon.setBackgroundResource(R.drawable.male_age);
				// Gender2 is set to 1 so a second gender change is refused by the click handler,
				// which only allows it while getGender() is 0.
				userInfo.setGender2(1);
				userInfo.setGender(gender);
				break;
			}
			if (showAge) {
				updateGenderIcon();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through finish, so an editable page still sets its result for the caller.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void pickPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
	}

	private void takePhoto() {
		// The camera app is told to write to myPhoto/temp; "output" is the value of
		// MediaStore.EXTRA_OUTPUT. Any stale temp file is deleted first, so onActivityResult reads
		// only the new shot.
		Intent captureIntent = new Intent("android.media.action.IMAGE_CAPTURE");
		File photoDir = new File(Environment.getExternalStorageDirectory()
				+ "/myPhoto");
		if (!photoDir.exists())
			photoDir.mkdirs();
		File tempFile = new File(
				Environment.getExternalStorageDirectory()
						+ "/myPhoto/temp");
		if (tempFile.exists())
			tempFile.delete();
		Uri tempUri = Uri.fromFile(tempFile);
		// The authority, the package name plus ".fileprovider", must match the provider that the
		// app declares.
		if (Build.VERSION.SDK_INT >= 24)
			tempUri = FileProvider.getUriForFile(this,
                    ShowSelfApp.getInstance().getPackageName() + ".fileprovider", tempFile);
		captureIntent.putExtra("output", tempUri);
		startActivityForResult(captureIntent, PHOTO_REQUEST_CAMERA);
	}

	/**
	 * Creates the helper on first use and asks for CAMERA or WRITE_EXTERNAL_STORAGE, depending on
	 * the source. On grant it opens the camera or the gallery. On denial it shows a dialog with a
	 * source-specific message.
	 */
	private void requestPhotoPermission(final boolean fromCamera) {
		if (permissionRequester == null)
			permissionRequester = new PermissionHelper(this);
		String[] permissions = null;
		if (fromCamera) {
			permissions = new String[] { Manifest.permission.CAMERA };
		} else {
			permissions = new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE };
		}
		permissionRequester.requestPermissionsFromActivity(permissions, new PermissionCallback() {
			@Override
			public void onGranted() {
				if (fromCamera)
					takePhoto();
				else {
					pickPhoto();
				}
			}

			@Override
			public void onDenied(String permission) {
				String msg = null;
				if (fromCamera) {
					msg = getString(R.string.permission_failed_camera_avatar_note);
				} else {
					msg = getString(R.string.permission_failed_photo_avatar_note);
				}
				PermissionDeniedDialog deniedDeialog = new PermissionDeniedDialog(
						ProfileActivity.this);
				deniedDeialog.showPermissionDialog(msg, permission);
			}
		});
	}

	private RelativeLayout nicknameLayout;
	private RelativeLayout cityLayout;
	private RelativeLayout signatureLayout;
	private RelativeLayout welcomeLayout;
	private RelativeLayout showselfIdLayout;
	private RelativeLayout marryLayout;
	private RelativeLayout heightLayout;
	private RelativeLayout weightLayout;
	private RelativeLayout measurementLayout;
	private RelativeLayout bloodLayout;
	private RelativeLayout jobLayout;
	private RelativeLayout companyLayout;
	private RelativeLayout salaryLayout;
	private RelativeLayout schoolLayout;
	private LinearLayout hobbyLayout;
	private TextView titleText;// 标题
	private TextView nicknameText;
	private TextView cityText;
	private TextView signatureText;
	private TextView welcomeText;
	private TextView marryText;
	private TextView heightText;
	private TextView weightText;
	private TextView measurementText;
	private TextView bloodText;
	private TextView hobbyText;
	private TextView jobText;
	private TextView companyText;
	private TextView salaryText;
	private TextView schoolText;
	private ImageView nicknameArrow;
	private ImageView cityArrow;
	private ImageView showselfIdIcon;
	private ImageView signatureArrow;
	private ImageView marryArrow;
	private ImageView heightArrow;
	private ImageView weightArrow;
	private ImageView measurementArrow;
	private ImageView bloodArrow;
	private ImageView hobbyArrow;
	private ImageView jobArrow;
	private ImageView companyArrow;
	private ImageView salaryArrow;
	private ImageView schoolArrow;
	private ImageView showselfIdArrow;

	/**
	 * Lists every hobby from the 10091 reply and pre-checks each one whose text appears anywhere
	 * in the current interest string, using substring containment; getInterest must not be null.
	 * An empty or null list only shows a toast.
	 */
	private void showHobbyDialog(ArrayList<String> list) {
		if (list == null || list.isEmpty()) {
			Utils.showToast(this, getString(R.string.get_hobby_fail));
			return;
		}
		final Dialog dialog = new Dialog(this, R.style.dialog);
		View view = View.inflate(this, R.layout.hobby_dialog, null);
		TextView title = (TextView) view.findViewById(R.id.tv_nav_title);
		title.setText(getString(R.string.interest_hobby));
		ListView listView = (ListView) view.findViewById(R.id.lv_hobby);
		View backView = view.findViewById(R.id.btn_nav_left);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}

		});
		final ArrayList<ItemConfig> item = new ArrayList<ItemConfig>();
		for (int i = 0; i < list.size(); i++) {
			ItemConfig ic = new ItemConfig();
			ic.icon = list.get(i);
			if (userInfo.getInterest().contains(list.get(i))) {
				ic.enabled = true;
			}
			item.add(ic);
		}
		listView.setAdapter(new HobbyAdapter(item, this));
		WindowManager windowManager = dialog.getWindow().getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		// The dialog is 80% of the display width, for example 864 pixels on a 1080-pixel display.
		int width = (int) (display.getWidth() * 0.8f);
		view.setMinimumWidth(width);
		dialog.setContentView(view);
		dialog.show();
		// Both the back button and a system cancel arrive here. The checked hobbies are joined
		// with a trailing space each, for example "音乐 旅游 ", and that string is submitted as
		// "interest".
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			StringBuilder builder = new StringBuilder();

			@Override
			public void onCancel(DialogInterface dialog) {
				// 关闭对话框时提交选中的爱好
				for (int i = 0; i < item.size(); i++) {
					if (item.get(i).enabled) {
						builder.append(item.get(i).icon);
						builder.append(" ");
					}
				}
				editType = 3;
				pendingUser.setInterest(builder.toString());
				submitProfileField("interest",
						builder.toString());
			}
		});
	}

	/**
	 * The profile rows return early unless the page is editable. The request code each one starts
	 * equals the editType that onActivityResult assigns, so codes here and there must change
	 * together.
	 */
	private class ActionClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_nav_left:// 返回按钮
				finish();
				return;
			case R.id.rl_profile_item_city:// 城市选择
				if (!editable)
					return;
				Intent cityIntent = new Intent();
				cityIntent.setClass(ProfileActivity.this,
						ProfileSelectActivity.class);
				Bundle cityBundle = new Bundle();
				cityBundle.putString("title",
						getString(R.string.shengzhixiashi));
				cityIntent.putExtras(cityBundle);
				startActivityForResult(cityIntent, 13);
				return;
			case R.id.ll_profile_item_welcome:// 点击欢迎语
				if (!editable)
					return;
				Intent welcomeIntent = new Intent();
				welcomeIntent.setClass(ProfileActivity.this,
						EditActivity.class);
				Bundle welcomeBundle = new Bundle();
				welcomeBundle.putString("title", "开播欢迎语");
				welcomeBundle.putString("context",
						userInfo.getWelcome());
				welcomeBundle.putInt("editnum", 15);
				welcomeIntent.putExtras(welcomeBundle);
				startActivityForResult(welcomeIntent, 20);
				return;

			case R.id.ll_profile_item_shuoshuo:// 签名操作
				if (!editable)
					return;
				Intent signatureIntent = new Intent();
				signatureIntent.setClass(ProfileActivity.this,
						EditActivity.class);
				Bundle signatureBundle = new Bundle();
				signatureBundle.putString("title",
						getString(R.string.mine_signature));
				signatureBundle.putString("context",
						userInfo.getIntro());
				signatureBundle.putInt("editnum", 50);// 50
				signatureIntent.putExtras(signatureBundle);
				startActivityForResult(signatureIntent, 2);
				return;
			// Opens the gender dialog. Each gender button then sets editType 17 and submits
			// directly.
			case R.id.rl_profile_item_showself_id:// showself id 更换性别
				if (!editable)
					return;
				// Gender can be changed only while getGender() is 0.
				if (userInfo.getGender() != 0) {//性别只能修改一次
                    Utils.showToast(ProfileActivity.this,
                            "性别只能修改一次");
					return;
				}

				showAvatarMenu();
				return;
			case R.id.rl_profile_item_marry:// 选择婚姻状况
				if (!editable)
					return;
				Intent marryIntent = new Intent();
				marryIntent.setClass(ProfileActivity.this,
						ProfileSelectActivity.class);
				Bundle marryBundle = new Bundle();
				marryBundle.putString("title",
						getString(R.string.marry_status));
				marryIntent.putExtras(marryBundle);
				startActivityForResult(marryIntent, 7);
				return;
			case R.id.rl_profile_item_nickname:// 更改昵称
				if (!editable)
					return;
				Intent nicknameIntent = new Intent();
				nicknameIntent.setClass(ProfileActivity.this,
						EditActivity.class);
				Bundle nicknameBundle = new Bundle();
				nicknameBundle.putString("title", getString(R.string.nickname));
				nicknameBundle.putString("context",
						userInfo.getNickname());
				nicknameBundle.putInt("editnum", 20);
				nicknameIntent.putExtras(nicknameBundle);
				startActivityForResult(nicknameIntent, 1);
				return;

			case R.id.rl_profile_item_hobby:// 选择爱好
				// Fetches the hobby list first (request 10091). The dialog opens only when refresh
				// receives the reply, and that reply also hides the progress dialog.
				if (!editable || requesting) {
					return;
				}
				requesting = true;
				Utils.showProgressDialog(ProfileActivity.this);
				ServiceRequest req = new ServiceRequest(
						10091, new HashMap<Object, Object>());
				addTask(req, ProfileActivity.this);
				return;
			case R.id.rl_profile_item_job:// 选择职业
				if (!editable)
					return;
				Intent jobIntent = new Intent();
				jobIntent.setClass(ProfileActivity.this, EditActivity.class);
				Bundle jobBundle = new Bundle();
				jobBundle.putString("title", getString(R.string.profession));
				jobBundle.putString("context", userInfo.getOccupation());
				jobBundle.putInt("editnum", 20);
				jobIntent.putExtras(jobBundle);
				startActivityForResult(jobIntent, 4);
				return;
			case R.id.rl_profile_item_company:// 选择公司
				if (!editable)
					return;
				Intent companyIntent = new Intent();
				companyIntent.setClass(ProfileActivity.this, EditActivity.class);
				Bundle companyBundle = new Bundle();
				companyBundle.putString("title", getString(R.string.company));
				companyBundle.putString("context",
						userInfo.getCompany());
				companyBundle.putInt("editnum", 20);
				companyIntent.putExtras(companyBundle);
				startActivityForResult(companyIntent, 5);
				return;
			case R.id.rl_profile_item_school:// 选择学校
				if (!editable)
					return;
				Intent schoolIntent = new Intent();
				schoolIntent.setClass(ProfileActivity.this, EditActivity.class);
				Bundle schoolBundle = new Bundle();
				schoolBundle.putString("title", getString(R.string.school));
				schoolBundle.putString("context",
						userInfo.getSchool());
				schoolBundle.putInt("editnum", 20);
				schoolIntent.putExtras(schoolBundle);
				startActivityForResult(schoolIntent, 6);
				return;
			case R.id.rl_profile_item_hight:// 选择身高
				if (!editable)
					return;
				Intent highIntent = new Intent();
				highIntent
						.setClass(ProfileActivity.this, ProfileSelectActivity.class);
				Bundle highBundle = new Bundle();
				highBundle.putString("title", getString(R.string.stature));
				highIntent.putExtras(highBundle);
				startActivityForResult(highIntent, 8);
				return;
			case R.id.rl_profile_item_weight:// 选择体重
				if (!editable)
					return;
				Intent weightIntent = new Intent();
				weightIntent.setClass(ProfileActivity.this,
						ProfileSelectActivity.class);
				Bundle weightBundle = new Bundle();
				weightBundle.putString("title", getString(R.string.weight));
				weightIntent.putExtras(weightBundle);
				startActivityForResult(weightIntent, 9);
				return;
			case R.id.rl_profile_item_sanwei:// 选择三维
				if (!editable)
					return;
				Intent measurementIntent = new Intent();
				measurementIntent.setClass(ProfileActivity.this,
						ProfileSelectActivity.class);
				Bundle measurementBundle = new Bundle();
				measurementBundle.putString("title",
						getString(R.string.xiongwei));
				measurementIntent.putExtras(measurementBundle);
				startActivityForResult(measurementIntent, 12);
				return;
			case R.id.rl_profile_item_blood:// 选择血型
				if (!editable)
					return;
				Intent bloodIntent = new Intent();
				bloodIntent.setClass(ProfileActivity.this,
						ProfileSelectActivity.class);
				Bundle bloodBundle = new Bundle();
				bloodBundle.putString("title", getString(R.string.blood));
				bloodIntent.putExtras(bloodBundle);
				startActivityForResult(bloodIntent, 10);
				return;
			case R.id.rl_profile_item_money:// 选择月薪
				if (!editable)
					return;
				Intent moneyIntent = new Intent();
				moneyIntent.setClass(ProfileActivity.this,
						ProfileSelectActivity.class);
				Bundle moneyBundle = new Bundle();
				moneyBundle.putString("title", getString(R.string.monthly_pay));
				moneyIntent.putExtras(moneyBundle);
				startActivityForResult(moneyIntent, 11);
				return;
			case R.id.btn_profile_change_auth_avatar://换头像
				showCardDialog();
				return;
			case R.id.btn_one:
				requestPhotoPermission(false);
				// break rather than return, so execution reaches the cardDialog.dismiss() call
				// after the switch.
				break;
			case R.id.btn_two:
				requestPhotoPermission(true);
				break;
			case R.id.btn_cancel:
				break;
			case R.id.btn_profile_man:
				editType = 17;
				gender = 1;
				// The array is passed as the varargs itself, so obj[0] is "gender" and obj[1] is
				// "1".
				submitProfileField(new Object[] { "gender", "1" });
				return;
			case R.id.btn_profile_feman:
				editType = 17;
				gender = 2;
				submitProfileField(new Object[] { "gender", "2" });
				return;
			default:
				return;
			}
			// 只有选择头像来源对话框的按钮会关闭该对话框
			cardDialog.dismiss();
		}
	}

	/**
	 * Expects obj[0] to be the field name and obj[1] its string value. Both go into one map, for
	 * example {field=height, height=170}, sent as request 20031. If it refuses because of the age
	 * check, requesting stays false and the staged pendingUser value is never sent.
	 */
	public void submitProfileField(Object... obj) {
		if (requesting || !editable)
			return;
		if (this.age < 12) {
			Utils.showToast(this,
					getString(R.string.error_input_age));
			return;
		}
		requesting = true;
		String field = (String) obj[0];
		String value = (String) obj[1];
		HashMap<Object, Object> objs = new HashMap<Object, Object>();
		objs.put("field", field);
		objs.put(field, value);
		ServiceRequest req = new ServiceRequest(
				20031, objs);
		addTask(req, getApplicationContext());
	}

	/**
	 * Shows the avatar-source choices as a full-width dialog anchored to the bottom of the screen.
	 * Touching outside closes it. Its buttons share clickListener, which routes to the photo
	 * permission request and then dismisses the dialog.
	 */
	private void showCardDialog() {
		cardDialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.card_dialog,
				null);
		TextView one = (TextView) view.findViewById(R.id.btn_one);
		TextView two = (TextView) view.findViewById(R.id.btn_two);
		TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
		cardDialog.setContentView(view);
		cardDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		cardDialog.getWindow().setGravity(Gravity.BOTTOM);
		cardDialog.getWindow().setWindowAnimations(R.style.animationStyle);
		cardDialog.setCanceledOnTouchOutside(true);
		cardDialog.show();
		one.setOnClickListener(clickListener);
		two.setOnClickListener(clickListener);
		cancel.setOnClickListener(clickListener);
	}

	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so that no reply is delivered to a destroyed
		// activity.
		RequestDispatcher.unregisterActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		// editable is false until init runs, so the check short-circuits and userInfo is never
		// read before the profile has loaded. star is set only by saveUserInfo, so it is null if
		// nothing was saved.
		if (editable && selfUser.getUid() == userInfo.getUid()) {
			Intent intent = new Intent();
			intent.putExtra("nickname", nickname);
			intent.putExtra("age", age);
			intent.putExtra("star", star);
			intent.putExtra("intro", intro);
			intent.putExtra("avatarurl", avatarUrl);
			userInfo.setNickname(nickname);
			userInfo.setAge(age);
			userInfo.setIntro(intro);
			userInfo.setAvatar(avatarUrl);
			intent.putExtra("pageInfo", userInfo);
			setResult(RESULT_OK, intent);
		}
		// Cleared so that applyEditResult ignores any reply arriving after the page has closed.
		pendingUser = null;
		super.finish();
	}

	private DialogWrapper popupWrapper;

	/**
	 * Shows the gender dialog through a DialogWrapper at the bottom of the screen and keeps the
	 * wrapper, so the 20031 reply can dismiss it.
	 */
	private void showAvatarMenu() {
		popupWrapper = new DialogWrapper();
		GenderDialog dialog = new GenderDialog(this,
				userInfo.getGender(), clickListener);
		popupWrapper.showDialogAt(this, dialog.createView(), 1.0f,
				Gravity.BOTTOM, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0);
	}

	/**
	 * Shown after a successful 1005 reply. It has a single acknowledge button and no other action.
	 */
	private void showAuthPhotoAlert() {
		String title = getString(R.string.prompt);
		String message = getString(R.string.auth_photo_alert);
		Utils.showCustomDialog(this, title, message, null, 0, getString(R.string.know), getResources().getColor(R.color.custom_dialog_positive), null, true);
	}

	/**
	 * Sends the cropped file's path as request 1006, under the same requesting, editable and age
	 * checks as submitProfileField. The progress dialog is dismissed by refresh when the reply
	 * arrives.
	 */
	private void uploadAvatar() {
		if (requesting || !editable)
			return;
		if (this.age < 12) {
			Utils.showToast(this,
					getString(R.string.error_input_age));
			return;
		}
		if(cropFile==null){
			//若无数据,什么也不做
			return;
		}
		requesting = true;
		HashMap<Object, Object> objs = new HashMap<Object, Object>();
		objs.put("imagePath", cropFile.getPath());
		ServiceRequest req = new ServiceRequest(
				1006, objs);
		addTask(req, this);
		Utils.showProgressDialog(this);

	}

	/**
	 * Makes the header's gender icon visible and picks it from userInfo: 2 gives female, anything
	 * else gives male.
	 */
	private void updateGenderIcon() {
		ImageView age_sex = (ImageView) findViewById(R.id.iv_profile_user_age_sex);
		age_sex.setVisibility(View.VISIBLE);
		if (this.userInfo.getGender() == 2)
			age_sex.setBackgroundResource(R.drawable.female_age);
		else
			age_sex.setBackgroundResource(R.drawable.male_age);
	}

}
