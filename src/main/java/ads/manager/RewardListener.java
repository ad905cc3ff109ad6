/*
 * Receives a rewarded video's outcome, watched or not, from its provider.
 */
package ads.manager;

public interface RewardListener {
    void onRewardWatched(AdProvider ad, boolean success);
}
