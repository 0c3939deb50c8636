/*
 * Renders a text summary of one client into a label. setClient stores the client; render then
 * optionally fetches the client's organization, fills a Freemarker context and writes the
 * processed template into the properties label. The label and root layout come from the
 * Clara-bound cards--client-properties.xml template, and render writes into that label, so the
 * binding must be in place before render is called. The client is kept in the session-scoped
 * instance, so the last one set is the one rendered.
 */
package su.obvaza.viewstate.impl.cards.client;

import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.cards.Organization;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.organization.VOOrganization;
import su.obvaza.viewstate.impl.cards.vo.VOClient;

@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "cards--client-properties.xml")
public class ClientPropertiesController {

    private static final Logger log = LoggerFactory.getLogger(ClientPropertiesController.class);

    /**
     * Client whose properties are rendered. It may be null, in which case the template gets a null
     * client and no fio entry.
     */
    private VOClient client;

    // ------------------- View context needed fields.

    @UiField
    private VerticalLayout mainClientPropertiesRoot;
    @UiField("properties")
    private Label properties;

    // ------------------- Beans.

    @Lazy
    private IFreemarkerService freemarkerService;
    @Lazy
    private ICampaignDataApi restCampaignDataApi;
    @Lazy
    private SessionService sessionService;
    @Lazy
    private DozerBeanMapper dozerBeanMapper;

    @Autowired
    public ClientPropertiesController(
            IFreemarkerService freemarkerService,
            ICampaignDataApi restCampaignDataApi,
            SessionService sessionService,
            DozerBeanMapper dozerBeanMapper) {
        this.freemarkerService = freemarkerService;
        this.restCampaignDataApi = restCampaignDataApi;
        this.sessionService = sessionService;
        this.dozerBeanMapper = dozerBeanMapper;
    }

    // ------------------- Methods.

    public VOClient getCardGroup() {
        // Returns the client last stored by setClient, or null if none has been set.
        return client;
    }

    public void setClient(VOClient client) {
        this.client = client;
    }

    public VerticalLayout getMainCardPropertiesRoot() {
        return mainClientPropertiesRoot;
    }

    public void render() throws FreemarkerException {
        // Stays null in three cases: there is no client or organization code, the lookup returns
        // nothing, or the lookup throws. The template then receives a null voOrganization.
        VOOrganization voOrganization = null;
        if (client != null && client.getOrganizationCode() != null) {
            try {
                Organization organization = restCampaignDataApi.getOrganization(SessionService.getUser(), client.getOrganizationCode());
                if (organization != null) voOrganization = dozerBeanMapper.map(organization, VOOrganization.class);
            } catch (ServiceLoyaltyException e) {
                // A failed organization lookup is only logged, so the summary is still rendered,
                // just without organization data.
                log.warn("An error occurred while loading the client organization by code: '{}'", client.getOrganizationCode(), e);
            }
        }

        Map<String, Object> ctx = new HashMap<>();
        ctx.put("client", client);
        if (client != null) {
            // Joins last name, name and patronymic with single spaces, and a missing part becomes
            // empty. For example, parts "A", null and "C" give "A  C" with a double space, and
            // three missing parts give just two spaces.
            ctx.put("fio", String.format("%s %s %s", StringUtils.defaultString(client.getLastname(), ""),
                    StringUtils.defaultString(client.getName(), ""), StringUtils.defaultString(client.getPatronymic(), "")));
        }
        ctx.put("voOrganization", voOrganization);
        properties.setWidth("100%");
        // A FreemarkerException from template processing is not caught here. It propagates to the
        // caller of render, and since setValue is never reached, the label keeps its previous
        // text.
        properties.setValue(freemarkerService.processTemplate(ctx, "client-properties-template.ftl"));
    }

}
