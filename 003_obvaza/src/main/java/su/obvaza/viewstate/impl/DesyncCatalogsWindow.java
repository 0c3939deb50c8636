/*
 * Session-scoped window that finds active campaigns referring to catalogs the catalog service does
 * not report as existing, and lets the user unload those catalogs. claraReadyPhase builds the
 * table container and button listeners, so it has to run before open, scanning or unloading. A
 * scan walks six campaign APIs in a fixed order and adds one row per campaign, listing the names
 * of its missing catalogs. Unloading recomputes the missing catalogs from scratch, sends them
 * through the discount unload API and clears the table. The blockUnloadFlag field is shared by
 * both buttons, and the callback receives the row count.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.ui.Table;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IAdvertisingCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICatalogsControllerApi;
import su.obvaza.loyalty.api.ICouponCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IDiscountUnloadApi;
import su.obvaza.loyalty.api.ILimitCampaignMongoBaseApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "lm-desync-catalogs-window.xml")
public class DesyncCatalogsWindow implements ClaraWireCallback {


    /**
     * Логгер
     */
    private static final Logger log = LoggerFactory.getLogger(DesyncCatalogsWindow.class);
    /**
     * Optional listener, given the row count after a scan and 0 after a successful unload.
     */
    private DeSyncCatalogsWindowCallBack callBack;
    /**
     * Set by the scan and unload click handlers for the duration of their work; a click that
     * arrives while it is true is ignored.
     */
    private boolean blockUnloadFlag = false;

    /**
     * Created in claraReadyPhase and reused for every scan; its four property keys are the ones
     * the scan fills.
     */
    private IndexedContainer container;

    @UiField
    private Window deSyncCatalogsWindow;

    @UiField
    private Button closeBtn;

    @UiField
    private Button catalogsUnload;

    @UiField
    private Button catalogsScan;

    @UiField
    private Table catalogsInfoTable;

    /**
     * Each campaign API is cast to the raw ICampaignMongoBaseApi type when scanned, so the same
     * helpers serve all six campaign kinds.
     */
    private IDiscountCampaignMongoBaseApi discountCampaignMongoApi;
    private IBonusCampaignMongoBaseApi bonusCampaignMongoApi;
    private ILimitCampaignMongoBaseApi limitCampaignMongoApi;
    private IAdvertisingCampaignMongoBaseApi advertisingCampaignMongoApi;
    private IBonusAutoAccrueCampaignMongoBaseApi bonusAutoAccrueCampaignMongoApi;
    private ICouponCampaignMongoBaseApi couponCampaignMongoApi;
    private IDiscountUnloadApi discountUnloadApi;

    /**
     * Api для работы с внешними каталогами
     */
    @Autowired
    private ICatalogsControllerApi catalogs;

    @Autowired
    public DesyncCatalogsWindow(IDiscountCampaignMongoBaseApi discountCampaignMongoApi, IBonusCampaignMongoBaseApi bonusCampaignMongoApi, ILimitCampaignMongoBaseApi limitCampaignMongoApi, IAdvertisingCampaignMongoBaseApi advertisingCampaignMongoApi, IBonusAutoAccrueCampaignMongoBaseApi bonusAutoAccrueCampaignMongoApi, ICouponCampaignMongoBaseApi couponCampaignMongoApi, IDiscountUnloadApi discountUnloadApi) {
        this.discountCampaignMongoApi = discountCampaignMongoApi;
        this.bonusCampaignMongoApi = bonusCampaignMongoApi;
        this.limitCampaignMongoApi = limitCampaignMongoApi;
        this.advertisingCampaignMongoApi = advertisingCampaignMongoApi;
        this.bonusAutoAccrueCampaignMongoApi = bonusAutoAccrueCampaignMongoApi;
        this.couponCampaignMongoApi = couponCampaignMongoApi;
        this.discountUnloadApi = discountUnloadApi;
    }

    @Override
    public void claraReadyPhase() {
        // Every column is a String with an empty default, and each campaign gets one row holding
        // all four values.
        container = new IndexedContainer();
        container.addContainerProperty("campaignId", String.class, "");
        container.addContainerProperty("campaignType", String.class, "");
        container.addContainerProperty("campaignName", String.class, "");
        container.addContainerProperty("catalogs", String.class, "");
        catalogsInfoTable.setContainerDataSource(container);
        catalogsInfoTable.setColumnHeader("campaignId", "Идентификатор акции");
        catalogsInfoTable.setColumnWidth("campaignId", 160);
        catalogsInfoTable.setColumnHeader("campaignType", "Тип акции");
        catalogsInfoTable.setColumnWidth("campaignType", 100);
        catalogsInfoTable.setColumnHeader("campaignName", "Название");
        catalogsInfoTable.setColumnHeader("catalogs", "Каталоги");

        // Handlers are cast to an intersection with Serializable so the lambdas can be serialized
        // together with the session-scoped window.
        closeBtn.addClickListener((Button.ClickListener & Serializable) event -> deSyncCatalogsWindow.close());

        catalogsScan.addClickListener((Button.ClickListener & Serializable) event -> {
            if (blockUnloadFlag) {
                return;
            }
            blockUnloadFlag = true;
            scanCampaigns();
            blockUnloadFlag = false;
        });

        // The list of catalogs is gathered before unloading; failures while gathering it surface
        // here as a generic error notice, while failures of the unload itself are handled inside
        // unloadCatalogs.
        catalogsUnload.addClickListener((Button.ClickListener & Serializable) event -> {
            if (blockUnloadFlag) {
                return;
            }
            blockUnloadFlag = true;
            try {
                unloadCatalogs(getCatalogsToUnload());
            } catch (Exception e) {
                Notification.show("Произошла ошибка при выгрузке каталогов");
                log.error("", e);
            }
            blockUnloadFlag = false;
        });

    }


    public void open() {
        deSyncCatalogsWindow.center();
        // Clears any parent left from an earlier opening, so the same session-scoped window can be
        // added to the current UI again.
        deSyncCatalogsWindow.setParent(null);
        UI.getCurrent().addWindow(deSyncCatalogsWindow);

        // Every opening triggers a fresh scan, so the table reflects current campaign data.
        scanCampaigns();
    }

    /**
     * Функция сканирования акций на предмет отсутсвия в них каталогов.
     */
    public void scanCampaigns() {
        // Old rows are removed first, so the table holds only the results of this scan.
        container.removeAllItems();
        catalogsInfoTable.refreshRowCache();

        // Only ACTIVE campaigns are checked, both here and when gathering catalogs to unload.
        List<CampaignState> states = Arrays.asList(CampaignState.ACTIVE);

        try {

            scanAndUpdateContainerCatalogs((ICampaignMongoBaseApi) discountCampaignMongoApi, states, "Дисконтная");
            scanAndUpdateContainerCatalogs((ICampaignMongoBaseApi) bonusCampaignMongoApi, states, "Бонусная");
            scanAndUpdateContainerCatalogs((ICampaignMongoBaseApi) limitCampaignMongoApi, states, "Списание");
            scanAndUpdateContainerCatalogs((ICampaignMongoBaseApi) advertisingCampaignMongoApi, states, "Рекламная");
            scanAndUpdateContainerCatalogs((ICampaignMongoBaseApi) bonusAutoAccrueCampaignMongoApi, states, "Автоначисление");
            scanAndUpdateContainerCatalogs((ICampaignMongoBaseApi) couponCampaignMongoApi, states, "Купонная акция");

        } catch(ClientException ce){
            DesyncCatalogsWindow.log.error("Scan catalgs in campaigns failed. Exception: \n {}", ce.getMessage());
            Notification.show("Сканирование акций не удалось. Обратитесь к администратору.", Notification.Type.WARNING_MESSAGE);
            return;
        }

        catalogsInfoTable.refreshRowCache();
        if (callBack != null) {
            // The count is the number of rows, one per campaign with at least one missing catalog,
            // not the number of distinct catalogs.
            callBack.updateDeSycCatalogsCount(container.getItemIds().size());
        }

        // The completion notice appears only when something was found.
        if (!CollectionUtils.isEmpty(container.getItemIds())) {
            Notification.show("Сканирование акций завершено. Каталогов подлежащих выгрузке: " + container.getItemIds().size(), Notification.Type.TRAY_NOTIFICATION);
        }
    }

    /**
     * Функция выгрузки каталогов.
     */
    public void unloadCatalogs(List<Catalog> catalogsToUnload) {
        log.debug("Catalogs to manual unload: {}", catalogsToUnload);

        // A null list returns silently, while an empty list reports that the catalogs are up to
        // date and releases the click guard.
        if (catalogsToUnload == null) {
            return;
        }

        if (catalogsToUnload.isEmpty()) {
            Notification.show("Каталоги в актуальном состоянии. Выгружать нечего.", Notification.Type.TRAY_NOTIFICATION);
            blockUnloadFlag = false;
            return;
        }


        try {
            // Passes null as the first argument, the missing catalogs, and the current session
            // user.
            discountUnloadApi.exchangeDiscountAndCatalogs(null, catalogsToUnload, SessionService.getUser());
            DesyncCatalogsWindow.log.debug("Catalogs unload success");
            Notification.show("Выгрузка прошла успешно. Каталогов выгружено: " + catalogsToUnload.size(), Notification.Type.TRAY_NOTIFICATION);

            // On success the table and the callback count are cleared without rescanning; on
            // failure the rows stay for another attempt.
            if (callBack != null) {
                callBack.updateDeSycCatalogsCount(0);
            }
            container.removeAllItems();
            catalogsInfoTable.refreshRowCache();
        } catch (Exception ex) {
            DesyncCatalogsWindow.log.error("Manual catalog unloading error", ex);
            Notification.show("Выгрузка не удалась. Обратитесь к администратору.", Notification.Type.WARNING_MESSAGE);
        }
    }


    /**
     * Функция сканирования каталогов
     */
    private void scanAndUpdateContainerCatalogs(ICampaignMongoBaseApi<? extends Campaign> campaignApi, List<CampaignState> states, String campaignType) {
        // Reused for each campaign of this type and emptied after a row is written, so names never
        // carry over to the next campaign.
        StringBuilder catalogsNames = new StringBuilder();
        List<Campaign> campaigns = campaignApi.getCampaignsByStates(states);
        // Catalogs are deduplicated by id, keeping the first one seen: if two campaigns both
        // reference id 7, only one lookup entry exists for it.
        Map<Integer, Catalog> ids = campaigns.stream()
                .flatMap(c -> c.getCampaignCatalogs().stream())
                .collect(Collectors.toMap(Catalog::getCatalogId, e -> e, (first, second) -> first));

        // A single existence query per campaign type covers the distinct ids of all its campaigns.
        List<Integer> existIds = catalogs.getExistsCatalogsIds(new ArrayList<>(ids.keySet()), SessionService.getUser());

        for (Campaign campaign : campaigns) {

            for (Catalog catalog : campaign.getCampaignCatalogs()) {
                // Empty catalogs or catalogs without an id are skipped, so they never appear as
                // missing.
                if (ObjectUtils.isEmpty(catalog) || ObjectUtils.isEmpty(catalog.getCatalogId()))
                    continue;

                // Example: a campaign with catalogs 3 "A", 5 "B" and 6 "C" and an existIds of [3]
                // gets the row value "B, C".
                if (Boolean.FALSE.equals(existIds.contains(catalog.getCatalogId()))) {
                    if (catalogsNames.length() != 0) {
                        catalogsNames.append(", ");
                    }

                    catalogsNames.append(catalog.getName());
                }
            }

            if (catalogsNames.length() != 0) {
                Object itemId = container.addItem();
                container.getItem(itemId).getItemProperty("campaignId").setValue(campaign.getId());
                container.getItem(itemId).getItemProperty("campaignType").setValue(campaignType);
                container.getItem(itemId).getItemProperty("campaignName").setValue(campaign.getName());
                container.getItem(itemId).getItemProperty("catalogs").setValue(catalogsNames.toString());

                catalogsNames.delete(0, catalogsNames.length());
            }
        }
    }

    /**
     * Uses the same id deduplication as the scan, then removes every id the catalog service
     * reports as existing: ids {3, 5, 6} with existIds [3] leave catalogs 5 and 6.
     */
    private List<Catalog> getCatalogsToUnload(ICampaignMongoBaseApi<? extends Campaign> campaignApi, List<CampaignState> states) {

        List<Campaign> campaigns = campaignApi.getCampaignsByStates(states);

        Map<Integer, Catalog> ids = campaigns.stream()
                .flatMap(c -> c.getCampaignCatalogs().stream())
                .collect(Collectors.toMap(Catalog::getCatalogId, e -> e, (first, second) -> first));
        List<Integer> existIds = catalogs.getExistsCatalogsIds(new ArrayList<>(ids.keySet()), SessionService.getUser());
        existIds.forEach(ids::remove);

        return new ArrayList<>(ids.values());
    }

    /**
     * Concatenates the missing catalogs of all six campaign types; ids are unique within one type,
     * but a catalog used by two types appears twice.
     */
    private List<Catalog> getCatalogsToUnload() throws Exception {

        List<CampaignState> states = Arrays.asList(CampaignState.ACTIVE);
        List<Catalog> catalogsToUnload = new ArrayList<>();

        try {

            catalogsToUnload.addAll(getCatalogsToUnload((ICampaignMongoBaseApi) discountCampaignMongoApi, states));
            catalogsToUnload.addAll(getCatalogsToUnload((ICampaignMongoBaseApi) bonusCampaignMongoApi, states));
            catalogsToUnload.addAll(getCatalogsToUnload((ICampaignMongoBaseApi) limitCampaignMongoApi, states));
            catalogsToUnload.addAll(getCatalogsToUnload((ICampaignMongoBaseApi) advertisingCampaignMongoApi, states));
            catalogsToUnload.addAll(getCatalogsToUnload((ICampaignMongoBaseApi) bonusAutoAccrueCampaignMongoApi, states));
            catalogsToUnload.addAll(getCatalogsToUnload((ICampaignMongoBaseApi) couponCampaignMongoApi, states));

            return catalogsToUnload;
        } catch (Exception e) {
            // Any failure is rethrown wrapped, and the unload click handler turns it into a
            // notice.
            throw new Exception("Error load catalog to unload", e);
        }
    }


    public void setCallBack(DeSyncCatalogsWindowCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Implemented by the owner of the window to show the number of campaigns with missing
     * catalogs.
     */
    public interface DeSyncCatalogsWindowCallBack {
        void updateDeSycCatalogsCount(Integer count);
    }
}
