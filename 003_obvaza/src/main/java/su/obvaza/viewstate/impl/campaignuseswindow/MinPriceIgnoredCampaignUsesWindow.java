/*
 * Session-scoped Spring component that builds the shared campaign and template uses window from
 * the min-price-ignored-uses-window.xml Clara template, with no behaviour of its own.
 */
package su.obvaza.viewstate.impl.campaignuseswindow;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "min-price-ignored-uses-window.xml", attributeParsers = {
        AwesomeIconAttributeParser.class })
public class MinPriceIgnoredCampaignUsesWindow extends AbstractCampaignUsesWindow {
}
