/*
 * Lists voters, each row showing an avatar, a name, an age and gender badge, a constellation
 * derived from the birthday, an intro and a vote count. Rows are recycled through a holder stored
 * on the view's tag. The voters list is read on every bind, so changes to it appear once the
 * adapter is notified. A null list counts as empty.
 */
package com.alsania.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.ext.ImageLoader;
import com.leisi.ui.R;
import com.alsania.domain.PartnerInfo;
import com.alsania.utils.AppPrefs;
import com.alsania.utils.Utils;

import java.util.List;

public class VoterAdapter extends BaseAdapter {

    private Context context;

    private List<PartnerInfo> voters;

    LayoutInflater inflater;

    ImageLoader imageLoader;

    public VoterAdapter(Context context, List<PartnerInfo> voters) {
        this.context = context;
        this.voters = voters;
        imageLoader = ImageLoader.getInstance(context);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return voters == null ? 0 : voters.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns the position itself, not the PartnerInfo.
        return arg0;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int pos, View itemView, ViewGroup arg2) {
        VoterHolder listHolder;
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.activity_voter_cell, null);
            listHolder = new VoterHolder();
            listHolder.avatarView = (ImageView) itemView
                    .findViewById(R.id.iv_activity_voter_avatar);
            listHolder.nameView = (TextView) itemView
                    .findViewById(R.id.tv_activity_voter_name);
            listHolder.ageGenderView = (TextView) itemView
                    .findViewById(R.id.tv_activity_voter_age_gender);
            listHolder.constellationView = (TextView) itemView
                    .findViewById(R.id.tv_activity_voter_constellation);
            listHolder.introView = (TextView) itemView
                    .findViewById(R.id.tv_activity_voter_intro);
            listHolder.voteNumView = (TextView) itemView
                    .findViewById(R.id.tv_activity_vote_num);
            itemView.setTag(listHolder);
        } else {
            listHolder = (VoterHolder) itemView.getTag();
        }

        // Out-of-range positions leave the recycled row with its old content.
        if (voters != null && voters.size() > 0 && pos < voters.size()) {
            PartnerInfo voter = voters.get(pos);
            imageLoader.displayImage(voter.getAvatar(), listHolder.avatarView);
            listHolder.nameView.setText(voter.getUsername());
            // Only AppPrefs.GENDER_FEMALE selects the female badge; every other value shows the
            // male badge.
            if (voter.getGender() == AppPrefs.GENDER_FEMALE) {
                listHolder.ageGenderView
                        .setBackgroundResource(R.drawable.female_age_bg);
                // The badge text is the age, a space, then the gender label; for example, age 25
                // gives 25 followed by the female label.
                listHolder.ageGenderView
                        .setText(String.format(
                                "%d %s",
                                Utils.getAge(voter.getBirthday()),
                                AppPrefs.FEMALE_LABEL));
            } else {
                listHolder.ageGenderView
                        .setBackgroundResource(R.drawable.male_age_bg);
                listHolder.ageGenderView
                        .setText(String.format(
                                "%d %s",
                                Utils.getAge(voter.getBirthday()),
                                AppPrefs.MALE_LABEL));
            }
            listHolder.constellationView.setText(Utils.getConstellation(voter.getBirthday()));
            // The constellation badge uses the same background whatever the gender.
            listHolder.constellationView
                    .setBackgroundResource(R.drawable.female_star_bg);
            // The vote string resource is appended directly to the %d pattern, so a count of 12
            // reads as 12 followed by that text with no space in between.
            listHolder.voteNumView.setText(String.format("%d"+context.getString(R.string.vote), voter.getVoteNum()));
            listHolder.introView.setText(voter.getIntro());
        }
        return itemView;
    }

    /**
     * Holds the cached child views of one row, kept on the row's tag.
     */
    private class VoterHolder {
        private ImageView avatarView;
        private TextView nameView;
        private TextView ageGenderView;
        private TextView constellationView;
        private TextView voteNumView;
        private TextView introView;
    }
}
