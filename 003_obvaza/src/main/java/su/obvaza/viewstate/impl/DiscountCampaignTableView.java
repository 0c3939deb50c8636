/*
 * Discount-campaign table screen built on the shared composite-table base, with an extra priority
 * column. The getters hand the base class the discount-specific storage, state-change, template
 * and edit-view beans, so the base can list, edit and change state without knowing the campaign
 * kind. After the base finishes its Clara ready phase, this class adds the priority column and
 * sets the final column order.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.CampaignStateChangerApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IDiscountCampaignStateChangerApi;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.api.models.DummyCompositeCampaign;
import su.obvaza.loyalty.api.template.IConditionTemplateBaseApi;
import su.obvaza.loyalty.api.template.IDiscountConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.IDiscountResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.ICampaignTemplateView;
import su.obvaza.viewstate.ICampaignViewStateBuilder;
import su.obvaza.viewstate.ICompositeCampaignEditView;
import su.obvaza.viewstate.IDiscountCampaignEditViewStateBuilder;
import su.obvaza.viewstate.IDiscountCompositeCampaignEditView;
import su.obvaza.viewstate.IDiscountTableViewStateBuilder;

@Component
@Scope(
        scopeName = "session",
        proxyMode = ScopedProxyMode.NO
)
@ClaraWired(
        templates = "discount-table-form.xml",
        attributeParsers = AwesomeIconAttributeParser.class
)
public class DiscountCampaignTableView extends CompositeTableViewStateBuilder implements IDiscountTableViewStateBuilder {

    @Autowired
    private IDiscountCampaignMongoBaseApi discountCampaignMongoApi;
    @Autowired
    @Lazy
    private IDiscountCampaignEditViewStateBuilder discountCampaignEditViewStateBuilder;
    @Autowired
    @Lazy
    private IDiscountCompositeCampaignEditView discountCompositeCampaignView;
    @Autowired
    private IDiscountCampaignStateChangerApi discountCampaignStateChangerApi;
    /**
     * The template view injects this class back lazily, so each of the two beans refers to the
     * other through a lazy reference.
     */
    @Autowired
    @Lazy
    private DiscountCampaignTemplateView discountCampaignTemplateView;
    @Autowired
    @Lazy
    private IDiscountResultTemplateMongoApi discountResultTemplateApi;
    @Autowired
    @Lazy
    private IDiscountConditionTemplateMongoApi discountConditionTemplateMongoApi;

    @Override
    public CampaignStateChangerApi getCampaignStateChangeApi() {
        return discountCampaignStateChangerApi;
    }

    @Override
    public ICampaignTemplateView getCampaignTemplateView() {
        return discountCampaignTemplateView;
    }

    @Override
    public ICampaignMongoBaseApi<DiscountCampaign> getCampaignApi() {
        // The raw cast lets the discount API be returned under the generic campaign API type; the
        // compiler only treats this as an unchecked conversion.
        return (ICampaignMongoBaseApi) discountCampaignMongoApi;
    }

    @Override
    public ICampaignViewStateBuilder getCampaignEditViewStateBuilder() {
        return discountCampaignEditViewStateBuilder;
    }

    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.DISCOUNT_TABLE;
    }

    @Override
    public ICompositeCampaignEditView getCompositeCampaignView() {
        return discountCompositeCampaignView;
    }

    @Override
    protected IResultTemplateBaseApi getResultTemplateApi() {
        return discountResultTemplateApi;
    }

    @Override
    protected IConditionTemplateBaseApi getConditionTemplateApi() {
        return discountConditionTemplateMongoApi;
    }

    @Override
    public void claraReadyPhase() {
        // The base phase runs first, and the priority column is added after it.
        super.claraReadyPhase();
        table.addGeneratedColumn("priority", new PriorityColumnGenerator());
        container.addContainerProperty("priority", Integer.class, "");

        table.setColumnHeader("priority", "Приоритет");

        // This must follow the addGeneratedColumn call, because a Vaadin Table rejects visible
        // column ids that are neither container properties nor generated columns; priority is
        // shown last.
        table.setVisibleColumns("checkBox", "name", "begin", "end", "create", "id", "code", "state", "priority");
    }

    private class PriorityColumnGenerator implements Table.ColumnGenerator {

        /**
         * Item ids are the campaign objects themselves, and the first matching branch wins. For
         * example, a discount campaign with priority 5 shows "5". One with no priority but a
         * composite parent id shows "-". Any other item shows the not-set text.
         */
        @Override
        public Object generateCell(Table source, Object itemId, Object columnId) {
            Label tf = new Label();
            if (itemId instanceof DiscountCampaign && ((DiscountCampaign) itemId).getPriority() != null) {
                tf.setValue(String.valueOf(((DiscountCampaign) itemId).getPriority()));
            } else if (itemId instanceof DummyCompositeCampaign && ((DummyCompositeCampaign) itemId).getPriority() != null) {
                tf.setValue(String.valueOf(((DummyCompositeCampaign) itemId).getPriority()));
            } else if (itemId instanceof DiscountCampaign && ((DiscountCampaign) itemId).getCompositeParentId() != null) {
                tf.setValue("-");
            } else {
                tf.setValue("Не указан");
            }
            return tf;
        }
    }
}
