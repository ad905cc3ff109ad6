/*
 * Receives the notice that a provider's video ad has begun playing.
 */
package ads.manager;

public interface VideoListener {
    void onVideoStarted(AdProvider ad);
}
