/*
 * Shows a full-width dialog listing countries with their dialing codes, sorted after each one is
 * tagged with an uppercase initial taken from the pinyin of its name. Setup runs from the
 * constructor: the layout is set, the title and back button are wired, and then the list is
 * loaded, sorted and handed to a ContactAdapter. Tapping a side-bar letter jumps the list to that
 * section. Tapping a row reports the country's code and name to the listener given at construction
 * and then dismisses the dialog.
 */
package com.alsania.ui.login;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.adapter.ContactAdapter;
import com.alsania.domain.LabelInfo;
import com.alsania.utils.Utils;
import com.alsania.view.ContactComparator;
import com.alsania.view.DialogManager;
import com.alsania.view.SideBar;

import java.util.Collections;
import java.util.List;

/**
 * 国家区号选择对话框
 */

public class AreaCodeDialog extends Dialog {

    private Button backButton;

    private TextView titleView;
    private ListView countryList;
    private List<LabelInfo> countries;
    private ContactAdapter adapter;
    /**
     * Receives the chosen code and name; it may be null, in which case a row tap only dismisses
     * the dialog.
     */
    private OnAreaCodeChosenListener listener;

    public AreaCodeDialog(Context context, OnAreaCodeChosenListener listener) {
        super(context, R.style.armydialog);
        this.listener = listener;
        init();
    }

    private void init() {
        this.setCanceledOnTouchOutside(true);
        // The content view must be set before the findViewById calls below, which look views up in
        // this layout.
        this.setContentView(R.layout.dialog_country_area);

        backButton = (Button) findViewById(R.id.btn_nav_left);
        titleView = (TextView) findViewById(R.id.tv_nav_title);
        titleView.setText("选择分区号");
        backButton.setOnClickListener(view -> onBackClick(view));
        setupCountryList();

        // Set dialog width to match the screen width.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = Utils.getScreenWidth();
    }

    private void onBackClick(final View view) {
        dismiss();
    }

    private void onCountryItemClick(final AdapterView<?> parent, final View view,
                                    final int position, final long id) {
        final LabelInfo item = (LabelInfo) adapter.getItem(position);
        if (null != listener) {
            // The item's count is passed as the dialing code and its title as the country name.
            listener.onAreaCodeChosen(item.getCount(), item.getTitle());
        }
        dismiss();
    }

    private void scrollToLetter(final String string) {
        final char ch = string.charAt(0);
        // Only the first character of the side-bar label is used; -1 means no row belongs to that
        // letter, so the list stays where it is.
        final int pos = adapter.getPositionForSection(ch);
        if (pos != -1) {
            countryList.setSelection(pos);
        }
    }

    private void setupCountryList() {
        loadCountries();
        countryList = (ListView) findViewById(R.id.lv_country_content);
        adapter = new ContactAdapter(getContext(), countries);
        countryList.setAdapter(adapter);
        countryList.setOnItemClickListener((parent, view, position, id)
                -> onCountryItemClick(parent, view, position, id));

        SideBar sideBar = (SideBar) findViewById(R.id.fast_scroller);
        sideBar.setOnTouchingLetterChangedListener(s -> scrollToLetter(s));
    }

    private void loadCountries() {
        countries = Utils.getCountryList();
        final DialogManager dialogManager = DialogManager.getInstance();
        for (int i = 0; i < countries.size(); i++) {
            final String pinyin = dialogManager.toPinyin(countries.get(i).getTitle());
            // Takes the first pinyin character, so the pinyin must be non-empty; a letter such as
            // 'z' becomes 'Z', while a digit or symbol fails the A–Z test and the country is
            // grouped under '#'.
            final String sortString = pinyin.substring(0, 1).toUpperCase();
            if (sortString.matches("[A-Z]")) {
                countries.get(i).setDesc(sortString.toUpperCase());
            } else {
                countries.get(i).setDesc("#");
            }
        }
        // Sorting runs only after every country has been tagged in the loop above.
        Collections.sort(countries, new ContactComparator());
    }

    public interface OnAreaCodeChosenListener {
        void onAreaCodeChosen(int countryCode, String countryName);
    }
}
