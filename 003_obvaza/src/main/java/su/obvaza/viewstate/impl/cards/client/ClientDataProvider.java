/*
 * Supplies a session-scoped Vaadin grid with client records fetched page by page from the campaign
 * data API. Both getCount and getData go through getClientWithFilter. That method reads the filter
 * map from the inherited getFilter, turns each known filter entry into plain query arguments plus
 * an optional name sort, and calls findClientByPage for the current session user. A failed call is
 * logged and yields null, which getCount reports as zero rows and getData as an empty list.
 * Results are converted to VOClient by one shared MapStruct mapper, and getId keys grid rows by
 * client id.
 */
package su.obvaza.viewstate.impl.cards.client;

import com.vaadin.data.provider.Query;
import com.vaadin.shared.data.sort.SortDirection;

import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.mapstruct.factory.Mappers;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.ClientSearchResult;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BaseFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BooleanFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.DateFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.OrganizationFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.StringFilterWithLike;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.client.util.ClientToVOClientMapper;
import su.obvaza.viewstate.impl.cards.vo.VOClient;
import su.obvaza.viewstate.impl.loyaltychecker.providers.BasicAbstractBackEndDataProvider;

/**
 * Дата провайдер для панели клиентов
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
public class ClientDataProvider extends BasicAbstractBackEndDataProvider<VOClient> {

  private static final Logger log = LoggerFactory.getLogger(ClientDataProvider.class);

  private final ICampaignDataApi restCampaignDataApi;

  /**
   * A generated MapStruct implementation, created once for the class and shared by the provider of
   * every session.
   */
  private static final ClientToVOClientMapper mapper =
      Mappers.getMapper(ClientToVOClientMapper.class);

  @Autowired
  public ClientDataProvider(@Lazy ICampaignDataApi restCampaignDataApi,
                            @Lazy ClientApiChecker clientApiChecker) {
    super(clientApiChecker);
    this.restCampaignDataApi = restCampaignDataApi;
  }

  @Override
  public int getCount(Query<VOClient, Map<String, BaseFilter>> query) {
    // Requests page 0 with size 1 only to read the total; e.g. 250 matching clients return one
    // record and totalElements 250.
    ClientSearchResult clientSearchResult = getClientWithFilter(0, 1, query);
    // Null means the backend call failed and was logged, so the grid shows zero rows instead of
    // raising an error.
    if (clientSearchResult == null) {
      return 0;
    }
    log.debug("Range size {}", clientSearchResult.getTotalElements());
    return clientSearchResult.getTotalElements();
  }

  @Override
  public List<VOClient> getData(Integer page, Integer pageSize,
                                Query<VOClient, Map<String, BaseFilter>> query) {
    // Page and page size go to the backend unchanged.
    ClientSearchResult clientSearchResult = getClientWithFilter(page, pageSize, query);
    // A null result, or a null or empty content list, both produce an empty list.
    if (clientSearchResult != null && CollectionUtils.isNotEmpty(clientSearchResult.getContent())) {
      return clientSearchResult.getContent().stream()
          .map(mapper::sourceToDestination).collect(Collectors.toList());
    } else {
      return Collections.emptyList();
    }
  }

  /**
   * Read from the static SessionService on each call, so each backend request carries the user of
   * the current session.
   */
  private LoyaltyUser getLoyaltyUser() {
    return SessionService.getUser();
  }

  /**
   * Метод возвращает результат поиска по заданному фильтру
   * @param page - страница
   * @param pageSize - размер страницы
   * @param query - фильтр
   * @return - результат поиска
   */
  private ClientSearchResult getClientWithFilter(Integer page, Integer pageSize,
                                                 Query<VOClient, Map<String, BaseFilter>> query) {
    // Keys are grid filter names. An absent key gives null, which fails every instanceof check
    // below and leaves that argument null.
    Map<String, BaseFilter> map = getFilter(query);

    final BaseFilter lastNameFilter = map.get("lastName");
    final BaseFilter nameFilter = map.get("name");
    final BaseFilter patronymicFilter = map.get("patronymic");
    final BaseFilter phoneNumberFilter = map.get("phoneNumber");
    final BaseFilter codeWordFilter = map.get("codeWord");
    final BaseFilter birthdayFilter = map.get("birthday");
    final BaseFilter organizationFilter = map.get("organization");
    final BaseFilter phoneOrNameContainingFilter = map.get("phoneOrNameContaining");

    // Each text filter yields its value plus its getBegin flag, sent as the matching like
    // argument; a filter of any other type under these keys is ignored.
    String lastName = null;
    Boolean lastNameLike = null;
    if (lastNameFilter instanceof StringFilterWithLike) {
      lastName = ((StringFilterWithLike) lastNameFilter).getValue();
      lastNameLike = ((StringFilterWithLike) lastNameFilter).getBegin();
    }
    String name = null;
    Boolean nameLike = null;
    if (nameFilter instanceof StringFilterWithLike) {
      name = ((StringFilterWithLike) nameFilter).getValue();
      nameLike = ((StringFilterWithLike) nameFilter).getBegin();
    }
    String patronymic = null;
    Boolean patronymicLike = null;
    if (patronymicFilter instanceof StringFilterWithLike) {
      patronymic = ((StringFilterWithLike) patronymicFilter).getValue();
      patronymicLike = ((StringFilterWithLike) patronymicFilter).getBegin();
    }
    String phoneNumber = null;
    Boolean phoneNumberLike = null;
    if (phoneNumberFilter instanceof StringFilterWithLike) {
      phoneNumber = ((StringFilterWithLike) phoneNumberFilter).getValue();
      phoneNumberLike = ((StringFilterWithLike) phoneNumberFilter).getBegin();
    }
    String codeWord = null;
    Boolean codeWordLike = null;
    if (codeWordFilter instanceof StringFilterWithLike) {
      codeWord = ((StringFilterWithLike) codeWordFilter).getValue();
      codeWordLike = ((StringFilterWithLike) codeWordFilter).getBegin();
    }
    String birthday = null;
    if (birthdayFilter instanceof DateFilter) {
      // The birthday is sent as an eight-digit date; e.g. 5 March 1990 becomes 19900305.
      DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
      birthday = ((DateFilter) birthdayFilter).getValue().format(formatter);
    }
    String organizationCode = null;
    // Only the organization's code is sent, not the whole object.
    if (organizationFilter instanceof OrganizationFilter) {
      organizationCode = ((OrganizationFilter) organizationFilter).getValue().getCode();
    }

    // Only the first sort order counts, and only when it is on the name column; sorting by any
    // other column leaves order null, so no sort is sent.
    String order = null;
    if (!query.getSortOrders().isEmpty()) {
      if (query.getSortOrders().get(0).getSorted().equals("name")) {
        if (query.getSortOrders().get(0).getDirection() == SortDirection.ASCENDING) {
          order = "ASC";
        }
        if (query.getSortOrders().get(0).getDirection() == SortDirection.DESCENDING) {
          order = "DESC";
        }
      }
    }

    // Stays null unless a boolean filter is present under this key.
    Boolean phoneOrNameContaining = null;
    if (phoneOrNameContainingFilter instanceof BooleanFilter) {
      phoneOrNameContaining = ((BooleanFilter) phoneOrNameContainingFilter).getValue();
    }
    ClientSearchResult clientSearchResult = null;

    // Only ServiceLoyaltyException is caught; it is logged and the method returns null, which both
    // callers handle.
    try {
      clientSearchResult = restCampaignDataApi
          .findClientByPage(
              getLoyaltyUser(),
              "",
              page,
              pageSize,
              lastName, lastNameLike,
              name, nameLike,
              patronymic, patronymicLike,
              phoneNumber, phoneNumberLike,
              organizationCode,
              birthday,
              codeWord,
              codeWordLike,
              order,
              phoneOrNameContaining
          );
    } catch (ServiceLoyaltyException e) {
      log.error("", e);
    }

    return clientSearchResult;
  }

  /**
   * Grid items are told apart by idClient rather than by object equality.
   */
  @Override
  public Object getId(VOClient item) {
    return item.getIdClient();
  }

}
