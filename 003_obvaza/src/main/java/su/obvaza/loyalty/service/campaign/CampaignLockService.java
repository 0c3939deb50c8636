/*
 * Keeps edit locks of campaigns in MongoDB, looked up by campaign id. lockCampaign grants or
 * renews a lock, unlockCampaign and unlockCampaignByUser release locks, and the getters read what
 * is stored. The three changing methods are synchronized on this service, so their
 * check-then-write steps cannot interleave within one instance; writes to the same collection from
 * elsewhere are not covered by that.
 */
package su.obvaza.loyalty.service.campaign;

import static org.springframework.data.mongodb.core.query.Criteria.where;

import java.util.Date;
import java.util.List;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.models.CampaignLock;
import su.obvaza.loyalty.api.models.CampaignLockInfo;

/**
 * Блокировки акций на время редактирования (коллекция campaignLock, по одной на акцию).
 */
@Service
@RequiredArgsConstructor
public class CampaignLockService implements ICampaignLockApi {

    private static final Logger log = LoggerFactory.getLogger(CampaignLockService.class);

    private final MongoTemplate mongoTemplate;

    /**
     * Блокирует акцию пользователем. Если акцию уже заблокировал другой пользователь или тот же пользователь
     * из другого места (браузер, адрес), блокировка не меняется.
     *
     * @return действующая блокировка: новая или чужая
     */
    @Override
    public synchronized CampaignLock lockCampaign(String campaignId, String userId, CampaignLockInfo lockInfo) {
        CampaignLock existing = getLockCampaign(campaignId);
        // A lock is left as it is when it belongs to another user, or to the same user with
        // different lock info. No lock, or the same user with equal info, leads to a fresh lock
        // with the current time, so repeated calls from one place keep renewing it.
        if (existing != null && (!existing.getUserUid().equals(userId)
                || !existing.getCampaignLockInfo().equals(lockInfo))) {
            return existing;
        }
        // The time is set on the caller's own lockInfo object, after the equality check above.
        lockInfo.setTime(new Date());
        CampaignLock lock = new CampaignLock();
        lock.setCampaignId(campaignId);
        lock.setUserUid(userId);
        lock.setCampaignLockInfo(lockInfo);
        mongoTemplate.save(lock);
        log.debug("Campaign {} locked by {}", campaignId, userId);
        return lock;
    }

    /**
     * Снимает блокировку пользователя.
     *
     * @return блокировка другого пользователя, которую снять нельзя; null, если акция больше не заблокирована
     */
    @Override
    public synchronized CampaignLock unlockCampaign(String campaignId, String userId) {
        CampaignLock existing = getLockCampaign(campaignId);
        if (existing == null) {
            return null;
        }
        // Only the user is compared, not the lock info, so the owner can release the lock from any
        // place.
        if (!existing.getUserUid().equals(userId)) {
            return existing;
        }
        // Removal is by the campaignId field, so every lock document with this campaign id is
        // removed.
        mongoTemplate.remove(new Query(where("campaignId").is(campaignId)), CampaignLock.class);
        log.debug("Campaign {} unlocked by {}", campaignId, userId);
        return null;
    }

    @Override
    public synchronized void unlockCampaignByUser(String userId) {
        // Removes all of this user's locks at once, with no lock info checked.
        mongoTemplate.remove(new Query(where("userUid").is(userId)), CampaignLock.class);
    }

    @Override
    public CampaignLock getLockCampaign(String campaignId) {
        // A null id returns null before reaching findById.
        if (campaignId == null) {
            return null;
        }
        return mongoTemplate.findById(campaignId, CampaignLock.class);
    }

    @Override
    public List<CampaignLock> getCampaignsLock() {
        return mongoTemplate.findAll(CampaignLock.class);
    }

    @Override
    public Long getCount() {
        return mongoTemplate.count(new Query(), CampaignLock.class);
    }
}
