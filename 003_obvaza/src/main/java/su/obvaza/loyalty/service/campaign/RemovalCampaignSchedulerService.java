/*
 * Runs periodic deletion of closed and time-ended campaigns from settings read through the
 * properties API. init prepares a private scheduler, and onApplicationReady calls start once the
 * application is up. start reads the enable flag, a Quartz cron expression and a day count, then
 * schedules removeFinishedCampaigns. stop cancels the single scheduled task, and start always
 * calls it first, so calling start again applies new settings.
 */
package su.obvaza.loyalty.service.campaign;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import lombok.RequiredArgsConstructor;

import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.context.event.ApplicationReadyEvent;
import org.springframework.context.event.EventListener;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignBatchRemovalApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.IRemovalCampaignSchedulerApi;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.loyalty.utils.BatchRemovalFilter;

/**
 * Удаление закончившихся акций по расписанию (настройки формы "Удаление акций"): по cron-выражению Quartz
 * удаляются прерванные и закончившиеся по времени акции всех видов, закончившиеся раньше, чем заданное число дней назад.
 * Запускается при старте программы, если удаление по расписанию включено.
 */
@Service
@RequiredArgsConstructor
public class RemovalCampaignSchedulerService implements IRemovalCampaignSchedulerApi {

    private static final Logger log = LoggerFactory.getLogger(RemovalCampaignSchedulerService.class);

    /**
     * Property keys read together in start. Their values arrive as strings and are parsed there.
     */
    private static final String REMOVAL_CAMPAIGN_ENABLE = "removalCampaign.enable";
    private static final String QUARTZ_CRON_REMOVAL_CAMPAIGN = "quartz.cronRemovalCampaign";
    private static final String REMOVAL_CAMPAIGN_QUANTITY_DAYS = "removalCampaign.quantityDays";

    private final IPropertiesApi propertiesApi;
    private final ICampaignBatchRemovalApi campaignBatchRemovalApi;
    /**
     * A scheduler owned by this bean, not the application's shared one. init and destroy manage
     * its lifecycle.
     */
    private final ThreadPoolTaskScheduler taskScheduler = new ThreadPoolTaskScheduler();
    /**
     * The one active schedule, or null when none is running. It is read and replaced only inside
     * the synchronized start and stop.
     */
    private ScheduledFuture<?> scheduledRemoval;

    /**
     * Runs during bean creation, so the scheduler is initialized before start can schedule on it.
     */
    @PostConstruct
    public void init() {
        taskScheduler.setThreadNamePrefix("campaign-removal-");
        taskScheduler.initialize();
    }

    @PreDestroy
    public void destroy() {
        taskScheduler.shutdown();
    }

    /**
     * A failure to start is logged and swallowed so application startup is not affected.
     */
    @EventListener
    public void onApplicationReady(ApplicationReadyEvent event) {
        try {
            start();
        } catch (RuntimeException e) {
            log.error("Scheduled campaign removal is not started", e);
        }
    }

    /**
     * (Пере)запускает удаление по расписанию с текущими настройками; если оно выключено или настройки неверны,
     * расписание только снимается.
     */
    @Override
    public synchronized void start() {
        // Cancels any existing schedule first, so a restart never leaves two schedules running.
        stop();
        Map<String, String> properties = propertiesApi.getProperties(REMOVAL_CAMPAIGN_ENABLE,
                QUARTZ_CRON_REMOVAL_CAMPAIGN, REMOVAL_CAMPAIGN_QUANTITY_DAYS);
        // A missing value, or anything other than "true" in any letter case, counts as disabled.
        if (!Boolean.parseBoolean(properties.get(REMOVAL_CAMPAIGN_ENABLE))) {
            return;
        }
        CronExpression cron;
        int days;
        try {
            cron = new CronExpression(properties.get(QUARTZ_CRON_REMOVAL_CAMPAIGN));
            // String.valueOf turns a missing value into "null", which parseInt rejects, so a
            // missing day count is handled as a wrong setting. trim accepts values like " 30 ".
            days = Integer.parseInt(String.valueOf(properties.get(REMOVAL_CAMPAIGN_QUANTITY_DAYS)).trim());
        } catch (ParseException | RuntimeException e) {
            log.warn("Scheduled campaign removal is not started: wrong settings {}", properties);
            return;
        }
        // Each next run is computed from the previous run's completion, or from now for the first
        // run. With "0 0 3 * * ?" it fires daily at 03:00, and a run that lasts past 03:00 skips
        // that day's firing.
        scheduledRemoval = taskScheduler.schedule(() -> removeFinishedCampaigns(days),
                context -> cron.getNextValidTimeAfter(context.lastCompletionTime() == null
                        ? new Date() : context.lastCompletionTime()));
        log.info("Scheduled campaign removal started: cron '{}', campaigns finished {} day(s) ago", cron, days);
    }

    @Override
    public synchronized void stop() {
        if (scheduledRemoval != null) {
            // cancel(false) lets a removal that is already running finish instead of interrupting
            // it.
            scheduledRemoval.cancel(false);
            scheduledRemoval = null;
            log.info("Scheduled campaign removal stopped");
        }
    }

    private void removeFinishedCampaigns(int days) {
        // The cutoff is the current moment minus the day count. For 30 days that is 30 ×
        // 86,400,000 ms earlier.
        Date finishedBefore = new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days));
        // Collection names are taken from the constant's map values, so every campaign kind listed
        // there is covered.
        List<String> collections = new ArrayList<>(LoyaltyConstants.CAMPAIGN_COLLECTION_NAMES.values());
        BatchRemovalFilter filter = new BatchRemovalFilter();
        // States are passed by enum name, so only CLOSE and END_TIME campaigns are candidates.
        // Active or suspended ones are never touched.
        filter.filterByCampaignState(Arrays.asList(CampaignState.CLOSE.name(), CampaignState.END_TIME.name()));
        filter.filterByCollectionName(collections);
        filter.filterByCampaignFinishDateBefore(
                new SimpleDateFormat(CampaignBatchRemovalService.FINISH_DATE_FORMAT).format(finishedBefore));
        try {
            campaignBatchRemovalApi.removeCampaignsMatchingFilter(filter.getFilterMap());
        } catch (RuntimeException e) {
            log.error("Scheduled campaign removal failed", e);
        }
    }
}
