/*
 * Serves one session's card grid with paged cards from the loyalty card API, turned into VOCard
 * rows. getCount and getData both go through getDataWithFilter, which reads the "number" filter
 * from the grid query. That method passes the filter together with the client id and card group id
 * stored by the setters. Those two values persist in the session-scoped instance until they are
 * set again, so set them before the grid queries.
 */
package su.obvaza.viewstate.impl.loyaltychecker.providers;

import com.vaadin.data.provider.Query;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.CollectionUtils;
import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.CardSearchResult;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BaseFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.StringFilterWithLike;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.vo.VOCard;

/**
 * Класс поставщика данных
 */
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class CardsDataProvider extends BasicAbstractBackEndDataProvider<VOCard> {

    private static final Logger log = LoggerFactory.getLogger(CardsDataProvider.class);

    /**
     * Client whose cards are listed; it is passed to the API unchanged, including when null.
     */
    private String idClient;

    private Integer idCardGroup;

    /** Преобразователь vo объектов и моделей */
    private final DozerBeanMapper dozerBeanMapper;

    private final ICardDataApi cardDataApi;

    @Autowired
    public CardsDataProvider(@Lazy DozerBeanMapper dozerBeanMapper, CardApiChecker cardApiChecker, ICardDataApi cardDataApi) {
        super(cardApiChecker);
        this.dozerBeanMapper = dozerBeanMapper;
        this.cardDataApi = cardDataApi;
    }

    @Override
    public int getCount(Query<VOCard, Map<String, BaseFilter>> query) {
        // A page of size 1 at index 0 is enough, because only the result's total element count is
        // read.
        CardSearchResult clientSearchResult = getDataWithFilter(0, 1, query);
        // A null result also covers an API exception caught in getDataWithFilter, so the grid
        // shows zero rows instead of failing.
        if (clientSearchResult == null) {
            return 0;
        }
        log.debug("Range size {}", clientSearchResult.getTotalElements());
        return  clientSearchResult.getTotalElements();
    }

    @Override
    public List<VOCard> getData(Integer page, Integer pageSize, Query<VOCard, Map<String, BaseFilter>> query) {
        List<VOCard> cards = new ArrayList<>();
        CardSearchResult cardSearchResult = getDataWithFilter(page, pageSize, query);
        // A null result or empty content yields an empty, never null, list.
        if (cardSearchResult != null && CollectionUtils.isNotEmpty(cardSearchResult.getContent())) {
            cardSearchResult.getContent().forEach(product -> cards.add(dozerBeanMapper.map(product, VOCard.class)));
        }
        return cards;
    }
    /**
     * Возвращает данные с учетом фильтра
     */
    private CardSearchResult getDataWithFilter(Integer page, Integer pageSize, Query<VOCard, Map<String, BaseFilter>> query) {

        Map<String, BaseFilter> map = getFilter(query);
        BaseFilter numberFilter = map.get("number");
        String numberFilterValue = null;
        Boolean numberLike = null;
        // instanceof is false for a missing filter, so a null value and null like flag reach the
        // API, which then leaves the number unfiltered.
        if (numberFilter instanceof StringFilterWithLike) {
            numberFilterValue = ((StringFilterWithLike) numberFilter).getValue();
            numberLike = ((StringFilterWithLike) numberFilter).getBegin();
        }

        CardSearchResult cardSearchResult = null;
        try {
            cardSearchResult = cardDataApi.findCardByPage(SessionService.getUser(), "",
                    page, pageSize, numberFilterValue, numberLike, idCardGroup, idClient);
        } catch (ServiceLoyaltyException e) {
            // The exception is only logged; callers receive null and treat it as no data.
            log.error("", e);
        }
        return cardSearchResult;
    }

    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    /**
     * Card group filter forwarded with each query; null is passed as is.
     */
    public void setIdCardGroup(Integer idCardGroup) {
        this.idCardGroup = idCardGroup;
    }
}
