/*
 * Shows one ad in a WebView and turns the user's first tap into a click. The ad is either loaded
 * from its URL or rendered from HTML built out of AdConfig fields. The constructor sets up the
 * view and installs a WebViewClient that reports load success or failure through the Handler,
 * AdCallback and event reports, then starts the load. Taps reach dispatchTouchEvent. It either
 * arms interceptClicks, so the next foreign URL the page loads goes to handleClickUrl, or acts on
 * the configured action type at once. Clicks and events end in fireClickTrackers and reportEvent,
 * which ping tracker and report URLs on background threads.
 */
package com.ads.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Handler;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URLEncoder;

/**
 * Subclasses WebView so the touch, attach and animation callbacks can be overridden. It reads
 * AdView's adCallback, ad size and fetch fields directly.
 */
final class ImageBanner extends WebView {
    /**
     * Fallback attach state for isViewAttached before KITKAT; the attach and detach overrides set
     * and clear it.
     */
    private boolean attachedToWindow;
    private AdCallback adCallback;
    /**
     * Set on a touch-down for ad types above zero and cleared by handleClickUrl, so only the first
     * foreign URL after a tap is treated as the click.
     */
    private boolean interceptClicks;
    /**
     * When true, reportEvent sends nothing and handleClickUrl opens the URL without report
     * wrapping or trackers.
     */
    private boolean testMode;
    private AdView adView;
    /**
     * Read by EventReport through its banner reference to mark events reported.
     */
    AdConfig adConfig;
    private AdViewBase.AnimationListener animationListener;
    /**
     * Source bytes for decodeString: from a start offset, each entry is the step between
     * consecutive output bytes. Some entries are also used directly as decodeString arguments.
     */
    private static final byte[] encodedStrings = { 7, -76, -119, 17, 44, -1, -4, 2,
            -83, 78, -13, -1, 17, -4, -1, -14, -2, -69, 86, -16, 0, 2, -8, -70,
            75, -12, 13, -12, 4, 4, -8, -72, 65, -2, 12, -1, -10, 12, -57,
            -27, 30, 12, -1, -10, 12, -83, 34, -1, -36, 32, 34, 14, -70, -1,
            -1, -1, -1, 3, 2, 34, -69, 72, 4, -79, 83, -16, 13, 0, -85, 76, 1,
            -12, 0, -56, -15, 50, 17, 8, -11, 4, 4, -8, -72, 72, -3, 6, 0, 2,
            -14, -2, -55, -14, 68, -17, -39, -3, 55, -3, -53, -3, 55, -17, -39,
            -3, 41, 8, -2, 5, -85, 82, -11, 16, -22, -41, -12, -19, 66, 11, -4,
            2, 2, -54, -23, -14, 50, -37, -3, 37, 15, -53, -3, -14, 54, 8, -2,
            5, -55, 18, -2, 4, 8, -14, -3, 16, -85, 84, -4, -7, -77, 72, 9,
            -84, 77, 6, -10, -1, -51, -27, 43, 11, -8, -2, -47, -3, 43, -4, -5,
            2, -39, -3, 54, 0, 4, -14, -8, -40, -21, -11, 90, -15, -13, 16,
            -12, 1, 4, -53, -11, 10, 65, -66, -14, 67, 0, 4, -14, -8, -40, -3,
            -14, 56, -4, -5, 2, -39, -3, 37, 12, -12, 20, -90, 82, 0, 4, -14,
            -8, -41, -23, 58, -2, 1, 7, -5, 10, -4, 5, -8, -11, -56, 53, 11,
            -4, 2, 2, -57, -27, 44, -1, -4, 2, -83, 72, 3, 2, 1, -14, 13, -1,
            -11, 5, 3, -6, -53, -27, 65, -66, -14, 67, 0, 4, -14, -8, -40, -53,
            43, 11, -8, -2, -47, -3, 43, -4, -5, 2, -39, -3, 54, 0, 4, -14, -8,
            -40, -21, -11, 90, -15, -13, 16, -12, 1, 4, -53, -11, 10, 52, -16,
            2, -1, 4, 4, -8, -46, -11, 10, 65, -66, -14, 67, 0, 4, -14, -8,
            -40, -3, -14, 56, -4, -5, 2, -39, -3, 37, 12, -12, 20, -60, -13,
            52, -4, -7, -19, -27, -2, 1, -1, 55, -17, -39, -3, 41, 8, -2, 5,
            -85, 66, 11, -4, 2, 2, -54, -23, -21, 22, -53, -16, 18, -5, -70,
            56, 11, -8, -2, -2, -15, -26, 10, -16, 18, -5, 17, 8, -11, 4, 4,
            -8, -72, 65, -2, 12, -1, -10, 12, -83, 68, 16, -18, 8, 5, -59,
            -27, 54, 0, 4, -14, -8, -40, -31, 71, 11, -8, -2, 14, -15, -13, 16,
            -12, 1, 4, -53, -11, 10, 52, -16, 2, -1, 4, 4, -8, -46, -11, 10,
            -28, 86, -15, -6, 15, -13, -47, -27, 22, -3, -14, 68, -17, -39, -3,
            86, -15, -6, 15, -13, -44, -28, 34, -69, 72, 4, -79, 83, -16, 13,
            0, -85, 76, 1, -12, 0, -56, 48, -18, 8, 5, -85, 84, -4, -7, -77,
            77, 6, -10, -1, -2, 1, 9, -14, 50, 12, -12, 20, -60, -3, -14, 56,
            11, -8, -2, -47, -28, 86, -15, -6, 15, -13, -47, -27, 22, 8, 36, 7,
            -22, 10, -4, -6, -69, 64, 2, -69, 83, 4, -10, -12, -70, 69, 8, 2,
            -83, 65, -2, 12, -1, -10, 12, -83, 64, 2, -55, 32, 4, -85, 64, 0,
            9, -8, -70, 83, -6, -80, 81, -14, -2, 4, 8, -14, -3, 16, -59, -27,
            58, 7, 8, -3, 4, -3, -12, -10, 21, -4, -7, -48, 18, -2, 4, 8, -14,
            -3, 16, -85, 84, -4, -7, -51, -27, 44, -1, -4, 2, -83, 81, -14, 10,
            -2, 2, 1, -12, 4, -8, -72, 72, 9, -84, 78, -10, -1, -57, 12, 14,
            44, -1, -4, 2, -83, 86, -16, 0, 2, -8, -70, 82, -15, 8, -11, 4, 4,
            -8, -72, 66, 8, -4, -7, 7, -15, 14, -41, 20, 23, -21, 12, -31, 36,
            -10, -12, -21, 22, -3, 55, -20, 0, 9, -8, -40, -3, 55, -3, -53, 30,
            12, -1, -10, 12, -83, 84, -4, -7, -77, 32, 34, 14, -70, -1, -1, -1,
            -1, 44, -1, -4, 2, -83, 86, -16, 0, 2, -8, -70, 82, -15, 8, -11, 4,
            4, -8, -72, 65, -2, 12, -1, -10, 12, -83, 72, 3, 2, -14, 54, 8, -2,
            5, -55, -3, -14, 68, -17, -39, -3, -14, 68, -3, -53, 18, -2, 4, 8,
            -14, -3, 16, -12, 4, -8, -42, -1, -31, 30, 12, -1, -10, 12, -83,
            34, 9, -46, 32, 34, 14, -70, -1, -1, -1, -1, 28, -7, -77, 72, 9,
            -84, 77, 6, -10, -1, 55, -17, -69, 81, -4, 7, -5, -4, -16, 12, -50,
            -23, 10, -12, -8, 64, 10, -4, -3, 6, -50, -23, 59, 1, 8, 5, -16,
            12, -76, 22, -3, 44, 3, -7, -72, 64, 10, 7, -56, -23, 65, -7, 11,
            -2, -72, -8, 82, 0, 4, -14, -8, -41, -23, 72, -16, 2, -1, 4, 4, -8,
            -46, -27, 17, -12, -8, 82, -2, -16, -39, -23, -28, 71, -4, 3, -3,
            0, 11, -59, -27, 48, -18, 8, 5, -59, -27, 44, -1, -4, 2, -83, 78,
            -13, -1, 17, -4, -1, -14, -2, -69, 86, -16, 0, 2, -8, -70, 71, -8,
            12, -11, 7, -4, 4, -8, -72, 66, 8, -4, -7, 7, -3, 71, -4, 3, -3, 0,
            11, -56, -28, 44, 3, -7, -72, 82, -2, -16, -39, -28, 22, -3, 37,
            -37, 39, 4, 12, -87, 82, 0, 4, -14, -8, -41, -23, 58, -2, 1, 7, -5,
            10, -4, 5, -8, -11, -56, 53, 11, -4, 2, 2, -57, -27, -2, 19, -14,
            68, -20, 0, 9, -8, -40, -3, -14, 52, 4, 12, -57 };
    /**
     * Arithmetic input for several decodeString arguments; for example stringSeed >>> 2 is 61 and
     * stringSeed << 1 is 490. This class never changes it.
     */
    private static int stringSeed = 245;

    /**
     * The lint check is suppressed because the settings below turn JavaScript on.
     */
    @SuppressLint({ "SetJavaScriptEnabled" })
    public ImageBanner(Context context, int width, int height, Handler handler,
            AdConfig config, AdViewBase.AnimationListener listener, boolean test,
            AdView adView) throws Exception {
        super(context);

        // Any exception during setup is routed to the catch at the end, which reports it and calls
        // onAdError instead of propagating. This includes the one thrown for an empty direct URL.
        try {
            adCallback = adView.adCallback;
            testMode = test;
            animationListener = listener;
            this.adView = adView;
            adConfig = config;
            setVerticalScrollBarEnabled(false);
            setHorizontalScrollBarEnabled(false);
            WebSettings settings = getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setLoadsImagesAutomatically(true);
            settings.setUseWideViewPort(false);
            settings.setJavaScriptCanOpenWindowsAutomatically(false);

            // Plugin support is requested only from FROYO on, and any Throwable it raises is
            // swallowed so setup continues.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                try {
                    settings.setPluginState(WebSettings.PluginState.ON);
                } catch (Throwable ignorableException) {
                }
            }

            setBackgroundColor(Color.TRANSPARENT);
            setWebViewClient(new WebViewClient() {
                @Override
                public final void onLoadResource(WebView view, String url) {
                    // While armed, any resource other than the ad's own URL is taken as the click
                    // destination and its load is stopped. Until a touch-down arms the flag,
                    // resources load normally.
                    if (interceptClicks && !url.equals(adConfig.getUrl())) {
                        handleClickUrl(url);
                        stopLoading();
                    } else {
                        super.onLoadResource(view, url);
                    }
                }

                @Override
                public final boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Always returns true, so the WebView never navigates by itself: click targets
                    // go to handleClickUrl and other URLs are reloaded in this same view.
                    if (interceptClicks && !url.equals(adConfig.getUrl())) {
                        handleClickUrl(url);
                    } else {
                        view.loadUrl(url);
                    }

                    return true;
                }

                @Override
                public final void onReceivedError(WebView view, int err, String desc, String url) {
                    super.onReceivedError(view, err, desc, url);
                    // The constructor, click and touch catch blocks pass this same failure id;
                    // reportEvent sends it only when the config is reportable.
                    reportEvent(89);
                    // A null handler only skips the message; the callbacks still fire.
                    if (handler != null) {
                        handler.sendEmptyMessage(AdView.MSG_ERROR);
                        Logger.noOp();
                    }

                    adCallback.onAdError(desc);
                }

                @Override
                public final void onPageFinished(WebView view, String url) {
                    if (handler != null) {
                        handler.sendEmptyMessage(AdView.MSG_LOADED);
                    }

                    try {
                        // Event 14 is reported each time a page finishes, before the impression
                        // trackers run.
                        reportEvent(14);
                        if (adConfig.getImpressionUrls() != null
                                && adConfig.getImpressionUrls().length > 0) {
                            // Impression URLs are pinged on a separate thread and then cleared
                            // from the config. Later onPageFinished calls for the same ad, such as
                            // after a reload from shouldOverrideUrlLoading, therefore don't ping
                            // them again.
                            String[] trackers = adConfig.getImpressionUrls();
                            UrlPinger pinger = new UrlPinger(
                                    DeviceInfo.getSimCountry(), trackers);
                            Thread trackingThread = new Thread(pinger,
                                    decodeString(encodedStrings[228], encodedStrings[24],
                                            encodedStrings[117]));
                            trackingThread.start();
                            adConfig.setImpressionUrls(null);
                        }
                    } catch (Exception e) {
                        // A reporting or tracking failure is only logged; MSG_LOADED has already
                        // been sent and onAdLoadedListener still runs.
                        Logger.warnWithCause(decodeString(657, encodedStrings[457],
                                -encodedStrings[162]), e);
                    }

                    Logger.noOp();
                    adCallback.onAdLoadedListener();
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                try {
                    // Looks up a public method named by a decoded string with an (int, Paint)
                    // signature and calls it with 1 and null. A missing method is ignored silently
                    // and other reflection failures print a stack trace, so the banner loads
                    // either way.
                    Method m = this.getClass().getMethod(
                            decodeString(615, encodedStrings[116], encodedStrings[70]),
                            int.class, Paint.class);

                    m.invoke(this, 1, null);
                } catch (NoSuchMethodException ex) {
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // The view is sized from the AdView, while the width and height arguments are only
            // written into the generated markup.
            setLayoutParams(new FrameLayout.LayoutParams(adView.getAdWidth(), adView.getAdHeight()));

            StringBuilder builder;
            // Type 4 loads the ad URL directly and returns. A null or empty URL throws a
            // NullPointerException, whose message reaches onAdError through the outer catch.
            if (adConfig.getAdType() == 4) {
                if (adConfig.getUrl() != null && !adConfig.getUrl().isEmpty()) {
                    loadUrl(adConfig.getUrl());
                    return;
                }

                throw new NullPointerException(decodeString(732, encodedStrings[191],
                        -encodedStrings[395]));
            }

            // Any other positive type loads inline data: a decoded prefix carrying width and
            // height, followed by whatever getUrl returns. Nothing is fetched by URL here.
            if (adConfig.getAdType() > 0) {
                builder = new StringBuilder();
                builder.append(decodeString(385, encodedStrings[887] - 1, encodedStrings[199])
                        + width + decodeString(812, encodedStrings[92], -encodedStrings[38])
                        + height + decodeString(stringSeed + 4, encodedStrings[191],
                        -encodedStrings[38]));
                builder.append(adConfig.getUrl());
                // The three markup branches all pass a null base URL and the same content type and
                // encoding arguments.
                loadDataWithBaseURL(null, builder.toString(),
                        decodeString(349, encodedStrings[511], encodedStrings[20]),
                        decodeString(357, encodedStrings[61] + 1, -encodedStrings[395]),
                        null);
            } else if (adConfig.getFormat().equals(
                    decodeString(361, encodedStrings[24] - 1, encodedStrings[20]))) {
                // Type zero or below with a matching format builds markup from title, body and the
                // image width, height and offset. A null getFormat throws and ends in the error
                // path.
                builder = new StringBuilder();
                builder.append(decodeString(154, encodedStrings[20], encodedStrings[199])
                        + adConfig.getTitle()
                        + decodeString(346, 74, -encodedStrings[38]));
                builder.append(decodeString(883, encodedStrings[457], encodedStrings[199])
                        + adConfig.getTitle()
                        + decodeString(482, encodedStrings[511], -encodedStrings[38])
                        + width
                        + decodeString(812, encodedStrings[92], -encodedStrings[38])
                        + height
                        + decodeString(626, encodedStrings[503], -encodedStrings[38]));
                builder.append(decodeString(742, encodedStrings[0], encodedStrings[199])
                        + adConfig.getBody()
                        + decodeString(424, encodedStrings[396], encodedStrings[152]));
                // getImageWidth is inserted into both this fragment and the next one, alongside
                // the height and the offset.
                builder.append(decodeString(330, stringSeed >>> 2, encodedStrings[199])
                        + adConfig.getImageWidth()
                        + decodeString(879, 73, encodedStrings[152])
                        + adConfig.getImageHeight()
                        + decodeString(-encodedStrings[2], encodedStrings[503] - 1,
                        encodedStrings[199]));
                builder.append(decodeString(-encodedStrings[890], encodedStrings[4] + 1,
                        encodedStrings[199])
                        + adConfig.getImageWidth()
                        + decodeString(stringSeed << 1, encodedStrings[69],
                        encodedStrings[152])
                        + adConfig.getImageOffset()
                        + decodeString(686, stringSeed >>> 2, encodedStrings[199]));
                // The decodeString(469, ...) fragment also ends the fallback template below.
                builder.append(decodeString(914, encodedStrings[503], encodedStrings[199]));
                builder.append(decodeString(469, encodedStrings[503], encodedStrings[199]));
                loadDataWithBaseURL(null, builder.toString(),
                        decodeString(349, encodedStrings[511], encodedStrings[20]),
                        decodeString(357, encodedStrings[61] + 1, -encodedStrings[395]),
                        null);
            } else {
                // Fallback for any other format: the body, then height before width, inserted into
                // a fixed template.
                builder = new StringBuilder();
                builder.append(decodeString(259, encodedStrings[128], encodedStrings[199]));
                builder.append(decodeString(870, encodedStrings[92], encodedStrings[199])
                        + adConfig.getBody()
                        + decodeString(861, encodedStrings[92], encodedStrings[109])
                        + height
                        + decodeString(430, encodedStrings[511], encodedStrings[109])
                        + width
                        + decodeString(589, encodedStrings[24], encodedStrings[109]));
                builder.append(decodeString(469, encodedStrings[503], encodedStrings[199]));
                loadDataWithBaseURL(null, builder.toString(),
                        decodeString(349, encodedStrings[511], encodedStrings[20]),
                        decodeString(357, encodedStrings[61] + 1, -encodedStrings[395]),
                        null);
            }
        } catch (Exception exception) {
            // Logs the failure, reports the failure id and posts MSG_ERROR when a handler exists.
            // It then passes the message to onAdError, where String.valueOf turns a null message
            // into the text "null".
            Logger.warnWithCause(decodeString(encodedStrings[20], encodedStrings[104],
                    -encodedStrings[162]), exception);
            reportEvent(89);
            if (handler != null) {
                handler.sendEmptyMessage(AdView.MSG_ERROR);
            }

            adCallback.onAdError(String.valueOf(exception.getMessage()));
        }

    }

    /**
     * Final override that only delegates to WebView.
     */
    @Override
    public final void loadDataWithBaseURL(String baseUrl, String data, String mimeType,
            String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
    }

    /**
     * Synchronized with reportEvent on this view. It disarms interceptClicks first, so further
     * resource loads from the same tap are not taken as more clicks.
     */
    private synchronized void handleClickUrl(String url) {
        interceptClicks = false;

        try {
            // A null or empty URL skips every branch and is only logged as an error.
            if (url != null && !url.equals("")) {
                Logger.info(decodeString(702, encodedStrings[503], encodedStrings[46]));
                // Test mode opens the URL with no report wrapping, no event report and no
                // trackers.
                if (testMode) {
                    decodeString(438, 62, -encodedStrings[156]);
                    Logger.noOp();
                    IntentLauncher.openUrl(this.getContext(), url);
                    return;
                }

                // External-browser ads open the raw URL; fireClickTrackers(true) then also sends
                // event 13 through reportEvent.
                if (adConfig.isExternalBrowser()) {
                    new StringBuilder().append(decodeString(554, encodedStrings[503],
                            encodedStrings[46])).append(url);
                    Logger.noOp();
                    IntentLauncher.openUrl(this.getContext(), url);
                    fireClickTrackers(true);
                    return;
                }

                // Otherwise the target is URL-encoded with the charset name passed to
                // loadDataWithBaseURL and appended to the event-13 report URL after a decoded
                // separator. For example, '?' and '&' in the target become %3F and %26.
                String encodedUrl = URLEncoder.encode(url,
                        decodeString(357, encodedStrings[61] + 1, -encodedStrings[395]));
                String clickReportUrl = this.adConfig.getReportUrl(13);
                String urlInternal = clickReportUrl
                        + decodeString(542, encodedStrings[32], encodedStrings[9])
                        + encodedUrl;
                // Without a report URL the target opens unwrapped, and the concatenation above is
                // discarded.
                if ((clickReportUrl == null || clickReportUrl.equals(""))) {
                    urlInternal = url;
                }

                new StringBuilder().append(decodeString(554, encodedStrings[503],
                        encodedStrings[46])).append(urlInternal);
                Logger.noOp();
                IntentLauncher.openUrl(this.getContext(), urlInternal);
                // Event 13 is marked reported here and fireClickTrackers gets false, so this path
                // does not also call reportEvent(13). Trackers and onAdClickedListener still run.
                this.adConfig.markReported(13);
                this.fireClickTrackers(false);
                return;
            }

            Logger.error(decodeString(stringSeed & 0x38f, encodedStrings[199],
                    encodedStrings[46]));
        } catch (Exception exception) {
            // Failures are logged and reported with the failure id. interceptClicks stays false,
            // so the same tap is not retried.
            Logger.warnWithCause(decodeString(521, encodedStrings[199],
                    encodedStrings[887] - 1), exception);
            reportEvent(89);
        }

    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {
        // Only touch-down is inspected; moves and releases always go to the WebView.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // For ad types above zero, interception is armed and the page handles the tap. The
            // WebViewClient later picks the click from the URL the page loads.
            if (adConfig.getAdType() > 0) {
                interceptClicks = true;
                return super.dispatchTouchEvent(ev);
            }

            // Type zero or below acts on getActionType at once. A null action type throws into the
            // catch below, which reports the failure id and still consumes the touch.
            try {
                String actionType = adConfig.getActionType();
                // The first action name delegates to handleClickUrl with the click URL. It skips
                // fireClickTrackers here because handleClickUrl calls it on its non-test paths
                // that open a URL.
                if (actionType
                        .equalsIgnoreCase(decodeString(912, encodedStrings[24],
                                encodedStrings[75]))) {
                    Logger.info(decodeString(639, encodedStrings[768],
                            encodedStrings[75]));
                    handleClickUrl(adConfig.getClickUrl());
                    return true;
                }

                // The second action name opens getLink as a web link.
                if (actionType.equalsIgnoreCase(decodeString(327,
                        encodedStrings[24] - 1, encodedStrings[75]))) {
                    Logger.info(decodeString(encodedStrings[496], -encodedStrings[324],
                            encodedStrings[75]));
                    IntentLauncher.openWebLink(this.getContext(), adConfig.getLink());
                } else {
                    // Any name other than the three known ones is logged, and the touch passes to
                    // the WebView untracked.
                    if (!actionType.equalsIgnoreCase(decodeString(466,
                            encodedStrings[24] - 1, encodedStrings[75]))) {
                        Logger.warn(decodeString(492, encodedStrings[457],
                                encodedStrings[158])
                                + actionType);
                        return super.dispatchTouchEvent(ev);
                    }

                    Logger.info(decodeString(715, -encodedStrings[324],
                            encodedStrings[75]));
                    // For the third action name, getLink is reused as the email subject.
                    String subject = adConfig.getLink();
                    IntentLauncher.sendEmail(this.getContext(), adConfig.getEmailAddress(), subject);
                }

                // The link and email actions both end here: they send event 13 and the trackers,
                // then consume the touch.
                fireClickTrackers(true);
                return true;
            } catch (Exception exception) {
                Logger.warnWithCause(decodeString(827, encodedStrings[158],
                        -encodedStrings[162]), exception);
                reportEvent(89);
                return true;
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected final void onAnimationEnd() {
        super.onAnimationEnd();
        // The listener may be null, in which case animation end only runs the WebView behaviour.
        if (animationListener != null) {
            animationListener.onDone();
        }

    }

    /**
     * The flag decides only whether event 13 is sent. Trackers, onAdClickedListener and the AdView
     * fetch reset run in both cases.
     */
    private void fireClickTrackers(boolean click) {
        try {
            if (click) {
                reportEvent(13);
            }

            // Track URLs are set to null after their thread starts, so a second click on the same
            // config pings none.
            if (adConfig.getTrackUrls() != null
                    && adConfig.getTrackUrls().length > 0) {
                String[] trackers = adConfig.getTrackUrls();
                UrlPinger pinger = new UrlPinger(DeviceInfo.getSimCountry(),
                        trackers);
                Thread trackingThread = new Thread(pinger, decodeString(491,
                        encodedStrings[69], encodedStrings[3]));
                trackingThread.start();
                adConfig.setTrackUrls(null);
            }

            adCallback.onAdClickedListener();
            // Every click that gets this far sets canFetchAd and zeroes lastAdfetchedTime on the
            // shared AdView.
            adView.canFetchAd = true;
            adView.lastAdfetchedTime = 0L;
        } catch (Exception exception) {
            // Failures here are only logged, with no event report.
            Logger.warnWithCause(decodeString(591, encodedStrings[228],
                    -encodedStrings[162]), exception);
        }

    }

    /**
     * Synchronized on this view like handleClickUrl; in test mode nothing is sent.
     */
    private synchronized void reportEvent(int id) {
        if (testMode) {
            decodeString(encodedStrings[96], encodedStrings[4] + 1,
                    -encodedStrings[156]);
            Logger.noOp();
        } else {
            try {
                // AdCache is initialized before each report is considered.
                AdCache.initialize(this.getContext());
                // The failure id 89 passes only for a reportable config, while every other id,
                // such as 14 or 13, passes this check regardless.
                if (adConfig.isReportable() || id != 89) {
                    Logger.info(decodeString(364, encodedStrings[199],
                            stringSeed & 0x2b));
                    String reportUrl = adConfig.getReportUrl(id);
                    new StringBuilder().append(decodeString(821, encodedStrings[396],
                            -encodedStrings[162])).append(id).append(decodeString(321,
                            encodedStrings[396], encodedStrings[61])).append(reportUrl);
                    Logger.noOp();
                    // A null or empty report URL is only logged. Otherwise EventReport pings it in
                    // the background and marks the event reported when UrlPinger calls back.
                    if (reportUrl != null && !reportUrl.equals("")) {
                        (new EventReport(this, id, reportUrl)).onDone();
                    } else {
                        Logger.info(decodeString(453, encodedStrings[503],
                                -encodedStrings[162]));
                    }
                } else {
                    decodeString(567, encodedStrings[96], -encodedStrings[162]);
                    Logger.noOp();
                }
            } catch (Exception exception) {
                // Any failure is logged with its message and not rethrown, so the error handlers
                // that call this never get a second exception from it.
                Logger.error(decodeString(231, encodedStrings[768],
                        -encodedStrings[162]) + exception.getMessage());
            }
        }

    }

    /**
     * Sends one event's report URL on its own thread; once the ad server answers, the event is
     * marked reported.
     */
    private static final class EventReport implements ResultCallback {
        final int eventId;
        final String reportUrl;
        /**
         * Holds the banner so the callback can reach its adConfig after the ping thread finishes.
         */
        final ImageBanner banner;

        EventReport(ImageBanner banner, int eventId, String reportUrl) {
            this.banner = banner;
            this.eventId = eventId;
            this.reportUrl = reportUrl;
        }

        /**
         * Starts a thread named "ib" running a UrlPinger with this object as its ResultCallback,
         * then returns at once.
         */
        public final void onDone() {
            UrlPinger pinger = new UrlPinger(DeviceInfo.getSimCountry(),
                    this.reportUrl, this);
            Thread trackingThread = new Thread(pinger, "ib");
            trackingThread.start();
        }

        /**
         * Logs the response and marks this event reported in the banner's config.
         */
        public final void onDataLoaded(Object data) {
            Logger.info("Banner Data: " + data);
            this.banner.adConfig.markReported(this.eventId);
        }
    }

    @Override
    protected final void onAttachedToWindow() {
        attachedToWindow = true;
        super.onAttachedToWindow();
    }

    @Override
    protected final void onDetachedFromWindow() {
        attachedToWindow = false;
        super.onDetachedFromWindow();
    }

    final boolean isViewAttached() {
        // From KITKAT the platform attach state is used; earlier releases rely on the flag kept by
        // the two overrides above.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? isAttachedToWindow()
                : attachedToWindow;
    }

    // Rebuilds a string from the encoded table: each character is the previous one
    // plus the table entry at the current offset plus one.
    private static String decodeString(int offset, int lengthBase, int start) {
        // The first step byte is read four entries past the given offset.
        offset += 4;
        int count = 0;
        // The output is 78 - lengthBase bytes; for example, lengthBase 61 (stringSeed >>> 2) gives
        // 17 bytes. A lengthBase above 78 gives a negative array size and throws.
        int size = 78 - lengthBase;
        byte[] table = encodedStrings;
        // The first byte is 116 - start. With an illustrative start of 16 and a step entry of 2,
        // the output begins 100 and then 103.
        int current = 116 - start;
        byte[] bs = new byte[size];
        int previous = 0;
        int delta = 0;
        boolean emit;
        if (table == null) {
            previous = size;
            delta = current;
            emit = false;
        } else {
            emit = true;
        }
        while (true) {
            if (emit) {
                // bs[0] is written before the length check, so lengthBase 78 (size zero) throws
                // instead of returning an empty string. Sums wrap in byte arithmetic.
                bs[count++] = (byte) current;
                if (count == size) {
                    // String(byte[], int) with high byte 0 maps each byte to the char of its
                    // unsigned value. intern then returns one shared instance per distinct result.
                    return new String(bs, 0).intern();
                }
                previous = current;
                // The step is read at the current offset, and the offset advances only after the
                // step is applied.
                delta = table[offset];
                emit = false;
                continue;
            }
            current = previous + delta + 1;
            offset++;
            emit = true;
        }
    }
}
