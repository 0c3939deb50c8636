/*
 * Thin store of the pending upload entries: it reads, adds, clears and counts them directly
 * through MongoTemplate, with no further rules.
 */
package su.obvaza.loyalty.service.campaign;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignMetaInfoApi;
import su.obvaza.loyalty.api.models.CampaignMetaInfo;

/**
 * Очередь выгрузки: акции, ожидающие выгрузки на кассовый сервер (коллекция campaignMetaInfo,
 * по одной записи на акцию; новая запись той же акции заменяет прежнюю).
 */
@Service
@RequiredArgsConstructor
public class CampaignMetaInfoService implements ICampaignMetaInfoApi {

    private final MongoTemplate mongoTemplate;

    @Override
    public List<CampaignMetaInfo> getCampaignsMetaInfo() {
        return mongoTemplate.findAll(CampaignMetaInfo.class);
    }

    @Override
    public void addCampaignMetaInfo(CampaignMetaInfo campaignMetaInfo) {
        // save inserts or replaces by the entry's id, which is what keeps one entry per campaign.
        mongoTemplate.save(campaignMetaInfo);
    }

    @Override
    public void deleteAllCampaignsMetaInfo() {
        // The empty query matches every document, clearing the whole queue.
        mongoTemplate.remove(new Query(), CampaignMetaInfo.class);
    }

    @Override
    public void deleteCampaignMetaInfo(String campaignId) {
        // The id is an embedded object; matching only its campaignId part removes every entry of
        // that campaign, whatever the rest of its id holds.
        mongoTemplate.remove(Query.query(Criteria.where("id.campaignId").is(campaignId)), CampaignMetaInfo.class);
    }

    @Override
    public Long getCount() {
        return mongoTemplate.count(new Query(), CampaignMetaInfo.class);
    }
}
