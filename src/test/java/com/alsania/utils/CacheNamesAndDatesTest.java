package com.alsania.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheNamesAndDatesTest {

	@Test
	public void oneAddressIsAlwaysOneCacheFile() {
		String a = FileNameUtils.getFileName("http://host/ad/1.png");
		assertEquals(a, FileNameUtils.fileNameFor("http://host/ad/1.png"));
		assertNotEquals(a, FileNameUtils.getFileName("http://host/ad/2.png"));
		assertTrue(a.matches("[0-9a-f]{32}"));
		assertEquals("5d41402abc4b2a76b9719d911017c592", FileNameUtils.encode("hello".getBytes()));
	}

	@Test
	public void serverTimesAreSeconds() {
		TimeZone old = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			assertEquals("2024-03-07", DateUtils.formatDay(1709769600L));
			assertEquals("2024-03-07 01:00", DateUtils.formatTime(1709773200L));
		} finally {
			TimeZone.setDefault(old);
		}
	}

	@Test
	public void serverColourTextFallsBackToTransparent() {
		assertEquals(Color.RED, ColorUtils.parseColor("#ff0000"));
		assertEquals(Color.TRANSPARENT, ColorUtils.parseColor("red-ish"));
		assertEquals(Color.TRANSPARENT, ColorUtils.parseColor(null));
		assertEquals(Color.WHITE, ColorUtils.blendColors(Color.WHITE, Color.BLACK, 1f));
	}
}
