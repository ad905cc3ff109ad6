/*
 * Coordinates a set of ad adapters kept by name. loadConfig parses a JSON config, decides whether
 * ads are removed, configures the adapter and calls rebuildAdLists. rebuildAdLists sorts the
 * enabled adapters into four lists by weight, highest first, placing ties in random order. A
 * Handler-driven refresh task then periodically loads adapters near the head of each list. The
 * next*Ad methods pick a ready adapter from the top of a list in round-robin order, using
 * per-format counters that advance only after a show. The manager also receives the adapters'
 * callbacks, tracks which interstitial is current and applies mute and volume to it, while the
 * persisted adsRemoved flag gates most of this.
 */
package ads.manager;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.text.TextUtils;

import com.vector.ads.ADlogout;
import com.vector.ads.VectorAds;
import com.vector.plugin.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager implements AdListener, RewardListener, VideoListener, NgsListener {
    @Override
    public void onAdImpression(AdProvider ad) {
    }

    @Override
    public void onAdFailed(AdProvider ad) {
    }

    @Override
    public void onAdCurrentChanged(AdProvider ad) {
        // Callbacks from any adapter other than the current interstitial are ignored. When
        // unmuted, the current adapter is silenced first, then the first ready adapter in priority
        // order becomes current and gets the manager's mute state and volume. That may be the same
        // adapter again, which is then unmuted.
        if(ad != currentInterstitial) return;
        if(muted == false) {
            currentInterstitial.setVolume(true, volume);
            for(int i = 0;i<interstitialAds.size();i++)
            {
                if(interstitialAds.get(i).isInterstitialReady() == true)
                {
                    currentInterstitial = interstitialAds.get(i);
                    currentInterstitial.setVolume(muted, volume);
                    break;
                }
            }
        }
    }

    @Override
    public void onAdDestroyed(AdProvider ad) {

    }

    @Override
    public void onAdReady(AdProvider ad) {
        // Once ads are removed, readiness no longer changes which interstitial is current.
        if(this.adsRemoved) return;
        if(currentInterstitial == null)
        {
            // The first ready adapter becomes current. A later one replaces it only if it sits
            // earlier in interstitialAds. For example, with list [A, B, C] and C current, B ready
            // gives index 1 < 2, so B takes over. indexOf gives -1 for an adapter not in the list,
            // so such an adapter outranks any listed one.
            currentInterstitial = ad;
        }
        else if(interstitialAds.indexOf(ad) < interstitialAds.indexOf(currentInterstitial))
        {
            // The outgoing adapter is muted before the switch so its sound doesn't keep playing
            // alongside the new one.
            currentInterstitial.setVolume(true, volume);
            currentInterstitial = ad;

        }
        // While muted, nothing is pushed, and the adapter keeps whatever mute state it already
        // had.
        if(muted == false)
            currentInterstitial.setVolume(muted, volume);
    }

    @Override
    public void onRewardWatched(AdProvider ad, boolean success) {
        // Reports the result first, then requests a fresh video so this adapter can become ready
        // again.
        VectorAds.rewardVideoWatched(success);
        ad.loadVideo();
    }

    public void pauseAds()
    {
        // adUnits stays null until a loadConfig call gets past its version check, so before that
        // these lifecycle methods do nothing.
        if(adUnits == null)
            return;
        for(AdProvider adapter : adUnits.values())
        {
            adapter.pause();
        }
    }
    public void resumeAds()
    {
        if(adUnits == null)
            return;
        for(AdProvider adapter : adUnits.values())
        {
            adapter.resume();
        }
    }

    public void destroyAds()
    {
        if(adUnits == null)
            return;
        // Pending refresh runs are cancelled before the adapters are destroyed, so the task won't
        // call load methods on destroyed adapters.
        if(refreshHandler != null)
            refreshHandler.removeCallbacks(refreshTask);
        for(AdProvider adapter : adUnits.values())
        {
            adapter.destroy();
        }
    }

    public void onAppResumed()
    {
        if(adUnits == null)
            return;
        // Forwards to the adapters' onResume hook, which is separate from the resume() that
        // resumeAds calls.
        for(AdProvider adapter : adUnits.values())
        {
            adapter.onResume();
        }
    }

    public void releaseAds()
    {
        if(adUnits == null)
            return;
        for(AdProvider adapter : adUnits.values())
        {
            adapter.onResume();
        }
    }

    public void setMuted(boolean value) {
        // The flag is stored before the early return, so a later setMuted or setVolume sees it
        // even when nothing is applied now.
        muted = value;
        // With ads removed, unmuting stops here, but muting still reaches the current interstitial
        // below.
        if(adsRemoved == true && muted == false) return;
        if(currentInterstitial != null)
        {
            currentInterstitial.setVolume(muted, volume);
        }
        else if(muted == false) {
            for(int i = 0;i<interstitialAds.size();i++)
            {
                if(interstitialAds.get(i).isInterstitialReady() == true) {
                    currentInterstitial = interstitialAds.get(i);
                    currentInterstitial.setVolume(muted, volume);
                    break;
                }
            }
        }
    }

    public void setAdBounds(boolean hideAd, RectF adRect) {
        // currentNative holds the native adapter drawn in adRect. The previous one is hidden and
        // dropped first, so at most one holds the bounds. nativeIndex advances only when a new one
        // is shown.
        if(currentNative != null)
        {
            currentNative.setBounds(true, adRect);
            currentNative = null;
        }
        if(!hideAd) {
            // nextNativeAd returns null when ads are removed or none are ready, so a call with
            // hideAd false can still end with no native shown.
            AdProvider nativeAd = nextNativeAd();
            if(nativeAd != null) {
                this.currentNative = nativeAd;
                currentNative.setBounds(false, adRect);
                nativeIndex ++;
            }
        }
    }

    /**
     * Starts from the persisted LC_ADREMOVED value and the config's swt section. When true, the
     * next*Ad methods return null and the refresh task stops rescheduling.
     */
    boolean adsRemoved;
    /**
     * True when the app's version code is listed in swt.clsver. restoreAds then leaves adsRemoved
     * set.
     */
    boolean versionWhitelisted;
    Context context;
    /**
     * Adapters keyed by getName(), created lazily by loadConfig.
     */
    HashMap<String, AdProvider> adUnits;

    AdProvider currentNative;
    AdProvider currentInterstitial;
    /**
     * Round-robin counters, taken modulo the number of ready adapters the matching next*Ad method
     * collects. rebuildAdLists resets them to zero.
     */
    int nativeIndex;
    int ngsIndex;
    int videoIndex;
    /**
     * Each list holds adapters in descending order of the matching weight, rebuilt from scratch by
     * rebuildAdLists.
     */
    List<AdProvider> interstitialAds = new ArrayList<>();
    List<AdProvider> ngsAds = new ArrayList<>();
    List<AdProvider> videoAds = new ArrayList<>();
    List<AdProvider> nativeAds = new ArrayList<>();



    float volume;
    boolean muted;

    /**
     * Text of the last accepted config. Identical text is rejected by loadConfig without
     * reprocessing.
     */
    String configJson;
    /**
     * UNSET_VERSION means no config has been accepted yet. DEFAULT_VERSION stands in for a config
     * without "ver".
     */
    private static int UNSET_VERSION = -2;
    private static int DEFAULT_VERSION = -1;
    /**
     * Static, so it is shared by every AdManager in the process. After the first successful load,
     * rebuildAdLists skips the immediate load of all adapters and leaves loading to the refresh
     * task.
     */
    private static boolean configApplied = false;
    int configVersion = UNSET_VERSION;

    /**
     * Created by rebuildAdLists with the no-argument Handler constructor, so it runs tasks on the
     * Looper of the thread that loaded the config.
     */
    Handler refreshHandler;
    /**
     * Reschedules itself before loading, so the cycle repeats until ads are removed or destroyed,
     * and then stops. The delay is "re" seconds, 30 by default. Each list is walked in priority
     * order: adapters that aren't ready are loaded, and the walk stops at a ready adapter whose
     * successor has another weight.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if(adsRemoved)
                return;
            ADlogout.info("REFRESH ADS");
            // Posting before the loops keeps the cycle alive even if a load call below throws.
            refreshHandler.postDelayed(refreshTask, refreshIntervalSec * 1000);
            for(int i = 0;i<interstitialAds.size();i++)
            {
                if(!interstitialAds.get(i).isInterstitialReady())
                {
                    interstitialAds.get(i).showInterstitial();
                }
                else

                    {
                    // Worked example: weights [5, 5, 3], all ready. At i=0 the next weight is also
                    // 5, so the walk goes on. At i=1 the next weight is 3, so it stops and the
                    // weight-3 adapter is never loaded. Adapters that aren't ready are loaded, and
                    // the walk keeps going past them.
                    if(i+1 >= interstitialAds.size() || interstitialAds.get(i+1).bannerWeight != interstitialAds.get(i).bannerWeight)
                        break;
                }
            }

            for(int i = 0;i<ngsAds.size();i++)
            {
                if(!ngsAds.get(i).isNgsReady())
                {
                    ngsAds.get(i).loadNgs();
                }
                else
                {
                    if(i+1 >= ngsAds.size() || ngsAds.get(i+1).ngsWeight != ngsAds.get(i).ngsWeight)
                        break;
                }
            }

            for (int i = 0; i < videoAds.size(); i++) {
                if (!videoAds.get(i).isVideoReady()) {
                    videoAds.get(i).loadVideo();
                } else {
                    if (i + 1 >= videoAds.size() || videoAds.get(i + 1).videoWeight != videoAds.get(i).videoWeight)
                        break;
                }
            }

            for (int i = 0; i < nativeAds.size(); i++) {
                if (!nativeAds.get(i).isNativeReady()) {
                    nativeAds.get(i).showNative();
                } else {
                    if (i + 1 >= nativeAds.size() || nativeAds.get(i + 1).nativeWeight != nativeAds.get(i).nativeWeight)
                        break;
                }
            }
        }
    };
    /**
     * Overwritten by swt.re in loadConfig. Multiplied by 1000 for postDelayed's milliseconds.
     */
    int refreshIntervalSec = 30;

    /**
     * Requires adUnits to be non-null, as loadConfig guarantees. The lists and counters are
     * replaced, so references to the old lists are dropped.
     */
    void rebuildAdLists()
    {
        if(this.refreshHandler !=null)
        {
            // Cancelling the pending run first keeps two refresh cycles from running at once.
            this.refreshHandler.removeCallbacks(refreshTask);
        }
        this.refreshHandler = new Handler();
        this.refreshHandler.postDelayed(refreshTask, this.refreshIntervalSec * 1000);
        interstitialAds = new ArrayList<>();
        ngsAds = new ArrayList<>();
        videoAds = new ArrayList<>();
        nativeAds = new ArrayList<>();
        ngsIndex = 0;
        videoIndex = 0;
        nativeIndex = 0;
        Random rd = new Random();
        for(AdProvider adapter: adUnits.values())
        {
            // A negative weight keeps the adapter out of the list. configure sets -1 when the
            // weight key is missing.
            if(adapter.interstitialEnabled && adapter.bannerWeight >= 0) {
                int pos = 0;
                while (true)
                {
                    // The walk starts at the head. A slot holding a lower weight gets the adapter
                    // inserted in front of it, which keeps the list descending. On the first equal
                    // weight, the ties from pos onward are counted and the adapter goes to a
                    // random slot among them. Example: weights [5, 3, 3] and a new 3 gives pos 1
                    // and equalCount 3, so it is inserted at 1, 2 or 3.
                    if(interstitialAds.size() == pos || interstitialAds.get(pos).bannerWeight < adapter.bannerWeight)
                    {
                        interstitialAds.add(pos, adapter);
                        break;
                    }
                    else if(pos < interstitialAds.size() && interstitialAds.get(pos).bannerWeight == adapter.bannerWeight)
                    {
                        int equalCount = 1;
                        for(int i = pos;i<interstitialAds.size();i++)
                        {
                            if(interstitialAds.get(i).bannerWeight == adapter.bannerWeight)
                                equalCount ++;
                        }
                        interstitialAds.add(pos+rd.nextInt(equalCount), adapter);
                        break;

                    }
                    pos ++;
                    if(pos > interstitialAds.size())
                        break;
                }
            }
            // Membership in the ngs list is gated by rewardEnabled and ordered by ngsWeight.
            if(adapter.rewardEnabled && adapter.ngsWeight >= 0) {
                int pos = 0;
                while (true)
                {
                    if(ngsAds.size() == pos || ngsAds.get(pos).ngsWeight < adapter.ngsWeight)
                    {
                        ngsAds.add(pos, adapter);
                        break;
                    }
                    else if(pos < ngsAds.size() && ngsAds.get(pos).ngsWeight == adapter.ngsWeight)
                    {
                        int equalCount = 1;
                        for(int i = pos;i<ngsAds.size();i++)
                        {
                            if(ngsAds.get(i).ngsWeight == adapter.ngsWeight)
                                equalCount ++;
                        }
                        ngsAds.add(pos+rd.nextInt(equalCount), adapter);
                        break;

                    }
                    pos ++;
                    if(pos > ngsAds.size())
                        break;
                }
            }
            if(adapter.bannerEnabled && adapter.videoWeight >= 0) {
                int pos = 0;
                while (true)
                {
                    if(videoAds.size() == pos || videoAds.get(pos).videoWeight < adapter.videoWeight)
                    {
                        videoAds.add(pos, adapter);
                        break;
                    }
                    else if(pos < videoAds.size() && videoAds.get(pos).videoWeight == adapter.videoWeight)
                    {
                        int equalCount = 1;
                        for(int i = pos;i<videoAds.size();i++)
                        {
                            if(videoAds.get(i).videoWeight == adapter.videoWeight)
                                equalCount ++;
                        }
                        videoAds.add(pos+rd.nextInt(equalCount), adapter);
                        break;

                    }
                    pos ++;
                    if(pos > videoAds.size())
                        break;
                }
            }
            if(adapter.nativeEnabled && adapter.nativeWeight >= 0) {
                int pos = 0;
                while (true)
                {
                    if(nativeAds.size() == pos || nativeAds.get(pos).nativeWeight < adapter.nativeWeight)
                    {
                        nativeAds.add(pos, adapter);
                        break;
                    }
                    else if(pos < nativeAds.size() && nativeAds.get(pos).nativeWeight == adapter.nativeWeight)
                    {
                        int equalCount = 1;
                        for(int i = pos;i<nativeAds.size();i++)
                        {
                            if(nativeAds.get(i).nativeWeight == adapter.nativeWeight)
                                equalCount ++;
                        }
                        nativeAds.add(pos+rd.nextInt(equalCount), adapter);
                        break;

                    }
                    pos ++;
                    if(pos > nativeAds.size())
                        break;
                }
            }
        }
        // Every adapter is loaded at once only when no config has been applied yet in this process
        // and ads aren't removed.
        if(adsRemoved == false && configApplied == false) {
            for (int i = 0; i < interstitialAds.size(); i++) {
                interstitialAds.get(i).showInterstitial();
            }

            for (int i = 0; i < ngsAds.size(); i++) {
                ngsAds.get(i).loadNgs();
            }

            for (int i = 0; i < videoAds.size(); i++) {
                videoAds.get(i).loadVideo();
            }

            for (int i = 0; i < nativeAds.size(); i++) {
                nativeAds.get(i).showNative();
            }
        }
    }

    public void setVolume(float newVolume) {

        // The volume is stored even when it can't be applied now, so a later unmute uses it.
        volume = newVolume;
        if(!adsRemoved)
        {
            if(currentInterstitial != null && muted == false) {
                // Muting and then unmuting with the new value makes the current adapter pick up
                // the change. This only happens while unmuted and with ads allowed.
                currentInterstitial.setVolume(true, volume);
                currentInterstitial.setVolume(muted, volume);
            }
        }
    }

    /**
     * Collects ready adapters from the head of the list and stops at a ready one whose successor
     * has a different weight. Example: A(5) ready, B(5) not ready, C(3) ready gives [A, C],
     * because A's successor still had weight 5. With nativeIndex 3, 3 % 2 = 1 picks C. The counter
     * isn't advanced here; setAdBounds does that after showing.
     */
    public AdProvider nextNativeAd()
    {
        if(adsRemoved || nativeAds == null || nativeAds.size() == 0)
            return null;
        List<AdProvider> availList = new ArrayList<>();

        for (int i = 0; i < this.nativeAds.size(); i++) {
            AdProvider adapter = this.nativeAds.get(i);
            if (adapter.isNativeReady()) {
                availList.add(adapter);
                if(i + 1 >= this.nativeAds.size() || nativeAds.get(i+1).nativeWeight != nativeAds.get(i).nativeWeight)
                    break;
            }
        }
        if(availList.size() > 0)
            return availList.get(nativeIndex % availList.size());
        return null;
    }

    /**
     * Uses the same selection rule as nextNativeAd, applied to ngsAds and ngsWeight with ngsIndex
     * as the counter. showNgs advances the counter.
     */
    public AdProvider nextNgsAd()
    {
        if(adsRemoved || ngsAds == null || ngsAds.size() == 0)
            return null;
        List<AdProvider> availList = new ArrayList<>();

        for (int i = 0; i < this.ngsAds.size(); i++) {
            AdProvider adapter = this.ngsAds.get(i);
            if (adapter.isNgsReady()) {
                availList.add(adapter);
                if(i + 1 >= this.ngsAds.size() || ngsAds.get(i+1).ngsWeight != ngsAds.get(i).ngsWeight)
                    break;
            }
        }
        if(availList.size() > 0)
            return availList.get(ngsIndex % availList.size());
        return null;
    }

    /**
     * Uses the same selection rule as nextNativeAd, applied to videoAds and videoWeight with
     * videoIndex as the counter. showVideo advances the counter.
     */
    public AdProvider nextVideoAd()
    {
        if(adsRemoved || videoAds == null || videoAds.size() == 0)
            return null;
        List<AdProvider> availList = new ArrayList<>();

        for (int i = 0; i < this.videoAds.size(); i++) {
            AdProvider adapter = this.videoAds.get(i);
            if (adapter.isVideoReady()) {
                availList.add(adapter);
                if(i + 1 >= this.videoAds.size() || videoAds.get(i+1).videoWeight != videoAds.get(i).videoWeight)
                    break;
            }
        }
        if(availList.size() > 0)
            return availList.get(videoIndex % availList.size());
        return null;
    }

    /**
     * Only the context is stored. Nothing is loaded until loadConfig succeeds.
     */
    public AdManager(Context mContext){
        context = mContext;
    }

    /**
     * Returns false for empty input, for text equal to the last accepted config, for a version
     * mismatch or for any exception, including malformed JSON. Returns true only after the adapter
     * step and rebuildAdLists complete.
     */
    public boolean loadConfig(String jsonString) {
        try {
            // Because && binds tighter than ||, this rejects empty input, or input equal to a
            // non-empty stored config.
            if (TextUtils.isEmpty(jsonString) == true || TextUtils.isEmpty(configJson) == false && jsonString.equals(configJson) == true)
                return false;
            JSONObject json = new JSONObject(jsonString);
            int version = json.optInt("ver", DEFAULT_VERSION);
            // The first accepted config fixes the version. If it carries ver 3, later configs must
            // also carry 3. A later one without "ver" reads as -1 and is rejected.
            if (configVersion != UNSET_VERSION && configVersion != version)
            {
                //版本号不匹配
                return false;
            }
            configVersion = version;
            configJson = jsonString;

            // Any stored value other than "no" counts as removed.
            String adRemoveVal = Utility.readPlatConfig(this.context, "LC_ADREMOVED", "no");
            if (adRemoveVal.equals("no") == true)
                adsRemoved = false;
            else
                adsRemoved = true;
            JSONObject swt = json.optJSONObject("swt");
            if (swt != null) {
                // With swt present, ads stay on only if they weren't already removed and swt.kp is
                // 1. Without swt, the persisted value stands unchanged.
                if (adsRemoved == false && swt.optInt("kp", 0) == 1)
                    adsRemoved = false;
                else
                    adsRemoved = true;
                JSONArray array = swt.optJSONArray("clsver");
                // Reset on every load, so a version dropped from clsver is no longer treated as
                // whitelisted.
                versionWhitelisted = false;
                if (array != null) {
                    String cur = Utility.getVersionCode(context);
                    for (int i = 0; i < array.length(); i++) {
                        if (array.getString(i).equals(cur) == true) {
                            adsRemoved = true;
                            versionWhitelisted = true;
                            break;
                        }
                    }
                }
                // Only read when swt exists. Otherwise the previous interval is kept.
                refreshIntervalSec = swt.optInt("re", 30);
            }
            if (adUnits == null) {
                adUnits = new HashMap<>(10);
            }

            // A fresh AdNetwork is built only to look up its name. An existing adapter is
            // reconfigured with its JSON section, and if that fails it is reloaded and removed. A
            // new adapter is kept only when configure succeeds.
            AdNetwork adapter = new AdNetwork();
            if (this.adUnits.get(adapter.getName()) != null) {
                AdNetwork existingAdapter = (AdNetwork) this.adUnits.get(adapter.getName());
                if (!existingAdapter.configure(this, json.optJSONObject(existingAdapter.getName()))) {
                    existingAdapter.reload();
                    this.adUnits.remove(existingAdapter.getName());
                }
            } else if (adapter.configure(this, json.optJSONObject(adapter.getName())))
            {
                this.adUnits.put(adapter.getName(), adapter);
            }
            // Runs even when adUnits ends up empty, which restarts the refresh cycle and clears
            // the lists.
            rebuildAdLists();
            // Set after rebuildAdLists, so the first rebuild still performs the immediate load of
            // every adapter.
            configApplied = true;
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

    }

    public void removeAds()
    {
        // Repeated calls do nothing once ads are removed. The persisted "yes" survives restarts
        // through loadConfig.
        if(adsRemoved)
            return;
        adsRemoved = true;
        ADlogout.info("SetADRemove");
        Utility.writePlatConfig(this.context, "LC_ADREMOVED", "yes");

        if(currentInterstitial != null)
        {
            // The adapter is muted and then released, and current is cleared so no later callback
            // acts on it. The adapter lists themselves are kept.
            currentInterstitial.setVolume(true, volume);
            currentInterstitial.release();
            currentInterstitial = null;
        }
        if(currentNative != null)
        {
            // An empty RectF is passed because setBounds needs a rect even when hiding.
            currentNative.setBounds(true, new RectF());
            currentNative.reset();
            currentNative = null;
        }
    }

    public void restoreAds()
    {
        // Only the flag and the persisted value change here. The lists and the refresh task are
        // left untouched.
        if(adsRemoved && !versionWhitelisted)
        {
            adsRemoved = false;
            ADlogout.info("SetAdRestore");
            Utility.writePlatConfig(this.context, "LC_ADREMOVED", "no");
        }
    }

    public void showNgs()
    {
        AdProvider adapter = nextNgsAd();
        if(adapter != null) {
            adapter.showNgs();
            // The counter advances only after a show, so the next call rotates to the next ready
            // adapter in the collected set.
            ngsIndex ++;
        }
    }

    @Override
    public void onNgsWatched(AdProvider ad) {
        // Reports the view, then reloads so the adapter can become ready again.
        VectorAds.ngsViewWatched();
        ad.loadNgs();
    }

    public void showVideo() {
        AdProvider adapter = nextVideoAd();
        if(adapter != null) {
            adapter.showVideo();
            videoIndex ++;
        }
    }

    @Override
    public void onVideoStarted(AdProvider ad) {

    }

    @Override
    public void onAdPaused(AdProvider ad) {

    }

    @Override
    public void onAdResumed(AdProvider ad) {
        // Requests the native ad again when the adapter reports it has resumed.
        ad.showNative();
    }

    @Override
    public void showInterstitialAd(AdProvider ad) {
        // Releases the adapter's current interstitial before requesting a new one.
        ad.release();
        ad.showInterstitial();
    }

    @Override
    public void onAdClicked(AdProvider ad) {
    }

    @Override
    public void onAdLoaded(AdProvider ad) {

    }

    @Override
    public void onAdRecovered(AdProvider ad) {

    }

    @Override
    public void onAdReleased(AdProvider ad) {

    }
}
