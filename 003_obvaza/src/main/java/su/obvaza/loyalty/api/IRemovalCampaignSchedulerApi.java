/*
 * A start and stop pair for a scheduler; neither method takes arguments or returns anything.
 */
package su.obvaza.loyalty.api;

public interface IRemovalCampaignSchedulerApi {
    void start();

    void stop();
}
