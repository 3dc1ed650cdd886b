/*
 * Hosts one fragment whose class name, title and type come from the intent. init shows the right
 * nav button only when type is not 1. It adds the fragment under its class name as a tag, unless a
 * fragment with that tag already exists. The right button opens FriendActivity for the stored
 * user's id.
 */
package com.alsania.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.leisi.ui.R;
import com.alsania.utils.PreferenceUtils;

public class FindActivity extends BaseActivity  implements View.OnClickListener{
    private String className;
    private String title;
    private Button right;
    private int type = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.find_content_layout);
        
        Intent intent = getIntent();
        className =intent.getStringExtra("className");
        title = intent.getStringExtra("title");
        // Type defaults to 1, which hides the right button.
        type = getIntent().getIntExtra("type", 1);
        
        this.init();
	}

	@Override
	public void init() {
		findViewById(R.id.btn_nav_left).setOnClickListener(this);
		TextView titleView = (TextView) findViewById(R.id.tv_nav_title);
        right = (Button) findViewById(R.id.btn_nav_right);

        if(type != 1){
            right.setVisibility(View.VISIBLE);
            right.setOnClickListener(this);
        }else{
            right.setVisibility(View.GONE);
        }

        titleView.setText(title);

        // After recreation the fragment manager restores the fragment under this tag, so returning
        // here avoids adding a second copy.
        if (getSupportFragmentManager().findFragmentByTag(className) != null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Fragment.instantiate needs a public no-argument constructor in className, and no
        // arguments are passed here.
        Fragment fragment =  Fragment.instantiate(getBaseContext(), className);
        transaction.add(R.id.find_content,fragment,className);
        transaction.commit();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.btn_nav_left){
			this.onBackPressed();
        }else if(id == R.id.btn_nav_right){
            Intent intent = new Intent(this,FriendActivity.class);
            // The id comes from the user saved in preferences and is sent as "fuid", which
            // FriendActivity reads as its userId.
            intent.putExtra("fuid", PreferenceUtils.loadUser(getApplicationContext()).getUserId());
            startActivity(intent);
        }
	}

	@Override
	public void refresh(Object... params) {

	}
}
