/*
 * Lets a view report which SlidePanelService location it occupies.
 */
package su.obvaza.viewstate;

import su.obvaza.viewstate.impl.SlidePanelService;

public interface LoyaltyLocationAware {
    SlidePanelService.Location getViewLocation();
}
