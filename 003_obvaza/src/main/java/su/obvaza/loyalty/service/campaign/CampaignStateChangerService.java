/*
 * Changes the state of one kind of campaign and keeps the cash-server upload queue in step with
 * it. changeStatus reloads the campaign from the store and picks one of three paths. An active
 * campaign can get a draft copy. A draft with a parentId can be promoted over its parent. Any
 * other change is a plain state change. Whenever a campaign enters or leaves ACTIVE, queueUpload
 * writes its meta info (state, plus counters when active) through the meta-info API. The
 * subclasses only pick which campaign store and meta-info API are used.
 */
package su.obvaza.loyalty.service.campaign;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.CampaignStateChangerApi;
import su.obvaza.loyalty.api.ICampaignMetaInfoApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignMetaInfo;
import su.obvaza.loyalty.api.models.CampaignMetaInfoId;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.Counter;
import su.obvaza.loyalty.api.models.CounterToUnload;
import su.obvaza.loyalty.api.models.LoyaltyUser;

/**
 * Смена статуса акции одного вида. Какие переходы доступны пользователю, решают его роли (на форме);
 * здесь - что происходит при переходе:
 * <ul>
 * <li>активная акция -> черновик активной: сохраняется копия акции (черновик) со ссылкой на неё в parentId;</li>
 * <li>черновик активной -> активна: черновик становится активной акцией вместо прежней, прежняя удаляется
 * (и из очереди выгрузки);</li>
 * <li>прерывание акции удаляет её черновики;</li>
 * <li>остальные переходы меняют статус акции.</li>
 * </ul>
 * Если акция становится активной или перестаёт быть активной, она попадает в очередь выгрузки
 * на кассовый сервер (метаинформация акции); выгружает очередь служба выгрузки.
 */
public abstract class CampaignStateChangerService implements CampaignStateChangerApi {

    private static final Logger log = LoggerFactory.getLogger(CampaignStateChangerService.class);

    /**
     * Store for the one campaign kind this changer handles; drafts, saves and removals all go
     * through it.
     */
    private final CampaignMongoService<? extends Campaign> campaignStore;
    /**
     * Receives the upload queue entries written by queueUpload and the deletion of a replaced
     * campaign's entry.
     */
    private final ICampaignMetaInfoApi campaignMetaInfoApi;

    protected CampaignStateChangerService(CampaignMongoService<? extends Campaign> campaignStore,
                                          ICampaignMetaInfoApi campaignMetaInfoApi) {
        this.campaignStore = campaignStore;
        this.campaignMetaInfoApi = campaignMetaInfoApi;
    }

    /**
     * Returns null on success and a user-facing message on failure. Calls are serialized per
     * subclass instance, so discount and coupon changes do not wait on each other.
     */
    @Override
    public synchronized String changeStatus(Campaign campaign, CampaignState state, LoyaltyUser user) {
        // The argument is used only for its id. The stored copy is what gets changed, so a stale
        // form copy cannot overwrite newer data.
        Campaign stored = campaign == null ? null : campaignStore.getCampaign(campaign.getId());
        if (stored == null) {
            return "Акция не найдена: возможно, она была удалена другим пользователем";
        }
        CampaignState previous = stored.getState();
        log.info("User {} changes the state of the campaign {} ({}) from {} to {}",
                user == null ? null : user.getUserName(), stored.getId(), stored.getName(), previous, state);

        // DRAFT_ACTIVE is treated as "make a draft" only when the stored campaign is ACTIVE. From
        // any other previous state it falls through to a plain state change below.
        if (state == CampaignState.DRAFT_ACTIVE && previous == CampaignState.ACTIVE) {
            // At most one draft per active campaign. A second request is refused instead of
            // creating a second copy.
            if (!campaignStore.getDrafts(stored.getId()).isEmpty()) {
                return "У акции уже есть черновик";
            }
            Campaign draft = campaignStore.createDraft(stored);
            log.info("Draft {} of the active campaign {} created", draft.getId(), stored.getId());
            return null;
        }
        // Any request for ACTIVE on a campaign that has a parent is a draft promotion, whatever
        // its previous state.
        if (state == CampaignState.ACTIVE && stored.getParentId() != null) {
            String parentId = stored.getParentId();
            stored.setParentId(null);
            stored.setState(CampaignState.ACTIVE);
            // The draft is saved as an ordinary active campaign before the parent is removed, and
            // its own entry is queued only after the parent's entry is gone.
            campaignStore.saveCampaign(stored);
            campaignStore.removeCampaign(parentId);
            campaignMetaInfoApi.deleteCampaignMetaInfo(parentId);
            log.info("Draft {} activated instead of the campaign {}", stored.getId(), parentId);
            queueUpload(stored);
            return null;
        }
        // Closing a campaign also removes its drafts, so no draft is left pointing at a closed
        // parent.
        if (state == CampaignState.CLOSE) {
            campaignStore.getDrafts(stored.getId()).forEach(draft -> campaignStore.removeCampaign(draft.getId()));
        }
        stored.setState(state);
        campaignStore.saveCampaign(stored);
        // Only real transitions across the ACTIVE boundary are queued. For example, ACTIVE to
        // CLOSE queues state CLOSE with no counters, and ACTIVE to ACTIVE queues nothing.
        if (previous != state && (previous == CampaignState.ACTIVE || state == CampaignState.ACTIVE)) {
            queueUpload(stored);
        }
        return null;
    }

    /**
     * Ставит акцию в очередь выгрузки с её статусом; у активной акции - со счётчиками её результатов.
     */
    private void queueUpload(Campaign campaign) {
        CampaignMetaInfoId id = new CampaignMetaInfoId();
        id.setCampaignId(campaign.getId());
        // A campaign that is not active is uploaded with an empty counter list rather than null.
        List<CounterToUnload> counters = campaign.getState() == CampaignState.ACTIVE
                ? counters(campaign) : new ArrayList<>();
        campaignMetaInfoApi.addCampaignMetaInfo(CampaignMetaInfo.builder()
                .id(id)
                .state(campaign.getState())
                .counters(counters)
                .build());
    }

    /**
     * Collects the distinct counters of all results, keyed by id, in order of first appearance.
     * Counters without an id and results without counters are skipped. For example, results [A,B]
     * and [B,C] give A, B, C, with B named from its first occurrence.
     */
    private static List<CounterToUnload> counters(Campaign campaign) {
        Map<String, CounterToUnload> counters = new LinkedHashMap<>();
        if (campaign.getResults() != null) {
            for (CampaignResult result : campaign.getResults()) {
                if (result.getCounters() == null) {
                    continue;
                }
                for (Counter counter : result.getCounters()) {
                    if (counter.getId() != null && !counters.containsKey(counter.getId())) {
                        CounterToUnload counterToUnload = new CounterToUnload();
                        counterToUnload.setId(counter.getId());
                        counterToUnload.setCounterName(counter.getName());
                        counters.put(counter.getId(), counterToUnload);
                    }
                }
            }
        }
        return new ArrayList<>(counters.values());
    }
}
