/*
 * Session-scoped Vaadin view that lists coupon campaigns from the Clara template
 * "coupon-table-form.xml". It gives the shared loyalty table builder its coupon-specific parts:
 * the campaign API, the state changer, the edit and template views, the result and condition
 * template APIs, and its slide-panel location. Once the template is bound, it adds a priority
 * column. It also wires the server-coupons button, which checks the coupon server's reachability,
 * authorization and mode, in that order, before it opens the server-coupons view in its slide
 * panel.
 */
package su.obvaza.viewstate.impl.coupon;

import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.CampaignStateChangerApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICouponCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICouponCampaignStateChangerApi;
import su.obvaza.loyalty.api.ICouponDataApi;
import su.obvaza.loyalty.api.models.CouponCampaign;
import su.obvaza.loyalty.api.template.IConditionTemplateBaseApi;
import su.obvaza.loyalty.api.template.ICouponGenResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.ICouponGenerationConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.ICampaignTemplateView;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.ICouponCampaignEditViewStateBuilder;
import su.obvaza.viewstate.ICouponTableViewStateBuilder;
import su.obvaza.viewstate.IServerCouponsView;
import su.obvaza.viewstate.impl.LoyaltyTableViewStateBuilder;
import su.obvaza.viewstate.impl.SlidePanelService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "coupon-table-form.xml",
        attributeParsers = AwesomeIconAttributeParser.class)
public class CouponCampaignTableView extends LoyaltyTableViewStateBuilder implements ICouponTableViewStateBuilder {

    @UiField("campaignFirstOrder")
    private CssLayout campaignFirstOrder;

    @UiField("serverCouponsBtn")
    @Permission
    private Button serverCouponsBtn;

    @Autowired
    private ICouponCampaignMongoBaseApi couponCampaignMongoApi;

    /**
     * Lazy injection gives a proxy that is resolved on first use, so this view and the views that
     * refer back to it, such as the template view, can be created despite the cycle.
     */
    @Autowired
    @Lazy
    private ICouponCampaignEditViewStateBuilder campaignEditViewStateBuilder;

    @Autowired
    @Lazy
    private ICouponCampaignStateChangerApi couponCampaignStateChangerApi;

    @Autowired
    @Lazy
    private CouponCampaignTemplateView couponCampaignTemplateView;

    @Autowired
    @Lazy
    private IServerCouponsView serverCouponsView;

    @Autowired
    @Lazy
    private ICouponGenResultTemplateMongoApi couponGenResultTemplateMongoApi;

    @Autowired
    @Lazy
    private ICouponGenerationConditionTemplateMongoApi couponGenerationConditionTemplateMongoApi;

    @Autowired
    private ICouponDataApi couponDataApi;

    @Autowired
    @Lazy
    private CouponService couponService;

    @Override
    public CampaignStateChangerApi getCampaignStateChangeApi() {
        return couponCampaignStateChangerApi;
    }

    @Override
    public ICampaignTemplateView getCampaignTemplateView() {
        return couponCampaignTemplateView;
    }

    @Override
    public ICampaignMongoBaseApi<CouponCampaign> getCampaignApi() {
        // The raw cast lets the coupon API be returned under the generic campaign API type that
        // the base class expects.
        return (ICampaignMongoBaseApi) couponCampaignMongoApi;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignEditViewStateBuilder() {
        return campaignEditViewStateBuilder;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.COUPON_TABLE;
    }

    @Override
    public void claraReadyPhase() {
        // The base setup runs first; the coupon-specific column and the button listener are then
        // added on top of it.
        super.claraReadyPhase();
        // The lambda is cast to an intersection with Serializable so it can be serialized along
        // with the session-scoped view. Item ids are the campaign objects themselves. A
        // CouponCampaign with priority 5 shows "5". A null priority, or an item of another type,
        // keeps the default "Не указан" text.
        table.addGeneratedColumn("priority", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            Label priorityValue = new Label("Не указан");
            if ((itemId instanceof CouponCampaign) && (((CouponCampaign) itemId).getPriority() != null))
                priorityValue.setValue(String.valueOf(((CouponCampaign) itemId).getPriority()));
            return priorityValue;
        });
        container.addContainerProperty("priority", Integer.class, "");
        table.setColumnHeader("priority", "Приоритет");

        // The server-coupons view gets this view's activateViewState as its callback, which it can
        // use to bring the campaign table back.
        serverCouponsView.setServerCouponsViewCallback(this::activateViewState);

        // The guards run in order and each one stops the click on failure. The first two show
        // their own notification here. The mode check is left to CouponService, which shows its
        // own error.
        serverCouponsBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            if(!couponDataApi.isAccessServer()) {
                Notification.show("Нет связи с сервером купонов",
                        Notification.Type.ERROR_MESSAGE);
                return;
            }
            if(!couponService.isAuthorized()) {
                Notification.show("Не удалось авторизоваться на сервере купонов",
                        Notification.Type.WARNING_MESSAGE);
                return;
            }
            if(couponService.isCouponMode() == false) {
                return;
            }
            // The panel is looked up from the server-coupons view's own location and handed to it
            // as its target. The view is built before the panel is expanded, so the panel opens
            // with its content already in place.
            SlidePanelService.Location location = serverCouponsView.getServerCouponsViewLocation();
            Panel pan = slidePanelService.getTargetPanel(location);
            serverCouponsView.setTargetComponent(pan);
            serverCouponsView.activateViewState();
            slidePanelService.setExpanded(location, true);
        });
    }

    /**
     * Supplies the coupon generation-result template API to the base table builder.
     */
    @Override
    protected IResultTemplateBaseApi getResultTemplateApi() {
        return couponGenResultTemplateMongoApi;
    }

    @Override
    protected IConditionTemplateBaseApi getConditionTemplateApi() {
        // Supplies the coupon generation-condition template API to the base table builder.
        return couponGenerationConditionTemplateMongoApi;
    }
}
