/*
 * Shows, in a session-scoped Vaadin window built from a Clara template, the campaigns that the
 * meta-info API lists, one table row per campaign it can resolve. claraReadyPhase must run first,
 * because it creates the container, binds it to the table and registers the button listeners. open
 * and the refresh button both call scanCampaigns, which rebuilds the rows from scratch on each
 * call. The count sent to the optional callback is taken from the meta-info list before any
 * lookup, so it can be larger than the number of rows the table finally shows.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.ui.Table;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IAdvertisingCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignMetaInfoApi;
import su.obvaza.loyalty.api.ICouponCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILimitCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignMetaInfo;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "lm-waiting-upload-campaigns-window.xml")
public class WaitingUploadCampaignsWindow implements ClaraWireCallback {

    private final static Logger log = LoggerFactory.getLogger(WaitingUploadCampaignsWindow.class);

    /**
     * Receives the number of meta-info entries found by each scan, which may include ids that none
     * of the six stores resolve.
     */
    public interface WaitingCampaignWindowCallBack {
        void updateWaitingCampaignsCount(Long waitingCampaignsCount);
    }

    private WaitingCampaignWindowCallBack callBack;
    /**
     * Stops the refresh button from starting a second scan while one is running; it is set just
     * before the synchronous scan and cleared after the notification.
     */
    private boolean blockUnloadFlag = false;

    /**
     * Stays null until claraReadyPhase runs, so scanCampaigns and the refresh button need that
     * phase to have happened.
     */
    private IndexedContainer container;

    /**
     * Optional: when no callback is set, scanCampaigns skips the count notification.
     */
    public void setWaitingCampaignsWindowCallBack(WaitingCampaignWindowCallBack callBack) {
        this.callBack = callBack;
    }

    @UiField
    private Window waitingCampaignsWindow;
    @UiField
    private Button closeBtn;
    @UiField
    private Button updateTable;
    @UiField
    private Table waitingCampaignsTable;

    /**
     * The six campaign stores below are tried in a fixed order to find out which kind of campaign
     * each meta-info id belongs to.
     */
    @Autowired
    private IDiscountCampaignMongoBaseApi                  discountCampaignMongoApi;
    @Autowired
    private IBonusCampaignMongoBaseApi                     bonusCampaignMongoApi;
    @Autowired
    private ILimitCampaignMongoBaseApi                     limitCampaignMongoApi;
    @Autowired
    private IAdvertisingCampaignMongoBaseApi               advertisingCampaignMongoApi;
    @Autowired
    private IBonusAutoAccrueCampaignMongoBaseApi           bonusAutoAccrueCampaignMongoApi;
    @Autowired
    private ICouponCampaignMongoBaseApi                    couponCampaignMongoApi;
    @Autowired
    private ICampaignMetaInfoApi                           campaignMetaInfoApi;

    @Override
    public void claraReadyPhase() {
        // Four String columns, each defaulting to an empty string, so a row shows blanks until
        // addItemToContainer fills it.
        container = new IndexedContainer();

        container.addContainerProperty("campaignType", String.class, "");
        container.addContainerProperty("campaignId", String.class, "");
        container.addContainerProperty("campaignName", String.class, "");
        container.addContainerProperty("state", String.class, "");

        waitingCampaignsTable.setContainerDataSource(container);
        waitingCampaignsTable.setColumnHeader("campaignType", "Тип акции");
        waitingCampaignsTable.setColumnWidth("campaignId", 150);
        waitingCampaignsTable.setColumnHeader("campaignId", "Идентификатор");
        waitingCampaignsTable.setColumnWidth("campaignType", 100);
        waitingCampaignsTable.setColumnHeader("campaignName", "Название");
        waitingCampaignsTable.setColumnWidth("campaignName", 200);
        waitingCampaignsTable.setColumnHeader("state", "Статус");

        closeBtn.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent clickEvent) {
                waitingCampaignsWindow.close();
            }
        });

        updateTable.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent clickEvent) {
                if (blockUnloadFlag) {
                    return;
                }
                blockUnloadFlag = true;
                scanCampaigns();
                // Reports the table size, meaning only the rows actually resolved, not the
                // meta-info count sent to the callback.
                Notification.show("Сканирование акций завершено. Ожидающих выгрузки акций: " + waitingCampaignsTable.size(), Notification.Type.TRAY_NOTIFICATION);
                blockUnloadFlag = false;
            }
        });
    }

    /**
     * Because the component is session-scoped, the same window instance is reused each time it is
     * opened; every opening also runs a fresh scan.
     */
    public void open() {
        waitingCampaignsWindow.center();
        waitingCampaignsWindow.setParent(null);
        UI.getCurrent().addWindow(waitingCampaignsWindow);
        scanCampaigns();
    }

    /**
     * Clears the old rows and refreshes the row cache before loading, so rows from an earlier scan
     * never remain. Example: three meta-info entries, one found in the bonus store, one in the
     * coupon store and one in none, send 3 to the callback and leave 2 rows.
     */
    public void scanCampaigns(){
        List<CampaignMetaInfo> campaignMetaInfos = new ArrayList<>();
        container.removeAllItems();
        waitingCampaignsTable.refreshRowCache();

        campaignMetaInfos.addAll(campaignMetaInfoApi.getCampaignsMetaInfo());

        if (callBack != null) {
            callBack.updateWaitingCampaignsCount((long) campaignMetaInfos.size());
        }

        for (CampaignMetaInfo campaignLock : campaignMetaInfos) {
            Campaign campaign;
            // The first store that returns a campaign decides its type label, and continue skips
            // the rest; an id held by several stores appears once, under the earliest type in this
            // order.
            campaign = discountCampaignMongoApi.getCampaign(campaignLock.getId().getCampaignId());
            if (campaign != null) {
                addItemToContainer(campaign, "Дисконтная");
                continue;
            }

            campaign = bonusCampaignMongoApi.getCampaign(campaignLock.getId().getCampaignId());
            if (campaign != null) {
                addItemToContainer(campaign, "Бонусная");
                continue;
            }

            campaign = limitCampaignMongoApi.getCampaign(campaignLock.getId().getCampaignId());
            if (campaign != null) {
                addItemToContainer(campaign, "Списание");
                continue;
            }

            campaign = advertisingCampaignMongoApi.getCampaign(campaignLock.getId().getCampaignId());
            if (campaign != null) {
                addItemToContainer(campaign, "Рекламная");
                continue;
            }

            campaign = bonusAutoAccrueCampaignMongoApi.getCampaign(campaignLock.getId().getCampaignId());
            if (campaign != null) {
                addItemToContainer(campaign, "Автоначисление");
                continue;
            }

            // The last store needs no continue; an id found in no store adds no row.
            campaign = couponCampaignMongoApi.getCampaign(campaignLock.getId().getCampaignId());
            if (campaign != null) {
                addItemToContainer(campaign, "Купонная");
            }
        }
    }

    /**
     * Each call adds a new row under a container-generated item id; the state column gets the
     * short value of the campaign state.
     */
    private void addItemToContainer(Campaign campaign, String campaingsType) {
        Object itemId = container.addItem();
        container.getItem(itemId).getItemProperty("campaignType").setValue(campaingsType);
        container.getItem(itemId).getItemProperty("campaignId").setValue(campaign.getId());
        container.getItem(itemId).getItemProperty("campaignName").setValue(campaign.getName());
        container.getItem(itemId).getItemProperty("state").setValue(campaign.getState().getShortValue());
    }
}
