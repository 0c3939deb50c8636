/*
 * Builds a per-session view that reports when the last scheme was unloaded and offers five buttons
 * for downloading the last unloaded YAML schemes. setTargetComponent fills the given layout with a
 * caption row (label plus shop combo box) and a panel around the template-bound root, then calls
 * the subclass hook configureAfterInitHead. activateViewState and the refresh button both run
 * updateStateUnloadBtn. That method reads the date and the scheme texts from abstract getters and
 * sets up each button's download. setTargetComponent must be called before any refresh, because
 * the refresh writes to info, which only exists after it.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.server.Extension;
import com.vaadin.server.FileDownloader;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.ILmStateForm;
import su.obvaza.viewstate.ViewStateBuilder;

/**
 * Each session gets its own instance, held directly rather than through a scoped proxy.
 */
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "lm-last-unloaded-yaml-form.xml")
public abstract class LastUnloadedYamlBaseForm implements ViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(LastUnloadedYamlBaseForm.class);

    /**
     * Replaced each time setTargetComponent is called; its previous children are dropped then.
     */
    private CssLayout target;

    @UiField(value = "unloadedYamlPanel")
    private VerticalLayout root;

    @UiField
    private Button unloadLastDiscountSystem;
    @UiField
    private Button unloadLastSecondDiscountSystem;
    @UiField
    private Button unloadLastBonusEarnSystem;
    @UiField
    private Button unloadLastBonusLimitSystem;
    @UiField
    private Button unloadLastBonusPeriodicSystem;

    @UiField
    private Button updateStateUnload;

    @UiField
    private FormLayout unloadScheme;

    @Autowired
    protected IPropertiesApi propertiesApi;

    @Lazy
    @Autowired
    private ILmStateForm lmStateForm;

    /**
     * Created only in initHeadComponent, so it stays null until setTargetComponent has run.
     */
    protected Label info;
    /**
     * Created empty; this class sets no items or listeners on it.
     */
    protected ComboBox<ShopInfo> shopsSelector;

    public void setTargetComponent(CssLayout component) {
        target = component;
        initHeadComponent();
    }

    private void initHeadComponent() {

        Panel panel = new Panel();
        panel.setContent(root);

        HorizontalLayout panelCaption = new HorizontalLayout();
        panelCaption.addStyleName("v-panel-caption");
        info = new Label("Последняя выгруженная схема - ");

        shopsSelector = new ComboBox<>();
        shopsSelector.addStyleName("tiny");
        shopsSelector.setWidth("100%");

        panelCaption.addComponent(info);
        panelCaption.addComponent(shopsSelector);

        // With the row set to full width, the label takes 60% of the caption width and the combo
        // box takes 40%.
        panelCaption.setExpandRatio(info, 0.6f);
        panelCaption.setExpandRatio(shopsSelector, 0.4f);

        panelCaption.setComponentAlignment(info, Alignment.MIDDLE_LEFT);
        panelCaption.setComponentAlignment(shopsSelector, Alignment.MIDDLE_RIGHT);

        panelCaption.setWidth("100%");

        // Clearing first means repeated calls replace the caption row and panel rather than adding
        // more of them.
        target.removeAllComponents();
        target.addComponent(panelCaption);
        target.addComponent(panel);

        // Runs last, so subclasses see info and shopsSelector already created and placed.
        configureAfterInitHead();
    }

    public abstract void configureAfterInitHead();

    public CssLayout getTargetComponent() {
        return target;
    }

    @Override
    public void activateViewState() {
        log.info("Activate state view LastUnloadedYamlForm");
        updateStateUnloadBtn();
    }

    @Override
    public void claraReadyPhase() {
        // Each call adds one more listener to the refresh button; a click repeats the refresh that
        // activateViewState does.
        updateStateUnload.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                updateStateUnloadBtn();
            }
        });
    }

    protected void updateStateUnloadBtn() {
        String date = getDateLastUnload();
        // A null date shows the "unknown" text instead, and it also disables every download button
        // below.
        info.setValue("Последняя выгруженная схема - " +
                ((date == null) ? "неизвестно" : date));
        // All five calls share one date, so each button depends on that date and on its own scheme
        // text.
        initFileDownloader(date, getLastDiscountScheme(), unloadLastDiscountSystem, "discount_scheme-");
        initFileDownloader(date, getLastSecondTreeScheme(), unloadLastSecondDiscountSystem, "second_discount_scheme-");
        initFileDownloader(date, getLastBonusScheme(), unloadLastBonusEarnSystem, "bonus_earn_scheme-");
        initFileDownloader(date, getLastLimitScheme(), unloadLastBonusLimitSystem, "bonus_limit_scheme-");
        initFileDownloader(date, getLastBonusPeriodicScheme(), unloadLastBonusPeriodicSystem, "bonus_periodic_scheme-");

        final String schemeDiscountPropertyName = "scheme.seconddiscount";
        Map<String, String> properties = propertiesApi.getProperties(new String[]{schemeDiscountPropertyName});
        // The button stays enabled only when the property is present and Boolean.valueOf reads it
        // as true, ignoring case. For example, "TRUE" keeps it enabled, while "yes" or a missing
        // key disables it, even though the previous initFileDownloader call enabled it.
        if (properties.get(schemeDiscountPropertyName) == null || !Boolean.valueOf(properties.get(schemeDiscountPropertyName))) {
            unloadLastSecondDiscountSystem.setEnabled(Boolean.FALSE);
        }
    }

    public abstract String getLastDiscountScheme();

    public abstract String getLastSecondTreeScheme();

    public abstract String getLastBonusScheme();

    public abstract String getLastBonusPeriodicScheme();

    public abstract String getLastLimitScheme();

    public abstract String getDateLastUnload();

    private void initFileDownloader(String last_date, String lastDateScheme, Button upload, String schemeName) {
        // A null date, a null scheme or an empty scheme disables the button and shows the
        // not-found caption.
        if (last_date == null || StringUtils.isEmpty(lastDateScheme)) {
            upload.setEnabled(false);
            upload.setCaption("Схема не найдена");
        } else {
            StreamResource streamResource = getStreamResource(lastDateScheme, last_date, schemeName);
            FileDownloader fileDownloader = new FileDownloader(streamResource);
            // The extensions are copied before removal so the loop does not change the collection
            // it walks. Removing them keeps a single downloader on the button across repeated
            // refreshes.
            Collection<Extension> extensions = new ArrayList<>(upload.getExtensions());
            for (Extension extension : extensions) {
                upload.removeExtension(extension);
            }
            fileDownloader.extend(upload);
            upload.setEnabled(true);
            upload.setCaption("Скачать yaml схемы");
            fileDownloader.setFileDownloadResource(streamResource);
        }
    }

    private StreamResource getStreamResource(final String value, String date, String schemeName) {
        if (value == null) {
            return null;
        }

        return new StreamResource(new StreamResource.StreamSource() {
            @Override
            public InputStream getStream() {
                // Builds a new stream on each download from the captured text, encoded as UTF-8.
                return new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8));
            }
        }, schemeName + date+".yaml");
    }
}
