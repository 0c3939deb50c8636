/*
 * Renders the certificate-group and certificate property panels of a session-scoped Vaadin view.
 * Callers first store state with setCertificateGroups and setCertificate, then call
 * renderGroupProperties and renderCertificateProperties. With usable data, each render method
 * fills its label with the output of a Freemarker template. For missing, ambiguous or fake data,
 * it shrinks the panel to a fixed 100px height and shows a short message instead. The group
 * template also gets an InputMethodExtractor so it can turn a bit mask into readable labels.
 */
package su.obvaza.viewstate.impl.certificate;

import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificate;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificateGroup;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "certificate-group-properties.xml")
public class CertificateGroupPropertiesController {

    private static final String GROUP_NOT_SELECTED = "Не выбрана группа сертификатов";
    private static final String CERTIFICATE_AVAILABLE_MANY_GROUP = "Сертификат входит в несколько групп. Коды групп: ";
    private static final String CERTIFICATE_NOT_SELECTED = "Не выбран сертификат";
    private static final String CERTIFICATE_NOT_FOUND = "Сертификат не был найден";
    /**
     * renderGroupProperties empties this list after every call. setCertificateGroups replaces it
     * with the caller's list object itself, not a copy.
     */
    private List<VOCertificateGroup> certificateGroups = new ArrayList<>();
    private VOCertificate certificate;

    @UiField
    private VerticalLayout certificateLayout;

    @UiField
    private VerticalLayout groupLayout;

    @UiField
    private Panel groupPanel;

    @UiField
    private Panel certificatePanel;

    @UiField("mainCertificateGroupPropertiesRoot")
    private VerticalLayout mainCertificateGroupPropertiesRoot;

    @UiField("certificateGroupProperties")
    private Label certificateGroupProperties;

    @UiField("certificateProperties")
    private Label certificateProperties;
    private IFreemarkerService freemarkerService;
    private DozerBeanMapper dozerBeanMapper;

    @Autowired
    public CertificateGroupPropertiesController(@Lazy IFreemarkerService freemarkerService, @Lazy DozerBeanMapper dozerBeanMapper) {
        this.freemarkerService = freemarkerService;
        this.dozerBeanMapper = dozerBeanMapper;
    }

    public void renderGroupProperties() throws FreemarkerException {

        this.groupPanel.setWidth("100%");

        // Any count other than exactly one, or a single null entry, takes the message path. An
        // empty list or a null first element shows GROUP_NOT_SELECTED. Two groups with codes A and
        // B show the many-groups prefix followed by "A, B".
        if (certificateGroups.size() != 1 || certificateGroups.get(0) == null) {
            this.groupPanel.setHeight("100px");
            certificateGroupProperties.setSizeUndefined();
            certificateGroupProperties.setValue((!certificateGroups.isEmpty() && certificateGroups.get(0) != null) ? CERTIFICATE_AVAILABLE_MANY_GROUP.concat(certificateGroups.stream().map(VOCertificateGroup::getCode).collect(Collectors.joining(", "))) : GROUP_NOT_SELECTED);
        } else {
            this.groupPanel.setSizeFull();
            this.certificateGroupProperties.setSizeFull();
            this.groupLayout.setHeightUndefined();

            Map<String, Object> ctx = new HashMap<>();
            ctx.put("certificateGroup", certificateGroups.get(0));
            // The group template gets a new extractor on each render so it can map the group's
            // input-method mask to labels.
            ctx.put("maskExtractor", new InputMethodExtractor());
            String propsCertificateGroup = freemarkerService.processTemplate(ctx, "certificate-group-properties-template.ftl");
            certificateGroupProperties.setValue(propsCertificateGroup);
        }
        // This runs on both paths and clears the very list the caller passed in. A second render
        // without a new setCertificateGroups call therefore shows GROUP_NOT_SELECTED.
        certificateGroups.clear();
    }

    public void renderCertificateProperties() throws FreemarkerException {

        // A null certificate gets the compact 100px panel with the not-selected message. The
        // full-size layout is used only when there is something to render.
        if (this.certificate == null) {
            this.certificatePanel.setWidth("100%");
            this.certificatePanel.setHeight("100px");
            certificateProperties.setSizeUndefined();
            certificateProperties.setValue(CERTIFICATE_NOT_SELECTED);
            this.certificateLayout.setSizeFull();
        }
        else {
            this.certificatePanel.setSizeFull();
            this.certificateProperties.setSizeFull();
            this.certificateLayout.setHeightUndefined();
            this.certificateLayout.setWidth("100%");

            if (!this.certificate.isEntityIsFake()) {
                // The template is given a Dozer-made copy of the stored certificate rather than
                // the session field itself.
                VOCertificate certificate = dozerBeanMapper.map(this.certificate, VOCertificate.class);
                Map<String, Object> certMap = new HashMap<>();
                certMap.put("certificate", certificate);
                String propsCertificate = freemarkerService.processTemplate(certMap, "certificate-properties-template.ftl");
                certificateProperties.setValue(propsCertificate);
            }

            else {
                // A certificate flagged as fake gets the same compact layout as the null case, but
                // with the not-found message.
                this.certificatePanel.setWidth("100%");
                this.certificatePanel.setHeight("100px");
                certificateProperties.setSizeUndefined();
                certificateProperties.setValue(CERTIFICATE_NOT_FOUND);
                this.certificateLayout.setSizeFull();
            }
        }
    }

    public void setCertificateGroups(List<VOCertificateGroup> certificateGroups) {
        this.certificateGroups = certificateGroups;
    }

    public VerticalLayout getMainCertificateGroupPropertiesRoot() {
        return mainCertificateGroupPropertiesRoot;
    }

    public void setCertificate(VOCertificate certificate) {
        this.certificate = certificate;
    }

    /**
     * Exposed to the group template as "maskExtractor". It turns an integer bit mask into one
     * label per set bit, in bit order.
     */
    public static class InputMethodExtractor {
        public List<String> extract(Integer mask){
            List<String> output = new ArrayList<>();
            // A null or zero mask yields a single "not specified" entry instead of an empty list.
            if(mask == null || mask == 0) {
                output.add("Не указано");
                return output;
            }

            // Example: mask 5 is binary 101, so bits 0 and 2 are set and the result holds the
            // first and third labels in that order.
            BigInteger bi = new BigInteger(String.valueOf(mask));
            if (bi.testBit(0)) output.add("Вручную");
            if (bi.testBit(1)) output.add("Сканер штрих кода");
            if (bi.testBit(2)) output.add("Картридер");
            if (bi.testBit(3)) output.add("Терминал");
            if (bi.testBit(4)) output.add("Удаленно");
            // Only bits 0 to 4 are checked and higher bits are ignored. Mask 32 (bit 5 only)
            // therefore returns an empty list, not the "not specified" entry.
            return output;
        }
    }
}
