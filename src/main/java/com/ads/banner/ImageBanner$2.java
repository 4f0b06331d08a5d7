package com.ads.banner;

final class ImageBanner$2 implements ResultCallback {
    final int errorCode;
    final String content;
    final ImageBanner banner;

    ImageBanner$2(ImageBanner banner, int errorCode, String content) {
        this.banner = banner;
        this.errorCode = errorCode;
        this.content = content;
    }

    public final void onDone() {
        UrlPinger pinger = new UrlPinger(DeviceInfo.getSimCountry(),
                this.content, this);
        Thread trackingThread = new Thread(pinger, "ib");
        trackingThread.start();
    }

    public final void onDataLoaded(Object data) {
        Logger.info("Banner Data: " + data);
        this.banner.adConfig.markReported(this.errorCode);
    }
}
