/*
 * Extends the loyalty campaign table view state with composite campaigns, which are edited in
 * their own slide-panel form and appear in the tree as dummy parent items. claraReadyPhase wires
 * the add button and the tree's expand and collapse listeners, so it must run before reloadTable,
 * which reads the set those listeners fill. Edit and remove handle composite rows here and pass
 * other rows to the superclass. The inner CompositeCallback receives the form's save, writes the
 * composite and its child campaigns, then selects a dummy copy of the composite.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.server.Page;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.v7.ui.Tree;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import lombok.SneakyThrows;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IFilterAwareCampaignApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.exceptions.BSCampaignBlockedException;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignFilter;
import su.obvaza.loyalty.api.models.CampaignLock;
import su.obvaza.loyalty.api.models.CampaignLockInfo;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.CompositeCampaign;
import su.obvaza.loyalty.api.models.DummyCompositeCampaign;
import su.obvaza.loyalty.utils.ExtendedHierarchicalContainer;
import su.obvaza.loyalty.utils.LoyaltyStateChangeResolver;
import su.obvaza.viewstate.ICompositeTableViewStateBuilder;

/**
 * Abstract: composite handling overrides the table's edit, remove and reload hooks and falls back
 * to the superclass for ordinary campaigns.
 */
public abstract class CompositeTableViewStateBuilder extends LoyaltyTableViewStateBuilder implements ICompositeTableViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(CompositeTableViewStateBuilder.class);

    private static final String TEXT_NOTIFICATION_NO_CS = "Нет связи с кассовым сервером. Обратитесь к администратору.";

    @UiField("addCompositeCampaignBtn")
    private Button addCompositeCampaignBtn;

    @Autowired
    private ILoyaltyGenerateIdApi generateIdApi;

    @Autowired
    private IPropertiesApi propertiesApi;

    @Autowired
    private LoyaltyTableService loyaltyTableService;

    @Autowired
    private IFilterAwareCampaignApi filterAwareCampaignApi;

    /**
     * Ids of campaigns whose tree node was expanded. It is null until claraReadyPhase creates it,
     * is changed only by the tree listeners, and is read by reloadTable.
     */
    private Set<String> expandedCampaigns;

    /**
     * Builds a tree placeholder for a composite from a fixed caption prefix plus the composite
     * name, copying id, code, actualWithAll, create and priority. Because it keeps the composite's
     * id, it matches the composite wherever campaigns are compared by id, such as in
     * expandedCampaigns.
     */
    private static DummyCompositeCampaign createDummyCampaign(CompositeCampaign compositeCampaign) {
        DummyCompositeCampaign dummyCompositeCampaign = new DummyCompositeCampaign("Составная акция: " + compositeCampaign.getCompositeName());
        dummyCompositeCampaign.setId(compositeCampaign.getId());
        dummyCompositeCampaign.setCode(compositeCampaign.getCode());
        dummyCompositeCampaign.setActualWithAll(compositeCampaign.getActualWithAll());
        dummyCompositeCampaign.setCreate(compositeCampaign.getCreate());
        dummyCompositeCampaign.setPriority(compositeCampaign.getPriority());

        return dummyCompositeCampaign;
    }

    public void claraReadyPhase() {
        super.claraReadyPhase();

        // The form opens only when isAccessServer is true; otherwise a tray notification is shown
        // and nothing else happens. A fresh CompositeCallback is set on each click so the form's
        // save reaches this builder.
        addCompositeCampaignBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            if (!restCampaignDataApi.isAccessServer()) {
                Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
            } else {
                getCompositeCampaignView().setCompositeCallback(new CompositeCallback());
                // The form goes into the slide panel at the view's own location, and that panel is
                // expanded before the form is put into ADD mode and activated.
                SlidePanelService.Location location = getCompositeCampaignView().getViewLocation();
                Panel pan = slidePanelService.getTargetPanel(location);
                getCompositeCampaignView().setTargetComponent(pan);
                slidePanelService.setExpanded(location, true);
                getCompositeCampaignView().setMode(ModeForm.Mode.ADD);
                getCompositeCampaignView().activateViewState();

            }
        });

        // expanded logic
        expandedCampaigns = new HashSet<>();
        // Tree item ids are cast to Campaign, so every item, dummy parents included, must be a
        // Campaign. A repeated expand is harmless because the set ignores duplicates.
        table.addExpandListener((Tree.ExpandListener & Serializable) event -> expandedCampaigns.add(((Campaign) event.getItemId()).getId()));

        table.addCollapseListener((Tree.CollapseListener & Serializable) event -> expandedCampaigns.remove(((Campaign) event.getItemId()).getId()));
    }

    @Override
    public void activateViewState() {
        super.activateViewState();
        // The button is hidden when composite.hide reads "true" in any letter case, since
        // Boolean.valueOf ignores case; a null value gives false and keeps it visible.
        addCompositeCampaignBtn.setVisible(!Boolean.valueOf((String) propertiesApi.getProperties("composite.hide").get("composite.hide")));
        // Enabling depends only on whether the current session user may create campaigns.
        addCompositeCampaignBtn.setEnabled(LoyaltyStateChangeResolver.canCreate(SessionService.getUser()));
    }

    /**
     * Adds one dummy parent for each composite whose id makes isChildren return true. With
     * composites A and B, where only A's id has children, only A's dummy is added.
     */
    protected void setParentRelations(ExtendedHierarchicalContainer campaignContainer) {
        for (CompositeCampaign compositeCampaign : compositeCampaignApi.getCompositeCampaigns()) {
            if (campaignContainer.isChildren(compositeCampaign.getId())) {
                DummyCompositeCampaign dummyCompositeCampaign = createDummyCampaign(compositeCampaign);
                campaignContainer.addItem(dummyCompositeCampaign);
            }
        }
    }

    @Override
    @SneakyThrows
    protected void openEditCampaignForm(Campaign selectedCampaign) {

        // Composite rows open the composite form. Rows with a composite parent are refused with a
        // warning. Any other row uses the superclass form.
        if (selectedCampaign.getCampaignType() == Campaign.CampaignType.COMPOSITE) {

            CampaignLockInfo campaignLockInfo = loyaltyTableService.getCurrentCampaignInfo();
            // Tries to lock the composite for the current user. A returned lock whose info differs
            // from this session's info stops the edit: the lock notification is shown and the edit
            // button is re-enabled. A null lock or a matching one proceeds.
            CampaignLock campaignLock = getCampaignLockApi().lockCampaign(selectedCampaign.getId(), SessionService.getUser().getUid(), campaignLockInfo);
            if (campaignLock != null && !campaignLock.getCampaignLockInfo().equals(campaignLockInfo)) {
                loyaltyTableService.getNotificationCampaignLock(campaignLock).show(Page.getCurrent());
                editCampaignBtn.setEnabled(true);
                return;
            }
            log.debug("Going to addAction with campaign: {}", selectedCampaign);
            getCompositeCampaignView().setCompositeCallback(new CompositeCallback());
            SlidePanelService.Location location = getCompositeCampaignView().getViewLocation();
            Panel pan = slidePanelService.getTargetPanel(location);
            getCompositeCampaignView().setTargetComponent(pan);
            // The composite is read again by id. If it is not found, an error is shown and the
            // form is not activated, although its target panel has already been set.
            CompositeCampaign compositeCampaign = compositeCampaignApi.getCompositeCampaignById(selectedCampaign.getId());
            if (compositeCampaign == null) {
                Notification.show("Выбранная составная акция не найдена в базе данных", "Обратитесь к администратору", Notification.Type.ERROR_MESSAGE);
            } else {
                // Children are fetched using the table's collections but none of its other
                // filters, so the form gets every child, not only the rows shown in the table.
                List<Campaign> campaigns = filterAwareCampaignApi.findCampaigns(newChildrenFilter(compositeCampaign.getId()));

                getCompositeCampaignView().setCompositeCampaign(compositeCampaign);
                getCompositeCampaignView().setCampaigns(campaigns);
                getCompositeCampaignView().setMode(ModeForm.Mode.EDIT);
                slidePanelService.setExpanded(location, true);
                getCompositeCampaignView().activateViewState();
            }

        } else if (selectedCampaign.getCompositeParentId() != null) {
            Notification.show("Редактирование акций, входящих в составную, \n" +
                    "производится только на форме составной акции", Notification.Type.WARNING_MESSAGE);
        } else {
            super.openEditCampaignForm(selectedCampaign);
        }

    }

    @Override
    public void reloadTable(Campaign selectedCampaign) {
        super.reloadTable(selectedCampaign);

        // restore the expanded state of root campaigns after reload
        table.getItemIds().forEach(itemId -> {
            // Only root items are reopened, and only if the expand listener recorded their id;
            // other items keep the state the reload gave them.
            if (table.isRoot(itemId) && expandedCampaigns.contains(((Campaign) itemId).getId())) {
                table.setCollapsed(itemId, false);
            }
        });

    }

    public class CompositeCallback implements CompositeCampaignEditView.CompositeCampaignCallback {

        /**
         * Called when the form saves a new composite. A non-null lock returned by unlockCampaign
         * stops the save and shows the lock notification.
         */
        public void createCampaign(CompositeCampaign compositeCampaign, List<Campaign> campaigns) {
            CampaignLock campaignLock = getCampaignLockApi().unlockCampaign(compositeCampaign.getId(), SessionService.getUser().getUid());
            if (Objects.nonNull(campaignLock)) {
                loyaltyTableService.getNotificationCampaignLock(campaignLock).show(Page.getCurrent());
                return;
            }

            // The composite takes a new id from SEQUENCE_CAMPAIGN, and a null or empty code falls
            // back to that id; for example, generated id 57 with an empty code gives code "57".
            String parentId = generateIdApi.generateId("SEQUENCE_CAMPAIGN").toString();
            compositeCampaign.setId(parentId);
            compositeCampaign.setCode(StringUtils.isEmpty(compositeCampaign.getCode()) ? compositeCampaign.getId() : compositeCampaign.getCode());
            compositeCampaignApi.addCompositeCampaign(compositeCampaign);
            // Each child gets the parent id, the composite's code and its own new id from the same
            // sequence. A child that fails to save is logged and reported, and the loop goes on
            // with the rest, so only some children may be stored.
            campaigns.forEach(campaign -> {
                campaign.setCompositeParentId(parentId);
                campaign.setCode(compositeCampaign.getCode());
                campaign.setId(generateIdApi.generateId("SEQUENCE_CAMPAIGN").toString());
                try {
                    getCampaignApi().saveCampaign(campaign);
                } catch (ServiceLoyaltyException ex) {
                    log.error("Campaign save fail {}", campaign, ex);
                    Notification.show("Не удалось сохранить акцию, входящую в составную", "Обратитесь к администратору", Notification.Type.ERROR_MESSAGE);
                }
            });
            // Selecting a dummy copy lets the table point at the saved composite by its id.
            DummyCompositeCampaign dummyCompositeCampaign = createDummyCampaign(compositeCampaign);
            setSelectedCampaign(dummyCompositeCampaign);
        }

        @SneakyThrows
        public void editCampaign(CompositeCampaign compositeCampaign, List<Campaign> campaigns) {

            // Same lock check as on creation: a non-null lock from unlockCampaign aborts the edit
            // before anything is written.
            CampaignLock campaignLock = getCampaignLockApi().unlockCampaign(compositeCampaign.getId(), SessionService.getUser().getUid());
            if (Objects.nonNull(campaignLock)) {
                loyaltyTableService.getNotificationCampaignLock(campaignLock).show(Page.getCurrent());
                return;
            }

            // The edited composite is written with the same call used on creation and keeps its
            // existing id.
            compositeCampaignApi.addCompositeCampaign(compositeCampaign);
            // Stored children whose id is absent from the form's list are removed; for example,
            // stored 1, 2 and 3 with form list 1 and 3 removes 2. Because the check calls getId on
            // each form child, every child in the list needs an id.
            List<Campaign> list = filterAwareCampaignApi.findCampaigns(newChildrenFilter(compositeCampaign.getId()));
            for (Campaign campaign : list) {
                if (campaigns.stream().noneMatch(camp -> camp.getId().equals(campaign.getId()))) {
                    getCampaignApi().removeCampaign(campaign.getId());
                }
            }

            // Remaining children are saved with the composite's id and current code, so a changed
            // code reaches all of them. Save failures are logged and the loop continues.
            for (Campaign campaign : campaigns) {
                campaign.setCompositeParentId(compositeCampaign.getId());
                campaign.setCode(compositeCampaign.getCode());
                try {
                    getCampaignApi().saveCampaign(campaign);
                } catch (ServiceLoyaltyException ex) {
                    log.error("Campaign save fail {}", campaign, ex);
                    Notification.show("Не удалось сохранить акцию, входящую в составную", "Обратитесь к администратору", Notification.Type.ERROR_MESSAGE);
                }
            }
            DummyCompositeCampaign dummyCompositeCampaign = createDummyCampaign(compositeCampaign);
            setSelectedCampaign(dummyCompositeCampaign);
        }

    }

    /** A filter of every child of the composite in the table's collections, whatever the table's search, states and fields. */
    private CampaignFilter newChildrenFilter(String compositeParentId) {
        CampaignFilter childrenFilter = new CampaignFilter();
        childrenFilter.setCollections(getCampaignFilter().getCollections());
        childrenFilter.setCompositeParentId(compositeParentId);
        return childrenFilter;
    }

    @Override
    @SneakyThrows
    protected Collection<Campaign> removeCampaignOk(Campaign campaign) {
        // Removing a composite requires server access; without it an empty result is returned and
        // nothing is removed.
        if (campaign.getCampaignType() == Campaign.CampaignType.COMPOSITE) {

            Collection<Campaign> removeResult = new ArrayList<>();
            if (!restCampaignDataApi.isAccessServer()) {
                Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
                return removeResult;
            }

            CampaignFilter childrenFilter = newChildrenFilter(campaign.getId());
            // If any child is ACTIVE, TO_CONFIRM_DRAFT_ACTIVE or TO_CONFIRM,
            // BSCampaignBlockedException is thrown before anything is deleted.
            childrenFilter.setStates(new HashSet<>(Arrays.asList(CampaignState.ACTIVE, CampaignState.TO_CONFIRM_DRAFT_ACTIVE, CampaignState.TO_CONFIRM)));

            List<Campaign> campaigns = filterAwareCampaignApi.findCampaigns(childrenFilter);
            if (campaigns != null && !campaigns.isEmpty()) {
                throw new BSCampaignBlockedException();
            }
            // The state restriction is replaced by an empty set before the second query, which
            // fetches the children to delete.
            childrenFilter.setStates(new HashSet<>());

            campaigns = filterAwareCampaignApi.findCampaigns(childrenFilter);
            // Children are removed one by one before the composite itself, so the result lists the
            // children first and the composite last.
            campaigns.forEach(camp -> getCampaignApi().removeCampaign(camp.getId()));
            removeResult.addAll(campaigns);

            compositeCampaignApi.removeCompositeCampaign(campaign.getId());
            removeResult.add(campaign);

            // The reload uses a new selection chosen for the removed composite, and it also
            // restores expanded roots.
            Campaign usedCampaign = loyaltyTableService.getNewSelectObject(campaign, container);
            reloadTable(usedCampaign);

            return removeResult;
        } else {
            return super.removeCampaignOk(campaign);
        }
    }

}
