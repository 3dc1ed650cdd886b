/*
 * Lets the user pick one profile value from a list and returns it to the caller as a RESULT_OK
 * intent whose "context" extra holds the text. The "title" extra decides the mode. A one-step list
 * returns the tapped item at once. A four-step chain starting at R.string.xiongwei joins its picks
 * into one string. A region chain starting at R.string.shengzhixiashi also returns pid, cid and
 * zid ids. The click listener moves a chain on by posting a message to messageHandler, which swaps
 * currentStep, the title, the list and a fresh adapter.
 */
package com.alsania.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.ProfileSelectAdapter;
import com.alsania.domain.City;
import com.alsania.domain.DistrictItem;
import com.alsania.domain.Province;
import com.alsania.provider.RegionDao;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.CursorUtils;
import com.alsania.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class ProfileSelectActivity extends BaseActivity {
    private Button backButton;
    private TextView titleView;
    private ListView listView;
    private ProfileSelectAdapter adapter;
    /**
     * items holds the strings shown for the one-step lists and the first chain. Region steps leave
     * it as it is and hand provinces, cities or districts to the adapter instead, with a different
     * list type.
     */
    private List<String> items = new ArrayList<String>();
    private List<Province> provinces = new ArrayList<Province>();
    private List<City> cities = new ArrayList<City>();
    private List<DistrictItem> districts = new ArrayList<DistrictItem>();
    /**
     * currentStep is the text of the current step's title string, and every branch in onCreate and
     * the click listener compares against it. If two step strings had equal text, one tap would
     * match more than one branch.
     */
    private String currentStep = "";
    /**
     * In the first chain these three hold the picks of the first three steps. In the region chain
     * firstSelection and secondSelection hold the province and city names instead.
     */
    private String firstSelection = "";
    private String secondSelection = "";
    private String thirdSelection = "";
    /**
     * These are the region ids sent back as pid, cid and zid. Each stays 0 until its step is
     * picked, so a city with no districts returns zid 0.
     */
    private int provinceId = 0;
    private int cityId = 0;
    private int districtId = 0;
    // Moves the multi-step selection on to its next list
    private Handler messageHandler = new Handler() {
        // msg.what names the step just finished and msg.obj its pick: 1 to 3 belong to the string
        // chain with a String, 4 carries a Province and 5 a City. Each case records the pick,
        // builds a new adapter over the current lists and sets its list type and arrow mode. Any
        // other value returns before the list is touched.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    currentStep = getString(R.string.yaowei);
                    firstSelection = (String) msg.obj;
                    // The title gathers each pick in brackets after its label. For example, pick
                    // "85" gives the xiongwei text, then "(85)", then the yaowei text.
                    titleView.setText(getString(R.string.xiongwei) + "(" + firstSelection + ")" + getString(R.string.yaowei));
                    items = AppPrefs.getWaistList();
                    adapter = new ProfileSelectAdapter(ProfileSelectActivity.this, items, provinces, cities,
                            districts);
                    adapter.setListType(1);
                    adapter.setArrowMode(0);
                    break;
                case 2:
                    currentStep = getString(R.string.tunwei);
                    secondSelection = (String) msg.obj;
                    titleView.setText(getString(R.string.xiongwei) + "(" + firstSelection + ")"
                            + getString(R.string.yaowei) + "(" + secondSelection + ")" + getString(R.string.tunwei));
                    items = AppPrefs.getHipList();
                    adapter = new ProfileSelectAdapter(ProfileSelectActivity.this, items, provinces, cities,
                            districts);
                    adapter.setListType(1);
                    adapter.setArrowMode(0);
                    break;
                case 3:
                    currentStep = getString(R.string.zhaobei);
                    thirdSelection = (String) msg.obj;
                    // The text size drops to 12 on this step, where the title carries three picks
                    // and four labels. No later step sets it back.
                    titleView.setTextSize(12);
                    titleView.setText(getString(R.string.xiongwei) + "(" + firstSelection + ")" + getString(R.string.yaowei)
                            + "(" + secondSelection + ")" + getString(R.string.tunwei) + "(" + thirdSelection + ")"
                            + getString(R.string.zhaobei));
                    items = AppPrefs.getCupList();
                    adapter = new ProfileSelectAdapter(ProfileSelectActivity.this, items, provinces, cities,
                            districts);
                    adapter.setListType(1);
                    // Arrow mode 1 goes on the last step of each chain and on the one-step lists,
                    // and 0 goes on steps that can lead to another list.
                    adapter.setArrowMode(1);
                    break;
                case 4:
                    currentStep = getString(R.string.shengjishi);
                    titleView.setText(currentStep);
                    Province province = (Province) msg.obj;
                    provinceId = province.getId();
                    firstSelection = province.getName();
                    // Loads the chosen province's cities from RegionDao, and the adapter switches
                    // to list type 3. items keeps its old contents and is still passed in.
                    cities = RegionDao.getCities(province.getId());
                    adapter = new ProfileSelectAdapter(ProfileSelectActivity.this, items, provinces, cities,
                            districts);
                    adapter.setListType(3);
                    adapter.setArrowMode(0);
                    break;
                case 5:
                    currentStep = getString(R.string.xianqu);
                    titleView.setText(currentStep);
                    City city = (City) msg.obj;
                    cityId = city.getId();
                    secondSelection = city.getName();
                    // Queries the districts for this city again, although the click listener
                    // already fetched them to decide whether to post this message.
                    districts = RegionDao.getZones(city.getId());
                    adapter = new ProfileSelectAdapter(ProfileSelectActivity.this, items, provinces, cities,
                            districts);
                    adapter.setListType(4);
                    adapter.setArrowMode(1);
                    break;
                default:
                    return;
            }
            // Binding the adapter built by the case is what shows the next step; the adapter from
            // the previous step is no longer attached.
            listView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * Left empty; this activity does all of its setup in onCreate.
     */
    @Override
    public void init() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.profile_select_tab);
        backButton = (Button) this.findViewById(R.id.btn_nav_left);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleView = (TextView) this.findViewById(R.id.tv_nav_title);
        // getExtras() is used without a null check, so the starting intent must carry a "title"
        // extra. Its text is then compared against resource strings to pick the starting list.
        Bundle extras = this.getIntent().getExtras();
        currentStep = extras.getString("title");
        titleView.setText(currentStep);
        if (currentStep.equals(getString(R.string.marry_status)))
            items = AppPrefs.getMarryStatusList();
        if (currentStep.equals(getString(R.string.stature)))
            items = AppPrefs.getStatureList();
        if (currentStep.equals(getString(R.string.weight)))
            items = AppPrefs.getWeightList();
        if (currentStep.equals(getString(R.string.blood)))
            items = AppPrefs.getBloodList();
        if (currentStep.equals(getString(R.string.monthly_pay)))
            items = AppPrefs.getMonthlyPayList();
        if (currentStep.equals(getString(R.string.xiongwei)))
            items = AppPrefs.getBustList();
        // For R.string.shengzhixiashi only provinces is filled and items stays empty. A title that
        // matches none of these strings leaves every list empty and no list type set.
        if (currentStep.equals(getString(R.string.shengzhixiashi)))
            provinces = RegionDao.getProvinces();

        listView = (ListView) this.findViewById(R.id.lv_profile_selsect);
        // One adapter receives all four lists. The list type set below differs per mode: 1 for the
        // string lists and 2 for the province step.
        adapter = new ProfileSelectAdapter(this, items, provinces, cities, districts);
        listView.setAdapter(adapter);
        if (currentStep.equals(getString(R.string.marry_status)) || currentStep.equals(getString(R.string.stature))
                || currentStep.equals(getString(R.string.weight)) || currentStep.equals(getString(R.string.blood))
                || currentStep.equals(getString(R.string.monthly_pay))) {
            adapter.setListType(1);
            adapter.setArrowMode(1);
        }
        if (currentStep.equals(getString(R.string.xiongwei))) {
            adapter.setListType(1);
            adapter.setArrowMode(0);
        }
        if (currentStep.equals(getString(R.string.shengzhixiashi))) {
            adapter.setListType(2);
            adapter.setArrowMode(0);
        }
        adapter.notifyDataSetChanged();
        // The branches are separate ifs, not else-ifs. This works because sendMessage only queues
        // the message, so currentStep keeps its old value until this listener returns, and only
        // the branch for the current step matches a tap.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (currentStep.equals(getString(R.string.marry_status)) || currentStep.equals(getString(R.string.stature))
                        || currentStep.equals(getString(R.string.weight)) || currentStep.equals(getString(R.string.blood))
                        || currentStep.equals(getString(R.string.monthly_pay))) {
                    Intent intent = new Intent();
                    intent.setClass(ProfileSelectActivity.this, ProfileActivity.class);
                    Bundle bundle = new Bundle();
                    // For the one-step lists the tapped string itself is the result, so tapping
                    // item "A" returns "context" = "A".
                    bundle.putString("context", items.get(position));
                    intent.putExtras(bundle);
                    ProfileSelectActivity.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                if (currentStep.equals(getString(R.string.xiongwei))) {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = items.get(position);
                    messageHandler.sendMessage(msg);
                }
                if (currentStep.equals(getString(R.string.yaowei))) {
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = items.get(position);
                    messageHandler.sendMessage(msg);
                }
                if (currentStep.equals(getString(R.string.tunwei))) {
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = items.get(position);
                    messageHandler.sendMessage(msg);
                }
                if (currentStep.equals(getString(R.string.zhaobei))) {
                    Intent intent = new Intent();
                    intent.setClass(ProfileSelectActivity.this, ProfileActivity.class);
                    Bundle bundle = new Bundle();
                    // Worked example: picks "85", "62" and "90" followed by a tap on "B" return
                    // "85/62/90/B cup".
                    bundle.putString("context", firstSelection + "/" + secondSelection + "/" + thirdSelection + "/"
                            + items.get(position) + " cup");
                    intent.putExtras(bundle);
                    ProfileSelectActivity.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                }
                if (currentStep.equals(getString(R.string.shengzhixiashi))) {
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = provinces.get(position);
                    messageHandler.sendMessage(msg);
                }
                if (currentStep.equals(getString(R.string.shengjishi))) {
                    // cityId is set here so the no-district result below carries it. Case 5 of the
                    // handler sets it again when districts exist.
                    cityId = cities.get(position).getId();
                    List<DistrictItem> tempDistricts = RegionDao.getZones(cities.get(position).getId());
                    // A city with districts moves on to the district step, and one with none ends
                    // the chain here. For example, province "P" and city "C" return "P,C" with the
                    // province's pid, the city's cid and zid 0.
                    if (tempDistricts.size() > 0) {
                        Message msg = new Message();
                        msg.what = 5;
                        msg.obj = cities.get(position);
                        messageHandler.sendMessage(msg);
                    } else {
                        Intent intent = new Intent();
                        intent.setClass(ProfileSelectActivity.this, ProfileActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("context", firstSelection + "," + cities.get(position).getName());
                        bundle.putInt("pid", provinceId);
                        bundle.putInt("cid", cityId);
                        bundle.putInt("zid", districtId);
                        intent.putExtras(bundle);
                        ProfileSelectActivity.this.setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
                if (currentStep.equals(getString(R.string.xianqu))) {
                    // Worked example: province "P", city "C" and district "D" return "P C D". The
                    // parts are separated by spaces, unlike the comma used when a city has no
                    // districts.
                    districtId = districts.get(position).getId();
                    Intent intent = new Intent();
                    intent.setClass(ProfileSelectActivity.this, ProfileActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("context", firstSelection + " " + secondSelection + " "
                            + districts.get(position).getName());
                    bundle.putInt("pid", provinceId);
                    bundle.putInt("cid", cityId);
                    bundle.putInt("zid", districtId);
                    Utils.log("pid = " + provinceId + "cid = " + cityId + "zid = " + districtId);
                    intent.putExtras(bundle);
                    ProfileSelectActivity.this.setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // All four lists, whichever ones this mode filled, are handed to CursorUtils.release when
        // the activity is destroyed.
        CursorUtils.release(cities);
        CursorUtils.release(items);
        CursorUtils.release(provinces);
        CursorUtils.release(districts);
    }

    @Override
    public void refresh(Object... params) {

    }

}
