package su.obvaza.stubs.nps;

import su.obvaza.loyalty.api.INpsApi;

/**
 * Stand-in for the NPS service's REST API ({@link INpsApi}): the in-process service is always reachable.
 */
public class NpsService implements INpsApi {

    @Override
    public boolean isAccessServer() {
        return true;
    }
}
