/*
 * Reads one XML document with a single namespace-aware pull parser and stores what it finds in
 * this object's fields and in the ads map. The constructor checks the root element and then its
 * first child. One child name raises VastException, carrying that element's text and type
 * attribute. A second name starts a loop over that child's elements. Any other name raises
 * InvalidVastXML. Nested elements are handed to Creative and CompanionAdParser, and Creative in
 * turn uses IconParser and AdParamsParser; all share the same parser and must leave it on the
 * END_TAG of what they consumed. Tag names, attribute names, map keys and log prefixes are all
 * built at runtime by a decodeString method from a byte table.
 */
package com.ads.banner;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * All parsing happens inside the constructor. Afterwards the object is only read through getters,
 * which return the stored fields and collections themselves rather than copies. Most of these stay
 * null when the matching element never appeared.
 */
final class XmlParser {

    /**
     * Source bytes for the outer decodeString. Several call sites also read single entries from it
     * as arguments, so changing any entry can change both the arguments passed and the text
     * decoded from them.
     */
    private static final byte[] encodedBytes = new byte[]{106, 115, 110, 51, 30, 6, -8, -3, 18, 36, -67, 85, -10, 12, -7, -6, -42, -25, -11,
            79, -12, 13, -7, -42, -25, -12, -4, 2, 11, 36, -67, 38, 46, 1, -2, 4, -55, -25, 41, 4, 5, 6, -88, 53, 14, 7,
            -44, -25, 36, 19, -16, 14, 3, -10, 11, -13, -68, 79, -12, 13, -7, -42, -25, 36, -16, 39, -4, -14, 9, -76,
            87, -16, 14, 2, -9, 7, 0, -51, -25, -11, 81, 3, -8, -5, 3, -42, -25, 37, 4, 3, -12, 15, 1, -9, 7, 0, -77,
            42, 28, -41, -25, -20, 19, 2, -25, -25, 19, -2, 1, -12, 10, -10, 23, -16, 14, 2, -9, 7, 0, 38, 9, -20, 12,
            -2, -4, -67, 87, -20, 19, 2, -83, 57, -10, 32, 37, 4, 3, -12, 15, 1, -9, 7, 0, 13, 0, 7, -14, 10, 7, -17, 0,
            18, -11, 86, -2, -8, -46, -25, 13, 1, -3, -53, -10, 1, 74, -10, 0, 5, 6, -8, 1, -61, 66, 4, -10, -55, 72,
            -68, -1, 54, 12, -11, -51, 56, 0, -3, 20, 2, -2, -12, 15, -68, 59, 13, -6, 0, -72, 78, 3, -2, -11, 3, 15, 1,
            -69, 66, -12, 13, -7, 15, -2, -14, 3, 3, 15, 35, -2, 5, -16, 21, -88, 54, -2, -8, -14, -25, -11, 68, 19, -2,
            -55, -25, 35, -8, -5, 7, 6, -6, 34, 15, -15, -66, 27, 38, 6, -9, -4, 2, -68, 66, 4, -67, 85, -18, 7, 10, -9,
            0, -1, 18, -13, 12, 19, 2, -83, 87, -16, 14, 2, -9, 7, 0, -51, -25, 36, -26, -4, 2, -18, 20, 2, -1, -20, 19,
            2, 3, -10, 2, 8, -49, -25, 48, -12, -3, 20, -10, 14, -16, 3, -10, 2, 8, 4, 6, -4, -41, -25, 36, 19, -16, 14,
            3, -10, 11, -13, 14, -4, 36, 38, 46, 1, -2, 4, -55, -25, 34, -18, 20, 2, -1, -56, -25, 35, -2, 5, -16, 21,
            34, 15, -15, 16, -8, 8, 5, -10, 7, 0, 36, -16, 39, -5, 2, -14, 9, 36, -15, 22, 12, -7, -6, 46, 1, -2, 4, 18,
            18, 2, -9, 6, -6, -70, 87, -20, 19, 2, -83, 57, 22, 0, -45, 1, 1, 1, 1, 1, 1, -15, 1};
    /**
     * Static and not final, and it feeds argument expressions: for example decodeKey | 0x4a is 132
     * | 74 = 206, which the outer decodeString turns into a start index of 364 - 206 = 158.
     * Changing it shifts every string derived from it.
     */
    private static int decodeKey = 132;
    /**
     * Passed as the namespace to every require and getAttributeValue call, including those in the
     * inner classes. For require, a null namespace means the namespace is not checked.
     */
    private static String namespace = null;

    /**
     * Read from an attribute of the element that starts the child loop. Creative.getId returns
     * this outer value, so it must be set before any Creative is built, as it is here.
     */
    private String adId;
    private String title;
    private String description;
    private String adSystem;
    private String adSystemType;
    private String version;

    /**
     * Created on the first matching element and appended in document order, duplicates included.
     * Each entry maps the attribute name to the id and the element name to the text.
     */
    private List<HashMap<String, String>> impressions;
    /**
     * Replaced with a fresh map by each matching element, so only the last such element's three
     * values survive.
     */
    private HashMap<String, String> extension;

    /**
     * Created before parsing starts. Each put uses a fixed decoded key, so a later element of the
     * same kind replaces the earlier parser object under that key.
     */
    private HashMap<String, Object> ads;

    private String mediaUrl;
    private String skipOffset;
    private String errorUrl;

    /**
     * Prefixes the message with a decoded constant and passes it to Logger.info. The inner classes
     * call this too, so their log lines carry this prefix and use the outer table, not their own.
     */
    private static void log(CharSequence string) {
        Logger.info(decodeString(263, encodedBytes[43] - 1, encodedBytes[133]) + string);
    }

    /**
     * Callers must handle Throwable because of the declared list. VastException and InvalidVastXML
     * both extend IOException, XmlPullParserException comes from the parser, and a JSONException
     * from AdParamsParser can also escape, since nothing here catches it.
     */
    public XmlParser(StringReader adXmlData) throws VastException, InvalidVastXML, XmlPullParserException, Exception, Throwable {
        Logger.info(decodeString(encodedBytes[76], encodedBytes[76] | 0x21, encodedBytes[31]));
        ads = new HashMap<String, Object>();
        // Namespace awareness makes getName return local names without a prefix, which the plain
        // equals checks below rely on.
        XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XmlPullParser parser = parserFactory.newPullParser();
        // Switches off one parser feature named by a decoded string. Per the pull-parser contract
        // this must happen before parsing starts, hence before setInput and the first nextTag.
        parser.setFeature(decodeString(decodeKey | 0x4a, encodedBytes[76], encodedBytes[44]), false);
        parser.setInput(adXmlData);
        // Moves from the document start to the root element. Non-whitespace text before the root
        // makes nextTag throw.
        parser.nextTag();
        // Throws XmlPullParserException unless the parser sits on a START_TAG with the decoded
        // root name.
        parser.require(XmlPullParser.START_TAG, namespace, decodeString(encodedBytes[80] + 1, encodedBytes[179], encodedBytes[133]));
        // Read while still on the root START_TAG; it stays null when the attribute is absent.
        version = parser.getAttributeValue(namespace, decodeString(251, encodedBytes[3], encodedBytes[76]));
        Logger.info(decodeString(103, -encodedBytes[46], encodedBytes[133]) + version);
        // Steps to the root's first child. If the root is written as an empty element, this lands
        // on the root's own END_TAG and getName returns the root's name.
        parser.nextTag();
        final String tagName = parser.getName();
        if (tagName.equals(decodeString(encodedBytes[35], encodedBytes[43], -encodedBytes[289]))) {
            // The attribute is read before readText because readText leaves the parser on END_TAG,
            // where attributes are no longer available.
            String type = parser.getAttributeValue(namespace, decodeString(encodedBytes[70], encodedBytes[43] - 1, encodedBytes[52]));
            String url = readText(parser);
            log(decodeString(encodedBytes[65], encodedBytes[3] - 1, encodedBytes[215]) + type + decodeString(encodedBytes[32], encodedBytes[32] + 4, encodedBytes[153]) + url);
            // The element text becomes the exception message, and the type attribute becomes the
            // numeric code, which is 0 when the type is missing or not numeric.
            throw new VastException(url, type);
        } else if (tagName.equals(decodeString(encodedBytes[291] - 1, encodedBytes[183], encodedBytes[43]))) {
            log(decodeString(121, -encodedBytes[379], -encodedBytes[379]));
            // Taken from the START_TAG before the child loop moves the parser away.
            adId = parser.getAttributeValue(namespace, decodeString(encodedBytes[291], encodedBytes[183], encodedBytes[21]));
            // iterate over the remaining child elements
            while (parser.next() != XmlPullParser.END_TAG) {
                // The loop stops at the first END_TAG that next() returns, so it ends at this
                // element's own close only if each child before it was consumed through its own
                // END_TAG. TEXT events between children are skipped here.
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String name = parser.getName();
                // An empty element such as <x/> is reported as a START_TAG followed by its
                // END_TAG. nextTag consumes that END_TAG, so the loop's next() does not mistake it
                // for the parent's close and stop early.
                if (parser.isEmptyElementTag()) {
                    log(decodeString(326, encodedBytes[291] - 1, -encodedBytes[289]) + name);
                    parser.nextTag();
                    continue;
                }
                // Each matching element overwrites errorUrl, so the last one in the document wins.
                if (name.equals(decodeString(encodedBytes[35], encodedBytes[43], -encodedBytes[289]))) {
                    errorUrl = readText(parser);
                    log(decodeString(335, encodedBytes[291], encodedBytes[43]) + errorUrl);
                } else if (name.equals(decodeString(-encodedBytes[149], encodedBytes[3] - 1, encodedBytes[43]))) {
                    // The type attribute is read before readText moves the parser to END_TAG.
                    adSystemType = parser.getAttributeValue(namespace, decodeString(251, encodedBytes[3], encodedBytes[76]));
                    adSystem = readText(parser);
                    log(decodeString(301, encodedBytes[38], encodedBytes[43]) + adSystemType + decodeString(346, encodedBytes[3] - 1, encodedBytes[164]) + adSystem);
                } else if (name.equals(decodeString(encodedBytes[242], encodedBytes[291] - 1, encodedBytes[291] - 1 + 3))) {
                    // Overwritten by each matching element; readText throws if the element
                    // contains child elements.
                    description = readText(parser);
                    log(decodeString(355, encodedBytes[291], encodedBytes[43]) + description);
                } else if (name.equals(decodeString(encodedBytes[110], encodedBytes[3], encodedBytes[43]))) {
                    title = readText(parser);
                    log(decodeString(126, 52, 50) + title);
                } else if (name.equals(decodeString(encodedBytes[131], encodedBytes[291], encodedBytes[43]))) {
                    mediaUrl = readText(parser);
                    log(decodeString(316, encodedBytes[97], encodedBytes[43]) + mediaUrl);
                } else if (name.equals(decodeString(encodedBytes[133], encodedBytes[133] | 0x14, encodedBytes[215]))) {
                    skipOffset = readText(parser);
                    log(decodeString(decodeKey | 0x11, encodedBytes[32], encodedBytes[215]) + skipOffset);
                } else if (name.equals(decodeString(decodeKey, encodedBytes[3], encodedBytes[31]))) {
                    // A new map per element. Its keys are the same decoded names used to read the
                    // two attributes and to match the tag.
                    extension = new HashMap<String, String>();
                    // Both attributes come from the START_TAG and must be read before readText;
                    // missing ones are stored as null values.
                    String type = parser.getAttributeValue(namespace, decodeString(encodedBytes[172], encodedBytes[43], encodedBytes[68]));
                    String format = parser.getAttributeValue(namespace, decodeString(258, encodedBytes[3] - 1, encodedBytes[49]));
                    String content = readText(parser);
                    extension.put(decodeString(encodedBytes[172], encodedBytes[43], encodedBytes[68]), type);
                    extension.put(decodeString(258, encodedBytes[3] - 1, encodedBytes[49]), format);
                    extension.put(decodeString(decodeKey, encodedBytes[3], encodedBytes[31]), content);
                    log(decodeString(encodedBytes[19], encodedBytes[3], encodedBytes[68]) + type + decodeString(138, encodedBytes[3], encodedBytes[164]) + format + decodeString(285, -encodedBytes[289], encodedBytes[164]) + content);
                } else if (name.equals(decodeString(decodeKey | 0x62, encodedBytes[291], -encodedBytes[379]))) {
                    // The list is created lazily, so getImpressions returns null when the document
                    // has no impression elements.
                    if (impressions == null) {
                        impressions = new ArrayList<HashMap<String, String>>();
                    }
                    HashMap<String, String> impression = new HashMap<String, String>();
                    // The id attribute may be null; the map stores it as a null value under the
                    // attribute's name.
                    String id = parser.getAttributeValue(namespace, decodeString(encodedBytes[291], encodedBytes[183], encodedBytes[21]));
                    String url = readText(parser);
                    impression.put(decodeString(encodedBytes[291], encodedBytes[183], encodedBytes[21]), id);
                    impression.put(decodeString(decodeKey | 0x62, encodedBytes[291], -encodedBytes[379]), url);
                    impressions.add(impression);
                    log(decodeString(277, encodedBytes[97] + 1, -encodedBytes[379]) + id + decodeString(decodeKey | 0x50, encodedBytes[3], encodedBytes[164]) + url);
                } else if (name.equals(decodeString(encodedBytes[164] - 1, encodedBytes[3] - 1, encodedBytes[3]))) {
                    // This attribute chooses the parser. A null or unmatched value goes to the
                    // generic branch that looks for a Creative in the first child.
                    String account = parser.getAttributeValue(namespace, decodeString(90, encodedBytes[179], encodedBytes[43]));
                    log(decodeString(62, 52, encodedBytes[219]) + account);
                    if (ads == null) {
                        ads = new HashMap<String, Object>();
                    }
                    // The equals call is made on the attribute value, guarded by the null check,
                    // so a missing attribute simply falls through to the next test.
                    if (account != null && account.equals(decodeString(encodedBytes[2] - 1, encodedBytes[3], -encodedBytes[149]))) {
                        // CompanionAdParser starts with nextTag, so the parser must still be on
                        // this element's START_TAG. It reads the first child through that child's
                        // END_TAG.
                        ads.put(decodeString(encodedBytes[2] - 1, encodedBytes[3], -encodedBytes[149]), new CompanionAdParser(parser));
                        // Moves on from the companion child's END_TAG; this reaches this element's
                        // END_TAG when that child was the only one.
                        parser.nextTag();
                    } else if (account != null && account.equals(decodeString(decodeKey | 0x59, encodedBytes[291], encodedBytes[49]))) {
                        ads.put(decodeString(decodeKey | 0x59, encodedBytes[291], encodedBytes[49]), new CompanionAdParser(parser));
                        parser.nextTag();
                    } else {
                        // A START_TAG and its END_TAG share the same depth, so this depth lets the
                        // skip loop below stop exactly at this element's close.
                        final int creativeDepth = parser.getDepth();
                        // Steps to the first child. With no child elements, this returns this
                        // element's END_TAG, and getName then gives this element's name.
                        parser.nextTag();
                        final String creative = parser.getName();
                        if (creative != null && creative.equals(decodeString(360, encodedBytes[43] - 1, encodedBytes[97]))) {
                            // Creative requires the parser on the matching child's START_TAG and
                            // returns on that child's END_TAG.
                            ads.put(decodeString(339, encodedBytes[43], encodedBytes[76]), new Creative(parser));
                            parser.nextTag();
                        }
                        // Whatever is left of the creative is skipped up to its END_TAG.
                        while (parser.getDepth() > creativeDepth || parser.getEventType() != XmlPullParser.END_TAG) {
                            parser.next();
                        }
                    }
                }
            }
        } else {
            // Reached when the root's first child matches neither accepted name.
            throw new InvalidVastXML(decodeString(decodeKey | 0x71, encodedBytes[97], -encodedBytes[379]));
        }

    }

    /**
     * nextText must start on a START_TAG. It returns the element's text, or an empty string when
     * the END_TAG follows directly, throws if a child element comes first, and leaves the parser
     * on the END_TAG. The later check advances only if the parser ended up somewhere else. Both
     * steps run while holding the parser's monitor.
     */
    private static String readText(XmlPullParser parser) throws XmlPullParserException, IOException {
        String result = "";
        synchronized (parser) {
            result = parser.nextText();
            if (parser.getEventType() != XmlPullParser.END_TAG) {
                parser.nextTag();
            }
        }
        return result;
    }

    /**
     * Maps any unparsable input to 0. For example, null, "12px", " 5" (parseInt does not trim) and
     * "3000000000" (beyond int range) all make parseInt throw NumberFormatException and yield 0.
     */
    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return 0;
        } catch (Exception e) {
            return 0;
        }
    }

    public final String getDescription() {
        return description;
    }

    /**
     * Returns the stored list itself, or null when no impression element was read.
     */
    public final List<HashMap<String, String>> getImpressions() {
        return impressions;
    }

    public final String getTitle() {
        return title;
    }


    public final String getMediaUrl() {
        return mediaUrl;
    }

    public final String getErrorUrl() {
        return errorUrl;
    }

    /**
     * Never null after construction; callers get the live map holding Creative and
     * CompanionAdParser objects.
     */
    public final HashMap<String, Object> getAds() {
        return ads;
    }

    /**
     * A non-static inner class, so each instance is tied to the XmlParser under construction and
     * reads that parser's adId and namespace.
     */
    public class Creative {

        /**
         * True only when the skip attribute is present and non-empty; skipOffSet is set in that
         * same case only.
         */
        private boolean adLinearSkipable;
        private String skipOffSet;

        private IconParser iconParser;
        private String duration;
        /**
         * Maps each event type attribute to the set of URLs seen for it. A null type is allowed as
         * a HashMap key.
         */
        private HashMap<String, Set<String>> trackingEventMap;
        private AdParamsParser adParams;
        private String videoClickThrough;
        /**
         * Entries keep document order; each maps the id attribute name to the id and the element
         * name to the URL.
         */
        private List<HashMap<String, String>> videoClickTracking;
        private List<HashMap<String, String>> videoCustomClickTracking;

        /**
         * Keyed by each media file's type attribute, so two files with the same type leave only
         * the later one.
         */
        private HashMap<String, HashMap<String, Object>> mediaFiles;

        /**
         * Creative's own table. Inside Creative, the name encodedBytes refers to this array, not
         * the outer one.
         */
        private static final byte[] encodedBytes = new byte[]{28, -117, 87, 105, 29, 5, -9, -4, 17, 12, -11, 1, -2, -12, 77, -4, 5, -44, 39,
                11, -2, -17, 19, -15, -43, -26, -12, 67, 12, -11, 1, -2, -41, -26, 47, -13, -4, 19, -11, 13, -17, -69,
                46, 19, 12, -8, -43, -26, 19, -5, 1, 10, -79, 67, 9, -3, -6, 8, -75, 84, -12, 10, -3, 6, -14, 1, -72,
                85, -3, -6, -50, -26, 17, -17, 9, 6, 15, -7, -35, 44, -17, 12, -8, 18, -8, 3, -7, -12, 72, -3, 4, -2, 1,
                12, -58, -26, 40, 3, 4, 5, -89, 84, -19, 6, -71, 73, 5, -78, 77, -8, -1, 5, -8, -39, -26, 24, -1, 5, -8,
                -65, 73, -5, -42, -26, 49, -3, -17, 19, -11, 6, -1, -52, -26, -12, 83, -16, -2, 11, -11, 1, 10, -7, -43,
                -26, -12, 77, -12, 23, -54, 39, 11, -2, -17, 19, -15, -43, -26, 17, 17, 1, -10, 5, -7, -71, 73, -6, 12,
                -1, -78, 70, -5, 8, 3, -7, -1, -42, -26, 35, -20, 17, 17, -17, 12, -8, 15, -15, 13, 1, 40, 3, 4, 5, -89,
                84, -19, 6, -71, 73, 5, -78, 67, 15, -13, -4, 19, -11, 13, -17, -43, -26, -12, 65, 18, -3, -11, -2, 17,
                -84, 82, -17, 19, -11, 6, -53, -26, 1, 7, -3, 13, -17, 13, 7, 19, -5, 1, 10, -79, 35, 50, -2, 1, -5, -2,
                -77, 67, 9, -3, -6, 8, -75, 84, -2, -17, 2, 8, -2, 5, -7, -71, 41, -5, -10, -26, -12, 84, 5, -9, -11,
                -43, -26, -12, 23, -54, 39, 11, -2, -17, 19, -15, -4, 5, -44, 39, 11, -2, -17, 19, -15, 19, -5, 1, 10,
                -44, 41, -3, -6, 8, 8, 40, 3, 4, 5, -89, 84, -19, 6, -71, 73, 5, -78, 84, -2, -17, 2, 8, -2, 5, -7, -45,
                -26, 30, -17, 2, 8, -2, 5, -7, -12, 65, 15, -7, -35, 44, -17, 12, -8, 10, 8, -5, -7, -49, -26, -12, 51,
                24, -2, 7, -80, 79, -9, 0, 13, -14, 15, -58, -26, 35, -20, 17, 17, -17, 12, -8, 15, -15, 13, 1, -57,
                -26, -12, 87, -14, -5, 16, -12, -46, -26, 30, -17, 2, 8, -2, 5, -7, -34, 49, -17, 9, 6, -1, -12, 53, -3,
                -9, -15, -26, 17, 17, 1, -10, 5, -7, -71, 35, 47, -13, -4, 19, -11, 13, -17, -69, 68, -3, 19, -19, 5,
                -9, -11, 30, -17, 2, 8, -2, 5, -7, -71, 69, 17, -17, 9, 6, -58, -26, -3, 4, -2, 1, 12, 50, -2, 1, -5,
                -2, -42, 41, -3, -6, 8, -14, -5, 16, -12, 24, -1, 5, -8, -27, 35, 3, -7, -11, -1, -39, 41, -11, 12, -11,
                1, -1, 41, -3, -6, 8, -23, 30, -17, 2, 8, -2, 5, -7, -12, 85, -3, -6, -50, -26, 24, -1, 5, -8, -27, 35,
                3, -7, 14, -5, -12, 8, 5, 6, -19, 8, 5, -45, 50, -3, -11, -2, 17, -34, 15, 19, -11, 6, 26, 12, -1, 5,
                -16, -2, 11, -11, 1, 10, -7, 49, -3, -17, 19, -11, 6, -1, 19, -5, 1, 10, -79, 67, 9, -3, -6, 8, -75, 84,
                -2, -17, 2, 8, -2, 5, -7, -71, 41, -5, -10, -26, 35, -17, 24, -2, 7, -15, 1, 10, -7, -43, -26, -12, 88,
                -11, -1, -39, 41, -11, 12, -11, 1, -1, -42, -26, -8, -2, 7, -1, -9, 0, 13, -14, 15, 5, 5, -10, -5, 1,
                -69, 84, -2, -17, 2, 8, -2, 5, -7, -71, 69, 17, -17, 9, 6, -70, 41, -3, -6, 8, -23, 20, 10, -3, 6, -14,
                1, -12, 68, 1, 7, -3, 13, -17, 13, 7, -63, -26, 7, 11, -2, -17, 19, -15, -12, 66, 7, 11, -2, -17, 19,
                -15, -43, -26};
        /**
         * Used in argument expressions such as decodeKey | 0x184, which is 75 | 388 = 463, and
         * decodeKey + 1 = 76.
         */
        private static int decodeKey = 75;

        /**
         * Expects the parser on this element's START_TAG and returns on the first END_TAG the
         * child loop meets. decodeString calls here resolve to Creative's own method, which hides
         * the outer one by name, while log is the outer static method.
         */
        public Creative(XmlPullParser parser) throws XmlPullParserException, Exception, Throwable {
            String skipOffsetValue;
            log(decodeString(244, 36, encodedBytes[19]));

            // Throws XmlPullParserException unless the current event is a START_TAG with the
            // decoded name.
            parser.require(XmlPullParser.START_TAG, namespace, decodeString(636, 32, encodedBytes[516]));

            // An empty string counts the same as a missing attribute: both give a non-skipable
            // creative and leave skipOffSet null.
            if ((skipOffsetValue = parser.getAttributeValue(namespace, decodeString(-encodedBytes[94], -encodedBytes[104], encodedBytes[147] - 1))) == null || skipOffsetValue.isEmpty()) {
                adLinearSkipable = false;
                log(decodeString(encodedBytes[218], encodedBytes[617] + 1, encodedBytes[617]) + adLinearSkipable);
            } else {
                adLinearSkipable = true;
                skipOffSet = skipOffsetValue;
                log(decodeString(encodedBytes[218], encodedBytes[617] + 1, encodedBytes[617]) + adLinearSkipable + decodeString(298, encodedBytes[350], encodedBytes[8]) + skipOffSet);
            }

            // The same loop rule holds here: every handled child must be consumed through its own
            // END_TAG before next() runs again.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String tagName = parser.getName();
                log(decodeString(606, encodedBytes[147], encodedBytes[8]) + tagName);
                // Consumes the END_TAG that a self-closing child produces, so the loop does not
                // end on it.
                if (parser.isEmptyElementTag()) {
                    log(decodeString(452, encodedBytes[516] - 1, encodedBytes[54]) + tagName);
                    parser.nextTag();
                    continue;
                }

                if (tagName.equals(decodeString(124, encodedBytes[4], -encodedBytes[457]))) {
                    // Records the container's depth so the failure path can skip to the
                    // container's END_TAG.
                    final int iconsDepth = parser.getDepth();
                    try {
                        // IconParser moves from the container to its first child and reads that
                        // child through its END_TAG. A missing or non-numeric width or height
                        // makes it throw NumberFormatException, which is caught below.
                        iconParser = new IconParser(parser);
                    } catch (Exception e) {
                        // On failure, iconParser keeps its earlier value, which is null unless an
                        // earlier container was parsed.
                        Logger.warn(decodeString(483, encodedBytes[177] + 1, encodedBytes[19]) + e.getMessage());
                        // The rest of the bad icon is skipped up to the container's END_TAG.
                        while (parser.getDepth() > iconsDepth || parser.getEventType() != XmlPullParser.END_TAG) {
                            parser.next();
                        }
                        // The skip loop leaves the parser on the container's END_TAG, so the outer
                        // next() moves on to the creative's next child.
                        continue;
                    }
                    // Moves off the icon's END_TAG; when that reaches the container's END_TAG, the
                    // outer loop carries on with the next sibling.
                    parser.nextTag();
                    continue;
                }
                if (tagName.equals(decodeString(113, encodedBytes[115], encodedBytes[115]))) {
                    // readText leaves the parser on this child's END_TAG, which is what the outer
                    // loop needs.
                    duration = readText(parser);
                    log(decodeString(516, encodedBytes[115], encodedBytes[115] - 2) + duration);
                    continue;
                }
                if (tagName.equals(decodeString(263, encodedBytes[96], encodedBytes[83]))) {
                    log(decodeString(encodedBytes[124], encodedBytes[124] | 0xc, encodedBytes[51]));
                    // The nested loop ends on the container's END_TAG. Each event child it handles
                    // is consumed by readText.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        final String nextTag = parser.getName();
                        if (parser.isEmptyElementTag()) {
                            log(decodeString(342, encodedBytes[516] - 1, encodedBytes[54]) + nextTag);
                            parser.nextTag();
                            continue;
                        }
                        if (nextTag.equals(decodeString(320, encodedBytes[96], encodedBytes[115]))) {
                            if (trackingEventMap == null) {
                                trackingEventMap = new HashMap<String, Set<String>>();
                            }
                            // Read before readText, while the event's START_TAG is still current.
                            String trackerType = parser.getAttributeValue(namespace, decodeString(568, -encodedBytes[367], -encodedBytes[457]));
                            String url = readText(parser);
                            log(decodeString(221, encodedBytes[96], encodedBytes[373]) + trackerType + decodeString(158, encodedBytes[350], encodedBytes[350] | 0x19) + url);
                            Set<String> associatedUrls;
                            // Groups URLs by event type. For example, two events of one type with
                            // the same URL leave one set of one entry, while events of two types
                            // leave two keys.
                            if (trackingEventMap.containsKey(trackerType)) {
                                associatedUrls = trackingEventMap.get(trackerType);
                                associatedUrls.add(url);
                            } else {
                                associatedUrls = new HashSet<String>();
                                associatedUrls.add(url);
                                trackingEventMap.put(trackerType, associatedUrls);
                            }
                        }
                    }
                    // The nested loop already consumed the container's END_TAG, so the outer
                    // next() continues with the following sibling.
                    continue;
                }
                if (tagName.equals(decodeString(decodeKey | 0x184, encodedBytes[617] + 1, encodedBytes[617]))) {
                    // Boolean.parseBoolean yields true only for "true" in any letter case; a
                    // missing attribute gives false.
                    boolean cdataEnabled = Boolean.parseBoolean(parser.getAttributeValue(namespace, decodeString(179, decodeKey + 1, encodedBytes[147] - 1)));
                    String content = readText(parser);
                    // AdParamsParser may throw JSONException, which is not caught here and so
                    // leaves both this constructor and the outer one.
                    adParams = new AdParamsParser(content, cdataEnabled);
                    log(decodeString(284, encodedBytes[617] + 1, encodedBytes[83]) + content + decodeString(-encodedBytes[104], encodedBytes[350], encodedBytes[83]) + cdataEnabled);
                    continue;
                }
                if (tagName.equals(decodeString(352, -encodedBytes[122], (-encodedBytes[122]) >>> 1))) {
                    // Handles the click container's children until its END_TAG.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        final String nextTag = parser.getName();
                        if (parser.isEmptyElementTag()) {
                            log(decodeString(452, encodedBytes[516] - 1, encodedBytes[54]) + nextTag);
                            parser.nextTag();
                            continue;
                        }
                        if (nextTag.equals(decodeString(encodedBytes[0], encodedBytes[147], encodedBytes[617]))) {
                            // Each click-through element overwrites the previous one.
                            videoClickThrough = readText(parser);
                            log(decodeString(592, -encodedBytes[122], encodedBytes[226]) + videoClickThrough);
                            continue;
                        }
                        if (nextTag.equals(decodeString(170, encodedBytes[147], encodedBytes[22]))) {
                            // One map per tracking element, holding the id attribute and the text
                            // URL.
                            HashMap<String, String> data = new HashMap<String, String>();
                            String elementId = parser.getAttributeValue(namespace, decodeString(143, 61, encodedBytes[320]));
                            String url = readText(parser);
                            data.put(decodeString(143, 61, encodedBytes[320]), elementId);
                            data.put(decodeString(170, encodedBytes[147], encodedBytes[22]), url);
                            // Created lazily, so the getter returns null when there are no such
                            // elements.
                            if (videoClickTracking == null) {
                                videoClickTracking = new ArrayList<HashMap<String, String>>();
                            }
                            videoClickTracking.add(data);
                            log(decodeString(encodedBytes[3] + 1, -encodedBytes[122], encodedBytes[226]) + elementId + decodeString(158, encodedBytes[350], encodedBytes[350] | 0x19) + url);
                        } else if (nextTag.equals(decodeString(201, encodedBytes[147], encodedBytes[147] - 2))) {
                            // Same layout as the list above, but kept in a separate list.
                            HashMap<String, String> data = new HashMap<String, String>();
                            String elementId = parser.getAttributeValue(namespace, decodeString(143, 61, encodedBytes[320]));
                            String url = readText(parser);
                            data.put(decodeString(143, 61, encodedBytes[320]), elementId);
                            data.put(decodeString(201, encodedBytes[147], encodedBytes[147] - 2), url);
                            if (videoCustomClickTracking == null) {
                                videoCustomClickTracking = new ArrayList<HashMap<String, String>>();
                            }
                            videoCustomClickTracking.add(data);
                            log(decodeString(408, -encodedBytes[122], encodedBytes[350]) + elementId + decodeString(158, encodedBytes[350], encodedBytes[350] | 0x19) + url);
                        }
                    }
                    continue;
                }
                if (tagName.equals(decodeString(152, 33, encodedBytes[147] - 1))) {
                    // Iterates the media container's children. The media-file elements themselves
                    // are consumed by readText.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        final String mediaElementName = parser.getName();
                        if (parser.isEmptyElementTag()) {
                            log(decodeString(544, encodedBytes[516] - 1, encodedBytes[9]) + mediaElementName);
                            parser.nextTag();
                            continue;
                        }
                        if (mediaElementName.equals(decodeString(187, 33, encodedBytes[147]))) {
                            String id = parser.getAttributeValue(namespace, decodeString(143, 61, encodedBytes[320]));
                            String delivery = parser.getAttributeValue(namespace, decodeString(415, 56, encodedBytes[115]));
                            String type = parser.getAttributeValue(namespace, decodeString(224, encodedBytes[88], encodedBytes[0]));
                            // toInt turns missing or malformed numbers into 0. For example, a file
                            // with no height attribute stores height 0.
                            int width = toInt(parser.getAttributeValue(namespace, decodeString(encodedBytes[63], -encodedBytes[148], encodedBytes[516] - 1)));
                            int height = toInt(parser.getAttributeValue(namespace, decodeString(191, decodeKey, -encodedBytes[457])));
                            int bitrate = toInt(parser.getAttributeValue(namespace, decodeString(206, 60, encodedBytes[516])));

                            // A missing boolean attribute parses as false.
                            boolean maintainAspectRatio = Boolean.parseBoolean(parser.getAttributeValue(namespace, decodeString(120, -encodedBytes[104], encodedBytes[115])));
                            boolean scalable = Boolean.parseBoolean(parser.getAttributeValue(namespace, decodeString(142, encodedBytes[211], encodedBytes[39])));
                            String apiFramework = parser.getAttributeValue(namespace, decodeString(564, encodedBytes[391], encodedBytes[617]));

                            String codec = parser.getAttributeValue(namespace, decodeString(631, 55, -encodedBytes[457]));
                            int minBitrate = toInt(parser.getAttributeValue(namespace, decodeString(370, encodedBytes[211], encodedBytes[147] - 1)));
                            int maxBitrate = toInt(parser.getAttributeValue(namespace, decodeString(361, encodedBytes[211], encodedBytes[147] - 1)));

                            // Read last, because every attribute above must come from the
                            // START_TAG before readText moves to END_TAG.
                            String mediaUrl = readText(parser);
                            log(decodeString(525, 33, encodedBytes[147] - 1) + id
                                    + decodeString(encodedBytes[8], encodedBytes[350], encodedBytes[617]) + delivery
                                    + decodeString(377, encodedBytes[350], encodedBytes[115]) + type
                                    + decodeString(encodedBytes[350], encodedBytes[350], encodedBytes[350] | 0x15) + width
                                    + decodeString(271, encodedBytes[350], encodedBytes[147]) + height
                                    + decodeString(553, encodedBytes[350], encodedBytes[350] | 0x16) + bitrate
                                    + decodeString(decodeKey | 0x1b0, encodedBytes[350], encodedBytes[617]) + maintainAspectRatio
                                    + decodeString(430, encodedBytes[350], encodedBytes[373]) + scalable
                                    + decodeString(313, encodedBytes[350], encodedBytes[373]) + apiFramework
                                    + decodeString(614, encodedBytes[350], encodedBytes[147]) + codec
                                    + decodeString(496, encodedBytes[350], encodedBytes[83]) + minBitrate
                                    + decodeString(627, encodedBytes[350], encodedBytes[83]) + maxBitrate
                                    + decodeString(250, encodedBytes[350], encodedBytes[350] | 0x19) + mediaUrl);

                            // Numbers and flags are stored boxed as Integer and Boolean, so
                            // readers must cast the Object values.
                            HashMap<String, Object> data = new HashMap<String, Object>();
                            data.put(decodeString(143, 61, encodedBytes[320]), id);
                            data.put(decodeString(415, 56, encodedBytes[115]), delivery);
                            data.put(decodeString(224, encodedBytes[88], encodedBytes[0]), type);
                            data.put(decodeString(encodedBytes[63], -encodedBytes[148], encodedBytes[516] - 1), width);
                            data.put(decodeString(191, decodeKey, -encodedBytes[457]), height);
                            data.put(decodeString(206, 60, encodedBytes[516]), bitrate);
                            data.put(decodeString(120, -encodedBytes[104], encodedBytes[115]), maintainAspectRatio);
                            data.put(decodeString(142, encodedBytes[211], encodedBytes[39]), scalable);
                            data.put(decodeString(564, encodedBytes[391], encodedBytes[617]), apiFramework);
                            data.put(decodeString(631, 55, -encodedBytes[457]), codec);
                            data.put(decodeString(370, encodedBytes[211], encodedBytes[147] - 1), minBitrate);
                            data.put(decodeString(361, encodedBytes[211], encodedBytes[147] - 1), maxBitrate);
                            data.put(decodeString(187, 33, encodedBytes[147]), mediaUrl);
                            if (mediaFiles == null) {
                                mediaFiles = new HashMap<String, HashMap<String, Object>>();
                            }
                            // A later media file with the same type replaces the earlier map, and
                            // a file without a type is stored under the null key.
                            mediaFiles.put(type, data);
                        }
                    }
                }
            }
        }

        public boolean isAdLinearSkipable() {
            return adLinearSkipable;
        }

        public String getSkipOffSet() {
            return skipOffSet;
        }

        /**
         * Returns the enclosing XmlParser's adId, not a value read by this class.
         */
        public String getId() {
            return adId;
        }

        public IconParser getIconParser() {
            return iconParser;
        }

        public String getDuration() {
            return duration;
        }

        /**
         * Returns the internal map itself, or null when no tracking event was read.
         */
        public HashMap<String, Set<String>> getTrackingEventMap() {
            return trackingEventMap;
        }

        public AdParamsParser getAdParams() {
            return adParams;
        }

        public String getVideoClickThrough() {
            return videoClickThrough;
        }

        public List<HashMap<String, String>> getVideoClickTracking() {
            return videoClickTracking;
        }

        public List<HashMap<String, String>> getVideoCustomClickTracking() {
            return videoCustomClickTracking;
        }

        /**
         * Returns the internal map, or null when no media file was read.
         */
        public HashMap<String, HashMap<String, Object>> getMediaFiles() {
            return mediaFiles;
        }

        // Decodes a string from the table: each byte is the previous one plus the next table entry.
        private static String decodeString(int indexSalt, int keySalt, int lengthSalt) {
            final byte[] bytes = Creative.encodedBytes;
            // The output length is 32 - lengthSalt, so lengthSalt 30 yields two characters. At 32
            // the first store throws ArrayIndexOutOfBoundsException, and above 32 the array
            // creation throws NegativeArraySizeException.
            final byte[] fin = new byte[32 - lengthSalt];
            int counter = 0;
            // The first character is the starting key itself. For example, the call in the
            // constructor's require passes indexSalt 636, so reading starts at table entry 640 -
            // 636 = 4.
            int key = keySalt + 44;
            int decoderIndex = 640 - indexSalt;
            while (true) {
                // The cast keeps the low 8 bits: a key of 300 stores 44, and a key of -3 stores
                // byte -3.
                fin[counter] = (byte) key;
                if (counter == fin.length - 1) {
                    // The String(byte[], int) constructor with high byte 0 makes each char the
                    // byte's unsigned value, so byte -3 becomes char 253. intern returns one
                    // shared instance per distinct text, though comparisons still use equals.
                    return new String(fin, 0).intern();
                }
                // Only fin.length - 1 table entries are read, because the last character is stored
                // before the loop returns.
                key = key + bytes[decoderIndex];
                decoderIndex++;
                counter++;
            }
        }
    }

    /**
     * A non-static inner class, built by Creative with the parser positioned on the icon
     * container's START_TAG.
     */
    public class IconParser {

        private int width;
        private int height;
        private String staticUrl;
        private String creativeType;
        private String htmlUrl;
        private String iframeUrl;
        private String iconClickThrough;
        /**
         * Sets drop repeated URLs, and both stay null when their elements are absent.
         */
        private Set<String> iconViewTracking;
        private Set<String> iconClickTracking;
        private String duration;
        private String offset;
        private String xPosition;
        private String yPosition;
        private String apiFramework;
        private String program;

        /**
         * IconParser's own table; inside this class it hides the outer array of the same name.
         */
        private static final byte[] encodedBytes = new byte[]{66, 8, -100, -46, -26, -12, 1, 24, -19, 4, -18, 35, -30, 17, -2, -8, 2, -5, 7,
                12, -65, -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7, 49, -15, 7, 35, -44, 17, -12, 8, -18, 8, -3, 7, 12,
                -72, 3, -4, 2, -1, -12, 58, 26, -40, -3, -4, -5, 89, -84, 19, -6, 71, -73, -5, 78, -73, 6, -12, 1, 11,
                -9, 3, 6, -8, 49, 26, -26, -12, 1, 24, -19, 4, -18, 35, -30, 17, -2, -8, 2, -5, 7, 45, 26, -15, 13, 4,
                -19, 11, -13, 17, 17, -37, 9, 11, 12, -80, -2, 3, 8, -11, 17, -12, 51, 26, -26, -12, 1, 43, -41, 3, 6,
                -8, 23, -30, 17, -2, -8, 2, -5, 7, -47, 13, 4, -19, 11, -13, 17, 69, -84, -5, 9, 11, 43, -44, 7, 1, 76,
                -53, -29, 6, 50, 26, 41, -31, -4, 10, -11, 11, -6, 1, -26, -12, 1, 78, -78, 13, -12, 8, 43, 26, -26,
                -12, 1, 43, -41, 3, 6, -8, 23, -30, 17, -2, -8, 2, -5, 7, 45, 26, 3, -44, 17, -12, 8, 19, -19, -14, 4,
                -6, 3, 15, -2, 3, -4, 2, -1, -12, -12, 7, 1, -6, -19, -14, 4, -6, 3, 15, -2, 14, 5, -16, 12, -33, 19,
                -19, 11, 6, 17, -19, -14, 4, -6, 3, 15, -2, -26, -12, 1, 78, -67, -9, 3, 6, -8, 75, -84, 12, -10, 3, -6,
                14, -1, 46, 26, -26, -12, 1, 43, -41, 3, 6, -8, 23, -20, -10, 3, -6, 14, -1, -40, -3, -4, -5, 89, -84,
                19, -6, 71, -73, -5, 78, -73, 6, -12, 1, 52, 26, -2, 3, 8, -11, 17, -12, 40, -31, -4, 10, -11, 11, -6,
                1, -26, -12, 1, 43, -41, 3, 6, -8, -8, 6, -12, 1, 20, 26, -87, 14, 5, -16, 12, 46, 26, -17, -17, -1, 10,
                -5, 7, 71, -73, 6, -12, 1, 78, -84, 19, -6, 12, -79, 9, 0, -13, 14, -15, 58, 9, 0, -13, 14, -15, 12,
                -68, -17, 3, 17, -19, 11, -6, 1, 52, 12, -51, -33, 19, -19, 11, 6, 67, -82, 13, -14, 57, 26, 12, -88,
                40, -31, -4, 10, -11, 11, -6, 1, 52, 26, -17, 3, 17, -19, 11, -6, 1, -26, -12, 1, 78, -67, -9, 3, 6, -8,
                49, 26, -26, -12, 1};
        /**
         * Separate from CompanionAdParser's field of the same value. Examples of its use:
         * decodeKey | 0x81 is 84 | 129 = 213, and decodeKey >>> 2 is 21.
         */
        private static int decodeKey = 84;

        /**
         * decodeString calls here go to IconParser's method, whose parameters are ordered key,
         * index, length, unlike the other classes' versions.
         */
        public IconParser(XmlPullParser parser) throws XmlPullParserException, IOException {

            log(decodeString(encodedBytes[152], encodedBytes[152] | 0x114, encodedBytes[19]));

            // Moves from the container to its first child element; text before it makes nextTag
            // throw.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, namespace, decodeString(encodedBytes[32] - 1, 398, encodedBytes[339]));

            // Integer.parseInt throws NumberFormatException on a missing or non-numeric value.
            // Creative catches that and skips the container.
            width = Integer.parseInt(parser.getAttributeValue(namespace, decodeString(encodedBytes[16], decodeKey | 0x81, encodedBytes[6])));
            height = Integer.parseInt(parser.getAttributeValue(namespace, decodeString(encodedBytes[13], 197, encodedBytes[16])));
            // Every attribute is read here because only this START_TAG carries them; once the loop
            // below starts, they are out of reach.
            program = parser.getAttributeValue(namespace, decodeString(encodedBytes[102], 282, encodedBytes[46]));
            xPosition = parser.getAttributeValue(namespace, decodeString(encodedBytes[6], 288, encodedBytes[218]));
            yPosition = parser.getAttributeValue(namespace, decodeString(encodedBytes[339], encodedBytes[339] | 0x94, encodedBytes[218]));
            duration = parser.getAttributeValue(namespace, decodeString(decodeKey >>> 2, decodeKey | 0x128, encodedBytes[9]));
            apiFramework = parser.getAttributeValue(namespace, decodeString(encodedBytes[7], -encodedBytes[148], encodedBytes[1]));
            offset = parser.getAttributeValue(namespace, decodeString(encodedBytes[155], decodeKey | 0x100, encodedBytes[16]));

            log(decodeString(encodedBytes[32] - 1, (encodedBytes[32] - 1) | 0x101, encodedBytes[102])
                    + width + decodeString(encodedBytes[64] - 1, encodedBytes[292], encodedBytes[66])
                    + height + decodeString(encodedBytes[64] - 1, -encodedBytes[2], encodedBytes[18])
                    + program + decodeString(encodedBytes[64] - 1, 368, encodedBytes[102])
                    + xPosition + decodeString(encodedBytes[64] - 1, 345, encodedBytes[18])
                    + duration + decodeString(encodedBytes[64] - 1, encodedBytes[199], encodedBytes[69])
                    + apiFramework + decodeString(encodedBytes[64] - 1, 332, encodedBytes[218])
                    + offset);

            // Stops at the first END_TAG, which is the icon's own close when each handled child is
            // consumed through its END_TAG.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String nextTag = parser.getName();

                log(decodeString(encodedBytes[32] - 1, 156, encodedBytes[18]) + nextTag);

                // Consumes the END_TAG of a self-closing child so it does not end the loop.
                if (parser.isEmptyElementTag()) {
                    log(decodeString(encodedBytes[284], 264, encodedBytes[199]) + nextTag);
                    parser.nextTag();
                    continue;
                }

                if (nextTag.equals(decodeString(38, 217, encodedBytes[155]))) {
                    // The type attribute comes before readText, which moves to END_TAG.
                    creativeType = parser.getAttributeValue(namespace, decodeString(encodedBytes[122] - 1, encodedBytes[57], encodedBytes[1]));
                    staticUrl = readText(parser);
                    log(decodeString(54, 126, encodedBytes[155]) + creativeType + decodeString(encodedBytes[64] - 1, 355, encodedBytes[155]) + staticUrl);
                } else if (nextTag.equals(decodeString(encodedBytes[32], 202, encodedBytes[1]))) {
                    htmlUrl = readText(parser);
                    log(decodeString(encodedBytes[32], 139, encodedBytes[66]) + htmlUrl);
                } else if (nextTag.equals(decodeString(encodedBytes[32] - 1, (encodedBytes[32] - 1) | 0x88, encodedBytes[155]))) {
                    // Unlike its neighbours, this branch writes no log line.
                    iframeUrl = readText(parser);
                } else if (nextTag.equals(decodeString(encodedBytes[32] - 1, 296, encodedBytes[66]))) {
                    // Nested loop over the click container, ending on that container's END_TAG.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        final String iconTag = parser.getName();

                        log(decodeString(encodedBytes[32] - 1, 387, encodedBytes[1]) + iconTag);

                        if (parser.isEmptyElementTag()) {
                            log(decodeString(encodedBytes[284], encodedBytes[32], encodedBytes[312]) + iconTag);
                            parser.nextTag();
                            continue;
                        }

                        if (iconTag.equals(decodeString(encodedBytes[32] - 1, (encodedBytes[32] - 1) | 0xc9, encodedBytes[19]))) {
                            iconClickThrough = readText(parser);
                            log(decodeString(encodedBytes[32] - 1, 230, -encodedBytes[219]) + iconClickThrough);
                        } else if (iconTag.equals(decodeString(encodedBytes[32] - 1, 110, encodedBytes[94]))) {
                            String iconClick = readText(parser);
                            if (iconClickTracking == null) {
                                iconClickTracking = new HashSet<String>();
                            }
                            iconClickTracking.add(iconClick);
                            log(decodeString(encodedBytes[32] - 1, 166, encodedBytes[199]) + iconClick);
                        }
                    }
                } else if (nextTag.equals(decodeString(encodedBytes[32] - 1, encodedBytes[339], encodedBytes[19]))) {
                    // View-tracking URLs are collected the same way, into their own lazily created
                    // set.
                    String viewTracking = readText(parser);
                    if (iconViewTracking == null) {
                        iconViewTracking = new HashSet<String>();
                    }
                    iconViewTracking.add(viewTracking);
                    log(decodeString(encodedBytes[32] - 1, -encodedBytes[45], encodedBytes[217]) + viewTracking);

                }
            }
        }

        public String getStaticUrl() {
            return staticUrl;
        }

        public String getCreativeType() {
            return creativeType;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public String getIframeUrl() {
            return iframeUrl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getIconClickThrough() {
            return iconClickThrough;
        }

        /**
         * Returns the internal set, or null when no view-tracking element was read.
         */
        public Set<String> getIconViewTracking() {
            return iconViewTracking;
        }

        public Set<String> getIconClickTracking() {
            return iconClickTracking;
        }

        public String getDuration() {
            return duration;
        }

        public String getOffset() {
            return offset;
        }

        public String getxPosition() {
            return xPosition;
        }

        public String getyPosition() {
            return yPosition;
        }

        public String getApiFramework() {
            return apiFramework;
        }

        public String getProgram() {
            return program;
        }

        // Decodes a string from the table: each byte is the previous one minus the next table entry.
        private static String decodeString(int keySalt, int indexSalt, int lengthSalt) {
            final byte[] bytes = IconParser.encodedBytes;
            // The output length is lengthSalt + 4, so lengthSalt 0 yields four characters; a value
            // below -4 makes array creation throw NegativeArraySizeException.
            final byte[] fin = new byte[lengthSalt + 4];
            int counter = 0;
            // The first character is 121 - keySalt, and the index starts four past indexSalt.
            int key = 121 - keySalt;
            int index = indexSalt + 4;
            while (true) {
                fin[counter] = (byte) key;
                // The pre-increment stops the loop right after the last store, so fin.length - 1
                // table entries are consumed.
                if (++counter == fin.length) {
                    return new String(fin, 0).intern();
                }
                // Subtracts the next entry. For example, a key of 100 and an entry of -5 give 105
                // before the byte cast.
                key = key - bytes[index];
                index++;
            }
        }
    }

    /**
     * A non-static inner class, built from XmlParser's constructor with the parser on the
     * START_TAG of the element whose account attribute matched.
     */
    public class CompanionAdParser {
        private int width;
        private int height;
        private String staticUrl;
        private String creativeType;
        private String htmlUrl;
        private String iframeUrl;
        private String altText;
        private String companionClickThrough;
        private Set<String> trackingEventUrls;
        private Set<String> companionClickTracking;
        /**
         * CompanionAdParser's own table, used through its own decodeString.
         */
        private static final byte[] encodedBytes = new byte[]{31, -3, 18, 70, -46, 0, -5, 13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -22,
                -12, 1, -8, 12, -3, 44, 24, -39, -7, 8, 3, -3, 67, -37, -46, 0, -5, 13, -15, 3, -8, -1, 76, -86, 0, 15,
                -4, -10, 0, -7, 5, 69, -71, -19, 15, -11, -8, 68, -19, 15, -11, -8, 10, -74, 1, -6, 0, -3, -14, 56, 24,
                -42, -5, -6, -7, 87, -86, 17, -8, 69, -75, -7, 76, -69, -17, 11, 2, -21, 9, -15, 15, 41, 24, -46, 0, -5,
                13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -32, 15, -4, -10, 0, -7, 5, -46, 0, -5, 13, -15, 3, -8, -1,
                -17, 11, 2, -21, 9, -15, 15, 15, -39, 7, 9, -46, 0, -5, 13, -15, 3, -8, -1, 76, -54, -32, 15, -4, -10,
                0, -7, 5, 69, -71, -19, 15, -11, -8, 56, 24, -20, 3, -18, 10, 44, 24, -46, 5, -1, 74, -55, -31, 4, 48,
                24, -31, -14, 15, -14, 6, 67, -87, 1, 4, 48, 24, -32, 15, -4, -10, 0, -7, 5, -46, 0, -5, 13, -15, 3, -8,
                -1, 41, -43, 1, 4, -10, 21, -32, 15, -4, -10, 0, -7, 5, 43, 24, -42, -5, -6, -7, 87, -86, 17, -8, 69,
                -75, -7, 76, -37, -46, 0, -5, 13, -15, 3, -8, -1, 76, -86, 0, 15, -4, -10, 0, -7, 5, 43, 24, -32, 15,
                -4, -10, 0, -7, 5, 32, -51, 15, -11, -8, -1, 1, -46, 15, -14, 6, 17, -21, -16, 2, -8, 1, 13, -4, 1, -6,
                0, -3, -14, -45, -10, 30, -19, -21, 2, 56, 24, -14, 5, -1, -8, -21, -16, 2, -8, 1, 13, -4, -46, 0, -5,
                13, -15, 3, -8, -1, 41, -43, 1, 4, -10, 21, -22, -12, 1, -8, 12, -3, -45, -10, 30, -19, -21, 2, 12, 3,
                -18, 10, 10, -53, -35, 17, -21, 9, 4, 65, -87, 1, 4, 48, 24, 10, -87, 1, 4, 48, 24, -35, 17, -21, 9, 4,
                15, -21, -16, 2, -8, 1, 13, -4, -17, 11, 2, -21, 9, -15, 15, 15, -39, 7, 9, 41, 24, -46, 0, -5, 13, -15,
                3, -8, -1, 43, -37, -17, 13, -19, -3, 8, -7, 5, 69, -69, -14, 0, -5, 13, -15, 3, -8, -1, 76, -67, -5};
        /**
         * Examples of its use: decodeKey << 1 is 168, decodeKey | 0xaa is 84 | 170 = 254, and
         * decodeKey + 4 is 88.
         */
        private static int decodeKey = 84;

        // Decodes a string from the table: each byte is the previous one minus the next table entry minus two.
        private static String decodeString(int lengthSalt, int indexSalt, int keySalt) {
            final byte[] bytes = encodedBytes;
            // The output length is lengthSalt + 5. The argument order here is length, index, key,
            // so call sites must follow it.
            final byte[] fin = new byte[lengthSalt + 5];
            int counter = 0;
            // The first character is 119 - keySalt, and reading starts at indexSalt + 4.
            int key = 119 - keySalt;
            int index = indexSalt + 4;
            while (true) {
                fin[counter] = (byte) key;
                if (counter == fin.length - 1) {
                    return new String(fin, 0).intern();
                }
                // Each step subtracts the entry and a further 2. For example, key 100 with entry
                // -5 gives 100 + 5 - 2 = 103.
                key = key - bytes[index] - 2;
                index++;
                counter++;
            }
        }

        public CompanionAdParser(XmlPullParser parser) throws XmlPullParserException, IOException {
            log(decodeString(encodedBytes[44], 377, encodedBytes[130]));
            // Steps from the matched element to its first child, which require then checks by
            // name.
            parser.nextTag();
            parser.require(XmlPullParser.START_TAG, namespace, decodeString(encodedBytes[130], 366, 52));
            // Loops over that child's children until its END_TAG; XmlParser's following nextTag
            // moves on from there.
            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                final String nextTag = parser.getName();
                if (parser.isEmptyElementTag()) {
                    log(decodeString(encodedBytes[2], encodedBytes[31] - 1, 50) + nextTag);
                    parser.nextTag();
                    continue;
                }
                // Each matching child overwrites width, height and the URLs below, so the last one
                // wins. toInt turns missing sizes into 0.
                if (nextTag.equals(decodeString(encodedBytes[15], encodedBytes[15] | 0x69, 52))) {
                    width = toInt(parser.getAttributeValue(namespace, decodeString(encodedBytes[5], encodedBytes[5] | 0x13d, encodedBytes[5])));
                    height = toInt(parser.getAttributeValue(namespace, decodeString(encodedBytes[14], encodedBytes[14] | 0x10a, encodedBytes[44])));

                    log(decodeString(encodedBytes[85], 153, encodedBytes[252]) + width + decodeString(encodedBytes[49], encodedBytes[68] + 1, -encodedBytes[79]) + height);

                    // Nested loop over one sized child's contents, ending at that child's END_TAG.
                    while (parser.next() != XmlPullParser.END_TAG) {
                        if (parser.getEventType() != XmlPullParser.START_TAG) {
                            continue;
                        }
                        final String nextAvailableTag = parser.getName();

                        if (parser.isEmptyElementTag()) {
                            log(decodeString(encodedBytes[2], encodedBytes[31] - 1, 50) + nextAvailableTag);
                            parser.nextTag();
                            continue;
                        }

                        if (nextAvailableTag.equals(decodeString(encodedBytes[130], 280, encodedBytes[170] - 1))) {
                            htmlUrl = readText(parser);
                            log(decodeString(encodedBytes[49], encodedBytes[49] | 0x9a, encodedBytes[170] - 1) + htmlUrl);
                        } else if (nextAvailableTag.equals(decodeString(encodedBytes[87], decodeKey | 0xaa, -encodedBytes[4]))) {
                            iframeUrl = readText(parser);
                            log(decodeString(encodedBytes[130], decodeKey << 1, -encodedBytes[4]) + iframeUrl);
                        } else if (nextAvailableTag.equals(decodeString(encodedBytes[87], decodeKey | 0x100, 36))) {
                            // The type attribute is read before readText leaves the START_TAG.
                            creativeType = parser.getAttributeValue(namespace, decodeString(encodedBytes[130], decodeKey | 0x21, -encodedBytes[157]));
                            staticUrl = readText(parser);

                            log(decodeString(encodedBytes[87], 353, -encodedBytes[157]) + creativeType + decodeString(encodedBytes[87], 321, -encodedBytes[79]) + staticUrl);
                        } else if (nextAvailableTag.equals(decodeString(encodedBytes[85], encodedBytes[85] | 0x135, -encodedBytes[141]))) {
                            altText = readText(parser);
                            log(decodeString(encodedBytes[15], 272, -encodedBytes[141]) + altText);
                        } else if (nextAvailableTag.equals(decodeString(-encodedBytes[265], 291, 52))) {
                            companionClickThrough = readText(parser);
                            log(decodeString(encodedBytes[2], encodedBytes[5], encodedBytes[5] | 0x34) + companionClickThrough);
                        } else if (nextAvailableTag.equals(decodeString(encodedBytes[76], decodeKey + 4, 52))) {
                            String tracker = readText(parser);
                            if (companionClickTracking == null) {
                                companionClickTracking = new HashSet<String>();
                            }
                            companionClickTracking.add(tracker);
                            log(decodeString(-encodedBytes[52], 186, 52) + tracker);
                        } else if (nextAvailableTag.equals(decodeString(encodedBytes[87], 241, -encodedBytes[327]))) {
                            log(decodeString(27, -encodedBytes[18], -encodedBytes[4]));

                            // Walks the tracking container until its END_TAG.
                            while (parser.next() != XmlPullParser.END_TAG) {
                                if (parser.getEventType() != XmlPullParser.START_TAG) {
                                    continue;
                                }
                                final String eventTag = parser.getName();
                                if (parser.isEmptyElementTag()) {
                                    log(decodeString(28, 209, 50) + eventTag);
                                    parser.nextTag();
                                    continue;
                                }
                                if (eventTag.equals(decodeString(encodedBytes[9], encodedBytes[9] | 0xb0, -encodedBytes[327]))) {
                                    if (trackingEventUrls == null) {
                                        trackingEventUrls = new HashSet<String>();
                                    }
                                    // The event type is only logged; trackingEventUrls keeps the
                                    // URL alone, so identical URLs under different types collapse
                                    // into one entry.
                                    String eventType = parser.getAttributeValue(namespace, decodeString(encodedBytes[5], -encodedBytes[326], encodedBytes[2]));
                                    String url = readText(parser);

                                    log(decodeString(encodedBytes[17], 128, 52) + eventType + decodeString(encodedBytes[85], encodedBytes[85] | 0x14c, -encodedBytes[79]) + url);
                                    trackingEventUrls.add(url);
                                }
                            }
                        }

                    }
                }
            }
        }

        public String getStaticUrl() {
            return staticUrl;
        }

        public String getCreativeType() {
            return creativeType;
        }

        public String getHtmlUrl() {
            return htmlUrl;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }

        public String getAltText() {
            return altText;
        }

        public String getCompanionClickThrough() {
            return companionClickThrough;
        }

        /**
         * Returns the internal set, or null when no tracking element was read.
         */
        public Set<String> getTrackingEventUrls() {
            return trackingEventUrls;
        }

        public Set<String> getCompanionClickTracking() {
            return companionClickTracking;
        }

        public String getIframeUrl() {
            return iframeUrl;
        }

    }


    /**
     * A static nested class: it needs no XmlParser instance and works only on the string it is
     * given.
     */
    public static class AdParamsParser {

        private String adType;
        private String adParams;
        /**
         * After construction, each setting holds either its value from the JSON or the default
         * chosen in the constructor when the key is missing or JSON null.
         */
        private long delay;
        private int refreshTime;
        private int closeRefreshTime;
        private int clickRefreshTime;
        private boolean sdkRedirect;
        private long closeDelay;
        private int contentBar;
        private int doubleClick;
        private boolean addClose;
        private String videoPlayerBg;
        private String cicon;

        private int tagTypeContentbar;
        private int tagTypeEndcard;
        /**
         * These initial values are overwritten in the constructor, which assigns the same defaults
         * when the key is absent.
         */
        private int playerHeight = 180;
        private int contentBarHeight = 50;
        private int enableIframe = 0;
        private String trackUrl;        

        /**
         * AdParamsParser's own table for its decodeString.
         */
        private static final byte[] encodedBytes = new byte[]{45, -123, -52, 79, 0, 17, 10, -1, 29, -11, 24, 2, 21, -10, 22, 10, 4, 0, 22,
                11, -8, 0, 17, 0, 22, 8, -1, 16, 37, -20, -3, 26, -3, 17, 0, 10, 0, 8, 9, 22, 8, -3, 22, -5, 20, -3, 20,
                5, 17, -1, 8, 28, 3, 43, -32, 19, 10, 11, -8, 23, 11, 26, 7, 1, 21, -13, 12, 15, -1, 8, 28, 3, 45, -35,
                10, 3, 24, 0, 3, 27, 10, -8, -50, -6, 10, 5, 65, 22, 14, 8, -1, 54, -28, -66, 5, 15, 4, 66, 6, 9, 42,
                -32, 6, 5, 23, 6, -3, 24, -8, 26, -3, 3, -61, 1, 66, 13, 20, -15, 29, -4, 51, -20, 5, 11, 8, -3, -3, 10,
                3, 24, 0, 3, 59, -22, -8, 51, -20, 5, 11, 8, -3, 3, 15, -3, 10, -50, -3, 6, 62, -6, 7, 6, -7, 4, 18, 20,
                -56, -4, 66, -3, 10, 3, 24, 0, 3, 59, -22, -8};
        /**
         * Examples of its use: decodeKey << 1 is 140, decodeKey + 1 is 71, and decodeKey - 3 is
         * 67.
         */
        private static int decodeKey = 70;

        /**
         * The parameter adParams is the raw element text, while this.adParams is a separate value
         * read from inside the JSON. A JSONException from malformed text or a wrongly typed value
         * propagates to the caller.
         */
        public AdParamsParser(String adParams, boolean cdataEnabled) throws JSONException {
            if (cdataEnabled) {
                // Five regex replacements run in order, each on the previous result. A later
                // pattern can therefore match text an earlier replacement produced, and $ or \ in
                // a replacement string has special meaning to replaceAll.
                adParams = adParams
                        .replaceAll(decodeString(encodedBytes[19], decodeKey << 1, encodedBytes[16]), decodeString(encodedBytes[67], encodedBytes[8], encodedBytes[16]))
                        .replaceAll(decodeString(encodedBytes[6], 77, encodedBytes[16]), decodeString(encodedBytes[67], encodedBytes[8], encodedBytes[47]))
                        .replaceAll(decodeString(encodedBytes[6], 88, encodedBytes[16]), decodeString(encodedBytes[67], encodedBytes[154], encodedBytes[4]))
                        .replaceAll(decodeString(encodedBytes[66], 107, encodedBytes[16]), decodeString(encodedBytes[67], 34, encodedBytes[31]))
                        .replaceAll(decodeString(encodedBytes[66], 151, encodedBytes[16]), decodeString(encodedBytes[67], 34, encodedBytes[51]));
            }
            // Throws JSONException unless the text, after any replacements, is a JSON object.
            JSONObject jsonObj = new JSONObject(adParams);
            // isNull is true both for a missing key and for an explicit JSON null. Each key is
            // decoded twice, once for the check and once for the read, so both calls must stay
            // identical.
            adType = jsonObj.isNull(decodeString(encodedBytes[6], 146, encodedBytes[148] + 1)) ? null : jsonObj.getString(decodeString(encodedBytes[6], 146, encodedBytes[148] + 1));
            // Defaults to 45. A non-numeric value makes getInt throw JSONException.
            refreshTime = jsonObj.isNull(decodeString(encodedBytes[47], 34, encodedBytes[3] + 1)) ? 45 : jsonObj.getInt(decodeString(encodedBytes[47], 34, encodedBytes[3] + 1));
            closeRefreshTime = jsonObj.isNull(decodeString(encodedBytes[115], 144, encodedBytes[86])) ? 45 : jsonObj.getInt(decodeString(encodedBytes[115], 144, encodedBytes[86]));
            clickRefreshTime = jsonObj.isNull(decodeString(encodedBytes[66], encodedBytes[8], encodedBytes[86])) ? 45 : jsonObj.getInt(decodeString(encodedBytes[66], encodedBytes[8], encodedBytes[86]));
            // Defaults to true when the key is absent; getBoolean throws JSONException for values
            // it cannot read as a boolean.
            sdkRedirect = jsonObj.isNull(decodeString(encodedBytes[63], encodedBytes[11], encodedBytes[11] | 0x45)) ? true : jsonObj.getBoolean(decodeString(encodedBytes[63], encodedBytes[11], encodedBytes[11] | 0x45));
            // Read as a long, with a default of 500.
            delay = jsonObj.isNull(decodeString(encodedBytes[115], encodedBytes[27], encodedBytes[86])) ? 500L : jsonObj.getLong(decodeString(encodedBytes[115], encodedBytes[27], encodedBytes[86]));
            doubleClick = jsonObj.isNull(decodeString(encodedBytes[66], encodedBytes[7], encodedBytes[86])) ? 0 : jsonObj.getInt(decodeString(encodedBytes[66], encodedBytes[7], encodedBytes[86]));
            // Defaults to 1000. A present value is multiplied by 1000L, so 3 becomes 3000, and the
            // long arithmetic keeps 3,000,000 from overflowing int.
            closeDelay = jsonObj.isNull(decodeString(encodedBytes[115], -encodedBytes[54], encodedBytes[86])) ? 1000L : jsonObj.getInt(decodeString(encodedBytes[115], -encodedBytes[54], encodedBytes[86])) * 1000L;
            // Defaults to true, as sdkRedirect does.
            addClose = jsonObj.isNull(decodeString(encodedBytes[25], encodedBytes[25] | 0x55, encodedBytes[148] + 1)) ? true : jsonObj.getBoolean(decodeString(encodedBytes[25], encodedBytes[25] | 0x55, encodedBytes[148] + 1));
            contentBar = jsonObj.isNull(decodeString(encodedBytes[98], 154, encodedBytes[86])) ? 0 : jsonObj.getInt(decodeString(encodedBytes[98], 154, encodedBytes[86]));
            // Assigns the field, not the constructor parameter of the same name.
            this.adParams = jsonObj.isNull(decodeString(encodedBytes[25], 100, encodedBytes[148] + 1)) ? null : jsonObj.getString(decodeString(encodedBytes[25], 100, encodedBytes[148] + 1));
            cicon = jsonObj.isNull(decodeString(encodedBytes[19], 136, encodedBytes[86]))?null:jsonObj.getString(decodeString(encodedBytes[19], 136, encodedBytes[86]));
            videoPlayerBg = jsonObj.isNull(decodeString(encodedBytes[38], 82, 84))?null:jsonObj.getString(decodeString(encodedBytes[38], 82, 84));

            tagTypeContentbar = jsonObj.isNull(decodeString(encodedBytes[63], encodedBytes[63] | 0x3e, decodeKey + 1))?0:jsonObj.getInt(decodeString(encodedBytes[63], encodedBytes[63] | 0x3e, decodeKey + 1));
            tagTypeEndcard = jsonObj.isNull(decodeString(encodedBytes[16], encodedBytes[16] | 0x28, decodeKey + 1))?0:jsonObj.getInt(decodeString(encodedBytes[16], encodedBytes[16] | 0x28, decodeKey + 1));
            // Defaults to 180; the length argument is computed from a table entry through an OR
            // and an AND mask.
            playerHeight = jsonObj.isNull(decodeString(encodedBytes[16], encodedBytes[16] | 0x6a, (encodedBytes[16] | 0x6a) & 0x1df))? 180: jsonObj.getInt(decodeString(encodedBytes[16], encodedBytes[16] | 0x6a, (encodedBytes[16] | 0x6a) & 0x1df));
            contentBarHeight = jsonObj.isNull(decodeString(encodedBytes[4], encodedBytes[4] | 0x79, encodedBytes[86]))? 50:jsonObj.getInt(decodeString(encodedBytes[4], encodedBytes[4] | 0x79, encodedBytes[86]));
            // Defaults to 0; a present value replaces it as read.
            enableIframe = jsonObj.isNull(decodeString(encodedBytes[16], encodedBytes[154], decodeKey - 3))? 0:jsonObj.getInt(decodeString(encodedBytes[16], encodedBytes[154], decodeKey - 3));
            // Defaults to null when the key is missing or JSON null.
            trackUrl = jsonObj.isNull(decodeString(encodedBytes[62], encodedBytes[62] | 0x30, 82))?null:jsonObj.getString(decodeString(encodedBytes[62], encodedBytes[62] | 0x30, 82));
        
        }

        public String getAdtype() {
            return adType;
        }

        /**
         * Returns the value read from the JSON, not the text passed to the constructor.
         */
        public String getAdparams() {
            return adParams;
        }

        public boolean isSdkRedirect() {
            return sdkRedirect;
        }

        public String getVideoPlayerBG(){
            return videoPlayerBg;
        }

        public String getCicon(){
            return cicon;
        }

        public long getDelay() {
            return delay;
        }

        public int getRefreshTime() {
            return refreshTime;
        }

        public int getCloseRefreshTime() {
            return closeRefreshTime;
        }

        public int getClickRefreshTime() {
            return clickRefreshTime;
        }

        public int getDoubleClick() {
            return doubleClick;
        }

        /**
         * Holds 1000 by default, or the JSON value times 1000.
         */
        public long getCloseDelay() {
            return closeDelay;
        }

        public boolean isAddClose() {
            return addClose;
        }

        public int getContentBar() {
            return contentBar;
        }

        public int getTagTypeContentbar(){
            return tagTypeContentbar;
        }

         public int getTagTypeEndcard(){
            return tagTypeEndcard;
        }

        public int getPlayerHeight(){
            return playerHeight;
        }

        public int getContentBarHeight(){
            return contentBarHeight;
        }    

        public int getEnableIframe(){
            return enableIframe;
        }

        public String getTrackUrl(){
            return trackUrl;
        }

        // Decodes a string from the table: each byte is the previous one minus the next table entry plus nine.
        private static String decodeString(int lengthSalt, int indexSalt, int keySalt) {
            final byte[] bytes = encodedBytes;
            // The output length is 16 - lengthSalt, so lengthSalt 12 yields four characters;
            // values above 16 make array creation throw NegativeArraySizeException.
            final byte[] fin = new byte[16 - lengthSalt];

            int counter = 0;
            // The first character is keySalt + 34.
            int decoded = keySalt + 34;
            int index = indexSalt + 4;
            while (true) {
                // The index grows before its first use, so the first entry read is at indexSalt +
                // 5. For example, indexSalt 34 starts at entry 39.
                index = index + 1;
                fin[counter] = (byte) decoded;
                if (counter == fin.length - 1) {
                    return new String(fin, 0).intern();
                }
                // Subtracts the entry and adds 9. For example, an entry of 4 raises the value by
                // 5.
                decoded = decoded + (-bytes[index]) + 9;
                counter++;
            }
        }
    }

    /**
     * Extends IOException, so a catch for IOException also catches it; a handler for this type
     * must come before one for IOException.
     */
    public static class InvalidVastXML extends IOException {
        public InvalidVastXML(String s) {
            super(s);
        }
    }

    /**
     * Also an IOException subclass. Its message is the error element's text and its code comes
     * from the type attribute.
     */
    public static class VastException extends IOException {
        private int code;

        public VastException(String s, String c) {
            super(s);
            try {
                // Integer.parseInt throws NumberFormatException for null or non-numeric input,
                // which leaves code at 0. For example, "402" gives 402 and "abc" gives 0.
                this.code = Integer.parseInt(c);
            } catch (NumberFormatException nef) {
            }
        }

        public int getCode() {
            return code;
        }
    }

    // Decodes a string from the table: each byte is the previous one plus the next table entry minus one.
    private static String decodeString(int indexSalt, int lengthSalt, int keySalt) {
        final byte[] bytes = encodedBytes;
        // The output length is 58 - lengthSalt, and the argument order here is index, length, key.
        final byte[] fin = new byte[58 - lengthSalt];

        int counter = 0;
        // The first character is 118 - keySalt, and reading starts at entry 364 - indexSalt.
        int key = 118 - keySalt;
        int index = 364 - indexSalt;
        while (true) {
            // Counter is post-incremented, so the length check right after the store ends the loop
            // once fin is full.
            fin[counter++] = (byte) key;
            if (counter == fin.length) {
                return new String(fin, 0).intern();
            }
            // Adds the entry and subtracts 1. For example, key 100 with entry 6 gives 105 before
            // the byte cast.
            key = key + bytes[index] - 1;
            index++;
        }
    }
}
