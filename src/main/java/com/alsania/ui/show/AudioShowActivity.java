package com.alsania.ui.show;

import com.alsania.ui.BaseActivity;

public class AudioShowActivity extends BaseActivity {

	@Override
	public void refresh(Object... args) {
	}

	@Override
	public void init() {
	}
}
