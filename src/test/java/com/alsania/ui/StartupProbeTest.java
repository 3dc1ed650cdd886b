package com.alsania.ui;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.leisi.ui.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupProbeTest {
	@Test
	public void probe() throws Exception {
		standin.server.State state = standin.server.StandIns.start();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		LoadingActivity a = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_use).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Dialog perm = ShadowDialog.getLatestDialog();
		System.out.println("perm dialog " + perm);
		perm.findViewById(R.id.tv_know).performClick();
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		Intent next = shadowOf(a).getNextStartedActivity();
		System.out.println("next " + next + " activated " + state.activatedDevices);
	}
}
