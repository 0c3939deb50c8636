/*
 * Supplies a Vaadin data component with organizations for the session user, read page by page from
 * the loyalty campaign API. The framework calls sizeInBackEnd for the row count and
 * fetchFromBackEnd for each window of rows. fetchFromBackEnd goes through getFrameFromPages, which
 * joins two server pages into one window, then maps each record to VOOrganization with Dozer. The
 * nameLike flag is sent with every search request from both calls. HTTP client errors and loyalty
 * service errors end in a warning notification and an empty result.
 */
package su.obvaza.viewstate.impl.cards.organization;

import com.vaadin.data.provider.AbstractBackEndDataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.ui.Notification;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.client.HttpClientErrorException;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.Organization;
import su.obvaza.loyalty.api.models.cards.OrganizationSearchResult;
import su.obvaza.viewstate.impl.SessionService;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class OrganizationDataProvider extends AbstractBackEndDataProvider<VOOrganization, String> {

    private static final Logger log = LoggerFactory.getLogger(OrganizationDataProvider.class);

    private final SessionService sessionService;
    private final ICampaignDataApi restCampaignDataApi;
    private final DozerBeanMapper dozerBeanMapper;

    /**
     * Passed as the last argument of every findOrganizationByPage call, both when counting and
     * when fetching. Only setNameLike changes it.
     */
    private boolean nameLike = false;

    @Autowired
    public OrganizationDataProvider(@Lazy SessionService sessionService,
                                    @Lazy ICampaignDataApi restCampaignDataApi,
                                    @Lazy DozerBeanMapper dozerBeanMapper) {
        this.sessionService = sessionService;
        this.restCampaignDataApi = restCampaignDataApi;
        this.dozerBeanMapper = dozerBeanMapper;
    }

    /**
     * A missing filter becomes the empty string. Records are collected into a list before
     * streaming, so API exceptions are raised inside this try and caught here, not later while the
     * stream is consumed.
     */
    @Override
    protected Stream<VOOrganization> fetchFromBackEnd(Query<VOOrganization, String> query) {
        try {
            List<VOOrganization> voOrganizations = new ArrayList<>();
            for(Organization group : getFrameFromPages(query.getOffset(),
                                                                                query.getLimit(),
                                                                                query.getFilter().orElse(""))) {
                voOrganizations.add(dozerBeanMapper.map(group, VOOrganization.class));
            }
            return voOrganizations.stream();
        } catch (HttpClientErrorException ex) {
            log.warn("No connection to the server", ex);
            Notification.show("Ошибка связи с кассовым сервером", Notification.Type.WARNING_MESSAGE);
        } catch (ServiceLoyaltyException ex) {
            log.warn("", ex);
            // The UNAUTHORIZED text in the message is the only thing that tells an authorization
            // failure apart from other request failures.
            if (ex.getMessage().contains("UNAUTHORIZED")) {
                Notification.show("Не удалось авторизоваться на кассовом сервере", Notification.Type.WARNING_MESSAGE);
            } else {
                Notification.show("Не удалось выполнить запрос к кассовому серверу", Notification.Type.WARNING_MESSAGE);
            }
        }
        // Reached only after a caught error, so the component gets no rows instead of an
        // exception.
        return Stream.empty();
    }

    /**
     * With a filter, the count is totalElements from a one-record search that uses the same filter
     * and nameLike flag as fetchFromBackEnd. Without a filter, the plain organization count is
     * used and nameLike plays no part. After a caught error the size is 0.
     */
    @Override
    protected int sizeInBackEnd(Query<VOOrganization, String> query) {
        try {
            if (query.getFilter().isPresent()) {
                return restCampaignDataApi.findOrganizationByPage(SessionService.getUser(),
                                                           0,
                                                           1,
                                                           "",
                                                           query.getFilter().orElse(""),
                                                           nameLike).getTotalElements();
            } else {
                return restCampaignDataApi.getOrganizationsCount(SessionService.getUser());
            }
        } catch (HttpClientErrorException ex) {
            log.warn("No connection to the server", ex);
            Notification.show("Ошибка связи с сервером сертификатов", Notification.Type.WARNING_MESSAGE);
        } catch (ServiceLoyaltyException ex) {
            log.warn("", ex);
            if (ex.getMessage().contains("UNAUTHORIZED")) {
                Notification.show("Не удалось авторизоваться на кассовом сервере", Notification.Type.WARNING_MESSAGE);
            } else {
                Notification.show("Не удалось выполнить запрос к кассовому серверу", Notification.Type.WARNING_MESSAGE);
            }
        }
        return 0;
    }

    /**
     * Returns up to count records from startIndex onward, using pages of size count; count must be
     * above zero because it is the divisor. Example: startIndex 25 and count 10 read page 2
     * (records 20–29) and page 3 (30–39), take positions 5–9 of the first and 0–4 of the second,
     * and give records 25–34. When startIndex is a multiple of count, the second loop adds
     * nothing, but page 3 is still requested.
     */
    private List<Organization> getFrameFromPages(int startIndex,
                                                             int count,
                                                             String nameFilter) throws ServiceLoyaltyException {
        if (startIndex < 0 || count < 0) {
            throw new IllegalArgumentException("Arguments can not be negative. " + startIndex + " : " + count);
        }

        // нужно получить массив записей, соответствующий[startIndex, startIndex+count]
        // номера страниц считаются от 0. Одна страница count записей
        OrganizationSearchResult formerOrganizationPage =
                restCampaignDataApi.findOrganizationByPage(SessionService.getUser(),
                                                           startIndex / count,
                                                           count,
                                                           "",
                                                           nameFilter,
                                                           nameLike);
        OrganizationSearchResult laterOrganizationPage =
                restCampaignDataApi.findOrganizationByPage(SessionService.getUser(),
                                                           startIndex / count + 1,
                                                           count,
                                                           "",
                                                           nameFilter,
                                                           nameLike);
        List<Organization> frame = new ArrayList<>();

        // Tail of the first page, starting at the offset of startIndex within that page.
        for (int i = startIndex % count; i < formerOrganizationPage.getContent().size(); i++) {
            Organization group = formerOrganizationPage.getContent().get(i);
            frame.add(group);
        }
        // Head of the second page, as many records as were skipped on the first page, so the frame
        // holds at most count records; short pages near the end give a shorter frame.
        for (int i = 0; i < laterOrganizationPage.getContent().size() && i < startIndex % count; i++) {
            Organization group = laterOrganizationPage.getContent().get(i);
            frame.add(group);
        }
        return frame;
    }

    /**
     * Affects only requests made after this call; rows and counts already loaded are not
     * recomputed here.
     */
    public void setNameLike(boolean nameLike) { this.nameLike = nameLike; }
}
