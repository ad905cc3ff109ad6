// Stand-in for one ad network's adapter: no ad SDK can be had here, so loads and shows complete at
// once and report to AdManager as a network would.
package ads.manager;

import android.graphics.RectF;

import org.json.JSONObject;

public class AdNetwork extends AdProvider {
    boolean interstitialReady;
    boolean nativeReady;
    boolean ngsReady;
    boolean videoReady;
    boolean hidden = true;
    RectF bounds;
    boolean muted;
    float volume;

    // The key of its block in the ads config.
    public String getName() {
        return "AdNetwork";
    }

    @Override
    public boolean configure(AdManager mgr, JSONObject cfg) {
        if (!super.configure(mgr, cfg))
            return false;
        interstitialEnabled = true;
        rewardEnabled = true;
        bannerEnabled = true;
        nativeEnabled = true;
        return true;
    }

    public boolean isInterstitialReady() { return interstitialReady; }

    public boolean isNativeReady() { return nativeReady; }

    public boolean isNgsReady() { return ngsReady; }

    public boolean isVideoReady() { return videoReady; }

    public void showInterstitial() {
        if (!interstitialReady) {
            interstitialReady = true;
            adListener.onAdReady(this);
        }
    }

    public void loadNgs() { ngsReady = true; }

    public void loadVideo() { videoReady = true; }

    public void showNgs() {
        if (ngsReady) {
            ngsReady = false;
            ngsListener.onNgsWatched(this);
        }
    }

    public void showVideo() {
        if (videoReady) {
            videoReady = false;
            rewardListener.onRewardWatched(this, true);
        }
    }

    public void showNative() { nativeReady = true; }

    public void setBounds(boolean hideAd, RectF adRect) {
        hidden = hideAd;
        bounds = adRect;
    }

    public void setVolume(boolean mute, float volume) {
        this.muted = mute;
        this.volume = volume;
    }

    public void pause() { }

    public void destroy() { }

    public void resume() { adListener.onAdResumed(this); }

    public void reset() { nativeReady = false; }

    public void release() { interstitialReady = false; }
}
