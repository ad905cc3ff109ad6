/*
 * Callbacks an ad provider makes to report its ad's state changes, clicks and shows, each naming
 * the provider concerned.
 */
package ads.manager;

public interface AdListener {
    void onAdImpression(AdProvider ad);

    void onAdFailed(AdProvider ad);

    void onAdCurrentChanged(AdProvider ad);

    void onAdDestroyed(AdProvider ad);

    void onAdReady(AdProvider ad);

    void onAdPaused(AdProvider ad);

    void onAdResumed(AdProvider ad);

    void showInterstitialAd(AdProvider ad);

    void onAdClicked(AdProvider ad);

    void onAdLoaded(AdProvider ad);

    void onAdRecovered(AdProvider ad);

    void onAdReleased(AdProvider ad);
}
