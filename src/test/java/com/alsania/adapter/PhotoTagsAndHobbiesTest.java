/*
 * Checks two list adapters under Robolectric. The tests build their items by hand, call getView
 * with a null convertView, and check the rows it inflates. The tag grid must show each name and
 * mark the selected item on the row. The hobby rows must flip the item's enabled flag and the
 * check box together on each tap.
 */
package com.alsania.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alsania.domain.ItemConfig;
import com.alsania.domain.LabelItem;
import com.alsania.ui.HomeActivityTest;
import com.leisi.ui.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The photo upload's tag grid and the profile's hobby list. */
@RunWith(RobolectricTestRunner.class)
public class PhotoTagsAndHobbiesTest {

	/**
	 * Closes any screens that HomeActivityTest helpers left open, so later tests do not see them.
	 */
	@After
	public void closeScreens() {
		HomeActivityTest.closeAll();
	}

	@Test
	public void tagGridShowsEachNameAndMarksTheChosenOne() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<LabelItem> tags = new ArrayList<>();
		String[] names = activity.getResources().getStringArray(R.array.tags_array);
		// Makes two tags named from the app's tags_array, and only the second one is marked as
		// selected.
		for (int i = 0; i < 2; i++) {
			LabelItem tag = new LabelItem();
			tag.name = names[i];
			tag.position = i;
			tag.selected = i == 1;
			tags.add(tag);
		}
		LabelAdapter adapter = new LabelAdapter(activity, tags);
		FrameLayout parent = new FrameLayout(activity);

		// A null convertView makes the adapter inflate a fresh row for each position.
		View first = adapter.getView(0, null, parent);
		View second = adapter.getView(1, null, parent);
		TextView firstText = first.findViewById(R.id.text1);
		TextView secondText = second.findViewById(R.id.text1);

		assertEquals(names[0], firstText.getText().toString());
		assertEquals(names[1], secondText.getText().toString());
		// The selected state and the tag object are set on the text's parent, which is the row
		// view, and not on the TextView itself.
		assertFalse(((View) firstText.getParent()).isSelected());
		assertTrue(((View) secondText.getParent()).isSelected());
		// assertSame checks that the row holds the same LabelItem object, not an equal copy.
		assertSame(tags.get(1), ((View) secondText.getParent()).getTag());
	}

	@Test
	public void tappingAHobbyRowTogglesItAndItsBox() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<ItemConfig> hobbies = new ArrayList<>();
		ItemConfig music = new ItemConfig();
		// The hobby's label text is held in its icon field, and the row shows that text in
		// tv_hobby.
		music.icon = "音乐";
		music.enabled = true;
		hobbies.add(music);
		HobbyAdapter adapter = new HobbyAdapter(hobbies, activity);

		View row = adapter.getView(0, null, new FrameLayout(activity));
		CheckBox box = row.findViewById(R.id.ck_hobby);
		assertEquals("音乐", ((TextView) row.findViewById(R.id.tv_hobby)).getText().toString());
		assertTrue(box.isChecked());

		// Each click on the row flips the item's enabled flag and the check box together, so two
		// clicks bring both back to checked.
		row.performClick();
		assertFalse(music.enabled);
		assertFalse(box.isChecked());
		row.performClick();
		assertTrue(music.enabled);
		assertTrue(box.isChecked());
	}
}
