// Stand-in for the closed ad SDK's description of one loaded ad.
package adsdk;

public final class AdInfo {
    public final String sid;
    public final String adId;
    public final long tid;
    public final String adSource;
    public final String adType;

    public AdInfo(String sid, String adId, long tid, String adSource, String adType) {
        this.sid = sid;
        this.adId = adId;
        this.tid = tid;
        this.adSource = adSource;
        this.adType = adType;
    }
}
