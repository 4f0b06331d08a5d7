/*
 * Robolectric tests feed XmlParser VAST text, mostly the video.xml file the AdServer serves, with
 * its {{server}} placeholders filled in as the server would fill them and edited by string
 * replacement to add icons, extra creatives or faults. Parsing happens in the constructor, so
 * getters are read straight after it, and failures come out as exceptions from new. creative picks
 * the linear creative out of getAds, and the companion test drives CompanionAdParser on a pull
 * parser of its own.
 */
package com.ads.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * VAST parsing: the ad, its linear creative, and the error and unknown documents.
 */
@RunWith(RobolectricTestRunner.class)
public class XmlParserTest {

	/**
	 * Read relative to the working directory, like the server folder StandIn uses; a fixed host
	 * replaces the placeholder so expected URLs can be written out in full.
	 */
	private static String standInVideo() throws Exception {
		return new String(Files.readAllBytes(Paths.get("stubs/video.xml")), StandardCharsets.UTF_8)
				.replace("{{server}}", "http://ads.test");
	}

	/**
	 * getAds holds values of more than one type; this returns the first Creative and fails the
	 * test if there is none.
	 */
	private static XmlParser.Creative creative(XmlParser parser) {
		for (Object ad : parser.getAds().values()) {
			if (ad instanceof XmlParser.Creative) {
				return (XmlParser.Creative) ad;
			}
		}
		throw new AssertionError("No linear creative");
	}

	@Test
	public void readsTheAdAndItsLinearCreative() throws Throwable {
		XmlParser parser = new XmlParser(new StringReader(standInVideo()));
		assertEquals("Stand-in video", parser.getTitle());
		assertEquals("A video ad from the ad server's stand-in", parser.getDescription());
		assertEquals("http://ads.test/vast/error", parser.getErrorUrl());
		assertEquals(1, parser.getImpressions().size());
		assertTrue(parser.getImpressions().get(0).containsValue("http://ads.test/track/video-impression"));

		XmlParser.Creative linear = creative(parser);
		assertEquals("stand-in-video", linear.getId());
		assertEquals("00:00:15", linear.getDuration());
		assertTrue(linear.isAdLinearSkipable());
		assertEquals("00:00:05", linear.getSkipOffSet());
		assertTrue(linear.getTrackingEventMap().get("start").contains("http://ads.test/track/video-start"));
		assertEquals("http://ads.test/page/video-click", linear.getVideoClickThrough());
		assertTrue(linear.getVideoClickTracking().get(0).containsValue("http://ads.test/track/video-click"));
		// Media files are keyed by MIME type; containsValue(640) matches only an Integer, so width
		// and height are stored as Integer.
		HashMap<String, Object> mp4 = linear.getMediaFiles().get("video/mp4");
		assertTrue(mp4.containsValue("http://ads.test/media/ad.mp4"));
		assertTrue(mp4.containsValue(640));
		assertTrue(mp4.containsValue(360));
		// The stand-in's AdParameters name no known setting, so each takes its default.
		assertEquals(45, linear.getAdParams().getRefreshTime());
		assertEquals(1000L, linear.getAdParams().getCloseDelay());
		assertTrue(linear.getAdParams().isAddClose());
	}

	@Test
	public void anUnskippableCreativeWithBadAdParametersFailsTheParse() throws Throwable {
		// Without the skipoffset attribute the creative is unskippable and its offset is null.
		String plain = standInVideo().replace(" skipoffset=\"00:00:05\"", "");
		assertFalse(creative(new XmlParser(new StringReader(plain))).isAdLinearSkipable());
		assertNull(creative(new XmlParser(new StringReader(plain))).getSkipOffSet());
		try {
			// Replacing the AdParameters JSON with text that is not JSON must make the constructor
			// throw JSONException.
			new XmlParser(new StringReader(plain.replace("{\"refreshTime\": 30}", "not json")));
			fail("Bad AdParameters were parsed");
		} catch (JSONException expected) {
		}
	}

	@Test
	public void readsTheCreativesIconPastAnEmptyClickTrackerAndDropsABadIcon() throws Throwable {
		String icon = "<Icons><Icon program=\"brand\" width=\"20\" height=\"30\" xPosition=\"left\" yPosition=\"top\">"
				+ "<StaticResource creativeType=\"image/png\">http://ads.test/icon.png</StaticResource>"
				+ "<IconClicks><IconClickTracking/><IconClickThrough>http://ads.test/icon-click</IconClickThrough></IconClicks>"
				+ "<IconViewTracking>http://ads.test/icon-view</IconViewTracking></Icon></Icons>";
		// The icon is inserted before Duration, inside Linear; its empty IconClickTracking must
		// not stop the click-through, view tracker, duration or media files from being read.
		XmlParser.Creative linear = creative(new XmlParser(new StringReader(standInVideo().replace("<Duration>", icon + "<Duration>"))));
		XmlParser.IconParser parsed = linear.getIconParser();
		assertEquals(20, parsed.getWidth());
		assertEquals(30, parsed.getHeight());
		assertEquals("brand", parsed.getProgram());
		assertEquals("http://ads.test/icon.png", parsed.getStaticUrl());
		assertEquals("image/png", parsed.getCreativeType());
		assertEquals("http://ads.test/icon-click", parsed.getIconClickThrough());
		assertTrue(parsed.getIconViewTracking().contains("http://ads.test/icon-view"));
		assertEquals("00:00:15", linear.getDuration());
		assertTrue(linear.getMediaFiles().containsKey("video/mp4"));

		// An icon with no width is dropped, and the creative goes on after it.
		linear = creative(new XmlParser(new StringReader(standInVideo().replace("<Duration>", icon.replace(" width=\"20\"", "") + "<Duration>"))));
		// The creative still gets its duration and media files after the dropped icon.
		assertNull(linear.getIconParser());
		assertEquals("00:00:15", linear.getDuration());
		assertTrue(linear.getMediaFiles().containsKey("video/mp4"));
	}

	@Test
	public void skipsACreativeWhoseFirstChildIsNotLinear() throws Throwable {
		String other = "<Creative id=\"c0\"><UniversalAdId idRegistry=\"ad-id\">u1</UniversalAdId>"
				+ "<Linear><Duration>00:00:30</Duration></Linear></Creative>";
		// Creative c0 is placed before c1 and begins with UniversalAdId, so it is skipped along
		// with its own 30-second Linear, and the creative found is c1 with its 15 seconds.
		XmlParser.Creative linear = creative(new XmlParser(new StringReader(standInVideo().replace("<Creative id=\"c1\">", other + "<Creative id=\"c1\">"))));
		assertEquals("00:00:15", linear.getDuration());
		assertTrue(linear.getMediaFiles().containsKey("video/mp4"));
	}

	@Test
	public void readsACompanion() throws Throwable {
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		factory.setNamespaceAware(true);
		XmlPullParser xml = factory.newPullParser();
		// The parser is namespace-aware, as the input is a bare Creative element.
		xml.setInput(new StringReader("<Creative><CompanionAds><Companion width=\"300\" height=\"250\">"
				+ "<StaticResource creativeType=\"image/png\">http://ads.test/c.png</StaticResource>"
				+ "<HTMLResource>http://ads.test/c.html</HTMLResource><AltText>Sale</AltText>"
				+ "<CompanionClickThrough>http://ads.test/c-click</CompanionClickThrough>"
				+ "<CompanionClickTracking>http://ads.test/c-ct</CompanionClickTracking>"
				+ "<TrackingEvents><Tracking event=\"creativeView\">http://ads.test/c-view</Tracking></TrackingEvents>"
				+ "</Companion></CompanionAds></Creative>"));
		// Moves the parser onto the Creative start tag, where CompanionAdParser begins reading.
		xml.nextTag();
		// CompanionAdParser is an inner class, so it needs an outer XmlParser, built here from the
		// video file.
		XmlParser.CompanionAdParser companion = new XmlParser(new StringReader(standInVideo())).new CompanionAdParser(xml);
		assertEquals(300, companion.getWidth());
		assertEquals(250, companion.getHeight());
		assertEquals("http://ads.test/c.png", companion.getStaticUrl());
		assertEquals("image/png", companion.getCreativeType());
		assertEquals("http://ads.test/c.html", companion.getHtmlUrl());
		assertEquals("Sale", companion.getAltText());
		assertEquals("http://ads.test/c-click", companion.getCompanionClickThrough());
		assertTrue(companion.getCompanionClickTracking().contains("http://ads.test/c-ct"));
		assertTrue(companion.getTrackingEventUrls().contains("http://ads.test/c-view"));
	}

	@Test
	public void anErrorDocumentThrowsItsUrl() throws Throwable {
		try {
			// A document holding only Error throws VastException with the error URL as its message
			// and code 0.
			new XmlParser(new StringReader("<VAST version=\"3.0\"><Error>http://ads.test/no-ad</Error></VAST>"));
			fail("No VastException");
		} catch (XmlParser.VastException e) {
			assertEquals("http://ads.test/no-ad", e.getMessage());
			assertEquals(0, e.getCode());
		}
	}

	@Test(expected = XmlParser.InvalidVastXML.class)
	public void anUnknownFirstChildIsInvalid() throws Throwable {
		// A first child other than the known ones makes the parse throw InvalidVastXML.
		new XmlParser(new StringReader("<VAST version=\"3.0\"><Banner>x</Banner></VAST>"));
	}
}
