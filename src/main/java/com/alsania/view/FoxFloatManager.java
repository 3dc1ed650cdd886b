/*
 * Manages a draggable floating overlay icon and a popup list of pending messages for the logged-in
 * user. getOrCreate builds the single shared instance, and showFox adds the icon to the window
 * manager at the stored or default position. A tap on the icon opens the message list, and a drag
 * moves the icon and stores its new position. refreshList and hideFox close the list, and they
 * remove the icon once the message count reaches zero. The static showing flag tracks whether the
 * icon is attached, so hideFox removes it only once.
 */
package com.alsania.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.leisi.ui.R;
import com.alsania.adapter.FoxDialogAdapter;
import com.alsania.domain.ActionGroup;
import com.alsania.domain.UserInfo;
import com.alsania.provider.FoxMessageDao;
import com.alsania.ui.HomeActivity;
import com.alsania.ui.ShowSelfApp;
import com.alsania.ui.ShowselfService;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.PreferenceUtils;
import com.alsania.utils.UserLoginPrefs;

import java.util.List;

public class FoxFloatManager {
    private Context context;
    /**
     * Static and set in showFox; hideFox and the touch listener reuse it to remove and move the
     * same view.
     */
    private static WindowManager windowManager;
    private RelativeLayout foxView;
    private RelativeLayout listWrap;
    private WindowManager.LayoutParams foxParams;
    private ImageView tailView;
    private ListView messageList;
    private ImageView leftButton;
    private ImageView rightButton;
    /**
     * True from the addView in showFox until the next hideFox.
     */
    public static boolean showing;
    private int screenWidth;
    private int clickCount;
    /**
     * Flipped on every animateFox call.
     */
    boolean frameToggle;
    private FoxDialogAdapter adapter;
    private Dialog listDialog;
    private List<ActionGroup> messages;
    /**
     * Holds the icon position: read in showFox and written at the end of each touch gesture.
     */
    private UserLoginPrefs positionStore;

    private FoxFloatManager(Context context) {
        this.context=context;
        positionStore=UserLoginPrefs.getInstance();

    }

    private static FoxFloatManager instance;

    /**
     * Returns null until getOrCreate has been called once.
     */
    public static FoxFloatManager getInstance() {
        return instance;
    }

    /**
     * The first context passed is kept for the life of the instance; later calls ignore their
     * argument and return the existing instance.
     */
    public static FoxFloatManager getOrCreate(Context context){
        if(instance==null){
            instance=new FoxFloatManager(context);
        }
        return instance;
    }

    public static boolean isFoxShown(){
        return showing;
    }

    private void showListDialog() {
        // Repeated taps while the list is open do nothing.
        if(listDialog!=null&&listDialog.isShowing()) return;
        FoxMessageDao dao = FoxMessageDao.getInstance();
        final UserInfo user = PreferenceUtils.loadUser(context);
        // The count decides the branch: with no messages, the icon itself is removed instead of an
        // empty list being opened.
        int count = dao.countFoxMessages(user.getUserId());
        if (count > 0) {
            try {
                listDialog = new Dialog(context, R.style.dialog);
                View view=LayoutInflater.from(context).inflate(R.layout.fox_list_dialog,null);
                messageList=(ListView)view.findViewById(R.id.lv_fox_dialog_messages);
                leftButton=(ImageView)view.findViewById(R.id.iv_left_btn);
                rightButton=(ImageView)view.findViewById(R.id.iv_right_btn);
                listWrap=(RelativeLayout)view.findViewById(R.id.rl_wrap_listview);
                ((ShowselfService)context).sourceId=(user.getUserId());
                messages= dao.getAllFoxMessages(user.getUserId());
                adapter=new FoxDialogAdapter(context, messages, this, listDialog);
                messageList.setAdapter(adapter);
                // More than five messages caps the list area at 325 dp, which is five rows of 65
                // dp, and the list scrolls. Otherwise the height is 65 dp per row, e.g. three
                // messages give 195 dp.
                if(messages.size()>5){
                    ViewGroup.LayoutParams params=listWrap.getLayoutParams();
                    params.height=DensityUtils.dp2px(context, 325.0f);
                }else{
                    ViewGroup.LayoutParams params=listWrap.getLayoutParams();
                    params.height=messages.size()*DensityUtils.dp2px(context, 65.0f);
                }
                view.setLayoutParams(listWrap.getLayoutParams());
                leftButton.setOnClickListener(new FoxClickListener());
                rightButton.setOnClickListener(new FoxClickListener());
                listDialog.setContentView(view);
                listDialog.setCancelable(true);// 用户可以点击后退关闭dialog
                listDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_DIALOG);
                // The second setType replaces the first, so the window is shown with
                // TYPE_SYSTEM_ALERT.
                listDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                listDialog.show();
                WindowManager.LayoutParams layoutParams = listDialog.getWindow().getAttributes();
                //宽度
                Display d = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // Width is set after show: portrait uses the full display width and landscape uses
                // half, e.g. a display 1920 pixels wide in landscape gives 960.
                if(d.getHeight()>d.getWidth()){
                    layoutParams.width = (int) (d.getWidth() *1.0);
                }else{
                    layoutParams.width = (int) (d.getWidth() *0.5);
                }
                listDialog.getWindow().setAttributes(layoutParams);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            hideFox();
        }
    }

    /**
     * Returns true on every second call and resets the counter, so successive calls return false,
     * true, false, true; showFox and hideFox also reset the counter to zero.
     */
    public boolean shouldToggle(){
        clickCount++;
        if(clickCount==2){
            clickCount=0;
            return true;
        }
        return false;
    }

    /**
     * Flips frameToggle, sets the tail background and starts it; the cast requires that drawable
     * to be an animation list.
     */
    public void animateFox(){
        if(frameToggle){
            tailView.setBackgroundResource(R.drawable.foxanimationpart1);
            frameToggle=false;
        }else{
            tailView.setBackgroundResource(R.drawable.foxanimationpart1);
            frameToggle=true;
        }
        ((AnimationDrawable)tailView.getBackground()).start();
    }

    @SuppressWarnings("deprecation")
    public void showFox(){
        clickCount=0;
        // A new view is inflated on each call; hideFox removes whichever view was added last.
        foxView = (RelativeLayout) View.inflate(context, R.layout.foxdialog, null);
        tailView=(ImageView)foxView.findViewById(R.id.iv_fox_tail);
        tailView.setOnClickListener(new FoxClickListener());
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        screenWidth=windowManager.getDefaultDisplay().getWidth();
        foxParams = new WindowManager.LayoutParams();
        foxParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        foxParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        // The window is not focusable, so key input keeps going to the app underneath, and the
        // screen stays on while the icon is attached.
        foxParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        foxParams.format = PixelFormat.TRANSLUCENT;
        foxParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
        // The stored value has the form "x#y"; with none saved, the defaults are x = -screenWidth
        // and y = -150.
        String position=positionStore.getFoxPosition();
        if(position==null){
            foxParams.x=-screenWidth;
            foxParams.y=-150;
        }else{
            // For example, "120#-40" gives x = 120 and y = -40; a malformed value throws
            // NumberFormatException here.
            foxParams.x=Integer.parseInt(position.split("#")[0]);
            foxParams.y=Integer.parseInt(position.split("#")[1]);
        }
        windowManager.addView(foxView, foxParams);
        showing=true;
        animateFox();
        // The return value of this listener decides whether a touch also reaches the click
        // listener set above.
        tailView.setOnTouchListener(new FoxTouchListener());
    }

    /**
     * With messages left, this only closes the list, so the next tap rebuilds it from the DAO;
     * with none, it removes the icon as well.
     */
    public void refreshList() {
        final UserInfo user = PreferenceUtils.loadUser(context);
        FoxMessageDao dao = FoxMessageDao.getInstance();
        int count = dao.countFoxMessages(user.getUserId());
        if(count>0){
            if(listDialog!=null){
                listDialog.dismiss();
            }
        }else{
            // Uses the static instance rather than this; the two are the same object when created
            // through getOrCreate.
            instance.hideFox();
        }
    }

    public void hideFox(){
        // The showing guard makes a second call do nothing, so removeView runs only for an
        // attached view.
        if(showing){
            if(listDialog!=null&&listDialog.isShowing()){
                listDialog.dismiss();
            }
            windowManager.removeView(foxView);
            showing=false;
            clickCount=0;
        }
    }

    /**
     * Shared by the tail icon and both list buttons, which it tells apart by view id.
     */
    private class FoxClickListener implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.iv_fox_tail:
                    showListDialog();
                    break;
                case R.id.iv_left_btn:
                    // The activity is started from the activity that ShowSelfApp reports as
                    // current, not from the stored context.
                    Intent intent=new Intent(ShowSelfApp.getInstance().getCurrentActivity(),HomeActivity.class);
                    ShowSelfApp.getInstance().getCurrentActivity().startActivity(intent);
                    // 继续执行，关闭对话框
                case R.id.iv_right_btn:
                    // Reached by both list buttons.
                    listDialog.dismiss();
                default:
                    break;
            }
        }
    }

    /**
     * Moves the icon while a finger drags it and stores the final position. Returning dragged
     * consumes events only once a drag has begun, so a plain tap still reaches the click listener.
     */
    @SuppressLint("ClickableViewAccessibility")
    private class FoxTouchListener implements View.OnTouchListener{
        /**
         * The last raw touch point, reset on each down and after each applied move.
         */
        int downX = 0;
        int downY = 0;
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    downX = (int)event.getRawX();
                    downY = (int)event.getRawY();
                    dragged=false;
                    break;
                case MotionEvent.ACTION_MOVE:

                    int moveX = (int)event.getRawX();
                    int moveY = (int)event.getRawY();

                    int dx = moveX - downX;
                    int dy = moveY - downY;

                    if (dragged == false) {
                        // Movement under 5 pixels on both axes counts as a tap; once either axis
                        // reaches 5, the gesture stays a drag until the next down.
                        if(Math.abs(dx)<5 && Math.abs(dy)<5){
                            dragged=false;
                        }else{
                            dragged=true;
                        }
                    }

                    if (dragged == true) {
                        // Because downX and downY are reset after each update, dx and dy are
                        // per-event deltas. For example, a finger moving from 120 to 130 and then
                        // to 135 moves the icon 10 and then 5 pixels.
                        foxParams.x += dx;
                        foxParams.y += dy;
                        windowManager.updateViewLayout(foxView, foxParams);

                        // 重新获取触摸点的坐标
                        downX = (int)event.getRawX();
                        downY = (int)event.getRawY();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Saved on every up or cancel, including taps where nothing moved.
                    positionStore.setFoxPosition(foxParams.x,foxParams.y);
                    break;
            }
            // After a drag, this returns true on ACTION_UP, so the view's own touch handling, and
            // with it the click listener, is skipped.
            return dragged;

        }
    }
    /**
     * Set and read only by the touch listener.
     */
    boolean dragged;
}
