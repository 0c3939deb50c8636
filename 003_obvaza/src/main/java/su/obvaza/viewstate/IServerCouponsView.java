/*
 * Contract for a server coupons view that reports its slide-panel location and takes a callback
 * typed by ServerCouponsView.
 */
package su.obvaza.viewstate;

import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.coupon.serverview.ServerCouponsView;

public interface IServerCouponsView extends SingleComponentViewStateBuilder {

    SlidePanelService.Location getServerCouponsViewLocation();

    void setServerCouponsViewCallback(ServerCouponsView.ServerCouponsViewCallback serverCouponsViewCallback);
}
