/*
 * A session-scoped Vaadin data provider that pages certificate groups from the loyalty campaign
 * API and maps each one to a VOCertificateGroup with Dozer. sizeInBackEnd counts the matching
 * groups, checks that the server answers, and stores the count in rangeSize. fetchFromBackEnd
 * reads that field and returns nothing while it is zero, so the size call must come before any
 * fetch for rows to appear. Request failures are shown to the user as warning notifications, not
 * thrown to the grid. Two public lookups, by range and by prefix, bypass paging and return mapped
 * lists directly.
 */
package su.obvaza.viewstate.impl.certificate;

import com.vaadin.data.provider.AbstractBackEndDataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.ui.Notification;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import lombok.NonNull;

import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.ObjectUtils;
import org.springframework.web.client.HttpClientErrorException;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.CertificateGroup;
import su.obvaza.loyalty.api.models.CertificateGroupSearchResult;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificateGroup;

/**
 * Session scope gives each user session its own instance, so rangeSize is never shared between
 * users.
 */
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class CertificateGroupDataProvider extends AbstractBackEndDataProvider<VOCertificateGroup, String> {

    private final static Logger log = LoggerFactory.getLogger(CertificateGroupDataProvider.class);

    private SessionService sessionService;

    private ICampaignDataApi restCampaignDataApi;
    
    private DozerBeanMapper dozerBeanMapper;

    /**
     * Holds the count from the last sizeInBackEnd call and acts as a gate for fetching; it is
     * reset to 0 on any failure there.
     */
    private int rangeSize = 0;

    @Autowired
    public CertificateGroupDataProvider(@Lazy SessionService sessionService,
                                        @Lazy ICampaignDataApi restCampaignDataApi,
                                        @Lazy DozerBeanMapper dozerBeanMapper) {
        this.sessionService = sessionService;
        this.restCampaignDataApi = restCampaignDataApi;
        this.dozerBeanMapper = dozerBeanMapper;
    }

    @Override
    protected Stream<VOCertificateGroup> fetchFromBackEnd(Query<VOCertificateGroup, String> query) {
        // A zero or negative count from the last size call skips the backend request entirely.
        if (rangeSize <= 0) {
        	return Stream.empty();
        }
    	try {
           // A missing filter becomes the empty string, and the offset and limit window is cut
           // from two adjacent backend pages.
           return getFrameFromPages(query.getOffset(), query.getLimit(), query.getFilter().orElse("")).stream().map(group -> dozerBeanMapper.map(group, VOCertificateGroup.class));
        } catch (HttpClientErrorException ex) {
            Notification.show("Ошибка связи с кассовым сервером", Notification.Type.WARNING_MESSAGE);
        } catch (ServiceLoyaltyException ex) {
            // Authorization failures are told apart from other errors only by the text
            // "UNAUTHORIZED" in the exception message.
            if (ex.getMessage().contains("UNAUTHORIZED")) {
                Notification.show("Не удалось авторизоваться на кассовым сервером", Notification.Type.WARNING_MESSAGE);
            } else {
                Notification.show("Не удалось выполнить запрос к кассовому серверу", Notification.Type.WARNING_MESSAGE);
            }
        }
        return Stream.empty();
    }

    @Override
    protected int sizeInBackEnd(Query<VOCertificateGroup, String> query) {
    	try {
            if (query.getFilter().isPresent()) {
            	// With a filter, one page of size 1 is requested and only its totalElements is
            	// used. The filter text is passed in both search positions.
            	rangeSize = restCampaignDataApi.findCertificateGroupByPage(sessionService.getUser(), "", 0, 1, "", query.getFilter().orElse(""), query.getFilter().orElse("")).getTotalElements();
            } else {
            	rangeSize = restCampaignDataApi.getCertificateGroupsCount(sessionService.getUser());
            }
            // Even after a count is obtained, an unfiltered probe request must succeed, or the
            // count is dropped to 0 so fetching stays disabled.
            if (!isServerDataAccess()) {
                Notification.show("Ошибка связи с кассовым сервером", Notification.Type.WARNING_MESSAGE);
                rangeSize = 0;
            }
        } catch (HttpClientErrorException ex) {
            Notification.show("Ошибка связи с кассовым сервером", Notification.Type.WARNING_MESSAGE);
            rangeSize = 0;
        } catch (ServiceLoyaltyException ex) {
            if (ex.getMessage().contains("UNAUTHORIZED")) {
                Notification.show("Не удалось авторизоваться на кассовом сервере", Notification.Type.WARNING_MESSAGE);
            } else {
                Notification.show("Не удалось выполнить запрос к кассовому серверу", Notification.Type.WARNING_MESSAGE);
            }
            rangeSize = 0;
        }
    	
        return rangeSize;
    }

    /**
     * Проверка состояния соединения с сервером
     *
     * @return true если есть связь и данные пришли
     */
    private Boolean isServerDataAccess() {
        try {
            CertificateGroupSearchResult result = restCampaignDataApi.findCertificateGroupByPage(sessionService.getUser(), "", 0, 1, "", null, null);
            // A null result, or one that ObjectUtils.isEmpty treats as empty, counts as no data
            // access. An HttpClientErrorException is not caught here and reaches the caller's
            // handler.
            if (ObjectUtils.isEmpty(result)) {
                return false;
            }
        } catch (ServiceLoyaltyException e) {
            log.warn("Cash server is not valid {}", e.getMessage());
            return false;
        }
        return true;
    }

    public List<VOCertificateGroup> findCertificateGroupsByRange(@NonNull String range) {
        return restCampaignDataApi.findCertificateGroupsByRange(sessionService.getUser(), range).stream()
        		.map(group -> dozerBeanMapper.map(group, VOCertificateGroup.class))
        		.collect(Collectors.toList());
    }

    public List<VOCertificateGroup> findCertificateGroupsByPrefix(@NonNull String prefix) {
        return restCampaignDataApi.findCertificateGroupsByPrefix(sessionService.getUser(), prefix).stream()
        		.map(group -> dozerBeanMapper.map(group, VOCertificateGroup.class))
        		.collect(Collectors.toList());
    }
    
    /**
     * Uses page size = count and page index = startIndex / count. The tail of that page plus the
     * head of the next make up one window. For example, with offset 30 and limit 20, page 1 covers
     * items 20–39 and yields indices 10–19 (items 30–39). Page 2 then yields indices 0–9 (items
     * 40–49), giving 20 items.
     */
    private List<CertificateGroup> getFrameFromPages(int startIndex, int count, String filter) throws ServiceLoyaltyException {
    	if (startIndex >= 0 && count >= 0) {
    		CertificateGroupSearchResult formerGroupPage = restCampaignDataApi.findCertificateGroupByPage(sessionService.getUser(), "", (int) startIndex / count, count, "", filter, filter);
        	CertificateGroupSearchResult laterGroupPage = restCampaignDataApi.findCertificateGroupByPage(sessionService.getUser(), "", (int) startIndex / count + 1, count, "", filter, filter);
        	
        	List<CertificateGroup> frame = new ArrayList<CertificateGroup>();
        		for (int i = startIndex % count; i < formerGroupPage.getContent().size(); i++) {
        			frame.add(formerGroupPage.getContent().get(i));
        		}
        		// When startIndex is a multiple of count, this loop adds nothing and the whole
        		// first page is the frame, though the second page is still requested.
        		for (int i = 0; i < laterGroupPage.getContent().size() && i < startIndex % count; i++) {
        			frame.add(laterGroupPage.getContent().get(i));
        		}
        	return frame;
    	}
    	else{
    	  // Negative offsets or limits are rejected before any request is sent.
    	  throw new IllegalArgumentException("Arguments can not be negative. " + startIndex + " : " + count);
    	}
    }
}
