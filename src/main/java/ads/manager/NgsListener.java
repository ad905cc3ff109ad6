/*
 * Receives an ngs ad's watched report from the provider that showed it.
 */
package ads.manager;

public interface NgsListener {
    void onNgsWatched(AdProvider ad);
}
