/*
 * Shows another user's profile card as six labelled rows plus a gender icon. onCreate reads the
 * user id from the arguments. initViews then binds each row's title and value views and starts a
 * FollowPresenter for that id. When the presenter reports USER_INFO through onFollowChanged, the
 * data is stored and fillProfile formats each field into valueTexts and copies it into the row
 * views by index. The views must exist before that callback arrives, because fillProfile writes
 * into valueViews and genderView.
 */
package com.alsania.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.leisi.ui.R;
import com.alsania.domain.UserPageInfo;
import com.alsania.show.profile.FollowCallback;
import com.alsania.show.profile.FollowPresenter;
import com.alsania.utils.EmojiParser;
import com.alsania.utils.Utils;

import java.util.ArrayList;

public class CardProfileFragment extends BaseFragment implements FollowCallback {

    private Context context;
    private int userId;
    private ArrayList<CharSequence> valueTexts = new ArrayList<CharSequence>();
    /**
     * Parallel to itemTitleIds and valueViews: index i names the row layout whose title is
     * itemTitleIds[i] and whose value view is valueViews[i], in the same order fillProfile adds
     * texts.
     */
    private int[] itemIds = {R.id.rl_nickname, R.id.rl_height, R.id.rl_weight,
            R.id.rl_location, R.id.rl_personalized_signature,
            R.id.rl_live_greeting};
    private int[] itemTitleIds = {R.string.nickname, R.string.stature,
            R.string.weight, R.string.city, R.string.mine_signature,
            R.string.card_fragment_live_greeting};
    private TextView[] valueViews = new TextView[itemIds.length];
    private ImageView genderView;
    private FollowPresenter presenter;
    private UserPageInfo userInfo;

    /**
     * The id is stored under "uid", which onCreate reads back; a fragment built without these
     * arguments has no Bundle there to read.
     */
    public static CardProfileFragment newInstance(int id) {
        CardProfileFragment fragment = new CardProfileFragment();
        Bundle arguments = new Bundle();
        arguments.putInt("uid", id);
        fragment.setArguments(arguments);
        return fragment;
    }

    private void fillProfile() {
        if (userInfo != null) {
            String nickName = userInfo.getNickname();
            // Long nicknames are cut to their first eight characters, so "abcdefghij" is shown as
            // "abcdefgh".
            if (!TextUtils.isEmpty(nickName) && nickName.length() > 8) {
                nickName = nickName.substring(0, 8);
            }
            valueTexts.add(nickName);

            // A height of 0 is shown as an empty value; 170 becomes "170cm". Weight below follows
            // the same rule with "kg".
            String height = userInfo.getHeight() == 0 ? "" : userInfo
                    .getHeight() + "cm";
            valueTexts.add(height);

            String weight = userInfo.getWeight() == 0 ? "" : userInfo
                    .getWeight() + "kg";
            valueTexts.add(weight);

            String location = Utils.parseLocation(userInfo.getLocation());
            // Falls back to the full location string when the parsed location comes out empty.
            if (TextUtils.isEmpty(location)) {
                location = userInfo.getLocationFullStr();
            }
            valueTexts.add(location);

            // The intro is emoji-parsed first, so its length is counted on the parsed text, and
            // TextUtils.concat keeps any spans when appending the ellipsis.
            CharSequence introduce = EmojiParser.getInstance().parse(
                    userInfo.getIntro());
            if (!TextUtils.isEmpty(introduce) && introduce.length() > 12) {
                introduce = TextUtils.concat(introduce.subSequence(0, 12), "...");
            }
            valueTexts.add(introduce);

            String welcome = userInfo.getWelcome();
            if (!TextUtils.isEmpty(welcome) && welcome.length() > 12) {
                welcome = welcome.subSequence(0, 12) + "...";
            }
            valueTexts.add(welcome);

            // Bounded by both sizes so that a shorter text list or a shorter view array cannot
            // index past its end.
            for (int i = 0; i < valueTexts.size() && i < valueViews.length; i++) {
                valueViews[i].setText(valueTexts.get(i));
            }

            // A gender value of 1 selects the male drawable; every other value shows the female
            // one.
            if (userInfo.getGender() == 1) {
                genderView.setImageResource(R.drawable.male_age);
            } else {
                genderView.setImageResource(R.drawable.female_age);
            }
        }
    }

    @Override
    public void refreshData() {

    }

    @Override
    public void onFollowChanged(FollowEvent event, Object data) {
        // Only USER_INFO is handled; the data for it must be a UserPageInfo, or the cast fails.
        switch (event) {
            case USER_INFO:
                userInfo = (UserPageInfo) data;
                fillProfile();
                break;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        context = getContext();
        Bundle arguments = getArguments();
        userId = arguments.getInt("uid");
    }

    @Override
    protected View createView() {
        return LayoutInflater.from(context).inflate(
                R.layout.card_other_profile_layout, null);
    }

    @Override
    protected void initViews() {
        // Each row layout is expected to hold a tv_type title and a tv_value view; the title comes
        // from the string resource at the same index.
        for (int i = 0; i < itemIds.length; i++) {
            View view = findView(itemIds[i]);
            TextView typeView = (TextView) view.findViewById(R.id.tv_type);
            typeView.setText(getString(itemTitleIds[i]));
            valueViews[i] = (TextView) view.findViewById(R.id.tv_value);
        }
        genderView = (ImageView) findView(R.id.iv_gender);

        // The presenter is given the fragment itself as callback, so its results come back through
        // onFollowChanged.
        presenter = new FollowPresenter(getBaseActivity(), this,
                userId);
        presenter.changeRelation(2);
    }

}
