/*
 * Tests AdManager under Robolectric, partly through the launched activity and partly on managers
 * built by hand. Most tests make config variants from the manifest's ads_config by plain string
 * replacement. Each replaced fragment, such as "\"re\":30" or "\"ver\":1", must therefore appear
 * verbatim in that text, or the variant silently equals the original. Recorder adapters log the
 * calls the manager makes on them, and the main looper's clock drives the timed refresh.
 */
package ads.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.vector.VectorNative;
import com.vector.ads.VectorAds;
import com.vector.plugin.Utility;
import com.vector.plugin.VectorNativeUnityHelper;
import com.vector.unity.games.UnityPlayerActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    Application app;
    String config;

    // An adapter that records the calls AdManager makes on it.
    static class Recorder extends AdNetwork {
        final String name;
        final List<String> calls = new ArrayList<>();

        Recorder(String name) { this.name = name; }

        public String getName() { return name; }

        /**
         * A show is recorded even when nothing is ready; AdNetwork then clears readiness and
         * reports to the listener.
         */
        public void showVideo() { calls.add("showVideo"); super.showVideo(); }

        public void showNgs() { calls.add("showNgs"); super.showNgs(); }

        /**
         * The life hooks only record and skip the parent's versions, so this resume reports
         * nothing to the listener.
         */
        public void pause() { calls.add("pause"); }

        public void resume() { calls.add("resume"); }

        public void destroy() { calls.add("destroy"); }

        public void onPause() { calls.add("onPause"); }

        public void onResume() { calls.add("onResume"); }
    }

    @Before
    public void firstRunOfTheApp() throws Exception {
        // configApplied is static, so an earlier test's load would turn every later manager into a
        // later load. Resetting it gives each test a first run, which
        // onlyTheFirstConfigLoadsEveryAdapter depends on.
        Field applied = AdManager.class.getDeclaredField("configApplied");
        applied.setAccessible(true);
        applied.set(null, false);
        app = RuntimeEnvironment.getApplication();
        config = Utility.readAppMetaValue(app, "ads_config");
    }

    /**
     * Ignores whether loadConfig accepted the text; the tests inspect the manager's state instead.
     */
    AdManager load(String json) {
        AdManager manager = new AdManager(app);
        manager.loadConfig(json);
        return manager;
    }

    // Adapters "A", "B", ... with the given weights for every ad type, loaded as at the first config.
    AdManager withAdapters(int... weights) throws Exception {
        AdManager manager = new AdManager(app);
        // Set by hand because no config is loaded here; the refresh test counts on 30 seconds.
        manager.refreshIntervalSec = 30;
        manager.adUnits = new HashMap<>();
        for (int i = 0; i < weights.length; i++) {
            Recorder adapter = new Recorder(String.valueOf((char) ('A' + i)));
            int w = weights[i];
            // kp 1 keeps the adapter active, and the one weight w sets its rank in all four lists.
            adapter.configure(manager, new JSONObject().put("kp", 1).put("bawt", w).put("ngswt", w).put("avwt", w).put("nawt", w));
            manager.adUnits.put(adapter.getName(), adapter);
        }
        manager.rebuildAdLists();
        return manager;
    }

    /**
     * Joins the recorders' names in list order, so B, A, C gives "BAC". Any non-Recorder in the
     * list throws ClassCastException.
     */
    static String names(List<AdProvider> ads) {
        StringBuilder names = new StringBuilder();
        for (AdProvider ad : ads)
            names.append(((Recorder) ad).name);
        return names.toString();
    }

    @Test
    public void gameAdCallsReachTheAdapterAndReplyToTheGame() {
        // Storing a config with re 45 under LC_TACTICS before launch checks that VectorAds.init
        // prefers the stored text over the manifest's re 30.
        Utility.writePlatConfig(app, "LC_TACTICS", config.replace("\"re\":30", "\"re\":45"));
        UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        AdNetwork net = (AdNetwork) VectorAds.adManager.adUnits.get("AdNetwork");
        assertEquals(45, VectorAds.adManager.refreshIntervalSec);
        ShadowLog.clear();

        activity._invokeNative(VectorNative.SHOW_VIDEO, "");
        activity._invokeNative(VectorNative.SHOW_NGS, "");
        // AdNetwork's shows clear these flags, so true means the manager loaded both again after
        // they were watched.
        assertTrue(net.videoReady && net.ngsReady);
        activity._invokeNative(VectorNative.SET_AD_BOUNDS, "0,10,20,110,70");
        assertFalse(net.hidden);
        assertEquals(new RectF(10, 20, 110, 70), net.bounds);
        activity._invokeNative(VectorNative.SET_AD_BOUNDS, "1,0,0,0,0");
        assertTrue(net.hidden);
        // Shows the ad again so the removal step has something to hide.
        activity._invokeNative(VectorNative.SET_AD_BOUNDS, "0,10,20,110,70");
        activity._invokeNative(VectorNative.SET_MUTED, "true");
        assertTrue(net.muted);
        activity._invokeNative(VectorNative.SET_MUTED, "false");
        activity._invokeNative(VectorNative.SET_VOLUME, "0.5");
        assertFalse(net.muted);
        assertEquals(0.5f, net.volume, 0);

        activity._invokeNative(VectorNative.REMOVE_ADS, "");
        // The default given is the opposite of the expected value, so a missing key fails instead
        // of passing.
        assertEquals("yes", Utility.readPlatConfig(app, "LC_ADREMOVED", "no"));
        assertTrue(net.muted && net.hidden);
        assertFalse(net.interstitialReady || net.nativeReady);
        activity._invokeNative(VectorNative.SHOW_VIDEO, "");
        activity._invokeNative(VectorNative.RESTORE_ADS, "");
        assertEquals("no", Utility.readPlatConfig(app, "LC_ADREMOVED", "yes"));
        activity._invokeNative(VectorNative.SHOW_VIDEO, "");

        // Only UnityPlayer lines count. The four show calls give three replies: video, ngs, video.
        List<String> sent = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer"))
            sent.add(item.msg);
        assertEquals(List.of("UnitySendMessage VectorNative.invokeNativeCallback(1,true)",
                "UnitySendMessage VectorNative.invokeNativeCallback(2,)",
                "UnitySendMessage VectorNative.invokeNativeCallback(1,true)"), sent);
        // The re 45 text is the config already applied at launch, so it is refused; the manifest's
        // different text is accepted.
        assertFalse(VectorAds.reInitAdsPkg(config.replace("\"re\":30", "\"re\":45")));
        assertTrue(VectorAds.reInitAdsPkg(config));
    }

    @Test
    public void activityLifeReachesEveryAdapter() throws Exception {
        ActivityController<UnityPlayerActivity> controller = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        Recorder recorder = new Recorder("R");
        recorder.configure(VectorAds.adManager, new JSONObject().put("kp", 1));
        VectorAds.adManager.adUnits.put("R", recorder);
        AdNetwork net = (AdNetwork) VectorAds.adManager.adUnits.get("AdNetwork");
        // Clearing nativeReady lets the final assert show that the lifecycle showed the native ad
        // again.
        net.reset();

        // The expected list follows pause, restart, resume, pause and destroy in turn; the two
        // stops add no call.
        controller.pause().stop().restart().resume().pause().stop().destroy();
        assertEquals(List.of("pause", "onResume", "resume", "pause", "destroy"), recorder.calls);
        assertTrue(net.nativeReady);
    }

    @Test
    public void loadConfigRefusesEmptyRepeatedBrokenAndOtherVersions() {
        AdManager manager = new AdManager(app);
        // Refused in turn: empty text, unparsable JSON, the same text twice, ver 2, and a config
        // with no ver. A changed re is accepted and applied.
        assertFalse(manager.loadConfig(""));
        assertFalse(manager.loadConfig("{broken"));
        assertTrue(manager.loadConfig(config));
        assertFalse(manager.loadConfig(config));
        assertFalse(manager.loadConfig(config.replace("\"ver\":1", "\"ver\":2")));
        assertFalse(manager.loadConfig(config.replace("\"ver\":1,", "")));
        assertTrue(manager.loadConfig(config.replace("\"re\":30", "\"re\":60")));
        assertEquals(60, manager.refreshIntervalSec);
    }

    @Test
    public void swtClsverAndStoredRemovalDecideWhetherAdsShow() {
        assertFalse(load(config).adsRemoved);
        // kp 0 in the swt block turns ads off.
        assertTrue(load(config.replace("\"swt\":{\"kp\":1", "\"swt\":{\"kp\":0")).adsRemoved);

        // The clsver list goes beside re inside swt. Ads removed this way stay removed after
        // restoreAds.
        AdManager listed = load(config.replace("\"re\":30", "\"re\":30,\"clsver\":[\"7\",\"1\"]"));
        assertTrue(listed.adsRemoved);
        listed.restoreAds();
        assertTrue(listed.adsRemoved);

        // A stored "yes" removes ads on load, and here restoreAds lifts the removal and stores
        // "no".
        Utility.writePlatConfig(app, "LC_ADREMOVED", "yes");
        AdManager stored = load(config);
        assertTrue(stored.adsRemoved);
        stored.restoreAds();
        assertFalse(stored.adsRemoved);
        assertEquals("no", Utility.readPlatConfig(app, "LC_ADREMOVED", "yes"));
    }

    @Test
    public void adapterKpAndWeightsDecideItsLists() {
        String off = config.replace("\"AdNetwork\":{\"kp\":1", "\"AdNetwork\":{\"kp\":0");
        assertTrue(load(off).adUnits.isEmpty());

        // bawt -1 keeps the adapter but leaves it out of the interstitial list alone.
        AdManager noInterstitial = load(config.replace("\"bawt\":1", "\"bawt\":-1"));
        assertEquals(0, noInterstitial.interstitialAds.size());
        assertEquals(1, noInterstitial.ngsAds.size());
        assertEquals(1, noInterstitial.videoAds.size());
        assertEquals(1, noInterstitial.nativeAds.size());

        AdManager dropped = load(config);
        // A later config that drops the adapter is accepted, and it empties both adUnits and the
        // lists.
        assertTrue(dropped.loadConfig(off));
        assertTrue(dropped.adUnits.isEmpty());
        assertTrue(dropped.videoAds.isEmpty());
    }

    @Test
    public void onlyTheFirstConfigLoadsEveryAdapter() {
        // Both managers load the same text, but the static flag set by the first makes the second
        // a later load, whose fresh adapter has nothing ready.
        AdNetwork first = (AdNetwork) load(config).adUnits.get("AdNetwork");
        assertTrue(first.interstitialReady && first.ngsReady && first.videoReady && first.nativeReady);
        AdNetwork later = (AdNetwork) load(config).adUnits.get("AdNetwork");
        assertFalse(later.interstitialReady || later.ngsReady || later.videoReady || later.nativeReady);
    }

    @Test
    public void listsOrderByWeightWithTiesAtRandom() throws Exception {
        Set<String> orders = new HashSet<>();
        // Weights 3, 5, 3 must put B first, with A and C tied in random order. Forty runs miss one
        // of the two orders with chance 2 × 2^-40, and any third order fails the test.
        for (int run = 0; run < 40; run++) {
            AdManager manager = withAdapters(3, 5, 3);
            orders.add(names(manager.videoAds));
        }
        assertEquals(Set.of("BAC", "BCA"), orders);
    }

    @Test
    public void refreshLoadsWhatIsNotReadyUpToTheFirstReadyTier() throws Exception {
        // A, at weight 5, is the top tier and B, at 3, the lower tier. A's ngs stays ready while
        // the other three flags are cleared.
        AdManager manager = withAdapters(5, 3);
        Recorder top = (Recorder) manager.adUnits.get("A");
        Recorder low = (Recorder) manager.adUnits.get("B");
        top.videoReady = false;
        low.videoReady = false;
        low.ngsReady = false;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        // Nothing loads at 29 seconds. At 30, both videos load because no tier had one ready,
        // while B's ngs stays unloaded because A's ready ngs stops the walk at the top tier.
        looper.idleFor(Duration.ofSeconds(29));
        assertFalse(top.videoReady);
        looper.idleFor(Duration.ofSeconds(1));
        assertTrue(top.videoReady && low.videoReady);
        assertFalse(low.ngsReady);

        // After removeAds the refresh loads nothing, even 60 seconds later.
        manager.removeAds();
        top.videoReady = false;
        looper.idleFor(Duration.ofSeconds(60));
        assertFalse(top.videoReady);

        load(config.replace("\"swt\":{\"kp\":1,\"re\":30},", ""));
        // After loading a config with no swt block, the main looper's next task must be 30 seconds
        // out.
        assertEquals(Duration.ofSeconds(30), looper.getNextScheduledTaskTime().minusMillis(SystemClock.uptimeMillis()));
    }

    @Test
    public void showsRotateAmongReadyAdaptersOfTheTopTier() throws Exception {
        List<String> replies = new ArrayList<>();
        // Collects each reply as "code,result", matching VectorAds's reply methods: "1,true" for a
        // watched video, "2," for an ngs.
        VectorNativeUnityHelper.callBack = (type, result) -> replies.add(type + "," + result);
        AdManager manager = withAdapters(5, 5, 3);
        for (int i = 0; i < 4; i++) {
            manager.showVideo();
            manager.showNgs();
        }
        // A and B share the top weight, so four shows of each type split two apiece between them.
        // Sorting ignores how the video and ngs calls interleave.
        for (String name : List.of("A", "B")) {
            List<String> calls = ((Recorder) manager.adUnits.get(name)).calls;
            Collections.sort(calls);
            assertEquals(List.of("showNgs", "showNgs", "showVideo", "showVideo"), calls);
        }
        assertEquals(List.of("1,true", "2,", "1,true", "2,", "1,true", "2,", "1,true", "2,"), replies);
    }

    @Test
    public void adBoundsMoveToTheNextNativeAdOfTheTopTier() throws Exception {
        AdManager manager = withAdapters(5, 5, 3);
        RectF rect = new RectF(0, 0, 100, 50);
        // Each visible call moves currentNative on and hides the previous ad. The second pick must
        // differ from the first and must not be C, the weight-3 adapter.
        manager.setAdBounds(false, rect);
        AdNetwork first = (AdNetwork) manager.currentNative;
        manager.setAdBounds(false, rect);
        AdNetwork second = (AdNetwork) manager.currentNative;

        assertNotEquals(first, second);
        assertNotEquals("C", ((Recorder) second).name);
        assertTrue(first.hidden);
        assertFalse(second.hidden);
        manager.setAdBounds(true, rect);
        assertTrue(second.hidden);
        assertNull(manager.currentNative);
    }

    @Test
    public void soundFollowsTheCurrentInterstitial() throws Exception {
        // A has weight 3 and B weight 5. Release clears both interstitials, and
        // currentInterstitial starts empty, so the shows below set it.
        AdManager manager = withAdapters(3, 5);
        AdNetwork low = (AdNetwork) manager.adUnits.get("A");
        AdNetwork top = (AdNetwork) manager.adUnits.get("B");
        manager.currentInterstitial = null;
        low.release();
        top.release();

        // AdNetwork's showInterstitial marks the ad ready and reports onAdReady, which makes that
        // ad current and mutes the one it replaces.
        low.showInterstitial();
        assertSame(low, manager.currentInterstitial);
        top.showInterstitial();
        assertSame(top, manager.currentInterstitial);
        assertTrue(low.muted);
        manager.setVolume(0.4f);
        assertEquals(0.4f, top.volume, 0);
        manager.setMuted(true);
        assertTrue(top.muted);
        manager.setMuted(false);
        assertFalse(top.muted);

        // Releasing B and reporting the change moves currentInterstitial back to A, muting B and
        // unmuting A; showInterstitialAd then hands it back to B.
        top.release();
        manager.onAdCurrentChanged(top);
        assertSame(low, manager.currentInterstitial);
        assertTrue(top.muted);
        assertFalse(low.muted);
        manager.showInterstitialAd(top);
        assertSame(top, manager.currentInterstitial);
        assertTrue(low.muted);
    }

    @Test
    public void popupWindowTakesTheGivenLayoutType() {
        PopupWindow popup = new PopupWindow(app);
        // setPopupWindowLayoutType, which AdNetwork inherits, must set the popup's window layout
        // type to the given value.
        new AdNetwork().setPopupWindowLayoutType(popup, WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL);
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL, popup.getWindowLayoutType());
    }
}
