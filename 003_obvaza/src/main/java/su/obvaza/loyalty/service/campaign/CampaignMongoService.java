/*
 * Generic MongoDB store for one campaign kind. A subclass passes the campaign class and kind; the
 * constructor turns the kind into the campaigns and templates collection names, and every query
 * then targets one of those two. Saving and removal keep catalogs in step with campaigns. Template
 * creation, campaign-from-template and draft creation all go through copyOf for a deep copy and
 * copyCatalogs for fresh catalog documents.
 */
package su.obvaza.loyalty.service.campaign;

import static org.springframework.data.mongodb.core.query.Criteria.where;

import com.mongodb.BasicDBObject;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Criteria;
import org.springframework.data.mongodb.core.query.Query;

import su.obvaza.loyalty.api.ICampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICatalogMongoApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.loyalty.api.models.utils.ObjectConverterType;

/**
 * Хранилище акций одного вида и их шаблонов ("пакетов обновления").
 * Каталоги акции принадлежат только ей: шаблон, акция из шаблона и черновик активной акции
 * получают собственные копии каталогов, а удаление акции удаляет и её каталоги.
 * <p>
 * Классы хранилищ по видам акций объявляют интерфейс своего вида вторым в списке implements:
 * по нему таблица акций находит класс акций (LoyaltyTableViewStateBuilder).
 */
public abstract class CampaignMongoService<T extends Campaign> implements ICampaignMongoBaseApi<T> {

    private static final Logger log = LoggerFactory.getLogger(CampaignMongoService.class);

    /**
     * The sequence name given to generateId for campaigns, templates and drafts alike, so all
     * three draw their ids from one series.
     */
    static final String SEQUENCE_CAMPAIGN = "SEQUENCE_CAMPAIGN";

    private final MongoTemplate mongoTemplate;
    private final ILoyaltyGenerateIdApi generateIdApi;
    private final ICatalogMongoApi catalogMongoApi;
    private final Class<T> campaignClass;
    /**
     * Both names are fixed at construction from the kind; getCampaignsCollectionName exposes the
     * first.
     */
    private final String collectionName;
    private final String templatesCollectionName;

    protected CampaignMongoService(MongoTemplate mongoTemplate, ILoyaltyGenerateIdApi generateIdApi,
                                   ICatalogMongoApi catalogMongoApi, Class<T> campaignClass,
                                   LoyaltyConstants.CollectionName collection) {
        this.mongoTemplate = mongoTemplate;
        this.generateIdApi = generateIdApi;
        this.catalogMongoApi = catalogMongoApi;
        this.campaignClass = campaignClass;
        this.collectionName = CampaignCollections.collectionName(collection);
        this.templatesCollectionName = CampaignCollections.templatesCollectionName(collection);
    }

    @Override
    public Campaign getCampaign(String id) {
        // A null id returns null at once; otherwise only the campaigns collection is searched, not
        // the templates.
        if (id == null) {
            return null;
        }
        return mongoTemplate.findById(id, campaignClass, collectionName);
    }

    /**
     * Новая акция получает идентификатор, дату создания, статус "черновик" и, если код не задан, новый код.
     * Каталоги, которые были у сохранённой ранее версии акции и которых у неё больше нет, удаляются.
     */
    @Override
    public void saveCampaign(Campaign campaign) {
        // isEmpty treats null and "" alike, so a campaign from createCampaignOfCampaignTemplate,
        // with a null id and an empty code, gets both here.
        if (StringUtils.isEmpty(campaign.getId())) {
            campaign.setId(generateIdApi.generateId(SEQUENCE_CAMPAIGN));
        }
        if (campaign.getCreate() == null) {
            campaign.setCreate(new Date());
        }
        // Only a missing state becomes DRAFT; an existing state, such as ACTIVE, is kept as it is.
        if (campaign.getState() == null) {
            campaign.setState(CampaignState.DRAFT);
        }
        if (StringUtils.isEmpty(campaign.getCode())) {
            campaign.setCode(generateIdApi.generateCampaignCode());
        }
        // The stored version must be read before the save, because afterwards findById would
        // return the new one and no dropped catalogs could be found.
        Campaign previous = getCampaign(campaign.getId());
        mongoTemplate.save(campaign, collectionName);
        if (previous != null) {
            // Example: with stored catalogs a and b and new catalogs b and c, a is removed after
            // the save and b stays. c is not saved here.
            Set<String> kept = catalogIds(campaign.getCampaignCatalogs());
            removeCatalogs(previous.getCampaignCatalogs(), kept);
        }
        log.debug("Campaign {} saved to {}", campaign.getId(), collectionName);
    }

    @Override
    public void removeCampaign(String id) {
        // The campaign is read first to learn its catalogs; an unknown id does nothing.
        Campaign campaign = getCampaign(id);
        if (campaign == null) {
            return;
        }
        mongoTemplate.remove(new Query(where("id").is(id)), campaignClass, collectionName);
        // An empty keep-set means every catalog of the campaign is removed.
        removeCatalogs(campaign.getCampaignCatalogs(), new HashSet<>());
        log.debug("Campaign {} removed from {}", id, collectionName);
    }

    @Override
    public List<Campaign> getCampaignsByStates(List<CampaignState> states) {
        return findCampaigns(where("state").in(states));
    }

    @Override
    public List<T> getCampaignsByIdsByPage(Collection<String> ids, int offset, int limit, String sortField,
                                           ObjectConverterType converterType) {
        // A null sortField sorts by id. offset and limit page the ascending result; for example,
        // offset 20 and limit 10 give matches 21 to 30.
        Query query = new Query(where("id").in(ids))
                .with(new Sort(Sort.Direction.ASC, sortField == null ? "id" : sortField))
                .skip(offset)
                .limit(limit);
        // The SHORT form reads only the table fields, so the other fields of the returned
        // campaigns are left empty.
        if (converterType == ObjectConverterType.SHORT) {
            Arrays.stream(LoyaltyConstants.TABLE_FIELDS).forEach(field -> query.fields().include(field));
        }
        return mongoTemplate.find(query, campaignClass, collectionName);
    }

    @Override
    public List<Campaign> getCampaignsByConditionTemplateId(String conditionTemplateId) {
        // The dotted path reaches into embedded documents, matching any element when a field on
        // the path is a list.
        return findCampaigns(where("conditions.template.id").is(conditionTemplateId));
    }

    @Override
    public List<Campaign> getCampaignsByResultTemplateId(String resultTemplateId) {
        return findCampaigns(where("resultTemplate.id").is(resultTemplateId));
    }

    @Override
    public List<Campaign> getTemplatesByConditionTemplateId(String conditionTemplateId) {
        // The same searches as above, but in the templates collection.
        return findTemplates(where("conditions.template.id").is(conditionTemplateId));
    }

    @Override
    public List<Campaign> getTemplatesByResultTemplateId(String resultTemplateId) {
        return findTemplates(where("resultTemplate.id").is(resultTemplateId));
    }

    @Override
    public Campaign getTemplateCampaign(String id) {
        if (id == null) {
            return null;
        }
        return mongoTemplate.findById(id, campaignClass, templatesCollectionName);
    }

    @Override
    public List<Campaign> getTemplateCampaigns() {
        // Templates come back sorted by name in ascending order.
        return new ArrayList<>(mongoTemplate.find(new Query().with(new Sort(Sort.Direction.ASC, "name")),
                campaignClass, templatesCollectionName));
    }

    /**
     * Сохраняет копию акции шаблоном: в статусе "черновик", вне составной акции, со своими каталогами.
     */
    @Override
    public void createTemplateCampaign(Campaign campaign) {
        // Copying first leaves the caller's campaign untouched. The copy's own id, status,
        // creation date and cleared links make it independent of the source.
        Campaign template = copyOf(campaign);
        template.setId(generateIdApi.generateId(SEQUENCE_CAMPAIGN));
        template.setState(CampaignState.DRAFT);
        template.setCreate(new Date());
        template.setParentId(null);
        template.setCompositeParentId(null);
        // Without fresh catalogs, the template would share catalog documents with the campaign,
        // and removing either one would delete the other's catalogs.
        copyCatalogs(template);
        mongoTemplate.save(template, templatesCollectionName);
        log.debug("Campaign {} saved as template {}", campaign.getId(), template.getId());
    }

    /**
     * @return новая (ещё не сохранённая) акция-черновик по шаблону, без идентификатора и кода,
     * с копиями каталогов шаблона; null, если шаблона нет
     */
    @Override
    public Campaign createCampaignOfCampaignTemplate(String templateId) {
        Campaign template = getTemplateCampaign(templateId);
        if (template == null) {
            return null;
        }
        Campaign campaign = copyOf(template);
        // A null id and an empty code leave both to saveCampaign, which assigns new ones when the
        // result is saved.
        campaign.setId(null);
        campaign.setCode("");
        campaign.setState(CampaignState.DRAFT);
        campaign.setCreate(new Date());
        campaign.setParentId(null);
        campaign.setCompositeParentId(null);
        // The catalog copies are saved to the catalog store at once, although the campaign itself
        // is not saved here.
        copyCatalogs(campaign);
        return campaign;
    }

    @Override
    public void removeCampaignTemplate(Campaign campaign) {
        // The template is looked up in the templates collection by the given campaign's id; if
        // none is stored, nothing happens.
        Campaign template = getTemplateCampaign(campaign.getId());
        if (template == null) {
            return;
        }
        mongoTemplate.remove(new Query(where("id").is(template.getId())), campaignClass, templatesCollectionName);
        removeCatalogs(template.getCampaignCatalogs(), new HashSet<>());
    }

    @Override
    public String getCampaignsCollectionName() {
        return collectionName;
    }

    /**
     * @return черновики активной акции
     */
    List<Campaign> getDrafts(String parentId) {
        // Drafts are found by parentId, which createDraft sets to the active campaign's id.
        return findCampaigns(where("parentId").is(parentId));
    }

    /**
     * Сохраняет черновик активной акции: копию с новым идентификатором и своими каталогами.
     */
    Campaign createDraft(Campaign activeCampaign) {
        // Unlike a template, a draft keeps the active campaign's code, creation date and composite
        // link; only the id, parent, status and catalogs change.
        Campaign draft = copyOf(activeCampaign);
        draft.setId(generateIdApi.generateId(SEQUENCE_CAMPAIGN));
        draft.setParentId(activeCampaign.getId());
        draft.setState(CampaignState.DRAFT_ACTIVE);
        copyCatalogs(draft);
        mongoTemplate.save(draft, collectionName);
        return draft;
    }

    protected List<Campaign> findCampaigns(Criteria criteria) {
        // Copied into a new list because a List<T> cannot be returned as a List<Campaign>.
        return new ArrayList<>(mongoTemplate.find(new Query(criteria), campaignClass, collectionName));
    }

    protected List<Campaign> findTemplates(Criteria criteria) {
        return new ArrayList<>(mongoTemplate.find(new Query(criteria), campaignClass, templatesCollectionName));
    }

    protected List<T> find(Criteria criteria) {
        // Keeps the element type T for subclasses that need typed results.
        return mongoTemplate.find(new Query(criteria), campaignClass, collectionName);
    }

    /**
     * @return глубокая копия акции (через то же отображение, которым акция пишется в MongoDB)
     */
    private Campaign copyOf(Campaign campaign) {
        // Writing to a document and reading it back copies exactly what the mapping stores, nested
        // objects included. The runtime class, not T, is used so the copy has the same subclass.
        // The id is copied too, and callers replace it.
        DBObject document = new BasicDBObject();
        mongoTemplate.getConverter().write(campaign, document);
        return mongoTemplate.getConverter().read(campaign.getClass(), document);
    }

    private void copyCatalogs(Campaign campaign) {
        // A null catalog set is left null, and no catalogs are copied.
        if (campaign.getCampaignCatalogs() == null) {
            return;
        }
        Set<Catalog> copies = new HashSet<>();
        for (Catalog catalog : campaign.getCampaignCatalogs()) {
            // The stored catalog is preferred, so the copy gets its current items; a catalog not
            // found in the store is copied from the embedded version.
            Catalog stored = catalogMongoApi.getCatalog(catalog.getId());
            Catalog source = stored == null ? catalog : stored;
            // A new ObjectId gives each copy its own id, so removing the source's catalogs leaves
            // the copies in place.
            Catalog copy = Catalog.builder()
                    .id(ObjectId.get().toString())
                    .catalogId(source.getCatalogId())
                    .name(source.getName())
                    .catalogItems(source.getCatalogItems())
                    .build();
            catalogMongoApi.saveCatalog(copy);
            copies.add(copy);
        }
        campaign.setCampaignCatalogs(copies);
    }

    private void removeCatalogs(Collection<Catalog> catalogs, Set<String> keptIds) {
        if (catalogs == null) {
            return;
        }
        for (Catalog catalog : catalogs) {
            // Null entries, entries without an id, and ids in keptIds are skipped.
            if (catalog != null && catalog.getId() != null && !keptIds.contains(catalog.getId())) {
                catalogMongoApi.removeCatalog(catalog.getId());
            }
        }
    }

    /**
     * Null lists and entries without ids contribute nothing, so a campaign saved without catalogs
     * keeps none of the previous ones.
     */
    private static Set<String> catalogIds(Collection<Catalog> catalogs) {
        Set<String> ids = new HashSet<>();
        if (catalogs != null) {
            for (Catalog catalog : catalogs) {
                if (catalog != null && catalog.getId() != null) {
                    ids.add(catalog.getId());
                }
            }
        }
        return ids;
    }
}
