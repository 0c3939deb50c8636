/*
 * Campaign info view type that only inherits ClaraWireCallback and declares nothing of its own.
 */
package su.obvaza.viewstate;

import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;

public interface ICampaignInfoView extends ClaraWireCallback {
}
