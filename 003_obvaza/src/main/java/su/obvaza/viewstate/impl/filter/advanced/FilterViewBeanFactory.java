/*
 * Builds the objects an advanced filter view wires together: a field group for VOFilterForm, a new
 * form, empty handler lists, a listener map, and Vaadin 7 bean containers that supply the choices
 * for select fields. Every method creates and returns a new instance, so a caller that needs
 * shared state must keep and pass on the returned object. The value-change listener is built from
 * a field group and a change-handler list the caller already holds. Because both are passed by
 * reference, handlers added to that list later still run.
 */
package su.obvaza.viewstate.impl.filter.advanced;

import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.fieldgroup.BeanFieldGroup;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.utils.DayOfWeek;
import su.obvaza.loyalty.api.template.IConditionTemplateBaseApi;
import su.obvaza.loyalty.api.template.IResultTemplateBaseApi;

public class FilterViewBeanFactory {

    public BeanFieldGroup<VOFilterForm> getVOFilterFormBeanFieldGroup() {
        return new BeanFieldGroup<>(VOFilterForm.class);
    }

    public VOFilterForm getVOFilterForm(){
        VOFilterForm filterForm = new VOFilterForm();
        // The search text starts as an empty string rather than null, so a field bound to it
        // begins blank.
        filterForm.setFullTextSearchFilter("");
        return filterForm;
    }

    public List<CloseFilterHandler> getAdvancedFilterCloseHandlers() {
        return new ArrayList<>();
    }

    public List<ChangeFilterHandler> getAdvancedFilterChangeHandlers() {
        return new ArrayList<>();
    }

    public Map<Field, Property.ValueChangeListener> getValueChangeListeners() {
        return new HashMap<>();
    }

    /**
     * Offers every campaign state except the two draft-active ones.
     */
    public BeanItemContainer<CampaignState> getCampaignStateBeanItemContainer() {
        BeanItemContainer<CampaignState> campaignStateBeanItemContainer = new BeanItemContainer<>(CampaignState.class);
        for (CampaignState state : CampaignState.values()) {
            campaignStateBeanItemContainer.addItem(state);
        }
        // The whole enum is added first and two constants are removed after. Removal by the
        // constant works because a BeanItemContainer uses each bean as its own item id.
        campaignStateBeanItemContainer.removeItem(CampaignState.DRAFT_ACTIVE);
        campaignStateBeanItemContainer.removeItem(CampaignState.TO_CONFIRM_DRAFT_ACTIVE);
        return campaignStateBeanItemContainer;
    }

    public BeanItemContainer<DayOfWeek> getDayOfWeekBeanItemContainer() {
        BeanItemContainer<DayOfWeek> dayOfWeekBeanItemContainer = new BeanItemContainer<>(DayOfWeek.class);
        for (DayOfWeek dayOfWeek : DayOfWeek.values()) {
            dayOfWeekBeanItemContainer.addItem(dayOfWeek);
        }
        return dayOfWeekBeanItemContainer;
    }

    /**
     * The listener keeps the same field group and list objects, not copies, so it commits into the
     * group the view binds its fields to.
     */
    public VaadinFieldValueChangeListener getVaadinFieldValueChangeListener(
            BeanFieldGroup<VOFilterForm> voFilterFormBeanFieldGroup,
            List<ChangeFilterHandler> advancedFilterChangeHandlers
    ){
        return new VaadinFieldValueChangeListener(voFilterFormBeanFieldGroup, advancedFilterChangeHandlers);
    }

    public BeanItemContainer<CampaignObjectType> getCampaignObjectTypeBeanItemContainer() {
        BeanItemContainer<CampaignObjectType> container = new BeanItemContainer<>(CampaignObjectType.class);
        // Adds every constant in one call, giving the same content as the loops in the other enum
        // containers.
        container.addAll(Arrays.asList(CampaignObjectType.values()));
        return container;
    }

    public BeanItemContainer<ResultTemplate> getResultTemplateBeanItemContainer(IResultTemplateBaseApi resultTemplateApi) {
        BeanItemContainer<ResultTemplate> container = new BeanItemContainer<>(ResultTemplate.class);

        // A null API leaves the container empty instead of failing. Otherwise the item order
        // follows the iteration order of the map's values.
        if ( resultTemplateApi != null ) {
            for ( ResultTemplate resultTemplate : resultTemplateApi.getAllTemplates().values() )
                container.addItem(resultTemplate);
        }

        return container;
    }

    public BeanItemContainer<ResultTemplate.ResultTemplateTag> getResultTemplateTagBeanItemContainer() {
        BeanItemContainer<ResultTemplate.ResultTemplateTag> container = new BeanItemContainer<>(ResultTemplate.ResultTemplateTag.class);

        for ( ResultTemplate.ResultTemplateTag resultTemplateTag : ResultTemplate.ResultTemplateTag.values() )
            container.addItem(resultTemplateTag);

        return container;
    }

    public BeanItemContainer<ConditionTemplate> getConditionTemplateBeanItemContainer(IConditionTemplateBaseApi conditionTemplateApi) {
        BeanItemContainer<ConditionTemplate> container = new BeanItemContainer<>(ConditionTemplate.class);

        // As with result templates, a null API yields an empty container.
        if ( conditionTemplateApi != null ) {
            for (ConditionTemplate conditionTemplate : conditionTemplateApi.getAllTemplates().values())
                container.addItem(conditionTemplate);
        }

        return container;
    }
}
