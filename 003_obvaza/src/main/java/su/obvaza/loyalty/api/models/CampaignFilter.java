/*
 * A serializable set of campaign search criteria that callers fill in before a search. Every list
 * and set starts empty rather than null, so callers can add to them directly. campaignFields uses
 * LinkedHashSet to keep insertion order, while the other sets are unordered HashSets.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import lombok.Data;

import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.utils.DayOfWeek;

/**
 * Фильтр поиска акций.
 */
@Data
public class CampaignFilter implements Serializable {

    /** коллекции, в которых ищутся акции */
    private List<CollectionDescriptor> collections = new ArrayList<>();
    /** поля акций, которые нужно загрузить (пусто - все) */
    private Set<String> campaignFields = new LinkedHashSet<>();
    private String nameLike;
    /**
     * Included and excluded states are kept as separate sets, so one filter can name states to
     * match and states to leave out.
     */
    private Set<CampaignState> states = new HashSet<>();
    private Set<CampaignState> statesExcluded = new HashSet<>();
    /** акции, действующие после этой даты */
    private Date activeAfter;
    /** акции, действующие до этой даты */
    private Date activeBefore;
    /**
     * These parent ids start as null, as do nameLike and both activity dates.
     */
    private String parentId;
    private String compositeParentId;
    private Set<String> campaignConditionTemplateIds = new HashSet<>();
    private Set<String> campaignResultTemplateIds = new HashSet<>();
    private Set<ResultTemplate.ResultTemplateTag> templateTags = new HashSet<>();
    private Set<ShopLabel> shopLabels = new HashSet<>();
    private Set<CampaignObjectType> campaignObjectTypes = new HashSet<>();
    private Set<DayOfWeek> weekDays = new HashSet<>();
}
