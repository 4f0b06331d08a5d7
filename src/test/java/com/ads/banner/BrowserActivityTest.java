/*
 * Robolectric tests build BrowserActivity from an intent carrying a page URL and reach its
 * MraidView through the JavaScript interface registered under MraidView.BRIDGE, calling
 * createCalendarEvent as the page's script would. calendarInsert checks the shape every insert
 * intent shares, and each test then checks the times or recurrence rule it carries.
 */
package com.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;

import java.time.OffsetDateTime;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The full-screen ad: BrowserActivity's MraidView, its close button and its page's calendar
 * events.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
	/**
	 * Left without its closing brace so each test can either close it or add a recurrence; the
	 * start has seconds and a -0800 offset.
	 */
	private static final String EVENT = "{\"id\": \"e1\", \"description\": \"Sale\", \"location\": \"Shop\","
			+ " \"summary\": \"Our winter sale\", \"start\": \"2026-12-24T09:00:30-0800\","
			+ " \"end\": \"2026-12-24T10:00:00-0800\"";
	private BrowserActivity activity;
	private MraidView page;

	@Before
	public void setUp() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BrowserActivity.class)
				.setData(Uri.parse("http://127.0.0.1:1/page/ad"));
		activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
		page = (MraidView) shadowOf(activity.mraidView.webView).getJavascriptInterface(MraidView.BRIDGE);
	}

	@Test
	public void showsItsUrlAndClosesWithTheCloseButton() {
		assertEquals("http://127.0.0.1:1/page/ad", shadowOf(activity.mraidView.webView).getLastLoadedUrl());
		assertFalse(activity.isFinishing());
		activity.mraidView.closeButton.performClick();
		assertTrue(activity.isFinishing());
	}

	private Intent calendarInsert(String json) {
		page.createCalendarEvent(json);
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Request code 7 and the event MIME type mark a calendar insert, and the begin time must
		// fall before the end time.
		assertEquals(7, started.requestCode);
		assertEquals("vnd.android.cursor.item/event", started.intent.getType());
		assertTrue(started.intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0)
				< started.intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
		return started.intent;
	}

	@Test
	public void thePageAddsACalendarEventAtItsExactTime() {
		TimeZone zone = TimeZone.getDefault();
		// The default zone is set to one whose offset differs from the event's -0800, so the
		// expected millis prove that the offset in the string, seconds included, decides the time;
		// the old default is put back in finally because it is JVM-wide.
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		try {
			Intent insert = calendarInsert(EVENT + "}");
			assertEquals(OffsetDateTime.parse("2026-12-24T09:00:30-08:00").toInstant().toEpochMilli(),
					insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
			// An event with no recurrence gets no RRULE.
			assertNull(insert.getStringExtra(CalendarContract.Events.RRULE));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void thePageAddsARecurringCalendarEvent() {
		Intent insert = calendarInsert(EVENT + ", \"recurrence\": {\"frequency\": \"weekly\", \"interval\": 2,"
				+ " \"daysInMonth\": [1, 15]}}");
		String rule = insert.getStringExtra(CalendarContract.Events.RRULE);
		// The checks are loose: the frequency in either case, interval 2, and the month days
		// joined as "1,15".
		assertTrue(rule.contains("WEEKLY") || rule.contains("weekly"));
		assertTrue(rule.contains("2"));
		assertTrue(rule.contains("1,15"));
	}

	@Test
	public void anUnreadableEventStartsNothing() {
		// An unparsable start makes createCalendarEvent start nothing, without throwing.
		page.createCalendarEvent(EVENT.replace("2026-12-24T09:00:30-0800", "soon") + "}");
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}
}
