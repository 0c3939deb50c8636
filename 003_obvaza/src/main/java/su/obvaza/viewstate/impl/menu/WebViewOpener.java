/*
 * Opens the screen for a slide-panel location by picking the view-state builder bound to it and
 * asking that builder to activate its view state. Spring keeps one instance per web session and
 * creates no scoped proxy around it. Every builder is injected lazily, so a screen's bean is
 * resolved only when that screen is first opened. Locations with no case here are logged as errors
 * and open nothing.
 */
package su.obvaza.viewstate.impl.menu;

import lombok.extern.slf4j.Slf4j;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.viewstate.ViewStateBuilder;
import su.obvaza.viewstate.impl.AdvertisingCampaignTableView;
import su.obvaza.viewstate.impl.BonusCampaignTableView;
import su.obvaza.viewstate.impl.DiscountCampaignTableView;
import su.obvaza.viewstate.impl.LimitCampaignTableView;
import su.obvaza.viewstate.impl.NpsTableView;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.administration.AdministrationView;
import su.obvaza.viewstate.impl.bonusautoaccrue.BonusAutoAccrueMainView;
import su.obvaza.viewstate.impl.cards.CardMainView;
import su.obvaza.viewstate.impl.certificate.CertificateGroupController;
import su.obvaza.viewstate.impl.coupon.CouponCampaignTableView;
import su.obvaza.viewstate.impl.delivery.DeliveryController;
import su.obvaza.viewstate.impl.loyaltychecker.providers.LoyaltyCheckerViewStateBuilder;

@Slf4j
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class WebViewOpener {

    @Lazy
    @Autowired
    private CertificateGroupController certificateGroupController;

    @Lazy
    @Autowired
    private DeliveryController deliveryController;

    @Lazy
    @Autowired
    private LoyaltyCheckerViewStateBuilder loyaltyCheckerViewStateBuilder;

    @Lazy
    @Autowired
    private AdvertisingCampaignTableView advertisingCampaignTableView;

    @Lazy
    @Autowired
    private BonusAutoAccrueMainView bonusAutoAccrueMainView;

    @Lazy
    @Autowired
    private BonusCampaignTableView bonusCampaignTableView;

    @Lazy
    @Autowired
    private DiscountCampaignTableView discountCampaignTableView;

    @Lazy
    @Autowired
    private CouponCampaignTableView couponCampaignTableView;

    @Lazy
    @Autowired
    private LimitCampaignTableView limitCampaignTableView;

    @Lazy
    @Autowired
    private CardMainView cardMainView;

    @Lazy
    @Autowired
    private AdministrationView administrationView;

    @Lazy
    @Autowired
    private NpsTableView npsTableView;


    /**
     * The location must not be null: a switch on a null enum throws NullPointerException before
     * any case is tested.
     */
    public void open(SlidePanelService.Location location) {
        ViewStateBuilder viewStateBuilder = switch (location) {
            case CERTIFICATE_GROUP_TABLE -> certificateGroupController;
            case DELIVERY_TABLE -> deliveryController;
            case LOYALTY_CHECKER_TABLE -> loyaltyCheckerViewStateBuilder;
            case ADVERTISING_TABLE -> advertisingCampaignTableView;
            case BONUS_AUTO_ACCRUE_TABLE -> bonusAutoAccrueMainView;
            case BONUS_TABLE -> bonusCampaignTableView;
            case DISCOUNT_TABLE -> discountCampaignTableView;
            case COUPON_TABLE -> couponCampaignTableView;
            case LIMIT_TABLE -> limitCampaignTableView;
            case CARDS_MAIN_FORM -> cardMainView;
            case ADMINISTRATION -> administrationView;
            case NPS_MAIN -> npsTableView;
            // Covers every Location constant not listed above and leaves the builder null, so the
            // check below can report it.
            default -> null;
        };

        // Only a resolved builder is activated; an unmapped location changes no view and just
        // leaves an error entry in the log.
        if (viewStateBuilder != null) {
            viewStateBuilder.activateViewState();
        }else {
            log.error("Unknown location: {}", location);
        }
    }
}
