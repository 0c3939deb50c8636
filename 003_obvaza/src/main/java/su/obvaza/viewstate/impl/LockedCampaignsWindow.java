/*
 * Shows a session-scoped window that lists campaign locks and lets the user rescan them.
 * claraReadyPhase must run first, because it builds the container, the table columns and the
 * button listeners that open() and scanCampaigns rely on. Each scan fetches every lock from
 * campaignLockApi and reports that count through the callback. It then looks up each lock's
 * campaign id in six campaign stores in a fixed order, and the first store that returns a campaign
 * decides the row's type label. A lock found in no store produces no row, so the table can hold
 * fewer rows than the count reported.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IAdvertisingCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.ICouponCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILimitCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignLock;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;

/**
 * Окно блокированных акций
 *
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "lm-locked-campaigns-window.xml")
public class LockedCampaignsWindow implements ClaraWireCallback {

    /**
     * Receives the number of locks fetched, once per scan, before any campaign lookup is done.
     */
    public interface LockedCampaignWindowCallBack {
        /**
         * Обновляет количество блокированных акций
         * @param count Кол-во блокированных акций
         */
        void updateLockedCampaignsCount(Long count);
    }

    /**
     * Optional; while it is null, scanCampaigns skips the count report.
     */
    private LockedCampaignWindowCallBack callBack;

    /**
     * Set just before a manual rescan and cleared after it, so a second click during a scan
     * returns without scanning again.
     */
    private boolean blockUnloadFlag = false;

    /**
     * Created in claraReadyPhase, so open() or a scan before that phase would dereference null.
     */
    private IndexedContainer        container;
    @UiField("LockedCampaignsWindow")
    private Window                  lockedWindow;
    @UiField
    private Button                  closeBtn;
    @UiField
    private Button                  updateTable;
    @UiField
    private Table                   lockedCampaignsTable;

    /**
     * One store per campaign kind, queried in scanCampaigns in the order declared here.
     */
    private final IDiscountCampaignMongoBaseApi discountCampaignMongoApi;
    private final IBonusCampaignMongoBaseApi bonusCampaignMongoApi;
    private final ILimitCampaignMongoBaseApi limitCampaignMongoApi;
    private final IAdvertisingCampaignMongoBaseApi advertisingCampaignMongoApi;
    private final IBonusAutoAccrueCampaignMongoBaseApi bonusAutoAccrueCampaignMongoApi;
    private final ICouponCampaignMongoBaseApi couponCampaignMongoApi;
    private final ICampaignLockApi campaignLockApi;

    @Autowired
    public LockedCampaignsWindow(IDiscountCampaignMongoBaseApi discountCampaignMongoApi,
                                 IBonusCampaignMongoBaseApi bonusCampaignMongoApi,
                                 ILimitCampaignMongoBaseApi limitCampaignMongoApi,
                                 IAdvertisingCampaignMongoBaseApi advertisingCampaignMongoApi,
                                 IBonusAutoAccrueCampaignMongoBaseApi bonusAutoAccrueCampaignMongoApi,
                                 ICouponCampaignMongoBaseApi couponCampaignMongoApi,
                                 ICampaignLockApi campaignLockApi) {
        this.discountCampaignMongoApi = discountCampaignMongoApi;
        this.bonusCampaignMongoApi = bonusCampaignMongoApi;
        this.limitCampaignMongoApi = limitCampaignMongoApi;
        this.advertisingCampaignMongoApi = advertisingCampaignMongoApi;
        this.bonusAutoAccrueCampaignMongoApi = bonusAutoAccrueCampaignMongoApi;
        this.couponCampaignMongoApi = couponCampaignMongoApi;
        this.campaignLockApi = campaignLockApi;
    }

    /**
     * Package-private; set it before open() so the first scan already reports its count.
     */
    void setLockedCampaignsWindowCallBack(LockedCampaignWindowCallBack windowCallBack) {
        this.callBack = windowCallBack;
    }

    @Override
    public void claraReadyPhase() {
        // These property ids must match the keys written in addItemToContainer and the ids used
        // for headers, widths and the generated date column.
        container = new IndexedContainer();
        container.addContainerProperty("campaignType", String.class, "");
        container.addContainerProperty("campaignId", String.class, "");
        container.addContainerProperty("campaignName", String.class, "");
        container.addContainerProperty("user", String.class, "");
        container.addContainerProperty("date", Date.class, "");
        container.addContainerProperty("ip", String.class, "");
        container.addContainerProperty("browserName", String.class, "");
        container.addContainerProperty("os", String.class, "");

        // Binding the table to the container makes every addItem or removeAllItems show up as
        // table rows.
        lockedCampaignsTable.setContainerDataSource(container);

        // Заголовки
        lockedCampaignsTable.setColumnHeader("campaignType", "Тип акции");
        // Vaadin Table takes these widths in pixels; columns without a width keep the table's
        // default sizing.
        lockedCampaignsTable.setColumnWidth("campaignType", 100);
        lockedCampaignsTable.setColumnWidth("campaignId", 150);
        lockedCampaignsTable.setColumnHeader("campaignId", "Идентификатор");
        lockedCampaignsTable.setColumnHeader("campaignName", "Название");
        lockedCampaignsTable.setColumnWidth("campaignName", 200);
        lockedCampaignsTable.setColumnHeader("user", "Пользователь");
        lockedCampaignsTable.setColumnHeader("date", "Дата блокировки");
        lockedCampaignsTable.setColumnHeader("ip", "IP-адрес");
        lockedCampaignsTable.setColumnHeader("browserName", "Браузер");
        lockedCampaignsTable.setColumnHeader("os", "ОС");

        // Генерация кастомных ячеек таблицы
        lockedCampaignsTable.addGeneratedColumn("date", (Table.ColumnGenerator & Serializable)
                (source, itemId, columnId) -> {
            // Renders the date cell itself from the item's raw property, using a day.month.year -
            // hours:minutes pattern in 24-hour time.
            Label tf = new Label();
            Property property;
            property = lockedCampaignsTable.getItem(itemId).getItemProperty("date");
            // A null value, or one whose string form is empty, shows the "Не указана" placeholder
            // instead of a formatted date.
            if (property.getValue() != null && StringUtils.isNotEmpty(property.getValue().toString())) {
                DateFormat df = new SimpleDateFormat("dd.MM.yyyy - HH:mm");
                tf.setValue(df.format((Date) property.getValue()));
            } else {
                tf.setValue("Не указана");
            }
            return tf;
        });

        // Кнопки
        closeBtn.addClickListener((Button.ClickListener & Serializable) event ->
                lockedWindow.close()
        );

        // Manual rescan: the notification reports the table size, which counts only locks matched
        // to a campaign, not the total given to the callback.
        updateTable.addClickListener((Button.ClickListener & Serializable) event -> {
            if (blockUnloadFlag) {
                return;
            }

            blockUnloadFlag = true;

            scanCampaigns();
            Notification.show("Сканирование акций завершено. Заблокированных акций: "
                    + lockedCampaignsTable.size(), Notification.Type.TRAY_NOTIFICATION);
            blockUnloadFlag = false;
        });
    }

    /**
     * Centers the window, clears any earlier parent and adds it to the current UI, then fills the
     * table straight away.
     */
    public void open() {
        lockedWindow.center();
        lockedWindow.setParent(null);
        UI.getCurrent().addWindow(lockedWindow);

        scanCampaigns();
    }

    /**
     * Сканирует все классы акций, обновляет количество заблокировнных акций.
     */
    private void scanCampaigns() {
        // The old rows are cleared and the row cache refreshed before fetching, so every scan
        // starts from an empty table.
        List<CampaignLock> campaignLocks = new ArrayList<>();
        container.removeAllItems();
        lockedCampaignsTable.refreshRowCache();

        campaignLocks.addAll(campaignLockApi.getCampaignsLock());

        // The count covers all fetched locks, including any that will match no campaign below.
        if (callBack != null) {
            callBack.updateLockedCampaignsCount((long) campaignLocks.size());
        }

        // For each lock, the stores are tried in turn and the loop continues at the first hit. For
        // example, an id found by the bonus store gets a "Бонусная" row, and the limit,
        // advertising, auto-accrue and coupon stores are not queried for it.
        for (CampaignLock campaignLock : campaignLocks) {
            Campaign campaign = discountCampaignMongoApi.getCampaign(campaignLock.
                    getCampaignId());
            if (campaign != null) {
                addItemToContainer(campaign, campaignLock, "Дисконтная");
                continue;
            }

            campaign = bonusCampaignMongoApi.getCampaign(campaignLock.
                    getCampaignId());
            if (campaign != null) {
                addItemToContainer(campaign, campaignLock, "Бонусная");
                continue;
            }

            campaign = limitCampaignMongoApi.getCampaign(campaignLock.
                    getCampaignId());
            if (campaign != null) {
                addItemToContainer(campaign, campaignLock, "Списание");
                continue;
            }

            campaign = advertisingCampaignMongoApi.getCampaign(campaignLock.
                    getCampaignId());
            if (campaign != null) {
                addItemToContainer(campaign, campaignLock, "Рекламная");
                continue;
            }

            campaign = bonusAutoAccrueCampaignMongoApi.getCampaign(campaignLock.
                    getCampaignId());
            if (campaign != null) {
                addItemToContainer(campaign, campaignLock, "Автоначисление");
                continue;
            }

            campaign = couponCampaignMongoApi.getCampaign(campaignLock.
                    getCampaignId());
            // Last store, so a miss here simply leaves this lock without a row.
            if (campaign != null) {
                addItemToContainer(campaign, campaignLock, "Купонная");
            }
        }
    }

    /**
     * Writes one table row from a campaign and its lock. getCampaignLockInfo() is dereferenced
     * four times, so a lock without info throws NullPointerException and ends the scan.
     */
    private void addItemToContainer(Campaign campaign,
                                    CampaignLock campaignLock, String campaingsType) {
        // addItem() with no argument lets the container generate the item id that the following
        // setters use.
        Object itemId = container.addItem();
        container.getItem(itemId).getItemProperty("campaignType")
                .setValue(campaingsType);
        container.getItem(itemId).getItemProperty("campaignId").setValue(campaign.getId());
        container.getItem(itemId).getItemProperty("campaignName").
                setValue(campaign.getName());
        container.getItem(itemId).getItemProperty("user").setValue(campaignLock.
                getUserUid());
        container.getItem(itemId).getItemProperty("date").
                setValue(campaignLock.getCampaignLockInfo().getTime());
        container.getItem(itemId).getItemProperty("ip").
                setValue(campaignLock.getCampaignLockInfo().getIpAddress());
        container.getItem(itemId).getItemProperty("browserName").
                setValue(campaignLock.getCampaignLockInfo().getBrowserName());
        container.getItem(itemId).getItemProperty("os").
                setValue(campaignLock.getCampaignLockInfo().getOs());
    }
}
