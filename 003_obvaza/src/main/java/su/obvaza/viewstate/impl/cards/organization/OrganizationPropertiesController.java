/*
 * Renders one organization's details as text in a Vaadin Label by passing the organization object
 * to a Freemarker template. One instance exists per session. The Label and root layout are filled
 * in from the cards--organization-properties.xml layout through the @UiField bindings. Callers
 * must call setVoOrganization before render, because render reads whatever value was set last.
 */
package su.obvaza.viewstate.impl.cards.organization;

import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "cards--organization-properties.xml")
public class OrganizationPropertiesController {

    private VOOrganization voOrganization;

    @UiField
    private VerticalLayout mainOrganizationPropertiesRoot;

    @UiField
    private Label properties;

    @Lazy
    private IFreemarkerService freemarkerService;

    @Autowired
    public OrganizationPropertiesController(IFreemarkerService freemarkerService) {
        this.freemarkerService = freemarkerService;
    }

    public void render() throws FreemarkerException {

        Map<String, Object> ctx = new HashMap<>();
        // The template refers to the organization by this key, so renaming it breaks the template
        // lookup.
        ctx.put("voOrganization", voOrganization);

        properties.setWidth("100%");
        // If processing throws FreemarkerException, the exception reaches the caller and the Label
        // keeps its previous text.
        properties.setValue(freemarkerService.processTemplate(ctx,"organization-properties-template.ftl"));
    }

    public VOOrganization getVoOrganization() {
        return voOrganization;
    }

    public void setVoOrganization(VOOrganization voOrganization) {
        this.voOrganization = voOrganization;
    }

    public VerticalLayout getMainOrganizationPropertiesRoot() {
        return mainOrganizationPropertiesRoot;
    }
}
