/*
 * Searches campaigns across the collections named in a CampaignFilter. criteria turns the filter
 * into one AND of conditions, and find runs the same Query on each listed collection and
 * concatenates the results. getCampaignPage does a second lookup to pair each active campaign with
 * its draft. getDraft and existDraft reuse findCampaigns with a filter keyed by parentId.
 */
package su.obvaza.loyalty.service.campaign;

import static org.springframework.data.mongodb.core.query.Criteria.where;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.RequiredArgsConstructor;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.IFilterAwareCampaignApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignFilter;
import su.obvaza.loyalty.api.models.CampaignPage;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.CollectionDescriptor;
import su.obvaza.loyalty.api.models.ShopLabel;

/**
 * Поиск акций по фильтру в коллекциях, перечисленных в фильтре.
 * Акции без ограничений по меткам магазинов или дням недели подходят под любую метку и любой день.
 */
@Service
@RequiredArgsConstructor
public class FilterAwareCampaignService implements IFilterAwareCampaignApi {

    private final MongoTemplate mongoTemplate;

    /**
     * @return акции по фильтру, новые первыми
     */
    @Override
    public List<Campaign> findCampaigns(CampaignFilter filter) {
        // Sorting by create descending is applied per collection. Results are appended collection
        // by collection, so the order is newest-first only within each collection.
        Query query = new Query(criteria(filter)).with(new Sort(Sort.Direction.DESC, "create"));
        // A null or empty field list leaves the projection empty, so whole documents are returned.
        includeFields(query, filter.getCampaignFields());
        return find(query, filter.getCollections());
    }

    /**
     * @return акции по фильтру с черновиками активных акций
     */
    @Override
    public CampaignPage getCampaignPage(CampaignFilter filter) {
        List<Campaign> campaigns = findCampaigns(filter);
        // Only ACTIVE campaigns can have drafts, so the second query is made only for their ids.
        List<String> activeIds = campaigns.stream()
                .filter(campaign -> campaign.getState() == CampaignState.ACTIVE)
                .map(Campaign::getId)
                .collect(Collectors.toList());
        Map<String, Campaign> drafts = new HashMap<>();
        if (!activeIds.isEmpty()) {
            // The draft query uses only parentId, not the other filter conditions, so a draft is
            // found even when it would not match the filter itself.
            Query query = new Query(where("parentId").in(activeIds));
            if (CollectionUtils.isNotEmpty(filter.getCampaignFields())) {
                includeFields(query, filter.getCampaignFields());
                // When a projection is requested, parentId has to be added explicitly. Without it
                // every draft would come back with a null parentId and be stored under the null
                // key.
                query.fields().include("parentId");
            }
            // If two drafts share a parent, the one found later replaces the earlier one in the
            // map.
            find(query, filter.getCollections()).forEach(draft -> drafts.put(draft.getParentId(), draft));
        }
        CampaignPage page = new CampaignPage();
        for (Campaign campaign : campaigns) {
            // Every found campaign gets an entry. The draft half is null when the campaign is not
            // active or has no draft.
            page.getCampaigns().put(campaign.getId(), Pair.of(campaign, drafts.get(campaign.getId())));
        }
        return page;
    }

    /**
     * @return черновик активной акции (фильтр задаёт id активной акции в parentId); null, если его нет
     */
    @Override
    public Campaign getDraft(CampaignFilter filter) {
        // Without this guard, a filter with no parentId adds no parentId condition and would
        // return the newest campaign of any kind as the "draft".
        if (StringUtils.isEmpty(filter.getParentId())) {
            return null;
        }
        List<Campaign> drafts = findCampaigns(filter);
        // With several matches, the first one returned wins, which is the newest in the first
        // listed collection.
        return drafts.isEmpty() ? null : drafts.get(0);
    }

    @Override
    public boolean existDraft(CampaignFilter filter) {
        return getDraft(filter) != null;
    }

    /**
     * The collection list must not be null. An empty list yields an empty result without any
     * query.
     */
    private List<Campaign> find(Query query, List<CollectionDescriptor> collections) {
        List<Campaign> campaigns = new ArrayList<>();
        for (CollectionDescriptor descriptor : collections) {
            campaigns.addAll(mongoTemplate.find(query, descriptor.getCampaignClass(),
                    CampaignCollections.collectionName(descriptor.getCollectionName())));
        }
        return campaigns;
    }

    private static void includeFields(Query query, Collection<String> fields) {
        if (fields != null) {
            fields.forEach(field -> query.fields().include(field));
        }
    }

    /**
     * Each filter field that is set adds one condition, and all conditions are ANDed. With none
     * set, the empty Criteria matches every document.
     */
    private static Criteria criteria(CampaignFilter filter) {
        List<Criteria> parts = new ArrayList<>();
        if (StringUtils.isNotEmpty(filter.getNameLike())) {
            // Pattern.quote makes the text a literal, case-insensitive substring. For example,
            // "a.b" matches only a name containing "a.b", not "axb".
            parts.add(where("name").regex(Pattern.quote(filter.getNameLike()), "i"));
        }
        if (CollectionUtils.isNotEmpty(filter.getStates())) {
            parts.add(where("state").in(filter.getStates()));
        }
        if (CollectionUtils.isNotEmpty(filter.getStatesExcluded())) {
            parts.add(where("state").nin(filter.getStatesExcluded()));
        }
        if (filter.getActiveAfter() != null) {
            // Campaigns without an end date count as still running after any date.
            parts.add(new Criteria().orOperator(where("end").gte(filter.getActiveAfter()), where("end").is(null)));
        }
        if (filter.getActiveBefore() != null) {
            // Campaigns without a begin date count as already started before any date.
            parts.add(new Criteria().orOperator(where("begin").lte(filter.getActiveBefore()), where("begin").is(null)));
        }
        if (filter.getParentId() != null) {
            parts.add(where("parentId").is(filter.getParentId()));
        }
        if (filter.getCompositeParentId() != null) {
            parts.add(where("compositeParentId").is(filter.getCompositeParentId()));
        }
        if (CollectionUtils.isNotEmpty(filter.getCampaignConditionTemplateIds())) {
            parts.add(where("conditions.template.id").in(filter.getCampaignConditionTemplateIds()));
        }
        if (CollectionUtils.isNotEmpty(filter.getCampaignResultTemplateIds())) {
            parts.add(where("resultTemplate.id").in(filter.getCampaignResultTemplateIds()));
        }
        if (CollectionUtils.isNotEmpty(filter.getTemplateTags())) {
            parts.add(where("resultTemplate.tags").in(filter.getTemplateTags()));
        }
        if (CollectionUtils.isNotEmpty(filter.getCampaignObjectTypes())) {
            parts.add(where("objectType").in(filter.getCampaignObjectTypes()));
        }
        // Null labels are dropped before codes are taken. A list of only nulls adds no label
        // condition.
        List<String> labelCodes = filter.getShopLabels() == null ? new ArrayList<>() : filter.getShopLabels().stream()
                .filter(Objects::nonNull)
                .map(ShopLabel::getCode)
                .collect(Collectors.toList());
        if (!labelCodes.isEmpty()) {
            // A campaign matches when any of its label codes is in the list, or when it has no
            // label restriction, whether empty or absent.
            parts.add(new Criteria().orOperator(where("shopGroupLabels.labels.code").in(labelCodes),
                    where("shopGroupLabels").size(0), where("shopGroupLabels").is(null)));
        }
        if (CollectionUtils.isNotEmpty(filter.getWeekDays())) {
            // Week days are stored as 1-based numbers, so the enum's first constant becomes 1 and
            // its third becomes 3.
            List<Integer> days = filter.getWeekDays().stream()
                    .map(day -> day.ordinal() + 1)
                    .collect(Collectors.toList());
            // As with labels, a campaign with an empty or missing weekDayLimit matches any
            // requested day.
            parts.add(new Criteria().orOperator(where("weekDayLimit").in(days),
                    where("weekDayLimit").size(0), where("weekDayLimit").is(null)));
        }
        return parts.isEmpty() ? new Criteria() : new Criteria().andOperator(parts.toArray(new Criteria[0]));
    }
}
