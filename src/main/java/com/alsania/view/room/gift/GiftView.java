/*
 * A gift and prop picker panel. The constructor inflates the layout and looks up its child views.
 * loadGifts runs in one of two modes. Type 1 builds a tab button per gift category plus a pack
 * tab, each tagged with its Map.Entry. Type 3 shows one prop category directly. Clicking a tab
 * goes through TabClickListener to selectTab, which restyles the tabs, splits the category into
 * pages of 8, rebuilds the dots and sets the pager adapter. It then notifies the GiftViewListener.
 * The static selectedTabName remembers the last tab across instances and loads.
 */
package com.alsania.view.room.gift;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.leisi.ui.R;
import com.alsania.show.adapter.GiftGridPagerAdapter;
import com.alsania.show.adapter.GiftPanelPagerAdapter;
import com.alsania.show.bean.PropInfo;
import com.alsania.show.bean.ShopGift;
import com.alsania.show.fragment.InputFragment;
import com.alsania.utils.DensityUtils;
import com.alsania.utils.ScreenUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/***
 * 礼物/道具选择面板
 *
 */
public class GiftView extends RelativeLayout {


    /**
     * Tab row shown for gifts and hidden in prop mode.
     */
    private LinearLayout tabLayout; // gift或者prop 跟随列表的layout父布局

    /**
     * Scrolled horizontally when the remembered tab lies beyond the first five.
     */
    private HorizontalScrollView tabScrollView;
    private LinearLayout tabContainer;


    private View dividerLine; // 分割线

    /**
     * Both balance fields always receive the same value.
     */
    private TextView giftMoneyText;
    private TextView propMoneyText;


    private Button sendButton;
    private Button packButton;
    private RelativeLayout receiverLayout;
    private RelativeLayout changeLayout;

    private TextView titleLuckText;// 提示语

    private TextView receiverText; // 礼物接受者
    private TextView changeText;

    private ViewPager giftPager;
    private ImageView rechargeImage;

    private TextView giftCountText;
    private TextView giftCountTagText;
    private RadioGroup pageIndicator;
    /**
     * Number of 8-item pages in the current category. IndicatorPageListener also uses it to index
     * the dots.
     */
    private int pageCount;
    /**
     * Created on first use and then shared by every dot.
     */
    private RadioGroup.LayoutParams indicatorParams;

    private GiftViewListener listener;
    /**
     * Static, so every GiftView shares it and it outlives a single panel. loadGifts uses it to
     * reselect the last tab by name.
     */
    public static String selectedTabName;

    public GiftView(Context context) {
        this(context, null);
    }

    public GiftView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.show_gift_dialog, this, true);
        initViews();
    }

    private void initViews() {
        tabScrollView = findViewById(R.id.scrollv_show_addtab);
        tabContainer = findViewById(R.id.ll_show_addtab);
        tabLayout = findViewById(R.id.ll_show_tab);

        dividerLine = findViewById(R.id.devider_line);
        packButton = findViewById(R.id.bt_back_pack);

        titleLuckText = findViewById(R.id.tv_title_luck);

        giftMoneyText = findViewById(R.id.tv_show_gift_money);
        propMoneyText = findViewById(R.id.tv_show_prop_money);
        giftPager = findViewById(R.id.vp_show_gift_scroll);
        sendButton = findViewById(R.id.bt_show_send_bt);
        changeLayout = findViewById(R.id.rl_gift_changeP);

        giftCountText = findViewById(R.id.tv_show_giftcount);
        giftCountTagText = findViewById(R.id.tv_show_gift_count_tag);

        receiverText = findViewById(R.id.tv_gift_receiver);
        changeText = findViewById(R.id.bt_show_gift_changeP);
        receiverLayout = findViewById(R.id.rv_gift_receiver);
        rechargeImage = findViewById(R.id.iv_show_gift_recharge);

        pageIndicator = findViewById(R.id.radioGroup);
        // Drops any dots defined in the inflated layout, since dots are built per category.
        pageIndicator.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        params.gravity = Gravity.CENTER_VERTICAL;
        params.width = ScreenUtils.screenWidth / 5;
        sendButton.setVisibility(View.VISIBLE);
    }

    private void createIndicators(int pageCount) {
        // A category of 0 or 1 pages gets no dots. Dots are appended, so callers clear
        // pageIndicator first, as selectTab does.
        if (pageCount > 1) {
            for (int i = 0; i < pageCount; i++) {
                RadioButton radioButton = new RadioButton(getContext());
                radioButton.setBackgroundResource(R.drawable.show_gift_radio);
                if (indicatorParams == null) {
                    indicatorParams = new RadioGroup.LayoutParams(
                            DensityUtils.dipToPx(5),
                            DensityUtils.dipToPx(5));
                    indicatorParams.leftMargin = DensityUtils.dipToPx(5);
                }
                // An empty drawable removes the default radio circle, leaving only the background
                // as the dot.
                radioButton.setButtonDrawable(new BitmapDrawable());
                radioButton.setLayoutParams(indicatorParams);
                pageIndicator.addView(radioButton);
            }
            ((RadioButton)pageIndicator.getChildAt(0)).setChecked(true);
        }
    }

    /**
     * 切换礼物/道具分类
     *
     * @param v
     * @param type
     * @param fragment
     */
    private void selectTab(Button v, int type, InputFragment fragment) {
        // Recorded before the lists are built. TabClickListener compares against it to ignore
        // clicks on the current tab.
        selectedTabName = v.getText().toString();
        int count = tabContainer.getChildCount();
        Button button;
        for (int i = 0; i < count; i++) {
            button = (Button)tabContainer.getChildAt(i);
            setTabSelected(button, false);
        }
        // The pack button is not inside tabContainer, so it is reset separately.
        setTabSelected(packButton, false);
        // The tag is the Map.Entry set in loadGifts: the key is the category name and the value is
        // its item list.
        String tempSelectTypeName = (String)((Map.Entry)v.getTag()).getKey();
        pageIndicator.removeAllViews();
        setTabSelected(v, true);
        if (type == 1) {
            //普通礼物
            if (listener != null) {
                listener.onGiftSelected(selectedTabName);
            }
            ArrayList<ShopGift> gifts = (ArrayList<ShopGift>)((Map.Entry)v.getTag()).getValue(); // 获取 礼物分类下的列表数据
            // Pages of 8 rounded up. For example, 17 gifts give 2 plus 1, so 3 pages; 16 give 2;
            // and 0 give 0 pages with no dots.
            if (gifts.size() % 8 == 0) {
                pageCount = gifts.size() / 8;
            } else {
                pageCount = gifts.size() / 8 + 1;
            }
            createIndicators(pageCount);
            GiftPanelPagerAdapter adapter = new GiftPanelPagerAdapter(getContext(), gifts, tempSelectTypeName, fragment);
            giftPager.setAdapter(adapter);
            // Only this branch installs the dot listener. The prop branch relies on one that is
            // already set.
            giftPager.setOnPageChangeListener(new IndicatorPageListener());
            // Keeps every page of the category alive instead of rebuilding pages while swiping.
            giftPager.setOffscreenPageLimit(pageCount);
        } else if (type == 3) {
            //道具
            ArrayList<PropInfo> props = (ArrayList<PropInfo>)((Map.Entry)v.getTag()).getValue(); // 获取道具分类下的列表数据
            if (props.size() % 8 == 0) {
                pageCount = props.size() / 8;
            } else {
                pageCount = props.size() / 8 + 1;
            }
            createIndicators(pageCount);
            GiftGridPagerAdapter adapter = new GiftGridPagerAdapter(getContext(), props, fragment);
            giftPager.setAdapter(adapter);
        }
        // Sent for both types; the giftId argument is always 0.
        if (listener != null) {
            //通知 显示刷新
            listener.onTabChanged(type, 0);
        }
    }


    /**
     * 设置Tab的选中样式
     *
     * @param button
     * @param isSelected
     */
    private void setTabSelected(Button button, boolean isSelected) {
        // Selected tabs get 14dp and unselected tabs 13dp. The size is converted to pixels here
        // and applied as COMPLEX_UNIT_PX, so it does not follow the user's font scale.
        float nameSize = 0;

        if (isSelected) {
            button.setBackgroundResource(R.drawable.icon_gift_tab_background);
            button.setTextColor(getResources().
                    getColor(R.color.color_room_gift_tex_selected));
            nameSize = 14.0f;

        } else {
            button.setBackgroundDrawable(null);
            button.setTextColor(getResources().
                    getColor(R.color.color_room_gift_name_unselect));
            nameSize = 13.0f;

        }
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, DensityUtils.dipToPx(nameSize));

    }

    /**
     * 显示幸运提示
     *
     * @param luckTip
     */
    private void fadeLuckTip(String luckTip) {
        // A null or empty tip is ignored, and any earlier tip keeps its state.
        if (TextUtils.isEmpty(luckTip)) {
            return;
        }
        if (titleLuckText.getVisibility() != View.VISIBLE) {
            titleLuckText.setVisibility(View.VISIBLE);
        }
        titleLuckText.setText(luckTip);
        // Fades from opaque to transparent over 3 seconds. setFillAfter keeps it transparent while
        // visibility stays VISIBLE, so each new tip restarts at full opacity.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(3000);
        alphaAnimation.setFillAfter(true);
        titleLuckText.startAnimation(alphaAnimation);
    }

    // 更新余额和礼物接受者
    public void updateMoneyAndReceiver(int money, String receiver) {
        //更新用户当前余额
        giftMoneyText.setText(String.valueOf(money));
        //更新用户当前余额
        propMoneyText.setText(String.valueOf(money));
        //更新接受者
        receiverText.setText(receiver);
    }


    // 设置面板上各按钮的点击事件
    public void setClickListener(View.OnClickListener listener) {
        // One listener serves every button, so it has to tell them apart by view id.
        findViewById(R.id.bt_show_prop_bt).setOnClickListener(listener);

        findViewById(R.id.tv_show_gift_recharge_tag).setOnClickListener(listener);
        //更改接受礼物人
        receiverLayout.setOnClickListener(listener);
        giftMoneyText.setOnClickListener(listener);
        rechargeImage.setOnClickListener(listener);
        changeLayout.setOnClickListener(listener);
        sendButton.setOnClickListener(listener);
    }

    /**
     * 填充礼物数据
     *
     * @param fragment   父层的fragment
     * @param type       1 礼物，3 道具
     * @param giftMap    礼物数据（可含背包）
     * @param packGifts  背包礼物
     * @param tabGifts   礼物分类
     * @param tabProps   道具分类
     * @param propCateId 2 座驾，其他 守护
     */

    public void loadGifts(InputFragment fragment,
                          int type,
                          HashMap<String, ArrayList<ShopGift>> giftMap,
                          HashMap<String, ArrayList<ShopGift>> packGifts, // 获取 背包礼物
                          HashMap<String, ArrayList<ShopGift>> tabGifts,  //获取 礼物
                          LinkedHashMap<String, ArrayList<PropInfo>> tabProps,
                          int propCateId) {
        // One listener for every tab button. It carries the type that selectTab needs.
        TabClickListener clickListener = new TabClickListener(type, fragment);
        if (type == 1) {
            //显示接受礼物人，礼物道具数量
            findViewById(R.id.rl_show_gift_change_count).setVisibility(View.VISIBLE);
            findViewById(R.id.rl_show_prop_change_count).setVisibility(View.GONE);
            //背包礼物
            if (giftMap != null) {
                // 判断 礼物列表，是否含有背包
                if (giftMap.containsKey("背包")) {
                    // packGifts is emptied and refilled with only the "背包" entry taken from
                    // giftMap.
                    packGifts.clear();
                    ArrayList<ShopGift> bagList = giftMap.get("背包"); // 获取背包礼物
                    packGifts.put("背包", bagList);

                    // The map now holds one entry, so this runs once. It gives packButton that
                    // entry as its tag, the same form selectTab reads from category tabs.
                    for (Map.Entry<String, ArrayList<ShopGift>> entry : packGifts.entrySet()) {
                        packButton.setTag(entry);
                        packButton.setOnClickListener(clickListener);
                    }

                }
            }
            // 是否 有数据 礼物
            if (tabGifts != null) {
                // selectedPosition becomes the index of the tab named selectedTabName, or stays 0
                // when no name matches.
                int position = 0;
                int selectedPosition = 0;
                // Tabs appear in the map's iteration order.
                Iterator<Map.Entry<String, ArrayList<ShopGift>>> iterator = tabGifts.entrySet().iterator();

                int width =  DensityUtils.dipToPx(50); // tab宽度

                int height =  DensityUtils.dipToPx(25); // tab高度
                Map.Entry<String, ArrayList<ShopGift>> giftTypeEntry; // value是一个arraylist
                Button button;
                while (iterator.hasNext()) {
                    // Each tab is 50 by 25dp with a 4dp left margin and a 5dp right margin,
                    // centred vertically in the row.
                    LinearLayout.LayoutParams autoParams = new LinearLayout.LayoutParams(width,height);
                    autoParams.gravity = Gravity.CENTER_VERTICAL;
                    autoParams.leftMargin =  DensityUtils.dipToPx(4);
                    autoParams.rightMargin =  DensityUtils.dipToPx(5);
                    giftTypeEntry = iterator.next();
                    String typeName = giftTypeEntry.getKey();
                    button = new Button(getContext());
                    button.setText(typeName);
                    setTabSelected(button, false);
                    button.setSingleLine();
                    button.setTag(giftTypeEntry);
                    button.setGravity(Gravity.CENTER);
                    button.setPadding(0, 0, 0, 0);
                    button.setOnClickListener(clickListener);
                    if (typeName.equals(selectedTabName)) {
                        selectedPosition = position;
                    }
                    position++;
                    tabContainer.addView(button, autoParams);
                }

                Button selectedButton = null;
                // The pack tab is restored only when it was the last one chosen and giftMap still
                // has pack data. Otherwise the matching category tab, or the first, is chosen.
                if (!TextUtils.isEmpty(selectedTabName) && "背包".equals(selectedTabName)
                        && giftMap != null && giftMap.containsKey("背包")) {
                    selectedButton = packButton;
                } else {
                    selectedButton = (Button)tabContainer.getChildAt(selectedPosition);
                }
                // Null when tabGifts is empty and no pack tab applies, so nothing is selected.
                if (selectedButton != null) {
                    //更新礼物标签
                    selectTab(selectedButton, type, fragment);
                }
                // Example: selectedPosition 7 scrolls by 54dp × 3. This runs 200 ms later, after
                // the new tabs have had a layout pass.
                if (selectedPosition > 4) {
                    final int startIndex = selectedPosition;
                    tabScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (tabScrollView != null) {
                                tabScrollView.scrollBy( DensityUtils.dipToPx(54) * (startIndex - 4), 0);
                            }
                        }
                    }, 200);
                }
            }

        } else if (type == 3 && tabProps != null) {
            // Prop mode swaps the count rows and hides the tab row and divider, because only one
            // category is shown.
            findViewById(R.id.rl_show_gift_change_count).setVisibility(View.GONE);
            findViewById(R.id.rl_show_prop_change_count).setVisibility(View.VISIBLE);
            //道具
            tabLayout.setVisibility(View.GONE);
            dividerLine.setVisibility(View.GONE);
            // propCateId 2 selects the "座驾" list; any other value selects "守护".
            ArrayList<PropInfo> props = tabProps.get(propCateId == 2 ? "座驾" : "守护");
            if (props != null) {
                if (props.size() % 8 == 0) {
                    pageCount = props.size() / 8;
                } else {
                    pageCount = props.size() / 8 + 1;
                }
                createIndicators(pageCount);
                giftPager.setOnPageChangeListener(new IndicatorPageListener());
                giftPager.setAdapter(new GiftGridPagerAdapter(getContext(), props, fragment));
            }
        }
    }

    class IndicatorPageListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // The modulo keeps the position within the number of dots built for this category.
            RadioButton button = (RadioButton)pageIndicator.getChildAt(position % pageCount);
            button.setChecked(true);
        }
    }

    class TabClickListener implements View.OnClickListener {

        /**
         * Holds the panel type (1 or 3), which is passed to selectTab as its type.
         */
        private int position;
        private InputFragment fragment;

        public TabClickListener(int position, InputFragment fragment) {
            this.position = position;
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Taps that come too close together are dropped.
            if ( Utils.isFastDoubleClick()) {
                return;
            }
            Button button = (Button)v;
            String tabName = button.getText().toString();
            // Tabs are compared by their visible text, so clicking the current tab does nothing.
            if (!TextUtils.isEmpty(selectedTabName) && selectedTabName.equals(tabName)) {
                return;
            }
            selectTab(button, position, fragment);
        }


    }


    /***
     * 设置礼物发送数量
     *
     * @param count
     */
    public void setGiftCount(String count) {
        giftCountText.setText(count);
    }

    /***
     * 显示幸运值
     *
     * @param msg
     */
    public void showLuckTip(String msg) {
        fadeLuckTip(msg);
    }


    /**
     * Null-checked, then both balance labels show the same number.
     */
    public void setMoney(int money) {
        if (giftMoneyText != null) {
            giftMoneyText.setText("" + money);
        }
        if (propMoneyText != null) {
            propMoneyText.setText("" + money);
        }
    }

    public void setGiftViewListener(GiftViewListener listener) {
        this.listener = listener;
    }

    /***
     * 设置用户名
     *
     * @param userName
     */
    public void setUserName(String userName) {
        receiverText.setText(userName);
    }

    public interface GiftViewListener {
        /**
         * Receives the panel type (1 or 3) as position.
         */
        void onTabChanged(int position, int giftId);

        void onGiftSelected(String name);
    }
}
