package su.obvaza.loyalty.domain.sequences;

import org.springframework.data.mongodb.core.FindAndModifyOptions;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.data.mongodb.core.query.Update;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

/**
 * Выдаёт идентификаторы из последовательностей в MongoDB: каждая последовательность начинается с 1,
 * значение увеличивается атомарно ({@code findAndModify}), поэтому два вызова не получат одно значение.
 * Вызовы в программе идут по одному: встроенный сервер MongoDB не выполняет {@code findAndModify} атомарно.
 */
@Service
public class LoyaltyGenerateIdApiImpl implements ILoyaltyGenerateIdApi {

    static final String SEQUENCE_CAMPAIGN_CODE = "SEQUENCE_CAMPAIGN_CODE";
    static final String SEQUENCE_COUNTER = "SEQUENCE_COUNTER";

    private final MongoTemplate mongoTemplate;

    public LoyaltyGenerateIdApiImpl(MongoTemplate mongoTemplate) {
        this.mongoTemplate = mongoTemplate;
    }

    @Override
    public synchronized String generateId(String sequenceName) {
        Sequence sequence = mongoTemplate.findAndModify(
                Query.query(Criteria.where("_id").is(sequenceName)),
                new Update().inc("seq", 1),
                FindAndModifyOptions.options().returnNew(true).upsert(true),
                Sequence.class);
        return String.valueOf(sequence.getSeq());
    }

    /**
     * @return следующий код из последовательности, которого нет ни у одной акции (коды вводят и вручную)
     */
    @Override
    public String generateCampaignCode() {
        String code;
        do {
            code = generateId(SEQUENCE_CAMPAIGN_CODE);
        } while (isCampaignCodeUsed(code));
        return code;
    }

    private boolean isCampaignCodeUsed(String code) {
        Query query = Query.query(Criteria.where("code").is(code));
        return LoyaltyConstants.CAMPAIGN_COLLECTION_NAMES.values().stream()
                .anyMatch(collectionName -> mongoTemplate.exists(query, collectionName));
    }

    @Override
    public String generateIdCounter() {
        return generateId(SEQUENCE_COUNTER);
    }
}
