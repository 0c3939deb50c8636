/*
 * Finds and deletes campaigns across several collections by a filter of string lists. The criteria
 * method turns the status, id and finish-date entries into one query condition.
 * findCampaignsMatchingFilter runs that condition in every named collection and returns light
 * copies of the matches. removeCampaignsMatchingFilter deletes exactly those matches and their
 * catalogs. An empty status list, or a finish date that does not parse, means nothing matches, so
 * the removal does nothing.
 */
package su.obvaza.loyalty.service.campaign;

import static org.springframework.data.mongodb.core.query.Criteria.where;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import lombok.RequiredArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICampaignBatchRemovalApi;
import su.obvaza.loyalty.api.ICatalogMongoApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.VOPartialCampaign;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants.CollectionName;

/**
 * Пакетное удаление акций по фильтру BatchRemovalFilter: статусы (имена CampaignState), коллекции акций,
 * id выбранных акций (если выбраны) и дата, до которой акции закончились (формат {@link #FINISH_DATE_FORMAT}).
 * Вместе с акциями удаляются их каталоги.
 */
@Service
@RequiredArgsConstructor
public class CampaignBatchRemovalService implements ICampaignBatchRemovalApi {

    private static final Logger log = LoggerFactory.getLogger(CampaignBatchRemovalService.class);

    /** формат даты окончания в фильтре (как на форме пакетного удаления) */
    static final String FINISH_DATE_FORMAT = "dd.MM.yyyy - HH:mm";

    private final MongoTemplate mongoTemplate;
    private final ICatalogMongoApi catalogMongoApi;

    /**
     * The same condition is reused for each collection, but a new Query is built each time because
     * the field projection is added to the query itself.
     */
    @Override
    public List<VOPartialCampaign> findCampaignsMatchingFilter(Map<String, List<String>> filter) {
        List<VOPartialCampaign> campaigns = new ArrayList<>();
        Criteria criteria = criteria(filter);
        if (criteria == null) {
            return campaigns;
        }
        for (String collectionName : values(filter, "collectionNames")) {
            CollectionName collection = CollectionName.forString(collectionName);
            // Collection names that forString does not recognise are skipped, rather than failing
            // the whole search.
            if (collection == null) {
                continue;
            }
            Query query = new Query(criteria);
            // Only these fields and the id are read: enough to show a campaign in the removal list
            // and to find its catalogs for deletion.
            query.fields().include("name").include("state").include("begin").include("end").include("campaignCatalogs");
            // The filter's own string is the collection that gets queried, while the enum derived
            // from it chooses the class the documents are mapped to.
            for (Campaign campaign : mongoTemplate.find(query, CampaignCollections.campaignClass(collection), collectionName)) {
                VOPartialCampaign partialCampaign = new VOPartialCampaign();
                partialCampaign.setId(campaign.getId());
                partialCampaign.setName(campaign.getName());
                partialCampaign.setCampaignType(collection);
                partialCampaign.setState(campaign.getState());
                partialCampaign.setBegin(campaign.getBegin());
                partialCampaign.setEnd(campaign.getEnd());
                if (campaign.getCampaignCatalogs() != null) {
                    partialCampaign.getCampaignCatalogs().addAll(campaign.getCampaignCatalogs());
                }
                campaigns.add(partialCampaign);
            }
        }
        return campaigns;
    }

    @Override
    public void removeCampaignsMatchingFilter(Map<String, List<String>> filter) {
        // The matches are found again here rather than passed in, so what is removed is whatever
        // matches at this moment. Each campaign is deleted from the collection of its kind, and
        // then each of its catalogs, in separate calls.
        List<VOPartialCampaign> campaigns = findCampaignsMatchingFilter(filter);
        for (VOPartialCampaign campaign : campaigns) {
            mongoTemplate.remove(new Query(where("id").is(campaign.getId())),
                    CampaignCollections.campaignClass(campaign.getCampaignType()),
                    CampaignCollections.collectionName(campaign.getCampaignType()));
            for (Catalog catalog : campaign.getCampaignCatalogs()) {
                catalogMongoApi.removeCatalog(catalog.getId());
            }
        }
        log.info("{} campaign(s) removed by the filter {}", campaigns.size(), filter);
    }

    @Override
    public void removeCatalogs(Collection<String> catalogIds) {
        // Each id goes straight to the catalog store, in the iteration order of the collection.
        catalogIds.forEach(catalogMongoApi::removeCatalog);
    }

    /**
     * @return количество всех акций коллекции
     */
    @Override
    public long getCampaignsCount(String campaignType) {
        // campaignType is used directly as the collection name, and the empty query counts every
        // document in that collection.
        return mongoTemplate.count(new Query(), campaignType);
    }

    /**
     * @return условие выборки; null, если под фильтр не подходит ни одна акция (не выбраны статусы)
     */
    private static Criteria criteria(Map<String, List<String>> filter) {
        List<CampaignState> states = new ArrayList<>();
        // Status strings that fromString cannot map come back null and are dropped, so a filter
        // with only unknown statuses behaves like one with none.
        for (String state : values(filter, "state")) {
            CampaignState campaignState = CampaignState.fromString(state);
            if (campaignState != null) {
                states.add(campaignState);
            }
        }
        if (states.isEmpty()) {
            return null;
        }
        // Later conditions are joined with and, so a campaign must match a status, then any given
        // id, then the finish date.
        Criteria criteria = where("state").in(states);
        List<String> ids = values(filter, "_id");
        if (!ids.isEmpty()) {
            criteria.and("id").in(ids);
        }
        // Only the first finish date is used, and the campaign's end must be strictly before it. A
        // new SimpleDateFormat is made per call because that class is not thread-safe, and it
        // parses in the JVM's default time zone.
        List<String> finishDates = values(filter, "finishDate");
        if (!finishDates.isEmpty()) {
            try {
                criteria.and("end").lt(new SimpleDateFormat(FINISH_DATE_FORMAT).parse(finishDates.get(0)));
            } catch (ParseException e) {
                log.warn("Wrong finish date in the campaign removal filter: {}", finishDates.get(0));
                // Returning null makes the whole filter match nothing, instead of dropping the
                // date condition, which would match more campaigns.
                return null;
            }
        }
        return criteria;
    }

    private static List<String> values(Map<String, List<String>> filter, String key) {
        // A missing key reads as an empty list. For ids and the finish date that means no
        // restriction; for statuses it means no match.
        List<String> values = filter.get(key);
        return values == null ? Collections.emptyList() : values;
    }
}
