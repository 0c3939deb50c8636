/*
 * Builds a session-scoped Vaadin panel that reports loyalty campaign state: campaigns waiting to
 * be unloaded, counters queued for unloading, catalogs referenced by active campaigns that no
 * longer exist, and locked campaigns. The Clara template fills the @UiField components, and
 * claraReadyPhase attaches one click listener per button. activateViewState mounts the panel and
 * resets every label. Update listeners query an API and rewrite their label. Info listeners do the
 * same, then open a detail window only for a non-zero count, passing it a callback that rewrites
 * that label. All listeners share blockUnloadFlag.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Button;
import com.vaadin.ui.Button.ClickEvent;
import com.vaadin.ui.Button.ClickListener;
import com.vaadin.ui.Notification;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.PreDestroy;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IAdvertisingCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.ICampaignMetaInfoApi;
import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICatalogsControllerApi;
import su.obvaza.loyalty.api.ICounterToUnloadMongoRepositoryApi;
import su.obvaza.loyalty.api.ICouponCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ILimitCampaignMongoBaseApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignMetaInfo;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;

/**
 * Session scope without a proxy gives each HTTP session its own instance, so the labels, target
 * container and blockUnloadFlag belong to one user's session.
 */
@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "lm-state-campaigns-form.xml")
public class LmStateCampaignsForm implements SingleComponentViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(LmStateCampaignsForm.class);

    /**
     * Container the panel is placed into; it must be set through setTargetComponent before
     * activateViewState runs, or setContent fails on null.
     */
    private SingleComponentContainer target;

    /**
     * Re-entrancy guard shared by every update and info listener: a handler returns at once while
     * it is set, and each handler clears it when done, so sequential clicks fired by UpdateAll
     * still all run.
     */
    private boolean blockUnloadFlag = false;

    @UiField("campaignsPanel")
    private VerticalLayout root;
    @UiField
    private Label waitingUploadLbl;
    @UiField
    private com.vaadin.ui.Label counterUploadLbl;
    @UiField
    private Label catalogsStateLbl;
    @UiField
    private Label lockedCampaignsLbl;
    @UiField
    private Button updateWaitingUploadBtn;
    @UiField
    private Button updateCountersUploadBtn;
    @UiField
    private Button infoWaitingUploadBtn;
    @UiField
    private Button infoCountersUploadBtn;
    @UiField
    private Button updateCatalogsStateBtn;
    @UiField
    private Button infoCatalogsStateBtn;
    @UiField
    private Button updateLockedCampaignsBtn;
    @UiField
    private Button infoLockedCampaignsBtn;
    @UiField
    private Button updateAllCampaignsBtn;

    private final IDiscountCampaignMongoBaseApi discountCampaignMongoApi;

    private final IBonusCampaignMongoBaseApi bonusCampaignMongoApi;

    private final ILimitCampaignMongoBaseApi limitCampaignMongoApi;

    private final IAdvertisingCampaignMongoBaseApi advertisingCampaignMongoApi;

    private final IBonusAutoAccrueCampaignMongoBaseApi bonusAutoAccrueCampaignMongoApi;

    private final ICouponCampaignMongoBaseApi couponCampaignMongoApi;

    private final ICampaignDataApi restCampaignDataApi;

    private final ICampaignMetaInfoApi campaignMetaInfoApi;

    private final ICampaignLockApi campaignLockApi;

    private final DesyncCatalogsWindow desyncCatalogsWindow;

    private final LockedCampaignsWindow lockedCampaignsWindow;

    private final WaitingUploadCampaignsWindow waitingUploadCampaignsWindow;

    private final ICatalogsControllerApi catalogs;

    /**
     * Field-injected, unlike the constructor-injected APIs, so it is still null inside the
     * constructor and is only safe to use from the listeners.
     */
    @Autowired
    private ICounterToUnloadMongoRepositoryApi counterToUnloadMongoRepositoryApi;

    @Autowired
    private CountersToUnloadQueueWindow countersToUnloadQueueWindow;

    @Autowired
    public LmStateCampaignsForm(IDiscountCampaignMongoBaseApi discountCampaignApi,
                                IBonusCampaignMongoBaseApi bonusCampaignApi,
                                ILimitCampaignMongoBaseApi limitCampaignApi,
                                IAdvertisingCampaignMongoBaseApi advertisingCampaignApi,
                                IBonusAutoAccrueCampaignMongoBaseApi bonusAutoAccrueCampaignApi,
                                ICouponCampaignMongoBaseApi couponCampaignApi,
                                ICampaignDataApi restCampaignDataApi,
                                ICampaignMetaInfoApi campaignMetaInfoApi,
                                ICampaignLockApi campaignLockApi,
                                DesyncCatalogsWindow desyncCatalogsWindow,
                                LockedCampaignsWindow lockedCampaignsWindow,
                                WaitingUploadCampaignsWindow waitingUploadCampaignsWindow,
                                ICatalogsControllerApi catalogs) {
        this.discountCampaignMongoApi = discountCampaignApi;
        this.bonusCampaignMongoApi = bonusCampaignApi;
        this.limitCampaignMongoApi = limitCampaignApi;
        this.advertisingCampaignMongoApi = advertisingCampaignApi;
        this.bonusAutoAccrueCampaignMongoApi = bonusAutoAccrueCampaignApi;
        this.couponCampaignMongoApi = couponCampaignApi;
        this.restCampaignDataApi = restCampaignDataApi;
        this.campaignMetaInfoApi = campaignMetaInfoApi;
        this.campaignLockApi = campaignLockApi;
        this.desyncCatalogsWindow = desyncCatalogsWindow;
        this.lockedCampaignsWindow = lockedCampaignsWindow;
        this.waitingUploadCampaignsWindow = waitingUploadCampaignsWindow;
        this.catalogs = catalogs;
    }

    @Override
    public void claraReadyPhase() {

        updateAllCampaignsBtn.addClickListener(new UpdateAll());

        updateCatalogsStateBtn.addClickListener(new UpdateDesyncCatalogs());
        infoCatalogsStateBtn.addClickListener(new OpenDeSyncCatalogsWindow());

        updateWaitingUploadBtn.addClickListener(new UpdateWaitingUpload());
        updateCountersUploadBtn.addClickListener(new UpdateCountersUpload());

        updateLockedCampaignsBtn.addClickListener(new UpdateLockedCampaigns());
        infoLockedCampaignsBtn.addClickListener(new OpenLockedCampaignsWindow());

        infoWaitingUploadBtn.addClickListener(new OpenWaitingUploadsCampaignsWindow());

        infoCountersUploadBtn.addClickListener(
                (ClickListener & Serializable) event -> {
                    // Opens the queue window only if either source has something: the counter
                    // repository is non-empty, or some meta-info has a non-null, non-empty counter
                    // list; otherwise the label is set to the nothing-to-unload text and a tray
                    // notice appears.
                    if(counterToUnloadMongoRepositoryApi.count() == 0 && campaignMetaInfoApi
                            .getCampaignsMetaInfo().stream().noneMatch(info -> !CollectionUtils.isEmpty(info.getCounters()))) {
                        counterUploadLbl.setValue("Выгружать нечего");
                        Notification.show("Очередь счетчиков для выгрузки пуста",
                                Notification.Type.TRAY_NOTIFICATION);
                    } else {
                        countersToUnloadQueueWindow.showWindow();
                    }
                });
    }

    @Override
    public void activateViewState() {
        log.info("Activate state view LmStateCampaignsForm");
        target.setContent(root);
        // Labels show the unknown state on every activation; real values appear only after a
        // button is clicked.
        restoreFileds();
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        target = component;
    }

    public void restoreFileds() {
        waitingUploadLbl.setValue("Неизвестно");
        counterUploadLbl.setValue("Неизвестно");
        catalogsStateLbl.setValue("Неизвестно");
        lockedCampaignsLbl.setValue("Неизвестно");
        // Re-enables the catalog update button in case the view was left during its three-second
        // lockout.
        updateCatalogsStateBtn.setEnabled(true);
    }

    /**
     * Triggers the four update buttons in order. Button.click notifies listeners only while the
     * button is enabled, so a catalog refresh is skipped if the previous one was less than three
     * seconds ago; the completion notice is shown regardless.
     */
    private class UpdateAll implements Button.ClickListener {

        @Override
        public void buttonClick(ClickEvent event) {
            updateWaitingUploadBtn.click();
            updateCountersUploadBtn.click();
            updateCatalogsStateBtn.click();
            updateLockedCampaignsBtn.click();
            Notification.show("Обновление данных секции завершено", Notification.Type.TRAY_NOTIFICATION);
        }
    }

    /**
     * Sums the missing-catalog counts of the six campaign repositories. Any exception from any
     * repository discards the partial sum, is logged, shows a warning and yields null, which
     * setDesyncCatalogsCountInfo renders as unknown.
     */
    public Integer getDeSyncCatalogsCount() {
        Integer countOfDesyncCatalogs = 0;
        try {
            countOfDesyncCatalogs += getDeSyncCatalogsCountForRepo(discountCampaignMongoApi);
            countOfDesyncCatalogs += getDeSyncCatalogsCountForRepo(bonusCampaignMongoApi);
            countOfDesyncCatalogs += getDeSyncCatalogsCountForRepo(limitCampaignMongoApi);
            countOfDesyncCatalogs += getDeSyncCatalogsCountForRepo(advertisingCampaignMongoApi);
            countOfDesyncCatalogs += getDeSyncCatalogsCountForRepo(bonusAutoAccrueCampaignMongoApi);
            countOfDesyncCatalogs += getDeSyncCatalogsCountForRepo(couponCampaignMongoApi);
            return countOfDesyncCatalogs;
        } catch (Exception ce) {
            log.error("Scan catalogs in campaigns failed. Exception: \n {}", ce);
            Notification.show("Сканирование каталогов не удалось. Обратитесь к администратору",
                    Notification.Type.WARNING_MESSAGE);
        }
        return null;
    }

    /**
     * Null maps to unknown, zero to up to date, anything else to the number of catalogs to unload.
     */
    private void setDesyncCatalogsCountInfo(Integer count) {
        if(count == null) {
            catalogsStateLbl.setValue("Неизвестно");
        } else if (count == 0) {
            catalogsStateLbl.setValue("Актуально");
        } else {
            catalogsStateLbl.setValue("Каталогов, подлежащих <br/>выгрузке: " + count);
        }
    }

    /**
     * Expects a non-null count; null would fail on the comparison with zero.
     */
    private void setLockedCampaigns(Long count) {
        if (count == 0) {
            lockedCampaignsLbl.setValue("Заблокированных акций нет");
        } else {
            lockedCampaignsLbl.setValue("Заблокировано: " + count);
        }
    }

    /**
     * Counts catalog references of ACTIVE campaigns that the catalog service does not report as
     * existing. Duplicates are kept: campaigns with catalogs [5,7], [7] and [9] give ids
     * [5,7,7,9], size 4; if the existence check returns two ids, the result is 4 - 2 = 2.
     */
    private Integer getDeSyncCatalogsCountForRepo(ICampaignMongoBaseApi<? extends Campaign> campaignApi) throws ClientException {
        int count = 0;
        List<Campaign> campaigns = campaignApi.getCampaignsByStates(Collections.singletonList(CampaignState.ACTIVE));
        List<Integer> ids = campaigns.stream()
                .flatMap(c -> c.getCampaignCatalogs().stream())
                .map(Catalog::getCatalogId)
                .collect(Collectors.toList());
        // The existence check runs on behalf of the user taken from SessionService.
        count = ids.size() - catalogs.getExistsCatalogsIds(ids, SessionService.getUser()).size();
        return count;
    }

    /**
     * Like setLockedCampaigns, this expects a non-null count.
     */
    private void setWaitingUpload(Long count) {
        if (count == 0) {
            waitingUploadLbl.setValue("Выгружать нечего");
        } else {
            waitingUploadLbl.setValue("Акций, ожидающих<br/>выгрузки: " + count);
        }
    }

    private class UpdateDesyncCatalogs implements ClickListener {

        /**
         * Holds the executor of the latest refresh; each click replaces it with a new one.
         */
        private ScheduledExecutorService executorService;
        @Override
        public void buttonClick(ClickEvent event) {
            if (blockUnloadFlag) return;
            blockUnloadFlag = true;
            // getDeSyncCatalogsCount catches its own exceptions, so the flag is always released
            // here even without a finally block.
            Integer countOfDeSyncCatalogs = getDeSyncCatalogsCount();
            setDesyncCatalogsCountInfo(countOfDeSyncCatalogs);
            blockUnloadFlag = false;
            handleUpdateCatalogDelay();
        }

         // Disables the update button and re-enables it after a short delay
         private void handleUpdateCatalogDelay(){
                updateCatalogsStateBtn.setEnabled(false);
                // A fresh single-thread executor per click. Calling shutdown right after
                // scheduling still lets the delayed task run, because by default a scheduled
                // executor finishes already-queued delayed tasks after shutdown, and it then lets
                // the thread exit.
                executorService = Executors.newSingleThreadScheduledExecutor();
                // The re-enable runs on the executor thread, so it goes through UI.access to lock
                // the session before touching the component.
                executorService.schedule(() -> updateCatalogsStateBtn.getUI().access(() -> updateCatalogsStateBtn.setEnabled(true)), 3, TimeUnit.SECONDS);
                executorService.shutdown();
        }

        /**
         * Gives the executor up to ten seconds to finish, then forces it down; if interrupted
         * while waiting, it forces shutdown and restores the thread's interrupt status.
         */
        @PreDestroy
        private void destroy() {
            executorService.shutdown();
            try {
                if (!executorService.awaitTermination(10, TimeUnit.SECONDS)) {
                    executorService.shutdownNow();
                }
            } catch (InterruptedException e) {
                executorService.shutdownNow();
                Thread.currentThread().interrupt();
            }

        }
    }

    private class UpdateWaitingUpload implements ClickListener {

        @Override
        public void buttonClick(ClickEvent event) {

            if (blockUnloadFlag) return;
            blockUnloadFlag = true;
            try {
                // The finally block releases the flag even if the API call throws, so later clicks
                // are not blocked forever.
                final Long count = campaignMetaInfoApi.getCount();
                setWaitingUpload(count);
            } finally {
                blockUnloadFlag = false;
            }

        }
    }

    private class UpdateCountersUpload implements ClickListener {

        @Override
        public void buttonClick(ClickEvent event) {
            if (blockUnloadFlag) return;
            blockUnloadFlag = true;
            try {
                // Total = queued counter documents plus distinct counters across all meta-infos. A
                // repository count of 2 and meta-infos with counters [a,b] and [b,c] give 2 + 3 =
                // 5.
                long count = counterToUnloadMongoRepositoryApi.count();
                count += campaignMetaInfoApi.getCampaignsMetaInfo().stream()
                        .map(CampaignMetaInfo::getCounters)
                        .flatMap(Collection::stream)
                        .distinct()
                        .count();
                counterUploadLbl.setValue(count == 0 ? "Выгружать нечего" : "Счетчиков, ожидающих<br/>выгрузки: " + count);
            } finally {
                blockUnloadFlag = false;
            }
        }

    }

    private class UpdateLockedCampaigns implements ClickListener {

        @Override
        public void buttonClick(ClickEvent event) {

            if (blockUnloadFlag) return;
            blockUnloadFlag = true;
            try {
                final Long count = campaignLockApi.getCount();
                setLockedCampaigns(count);
            } finally {
                blockUnloadFlag = false;
            }

        }
    }

    private class OpenDeSyncCatalogsWindow implements ClickListener {
        @Override
        public void buttonClick(ClickEvent event) {
            if (blockUnloadFlag) return;
            blockUnloadFlag = true;
            // The callback lets the window push a new count back into catalogsStateLbl after it
            // acts on the catalogs.
            desyncCatalogsWindow.setCallBack(LmStateCampaignsForm.this::setDesyncCatalogsCountInfo);
            Integer countOfDeSyncCatalogs = getDeSyncCatalogsCount();
            setDesyncCatalogsCountInfo(countOfDeSyncCatalogs);
            // A failed scan leaves the label at unknown and opens no window; the flag is cleared
            // by hand here because there is no finally block.
            if (countOfDeSyncCatalogs == null) {
                blockUnloadFlag = false;
                return;
            }
            if (countOfDeSyncCatalogs != 0) {
                desyncCatalogsWindow.open();
            } else {
                Notification.show("Каталоги в актуальном состоянии",
                        Notification.Type.TRAY_NOTIFICATION);
            }
            blockUnloadFlag = false;
        }
    }

    private class OpenLockedCampaignsWindow implements ClickListener {
        @Override
        public void buttonClick(ClickEvent event) {
            if (blockUnloadFlag) return;
            blockUnloadFlag = true;
            try {
                lockedCampaignsWindow.setLockedCampaignsWindowCallBack(LmStateCampaignsForm.this::setLockedCampaigns);
                final Long count = campaignLockApi.getCount();
                // A null count leaves the label untouched and opens nothing; the finally block
                // still releases the flag.
                if (count == null) {
                    return;
                }
                setLockedCampaigns(count);
                if (count != 0) {
                    lockedCampaignsWindow.open();
                } else {
                    Notification.show("Заблокированных акций нет",
                            Notification.Type.TRAY_NOTIFICATION);
                }
            } finally {
                blockUnloadFlag = false;
            }
        }
    }

    private class OpenWaitingUploadsCampaignsWindow implements ClickListener {
        @Override
        public void buttonClick(ClickEvent event) {
            if (blockUnloadFlag) return;
            blockUnloadFlag = true;
            try {
                // Registers the callback before opening, so the window can rewrite
                // waitingUploadLbl with its own count.
                waitingUploadCampaignsWindow.setWaitingCampaignsWindowCallBack(LmStateCampaignsForm.this::setWaitingUpload);
                final Long count = campaignMetaInfoApi.getCount();
                if (count == null) {
                    return;
                }
                setWaitingUpload(count);
                if (count != 0) {
                    waitingUploadCampaignsWindow.open();
                } else {
                    Notification.show("Очередь выгрузки пуста",
                            Notification.Type.TRAY_NOTIFICATION);
                }
            } finally {
                blockUnloadFlag = false;
            }
        }
    }

}
