/*
 * Configures the session-scoped table of advertising campaigns by feeding the generic
 * LoyaltyTableViewStateBuilder the advertising-specific campaign API, state changer, condition
 * template API, edit view, template view and slide-panel location. On top of the base table it
 * adds three things. It marks first-order campaigns with a style on their name cell. It adds
 * "order" to the filter fields. After the base Clara setup has run, it adds a generated priority
 * column. The table, container and campaignFilter it changes are inherited state.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Label;
import com.vaadin.v7.ui.Table;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.CampaignStateChangerApi;
import su.obvaza.loyalty.api.IAdvertisingCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IAdvertisingCampaignStateChangerApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.AdvertisingCampaign;
import su.obvaza.loyalty.api.template.IAdvertisingConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.IConditionTemplateBaseApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.IAdvertisingCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IAdvertisingTableViewStateBuilder;
import su.obvaza.viewstate.ICampaignTemplateView;
import su.obvaza.viewstate.ICampaignViewStateBuilder;

/**
 * Вью таблицы рекламных акций
 */
@Component
@Scope(
    proxyMode = ScopedProxyMode.NO,
    value = "session"
)
@ClaraWired(templates = "advertising-table-form.xml", attributeParsers = {AwesomeIconAttributeParser.class})
public class AdvertisingCampaignTableView extends LoyaltyTableViewStateBuilder implements IAdvertisingTableViewStateBuilder {

    @Autowired
    private IAdvertisingCampaignMongoBaseApi advertisingCampaignMongoApi;

    // Lazy because AdvertisingCampaignView is itself a session-scoped view bean. Spring injects a
    // lazy-resolution proxy, so the edit view is only created when first used.
    @Autowired
    @Lazy
    private IAdvertisingCampaignEditViewStateBuilder campaignEditViewStateBuilder;

    @Autowired
    private IAdvertisingCampaignStateChangerApi advertisingCampaignStateChangerApi;

    // AdvertisingCampaignTemplateView lazily injects this class back as
    // IAdvertisingTableViewStateBuilder. @Lazy on both sides lets Spring build either bean without
    // the other existing yet.
    @Autowired
    @Lazy
    private AdvertisingCampaignTemplateView advertisingCampaignTemplateView;

    @Autowired
    private IAdvertisingConditionTemplateMongoApi advertisingConditionTemplateMongoApi;

    @Override
    public CampaignStateChangerApi getCampaignStateChangeApi() {
        return advertisingCampaignStateChangerApi;
    }

    @Override
    public ICampaignTemplateView getCampaignTemplateView() {
        return advertisingCampaignTemplateView;
    }

    @Override
    public ICampaignMongoBaseApi<AdvertisingCampaign> getCampaignApi() {
        // The advertising Mongo API is exposed through the raw ICampaignMongoBaseApi type, so the
        // base table can load AdvertisingCampaign rows.
        return (ICampaignMongoBaseApi) advertisingCampaignMongoApi;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignEditViewStateBuilder() {
        return campaignEditViewStateBuilder;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.ADVERTISING_TABLE;
    }

    // Decorates the name cell built by the base class. Only campaigns whose order is FIRST get the
    // extra "cmp-firstOrder" style. An order of OTHER or null leaves the cell unchanged.
    @Override
    protected com.vaadin.ui.Component columnNameGenerator(Object itemId) {
        com.vaadin.ui.Component component = super.columnNameGenerator(itemId);
        // Assumes every row id is an AdvertisingCampaign; any other item id type would fail this
        // cast.
        if (((AdvertisingCampaign) itemId).getOrder() == AdvertisingCampaign.Order.FIRST) component.addStyleName("cmp-firstOrder");
        return component;
    }

    @Override
    protected IResultTemplateBaseApi getResultTemplateApi() {
        return null;
    }

    @Override
    protected IConditionTemplateBaseApi getConditionTemplateApi() {
        return advertisingConditionTemplateMongoApi;
    }

    @Override
    protected void initTableFields() {
        super.initTableFields();
        // Runs after the base fields are set, so "order" is appended to the inherited filter field
        // list rather than replaced.
        campaignFilter.getCampaignFields().add("order");
    }

    @Override
    public void claraReadyPhase() {
        super.claraReadyPhase();
        // Priority is not a stored column, so it is rendered per row. A campaign with priority 5
        // shows "5", while a null priority or a non-AdvertisingCampaign id keeps the placeholder
        // text.
        table.addGeneratedColumn("priority", (Table.ColumnGenerator & Serializable)
            (source, itemId, columnId) -> {
                Label priorityLabel = new Label("Не указан");
                if (itemId instanceof AdvertisingCampaign && ((AdvertisingCampaign) itemId).getPriority() != null)
                    priorityLabel.setValue(String.valueOf(((AdvertisingCampaign) itemId).getPriority()));
                return priorityLabel;
            });
        // The property and header are registered after the generator, once super.claraReadyPhase
        // has built the table and container.
        container.addContainerProperty("priority", Integer.class, "");
        table.setColumnHeader("priority", "Приоритет");
    }
}
