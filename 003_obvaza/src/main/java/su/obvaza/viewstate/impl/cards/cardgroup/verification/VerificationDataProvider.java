/*
 * Feeds verification records to a Vaadin grid from the loyalty backend, with one instance per
 * session. The grid asks for a row count and for pages of rows, and both calls go to the injected
 * API for the user of the current session. The grid's filter map is passed in but never read, so
 * every query returns the same unfiltered data. The version checker is handed to the superclass.
 */
package su.obvaza.viewstate.impl.cards.cardgroup.verification;

import com.vaadin.data.provider.Query;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IVerificationsControllerApi;
import su.obvaza.loyalty.api.models.cards.Verification;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BaseFilter;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.loyaltychecker.providers.BasicAbstractBackEndDataProvider;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class VerificationDataProvider extends BasicAbstractBackEndDataProvider<Verification> {

    /**
     * The API is resolved lazily, so the backend client is only obtained on first use, not when
     * this session bean is created.
     */
    @Autowired
    @Lazy
    private IVerificationsControllerApi api;

    /**
     * The version checker goes to the superclass, which uses it against the cash server.
     */
    public VerificationDataProvider(@Autowired VersionCashServerApiChecker apiChecker) {
        super(apiChecker);
    }

    @Override
    public int getCount(Query<Verification, Map<String, BaseFilter>> query) {
        // The count comes back as a wider number and is cut to int for the grid.
        return api.getCount(SessionService.getUser()).intValue();
    }

    @Override
    public List<Verification> getData(Integer page, Integer pageSize, Query<Verification, Map<String, BaseFilter>> query) {
        // The page and page size are passed straight through, so paging is done by the backend for
        // this user.
        return api.find(page, pageSize, SessionService.getUser());
    }
}
