/*
 * Reads and writes composite campaigns in their own collection through MongoTemplate, by id or all
 * at once. No check is made here on the member campaigns that point to a composite through
 * compositeParentId.
 */
package su.obvaza.loyalty.service.campaign;

import static org.springframework.data.mongodb.core.query.Criteria.where;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICompositeCampaignApi;
import su.obvaza.loyalty.api.models.CompositeCampaign;

/**
 * Составные акции (коллекция compositeCampaigns); входящие в них акции ссылаются на них полем compositeParentId.
 */
@Service
@RequiredArgsConstructor
public class CompositeCampaignService implements ICompositeCampaignApi {

    private final MongoTemplate mongoTemplate;

    @Override
    public CompositeCampaign getCompositeCampaignById(String id) {
        // A null id returns null without touching the database.
        if (id == null) {
            return null;
        }
        return mongoTemplate.findById(id, CompositeCampaign.class);
    }

    @Override
    public List<CompositeCampaign> getCompositeCampaigns() {
        return mongoTemplate.findAll(CompositeCampaign.class);
    }

    /**
     * Добавляет составную акцию или сохраняет изменения существующей (с тем же id).
     */
    @Override
    public void addCompositeCampaign(CompositeCampaign compositeCampaign) {
        // MongoTemplate.save inserts when no document has this id and replaces the whole document
        // when one does.
        mongoTemplate.save(compositeCampaign);
    }

    @Override
    public void removeCompositeCampaign(String id) {
        // Removing an id that matches nothing leaves the collection unchanged.
        mongoTemplate.remove(new Query(where("id").is(id)), CompositeCampaign.class);
    }
}
