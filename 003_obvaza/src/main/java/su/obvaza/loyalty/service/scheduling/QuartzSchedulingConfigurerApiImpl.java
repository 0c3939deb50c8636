/*
 * Runs the scheduled discount and catalog unload on a Quartz cron expression read from the setting
 * "quartz.cronUnload". The bean owns a ThreadPoolTaskScheduler: start initializes it and schedules
 * the unload, and stop shuts it down. updateCronUnloadExpression cancels the current schedule and
 * builds a new one from the current setting value, so callers change the setting first and then
 * call it. A blank or unparsable expression leaves the unload unscheduled.
 */
package su.obvaza.loyalty.service.scheduling;

import java.text.ParseException;
import java.util.Date;
import java.util.concurrent.ScheduledFuture;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.IDiscountUnloadApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.IQuartzSchedulingConfigurerApi;

/**
 * Расписание выгрузки скидок: выгрузка ({@link IDiscountUnloadApi#exchangeDiscountAndCatalogs}) запускается
 * по cron-выражению Quartz из настройки "quartz.cronUnload" (то же выражение, по которому форма настроек
 * показывает время следующего запуска).
 */
@Service
public class QuartzSchedulingConfigurerApiImpl implements IQuartzSchedulingConfigurerApi {

    private static final Logger log = LoggerFactory.getLogger(QuartzSchedulingConfigurerApiImpl.class);

    private static final String CRON_UNLOAD = "quartz.cronUnload";

    private final IPropertiesApi propertiesApi;
    /**
     * The unload service is resolved through getObject on each run, not at construction.
     */
    private final ObjectProvider<IDiscountUnloadApi> discountUnloadApi;
    private final ThreadPoolTaskScheduler scheduler = new ThreadPoolTaskScheduler();
    /**
     * Handle of the active schedule; null when nothing is scheduled.
     */
    private ScheduledFuture<?> unload;

    public QuartzSchedulingConfigurerApiImpl(IPropertiesApi propertiesApi, ObjectProvider<IDiscountUnloadApi> discountUnloadApi) {
        this.propertiesApi = propertiesApi;
        this.discountUnloadApi = discountUnloadApi;
    }

    @PostConstruct
    public void start() {
        scheduler.setThreadNamePrefix("discount-unload-");
        // The scheduler must be initialized before anything is scheduled on it, so this comes
        // before the first scheduling call.
        scheduler.initialize();
        updateCronUnloadExpression();
    }

    @PreDestroy
    public void stop() {
        scheduler.shutdown();
    }

    @Override
    public synchronized void updateCronUnloadExpression() {
        if (unload != null) {
            // cancel(false) lets an unload that is already running finish; only future runs are
            // dropped.
            unload.cancel(false);
            unload = null;
        }
        String cron = propertiesApi.getProperties(CRON_UNLOAD).get(CRON_UNLOAD);
        // The old schedule is already cancelled here, so clearing the setting stops the unload.
        if (StringUtils.isBlank(cron)) {
            log.info("Discount unload isn't scheduled: no {}", CRON_UNLOAD);
            return;
        }
        CronExpression expression;
        try {
            // Quartz syntax starts with a seconds field. For example, "0 0 3 * * ?" fires daily at
            // 03:00:00.
            expression = new CronExpression(cron);
        } catch (ParseException e) {
            log.warn("Discount unload isn't scheduled: wrong {} '{}': {}", CRON_UNLOAD, cron, e.getMessage());
            return;
        }
        // The next run is the first cron time after the last run finished, or after now before the
        // first run. With a 5-minute cron, a run that ends at 10:07 is next started at 10:10;
        // slots passed during a long run are not made up. When the cron has no future time, the
        // trigger yields null and Spring schedules nothing further.
        unload = scheduler.schedule(this::unload, context -> expression.getNextValidTimeAfter(
                context.lastCompletionTime() != null ? context.lastCompletionTime() : new Date()));
        log.info("Discount unload scheduled: {}", cron);
    }

    /**
     * Выгружает схему скидок и каталоги без указания акций, каталогов и пользователя: что выгружать, решает выгрузка
     */
    private void unload() {
        try {
            // All three arguments are passed as null.
            discountUnloadApi.getObject().exchangeDiscountAndCatalogs(null, null, null);
        } catch (Exception e) {
            // Any failure is logged with its stack trace under this message and is not rethrown.
            log.error("Scheduled discount unload failed", e);
        }
    }
}
