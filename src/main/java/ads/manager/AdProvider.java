/*
 * Base for an ad network adapter used by AdManager. configure reads the adapter's JSON section
 * into four per-format weights and registers the manager for all four listener types. Subclasses
 * supply readiness checks, load and show calls, bounds, volume, and lifecycle handling for each
 * format. AdManager orders adapters by the weights and uses the enabled flags to decide which
 * lists an adapter joins.
 */
package ads.manager;

import android.content.Context;
import android.graphics.RectF;
import android.widget.PopupWindow;

import java.lang.reflect.Method;

import org.json.JSONObject;

public abstract class AdProvider {
    Context context;
    JSONObject config;

    /**
     * Set to -1 when the key is missing, which keeps the adapter out of that format's list.
     */
    public int ngsWeight;
    public int videoWeight;
    public int bannerWeight;
    public int nativeWeight;

    /**
     * configure clears these flags and doesn't set them again, so they stay false unless something
     * else sets them after configure returns.
     */
    public boolean rewardEnabled;
    public boolean bannerEnabled;
    public boolean interstitialEnabled;
    public boolean nativeEnabled;

    AdListener adListener;
    RewardListener rewardListener;
    NgsListener ngsListener;
    VideoListener videoListener;

    // return true if successfully configured.
    public boolean configure(AdManager mgr, JSONObject cfg)
    {
        // A missing section fails before any state is touched.
        if(cfg == null)
            return false;
        this.context = mgr.context;
        this.config = cfg;
        // set listener to receive callback.
        this.adListener = mgr;
        this.rewardListener = mgr;
        this.videoListener = mgr;
        this.ngsListener = mgr;

        // The context, config and listeners are already stored here, so a false return for kp != 1
        // still leaves them set.
        int kp = this.config.optInt("kp", 0);
        if(kp != 1) return false;

        interstitialEnabled = false;
        rewardEnabled = false;
        bannerEnabled = false;
        nativeEnabled = false;

        bannerWeight = this.config.optInt("bawt", -1);
        ngsWeight = this.config.optInt("ngswt", -1);
        videoWeight = this.config.optInt("avwt", -1);
        nativeWeight = this.config.optInt("nawt", -1);

        return true;
    }

    public void reload()
    {
        // release runs before reset.
        this.release();

        this.reset();
    }

    public abstract boolean isInterstitialReady();

    public abstract boolean isNativeReady();

    public abstract boolean isNgsReady();

    public abstract boolean isVideoReady();

    public abstract void showInterstitial();

    public abstract void loadNgs();

    public abstract void loadVideo();

    public abstract void showNgs();

    public abstract void showVideo();

    public abstract void showNative();

    public abstract void setBounds(boolean hideAd, RectF adRect);

    public abstract void setVolume(boolean mute, float volume);

    public abstract void pause();

    public abstract void destroy();

    public abstract void resume();

    public abstract void reset();

    public abstract void release();

    public void onPause()
    {

    }

    public void onResume()
    {

    }

    public void setPopupWindowLayoutType(PopupWindow popup, int layoutType) {

        try {
            // Reflection reaches PopupWindow's non-public setWindowLayoutType. Any failure, such
            // as the method being absent or access being refused, is swallowed and leaves the
            // popup's type unchanged.
            Method method =
                    PopupWindow.class.getDeclaredMethod("setWindowLayoutType", int.class);
            method.setAccessible(true);

            method.invoke(popup, layoutType);
        } catch (Exception exception) {
            return;
        }
    }
}
