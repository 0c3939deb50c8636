package su.obvaza.stubs.bonusserver;

import java.math.BigDecimal;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.ObjectProvider;

import su.obvaza.loyalty.api.IBonusAutoAccrueCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusImpactsPlannerControllerApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.AccountingScheduledImpact;
import su.obvaza.loyalty.api.models.BonusAutoAccrueCampaign;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.CampaignResultImpact;
import su.obvaza.loyalty.api.models.DiscountRate;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.Schedule;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.api.models.cards.bonuses.Asset;
import su.obvaza.viewstate.impl.bonusautoaccrue.schedule.BonusScheduledImpactMacroReplace;

/**
 * Stand-in for the bonus server's accrual planner REST API ({@link IBonusImpactsPlannerControllerApi}).
 * One scheduled executor: while the planner works, it checks the saved schedules every second and runs
 * each schedule whose cron expression (Quartz) has fired since the last check; a manual run goes to the
 * same executor. A run accrues to every account of the bonus server, for each auto-accrual campaign of
 * the run that applies to the run's shop tags (no shop tags on the campaign, or one of them), the fixed
 * sum of the campaign's "sum" impacts whose expression is a number; each accrual is a committed
 * operation on the account's first card and a record of the accrual history.
 */
public class BonusImpactsPlannerStandIn implements IBonusImpactsPlannerControllerApi {

    private static final Logger log = LoggerFactory.getLogger(BonusImpactsPlannerStandIn.class);

    private final BonusLedger ledger;
    private final BonusImpactScheduleStandIn schedules;
    private final AccountScheduledImpactStandIn history;
    private final ObjectProvider<IBonusAutoAccrueCampaignMongoBaseApi> campaignApi;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "bonus-impacts-planner");
        thread.setDaemon(true);
        return thread;
    });

    private ScheduledFuture<?> checking;
    private Date lastCheck;
    private volatile Schedule current;

    public BonusImpactsPlannerStandIn(BonusLedger ledger, BonusImpactScheduleStandIn schedules,
                                      AccountScheduledImpactStandIn history,
                                      ObjectProvider<IBonusAutoAccrueCampaignMongoBaseApi> campaignApi,
                                      boolean working) {
        this.ledger = ledger;
        this.schedules = schedules;
        this.history = history;
        this.campaignApi = campaignApi;
        if (working) {
            start();
        }
    }

    @Override
    public synchronized Schedule.WorkingState getStatus(LoyaltyUser user) {
        return checking != null ? Schedule.WorkingState.WORKING : Schedule.WorkingState.TERMINATED;
    }

    @Override
    public Schedule getCurrentSchedule(LoyaltyUser user) {
        Schedule running = current;
        return running == null ? null : BonusImpactScheduleStandIn.copy(running);
    }

    @Override
    public synchronized void recreate(LoyaltyUser user) {
        if (checking != null) {
            checking.cancel(false);
            start();
        }
    }

    @Override
    public synchronized boolean pause(LoyaltyUser user) {
        if (checking != null) {
            checking.cancel(false);
            checking = null;
        }
        return true;
    }

    @Override
    public synchronized boolean resume(LoyaltyUser user) {
        if (checking == null) {
            start();
        }
        return true;
    }

    @Override
    public synchronized boolean executeImpact(String actionId, String terminalId, String[] tags, LoyaltyUser user) {
        if (current != null) {
            return false;
        }
        IBonusAutoAccrueCampaignMongoBaseApi api = campaignApi.getIfAvailable();
        Schedule schedule = new Schedule();
        schedule.setTerminalId(terminalId);
        schedule.setActionId(actionId);
        schedule.setExpression("");
        schedule.setCampaigns(api == null ? Collections.emptyList() : api.getActiveCampaigns());
        schedule.setCountEndPoints(0L);
        schedule.setCountProcessedEndPoints(0L);
        List<String> tagCodes = tags == null ? Collections.emptyList() : Arrays.asList(tags);
        current = schedule;
        executor.execute(() -> run(schedule, actionId, tagCodes));
        return true;
    }

    /**
     * Останавливает планировщик вместе с программой.
     */
    public void shutdown() {
        executor.shutdownNow();
    }

    private void start() {
        lastCheck = new Date();
        checking = executor.scheduleWithFixedDelay(this::check, 1, 1, TimeUnit.SECONDS);
    }

    private void check() {
        Date since;
        Date now = new Date();
        synchronized (this) {
            since = lastCheck;
            lastCheck = now;
        }
        for (Schedule schedule : schedules.getAll()) {
            if (StringUtils.isBlank(schedule.getExpression())) {
                continue;
            }
            try {
                Date next = new CronExpression(schedule.getExpression()).getNextValidTimeAfter(since);
                if (next != null && !next.after(now)) {
                    run(schedule, BonusScheduledImpactMacroReplace.macroReplace(StringUtils.defaultString(schedule.getActionId())),
                            schedule.getShopLabels().stream().map(ShopLabel::getCode).collect(Collectors.toList()));
                }
            } catch (ParseException ex) {
                log.warn("Schedule {} has a wrong cron expression {}", schedule.getId(), schedule.getExpression());
            } catch (RuntimeException ex) {
                log.error("Schedule {} run failed", schedule.getId(), ex);
            }
        }
    }

    private void run(Schedule schedule, String actionId, List<String> tags) {
        List<String> accountNumbers = ledger.getAccountNumbers();
        List<BonusAutoAccrueCampaign> campaigns = schedule.getCampaigns().stream()
                .filter(campaign -> appliesToTags(campaign, tags))
                .collect(Collectors.toList());
        schedule.setCountEndPoints((long) accountNumbers.size());
        schedule.setCountProcessedEndPoints(0L);
        current = schedule;
        log.info("Accrual {} started: {} accounts, {} campaigns", actionId, accountNumbers.size(), campaigns.size());
        try {
            for (String accountNumber : accountNumbers) {
                String cardNumber = ledger.getFirstCardNumber(accountNumber);
                if (cardNumber != null) {
                    campaigns.forEach(campaign -> accrue(campaign, cardNumber, accountNumber, actionId, schedule.getTerminalId()));
                }
                schedule.setCountProcessedEndPoints(schedule.getCountProcessedEndPoints() + 1);
            }
        } finally {
            current = null;
        }
    }

    private void accrue(BonusAutoAccrueCampaign campaign, String cardNumber, String accountNumber, String actionId,
                        String terminalId) {
        long amount = accrualAmount(campaign);
        if (amount <= 0) {
            return;
        }
        Asset asset = new Asset();
        asset.setType(Asset.AssetType.ADD_BALANCE.getValue());
        asset.setAmount((int) amount);
        asset.setCardNumber(cardNumber);
        asset.setSessionId(actionId + ":" + campaign.getId() + ":" + accountNumber);
        asset.setAcceptId(campaign.getId());
        try {
            ledger.apply(asset, false, false, campaign.getName(), terminalId);
        } catch (ServiceLoyaltyException ex) {
            log.info("Account {} skipped by campaign {}: {}", accountNumber, campaign.getId(), ex.getMessage());
            return;
        }
        AccountingScheduledImpact impact = new AccountingScheduledImpact();
        impact.setDate(new Date());
        impact.setActionId(actionId);
        impact.setCardNumber(cardNumber);
        impact.setAmount(amount);
        impact.setCampaignId(campaign.getId());
        impact.setCampaignName(campaign.getName());
        history.add(impact);
    }

    private static boolean appliesToTags(BonusAutoAccrueCampaign campaign, List<String> tags) {
        if (campaign.getShopGroupLabels() == null || campaign.getShopGroupLabels().isEmpty()) {
            return true;
        }
        return campaign.getShopGroupLabels().stream()
                .flatMap(group -> group.getLabels().stream())
                .anyMatch(label -> tags.contains(label.getCode()));
    }

    /**
     * Сумма начисления в сотых: ставки "Сумма", выражение которых - число.
     */
    private static long accrualAmount(BonusAutoAccrueCampaign campaign) {
        if (campaign.getResults() == null) {
            return 0;
        }
        return campaign.getResults().stream()
                .filter(result -> result.getType() == CampaignResult.ResultType.IMPACT)
                .map(result -> ((CampaignResultImpact) result).getRate())
                .filter(Objects::nonNull)
                .filter(rate -> rate.getType() == DiscountRate.RateType.SUM)
                .map(DiscountRate::getCalculateExpression)
                .filter(expression -> expression != null && expression.trim().matches("\\d+(\\.\\d+)?"))
                .mapToLong(expression -> new BigDecimal(expression.trim()).movePointRight(2).longValue())
                .sum();
    }
}
