/*
 * Keeps, for each Vaadin session, the shop group labels and shop labels that the campaign data API
 * returns for the session user, and refreshes them in the background. init seeds empty lists and
 * schedules warmUp on a single-thread executor, first right away and then every 10 minutes.
 * getTagGroups and getTags always return the lists cached at call time. When the cache is older
 * than one minute and no refresh is flagged, they also start a separate thread that runs warmUp.
 * warmUp swaps in a new pair and timestamp only when both API calls succeed, and it clears the
 * updating flag whatever the outcome.
 */
package su.obvaza.viewstate.impl.campaigninfo.cache;

import com.vaadin.server.VaadinSession;
import com.vaadin.spring.annotation.VaadinSessionScope;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import org.apache.commons.lang3.tuple.Pair;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.viewstate.impl.SessionService;

@Service
@VaadinSessionScope
public class TagsCacheService {

    private static final Logger log = LoggerFactory.getLogger(TagsCacheService.class);

    /**
     * Left holds the group labels and right holds the labels. The pair is replaced as a whole, so
     * both lists always come from the same successful fetch.
     */
    private Pair<List<ShopGroupLabel>, List<ShopLabel>> tags;
    /**
     * Set by updateCache and cleared in warmUp's finally block, so a getter does not start a
     * second refresh thread while one is still pending.
     */
    private boolean cacheIsUpdating = false;
    /**
     * Stays null until the first successful warmUp, which keeps isActualCache false until then.
     */
    private Calendar actualCacheDate;
    @Autowired
    private ICampaignDataApi campaignDataApi;
    /**
     * Stopped by stopScheduler when the session-scoped bean is destroyed.
     */
    private ScheduledExecutorService exec = Executors.newSingleThreadScheduledExecutor();

    @PostConstruct
    private void init() {
        // Empty lists let the getters return lists rather than null before the first fetch
        // completes.
        tags = Pair.of(new ArrayList<ShopGroupLabel>(), new ArrayList<ShopLabel>());
        // The user and the session are captured on the calling thread because the scheduled task
        // runs on the executor thread, where no current VaadinSession is set.
        LoyaltyUser user = SessionService.getUser();
        VaadinSession session = VaadinSession.getCurrent();
        exec.scheduleAtFixedRate(() -> {
            try {
                VaadinSession.setCurrent(session);
                warmUp(user);
            } finally {
                // Cleared so the worker thread does not keep the session as current between runs.
                VaadinSession.setCurrent(null);
            }
        }, 0, 10, TimeUnit.MINUTES);
    }

    @PreDestroy
    private void stopScheduler() {
        // Prevents further scheduled runs. A warmUp that is already running is allowed to finish.
        exec.shutdown();
    }

    private void warmUp(LoyaltyUser user) {
        List<ShopGroupLabel> shopGroupLabels;
        List<ShopLabel> shopLabels;
        try {
            // If either call throws ClientException, tags and actualCacheDate keep their old
            // values. A group list fetched before a failing second call is discarded.
            shopGroupLabels = campaignDataApi.getDiscountGroups(user);
            shopLabels = campaignDataApi.getDiscountTags(user);
            tags = Pair.of(shopGroupLabels, shopLabels);
            actualCacheDate = Calendar.getInstance();
        } catch (ClientException ex) {
            log.error("Error during getting shop labels", ex);
        } finally {
            // Runs on failure too, so a later getter call on a stale cache can start another
            // attempt.
            cacheIsUpdating = false;
        }
    }

    public List<ShopGroupLabel> getTagGroups() {
        // The refresh is asynchronous, so this call still returns the stale or empty list, and
        // fresh values appear only on a later call.
        if (!isActualCache() && !cacheIsUpdating) {
            updateCache();
        }
        return getShopGroupLabels();
    }

    public List<ShopLabel> getTags() {
        if (!isActualCache() && !cacheIsUpdating) {
            updateCache();
        }
        return getShopLabels();
    }


    private void updateCache() {

        // Raised before the thread starts, so getters called in the meantime skip starting another
        // refresh.
        cacheIsUpdating = true;
        LoyaltyUser user = SessionService.getUser();
        VaadinSession session = VaadinSession.getCurrent();
        new Thread(() -> {
            try {
                VaadinSession.setCurrent(session);
                warmUp(user);
            } finally {
                VaadinSession.setCurrent(null);
            }
        }).start();


    }

    // the cached tags are considered fresh for one minute
    private boolean isActualCache() {
        // Fresh means less than 60,000 ms since the last success. For example, a difference of
        // 59,999 ms counts as fresh, while 60,000 ms triggers a refresh.
        return actualCacheDate != null && Calendar.getInstance().getTimeInMillis() - actualCacheDate.getTimeInMillis() < 1000 * 60;
    }

    private List<ShopGroupLabel> getShopGroupLabels() {
        return tags.getLeft();
    }

    private List<ShopLabel> getShopLabels() {
        return tags.getRight();
    }

}
