/*
 * Drives a session-scoped slide-out form for choosing card groups. claraReadyPhase wires the
 * Clara-bound grid, filter field, buttons and pill layout once. activateViewState then reloads the
 * groups from the campaign API, re-shows preselected ones as pills and expands the card-group
 * slide panel. A row's "+" button moves a group from the grid list into groupIds and a pill, and
 * closing a pill reverses this by refetching the group. Save passes a copy of groupIds to the
 * callback, and close discards the selection; mode, callback and any prior selection come from the
 * setters.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.SerializableComparator;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.renderers.ComponentRenderer;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.SimpleCardGroup;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.vaadin.ui.components.SelectedItemsLayout;
import su.obvaza.viewstate.ICardGroupViewStateBuilder;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "card-group-form.xml")
public class CardGroupViewStateBuilder implements ICardGroupViewStateBuilder {

    private final static Logger log = LoggerFactory.getLogger(CardGroupViewStateBuilder.class);
    /**
     * Picks the title and button captions in setFormCaption and is logged on activation.
     */
    private ModeForm.Mode mode;
    private CardGroupViewCallback callback;
    @UiField("CardGroupForm")
    private AbsoluteLayout cardGroupForm;
    @UiField
    private Grid<SimpleCardGroup> cardGroupCodes;
    @UiField
    private Button cancelCardGroupBtn;
    @UiField
    private Button saveCardGroupBtn;
    @UiField
    private Panel cssPanelHolder;
    @UiField
    private TextField filterField;
    @UiField
    private Label cardGroupTitleLbl;
    @UiField("CardGroupContent")
    private VerticalLayout cardGroupContent;
    @UiField
    private HorizontalLayout cardGroupFooter;
    private final ICampaignDataApi restCampaignDataApi;
    private final SlidePanelService slidePanelService;

    /**
     * Only stored and returned here; the form itself is placed in the slide panel, not in this
     * container.
     */
    private SingleComponentContainer targetContainer;

    //panel with selected cards groups
    private SelectedItemsLayout selectedComponentLayout;
    //selected card groups by id
    private Map<String, SimpleCardGroup> groupIds;

    /**
     * Backing list of the grid's provider, holding the groups still available to pick; each change
     * to it is followed by refreshAll so the grid shows it.
     */
    private List<SimpleCardGroup> simpleCardGroups;
    private ListDataProvider<SimpleCardGroup> simpleCardGroupListDataProvider;

    @Autowired
    public CardGroupViewStateBuilder(ICampaignDataApi restCampaignDataApi, @Lazy SlidePanelService slidePanelService) {
        this.restCampaignDataApi = restCampaignDataApi;
        this.slidePanelService = slidePanelService;
    }

    /**
     * Must run before activateViewState, which uses the layout, list and provider created here.
     */
    @Override
    public void claraReadyPhase() {
        //button to cancel
        cancelCardGroupBtn.addClickListener((Button.ClickListener & Serializable) event -> close());
        //button to save
        saveCardGroupBtn.addClickListener((Button.ClickListener & Serializable) event -> save());

        //selected groups layout
        selectedComponentLayout = new SelectedItemsLayout();
        selectedComponentLayout.setSizeFull();
        //remove group from to selected card groups callback
        selectedComponentLayout.setClosePillCallback(cfg -> {
            // With no selection map there is nothing to remove, and the group is not put back into
            // the grid list either.
            if (groupIds == null)
                return;
            if (groupIds.containsKey(cfg.getKey()))
                groupIds.remove(cfg.getKey());

            log.debug("Simple Card group removed: {}", cfg.getKey());
            try {
                // A null or empty result from the refetch leaves the grid list unchanged;
                // otherwise the group returns to the grid and is selected there.
                SimpleCardGroup simpleCardGroup = restCampaignDataApi.getSimpleCardGroup(SessionService.getUser(), cfg.getKey());
                if (!ObjectUtils.isEmpty(simpleCardGroup)) {
                    simpleCardGroups.add(simpleCardGroup);
                    simpleCardGroupListDataProvider.refreshAll();
                    cardGroupCodes.select(simpleCardGroup);
                }
            } catch (ClientException | ServiceLoyaltyException e) {
                // Failures are only logged; the group has already left groupIds but stays out of
                // the grid list.
                log.error("", e);
            }
        });

        cssPanelHolder.setContent(selectedComponentLayout);

        simpleCardGroups = new ArrayList<>();
        // The provider wraps this same list, so clearing, adding or removing on simpleCardGroups
        // changes the grid once refreshAll runs.
        simpleCardGroupListDataProvider = new ListDataProvider<>(simpleCardGroups);
        //list of card groups
        cardGroupCodes.setDataProvider(simpleCardGroupListDataProvider);
        cardGroupCodes.setSelectionMode(Grid.SelectionMode.SINGLE);
        // Sorting uses case-sensitive String.compareTo, so "Zeta" comes before "alpha".
        cardGroupCodes.addColumn((ValueProvider<SimpleCardGroup, String>) SimpleCardGroup::getName)
                .setComparator((SerializableComparator<SimpleCardGroup>) (o1, o2) -> o1.getName().compareTo(o2.getName())).setCaption("Название").setHidable(false);
        cardGroupCodes.addColumn((ValueProvider<SimpleCardGroup, String>) SimpleCardGroup::getText).setCaption("Текст").setHidable(false)
                .setComparator((SerializableComparator<SimpleCardGroup>) (o1, o2) -> o1.getText().compareTo(o2.getText()));
        // Clicking a row's button turns its group into a pill, drops it from the grid list and
        // records it under its id string; the map is created on first use as a LinkedHashMap, so
        // pick order is kept.
        Grid.Column<SimpleCardGroup, HorizontalLayout> addGroupCollumn = cardGroupCodes.addColumn((ValueProvider<SimpleCardGroup, HorizontalLayout>) simpleCardGroup -> {
            HorizontalLayout components = new HorizontalLayout();
            components.setSpacing(false);
            Button button = new Button("+");
            button.addStyleName("small");
            button.addStyleName("group-select-btn");
            button.addStyleName("addBtn-" + button.hashCode());
            button.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
                addItem(simpleCardGroup, false);
                if (groupIds == null)
                    groupIds = new LinkedHashMap<>();
                groupIds.put(simpleCardGroup.getIdcardgroup().toString(), simpleCardGroup);
            });
            components.addComponent(button);

            return components;
        }, new ComponentRenderer());

        addGroupCollumn.setCaption("Выбрать").setHidable(false);
        addGroupCollumn.setSortProperty("choose");
        addGroupCollumn.setSortable(false);

        //filter by group name
        filterField.addValueChangeListener((HasValue.ValueChangeListener<String>) event -> filterTextChange(event.getValue()));
    }

    @Override
    public void activateViewState() {
        log.debug("Product groups form activated ({})", mode);

        initDataControls();

        setFormCaption();

        slidePanelService.getTargetPanel(SlidePanelService.Location.CARD_GROUP).setContent(cardGroupForm);
        slidePanelService.setExpanded(SlidePanelService.Location.CARD_GROUP, true);

    }


    private void initDataControls() {
        // Old pills are removed first; the loop below rebuilds them from groupIds.
        selectedComponentLayout.removeAllComponents();
        filterField.clear();
        cardGroupContent.setEnabled(true);
        cardGroupFooter.setEnabled(true);
        try {
            //fill list of card groups
            simpleCardGroups.clear();
            simpleCardGroups.addAll(
                    restCampaignDataApi.getCardGroups(SessionService.getUser()));
            simpleCardGroupListDataProvider.refreshAll();
            //selected groups сheck
            if (groupIds != null)
                for (SimpleCardGroup group : groupIds.values())
                    addItem(group, !simpleCardGroups.contains(group));


        } catch (ClientException e) {
            log.error("Can`t get simple card groups", e);
            // Disabling content and footer stops picking and saving after a failed load, and the
            // error panel takes the place of the pills.
            cardGroupContent.setEnabled(false);
            cardGroupFooter.setEnabled(false);
            Label label = new Label("Ошибка при загрузке групп карт");
            label.setDescription("Произошла ошибка при получении групп карт с сервера.");
            label.addStyleName("paddingNoGroup");
            Panel panel = new Panel();
            panel.setSizeFull();
            label.addStyleName("colorNotification");
            panel.setContent(label);
            selectedComponentLayout.addComponent(panel);
        }
    }

    /**
     * Shows the group as a pill keyed by its id string, passes fail on to it, and removes the
     * group from the grid list; groupIds is left for the caller to update.
     */
    private void addItem(SimpleCardGroup scg, Boolean fail) {
        selectedComponentLayout.createPill(
                new AbstractMap.SimpleEntry<>(scg.getIdcardgroup().toString(), scg.getName()), fail);


        simpleCardGroups.remove(scg);
        simpleCardGroupListDataProvider.refreshAll();
        log.debug("Simple card group selected:{}", scg);
    }


    private void setFormCaption() {
        cardGroupTitleLbl.setValue(ModeForm.getTitle(mode, ModeForm.Entity.CARD_GROUP));
        cancelCardGroupBtn.setCaption(ModeForm.getTextCancel(mode, ModeForm.Entity.CARD_GROUP));
        saveCardGroupBtn.setCaption(ModeForm.getTextSave(mode, ModeForm.Entity.CARD_GROUP));
    }

    /**
     * Replaces any earlier filter with a case-sensitive substring match on the name, and a null or
     * empty search shows every group. Example: "Gold" keeps "Gold VIP" and drops "gold card".
     */
    private void filterTextChange(final String search) {
        simpleCardGroupListDataProvider.clearFilters();
        if (!StringUtils.isEmpty(search)) {
            simpleCardGroupListDataProvider.addFilter((SerializablePredicate<SimpleCardGroup>) discountProduct ->
                    discountProduct.getName().contains(search));
        }
    }


    private void save() {
        // An empty map, as after setCardGroups(null) or closing every pill, counts as no selection
        // just like null.
        if (groupIds == null || groupIds.isEmpty()) {
            Notification.show("Не выбраны группы карт!", Notification.Type.WARNING_MESSAGE);
            log.debug("Null elements the card group.");
        } else {
            // The callback gets a copy in the map's own order, so the nulling in close does not
            // reach it.
            callback.exec(new LinkedHashMap<>(groupIds));
            log.debug("Saving the simple card group: {}", groupIds);
            close();
        }
    }

    private void close() {
        // Without setCardGroups, the next activation shows no pills.
        groupIds = null;
        slidePanelService.setExpanded(SlidePanelService.Location.CARD_GROUP, false);
    }

    @Override
    public Map<String, SimpleCardGroup> getCardGroups() {
        // The live map itself, or null after close or before any pick.
        return groupIds;
    }

    @Override
    public void setCardGroups(Map<String, SimpleCardGroup> campaignCardGroup) {
        // Always a fresh copy, so changes in this form never touch the caller's map; null gives an
        // empty map.
        groupIds = new HashMap<>();
        if (campaignCardGroup != null) {
            groupIds.putAll(campaignCardGroup);
        }
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return targetContainer;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        targetContainer = component;
    }

    @Override
    public ModeForm.Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(ModeForm.Mode mode) {
        this.mode = mode;
    }

    @Override
    public void setCallback(CardGroupViewCallback callback) {
        this.callback = callback;
    }

}
