/*
 * Checks each branch of StringUtil.formatDisplayTime against times taken relative to the current
 * clock: seconds ago, minutes ago, hours ago or yesterday, yesterday at a fixed time, an older
 * date, a caller-supplied pattern, and text that does not parse.
 */
package com.garrobex.xutils3lib.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class StringUtilTest {

	/**
	 * The pattern of the time strings passed in; the test gives these strings with both an empty
	 * and a null format argument.
	 */
	private static final SimpleDateFormat FULL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

	@Test
	public void formatDisplayTimeBranches() {
		long now = System.currentTimeMillis();
		assertEquals("刚刚", StringUtil.formatDisplayTime(FULL.format(new Date(now - 10 * 1000L)), ""));
		// 5 min 5 s elapsed is still 5 whole minutes, and the extra 5 s keeps it there if the call
		// runs a moment after now was read.
		assertEquals("5分钟前", StringUtil.formatDisplayTime(FULL.format(new Date(now - 5 * 60 * 1000L - 5000L)), ""));

		// Midnight of today decides whether two hours ago is still today or already yesterday.
		Calendar today = Calendar.getInstance();
		today.setTimeInMillis(now);
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		Date twoHoursAgo = new Date(now - 2 * 60 * 60 * 1000L - 5000L);
		// shortly after midnight two hours ago is yesterday
		String expected = twoHoursAgo.getTime() >= today.getTimeInMillis() ? "2小时前"
				: "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(twoHoursAgo);
		assertEquals(expected, StringUtil.formatDisplayTime(FULL.format(twoHoursAgo), null));

		// A clone, so today stays at midnight; day becomes yesterday 08:30 with seconds already
		// zero.
		Calendar day = (Calendar) today.clone();
		day.add(Calendar.DAY_OF_MONTH, -1);
		day.set(Calendar.HOUR_OF_DAY, 8);
		day.set(Calendar.MINUTE, 30);
		assertEquals("昨天 08:30", StringUtil.formatDisplayTime(FULL.format(day.getTime()), ""));

		// Yesterday minus three days is four days back, which shows as the date alone.
		day.add(Calendar.DAY_OF_MONTH, -3);
		String older = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(day.getTime());
		assertEquals(older, StringUtil.formatDisplayTime(FULL.format(day.getTime()), ""));
		// a caller's own format
		assertEquals(older, StringUtil.formatDisplayTime(
				new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINA).format(day.getTime()), "yyyy/MM/dd HH:mm"));

		// Text that does not parse as a time comes back unchanged.
		assertEquals("明天下午", StringUtil.formatDisplayTime("明天下午", ""));
	}
}
