/*
 * Builds a request-scoped Vaadin panel that documents loyalty templates by section and lets users
 * download or add them. At construction time, showDocumentation fetches each section's result and
 * condition templates from docApi, has DocumentationUtils render them to HTML, and lays them out
 * in two levels of tab sheets. Each rendered template gets a download link and an add button. The
 * link writes the template as JSON through the import/export APIs. The button saves the template
 * into the section's template store unless its id is already there. createSection records each
 * section's panels in mapSection, which openSection later reads to select tabs, so
 * showDocumentation must run before openSection.
 */
package su.obvaza.viewstate.impl.documentation;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.StreamResource;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Link;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.VerticalLayout;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.AbstractMap;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.io.output.ByteArrayOutputStream;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ITemplateDocumentationApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.template.Template;
import su.obvaza.loyalty.api.template.IAdvertisingConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.IBonusAutoAccrueConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.IBonusAutoAccrueResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.IBonusConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.IBonusResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.ICouponGenResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.ICouponGenerationConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.IDiscountConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.IDiscountResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.IImportExportConditionTemplateApi;
import su.obvaza.loyalty.api.template.IImportExportResultTemplateApi;
import su.obvaza.loyalty.api.template.ILimitConditionTemplateMongoApi;
import su.obvaza.loyalty.api.template.ILimitResultTemplateMongoApi;
import su.obvaza.loyalty.api.template.TemplateMongoApi;
import su.obvaza.loyalty.boot.webapp.VersionInfoBean;
import su.obvaza.loyalty.freemarker.FreemarkerService;
import su.obvaza.viewstate.impl.administration.TypeSection;

/**
 * The request scope gives each HTTP request its own instance, and ScopedProxyMode.NO means Spring
 * creates no scoped proxy, so the bean is injected as the instance itself.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "request")
public class DocumentationTemplatesView extends Panel {

    private static final Logger log = LoggerFactory.getLogger(DocumentationTemplatesView.class);
    /**
     * The pattern is two-digit day, month and year, then hours and minutes; it stamps every
     * download file name built in this class. Being transient, the formatter is left out when the
     * component is serialized.
     */
    private transient DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd.MM.yy HH:mm");
    /**
     * Holds one top-level tab per section, in the order createSection is called; it is assigned in
     * showDocumentation.
     */
    private TabSheet tabSheet;
    /**
     * For each section, pairs the top-level tab's panel with that section's subtab panels keyed
     * "result" and "condition"; createSection fills it and openSection reads it.
     */
    private EnumMap<TypeSection, Map.Entry<Panel, Map<String, Panel>>> mapSection;

    /**
     * Supplies the per-section template lists that are rendered into HTML when the view is built.
     */
    private final ITemplateDocumentationApi docApi;
    private final IImportExportResultTemplateApi exportResultTemplateApi;
    private final IImportExportConditionTemplateApi exportConditionTemplateApi;
    private final VersionInfoBean versionInfo;
    /**
     * These result and condition store fields are only used when importCommand matches a template
     * and section to a store.
     */
    private final IDiscountResultTemplateMongoApi discountResultTemplateMongoApi;
    private final IBonusResultTemplateMongoApi bonusResultTemplateMongoApi;
    private final ILimitResultTemplateMongoApi limitResultTemplateMongoApi;
    private final IBonusAutoAccrueResultTemplateMongoApi bonusAutoAccrueResultTemplateMongoApi;
    private final ICouponGenResultTemplateMongoApi couponGenResultTemplateMongoApi;
    private final IAdvertisingConditionTemplateMongoApi advertisingConditionTemplateMongoApi;
    private final IDiscountConditionTemplateMongoApi discountConditionTemplateMongoApi;
    private final IBonusConditionTemplateMongoApi bonusConditionTemplateMongoApi;
    private final ILimitConditionTemplateMongoApi limitConditionTemplateMongoApi;
    private final IBonusAutoAccrueConditionTemplateMongoApi bonusAutoAccrueConditionTemplateMongoApi;
    private final ICouponGenerationConditionTemplateMongoApi couponGenerationConditionTemplateMongoApi;
    private final DocumentationUtils documentationUtils;

    public DocumentationTemplatesView(ITemplateDocumentationApi docApi,
                                      IImportExportResultTemplateApi exportResultTemplateApi,
                                      IImportExportConditionTemplateApi exportConditionTemplateApi,
                                      VersionInfoBean versionInfo,
                                      FreemarkerService freemarkerService,
                                      DocumentationUtils documentationUtils,
                                      @Lazy IDiscountResultTemplateMongoApi discountResultTemplateMongoApi,
                                      @Lazy IBonusResultTemplateMongoApi bonusResultTemplateMongoApi,
                                      @Lazy ILimitResultTemplateMongoApi limitResultTemplateMongoApi,
                                      @Lazy IBonusAutoAccrueResultTemplateMongoApi bonusAutoAccrueResultTemplateMongoApi,
                                      @Lazy ICouponGenResultTemplateMongoApi couponGenResultTemplateMongoApi,
                                      @Lazy IAdvertisingConditionTemplateMongoApi advertisingConditionTemplateMongoApi,
                                      @Lazy IDiscountConditionTemplateMongoApi discountConditionTemplateMongoApi,
                                      @Lazy IBonusConditionTemplateMongoApi bonusConditionTemplateMongoApi,
                                      @Lazy ILimitConditionTemplateMongoApi limitConditionTemplateMongoApi,
                                      @Lazy IBonusAutoAccrueConditionTemplateMongoApi bonusAutoAccrueConditionTemplateMongoApi,
                                      @Lazy ICouponGenerationConditionTemplateMongoApi couponGenerationConditionTemplateMongoApi) {
        super();

        this.docApi = docApi;
        this.exportResultTemplateApi = exportResultTemplateApi;
        this.exportConditionTemplateApi = exportConditionTemplateApi;
        this.versionInfo = versionInfo;
        this.discountResultTemplateMongoApi = discountResultTemplateMongoApi;
        this.bonusResultTemplateMongoApi = bonusResultTemplateMongoApi;
        this.limitResultTemplateMongoApi = limitResultTemplateMongoApi;
        this.bonusAutoAccrueResultTemplateMongoApi = bonusAutoAccrueResultTemplateMongoApi;
        this.couponGenResultTemplateMongoApi = couponGenResultTemplateMongoApi;
        this.advertisingConditionTemplateMongoApi = advertisingConditionTemplateMongoApi;
        this.discountConditionTemplateMongoApi = discountConditionTemplateMongoApi;
        this.bonusConditionTemplateMongoApi = bonusConditionTemplateMongoApi;
        this.limitConditionTemplateMongoApi = limitConditionTemplateMongoApi;
        this.bonusAutoAccrueConditionTemplateMongoApi = bonusAutoAccrueConditionTemplateMongoApi;
        this.couponGenerationConditionTemplateMongoApi = couponGenerationConditionTemplateMongoApi;
        this.documentationUtils = documentationUtils;
    }

    /**
     * Serves both result and condition templates. It stops with a warning if no store was found,
     * then checks the store for the template's id. It saves only when that id is absent, so an
     * existing template is never overwritten; every outcome is reported to the user by a
     * notification.
     */
    private static <T extends Template> void importResultTemplate(TemplateMongoApi<T> templateApi,
                                                                  T template, TypeSection typeSection) {
        // The store is null when importCommand found no match, for example a result template in
        // the ADVERTISING section, which has no result store.
        if (templateApi == null) {
            Notification.show("Ошибка инициализации сервиса шаблонов для шаблона с типом: '" + typeSection +
                    "'", Notification.Type.WARNING_MESSAGE);
            log.warn("TemplateService by type '{}' is null.", typeSection);
            return;
        }

        // This fallback label stays only for a section outside the six listed below, and it
        // affects only the message text.
        String sectionTypeName = "Ошибка! Неизвестный список.";
        switch (typeSection) {
            case DISCOUNT:
                sectionTypeName = "Скидок";
                break;
            case BONUS:
                sectionTypeName = "Бонусов";
                break;
            case LIMIT:
                sectionTypeName = "Списания";
                break;
            case BONUS_AUTO_ACCRUE:
                sectionTypeName = "Автоначислений бонусов";
                break;
            case COUPON_GEN:
                sectionTypeName = "Купонов";
                break;
            case ADVERTISING:
                sectionTypeName = "Рекламы";
                break;
            default:
                log.warn("Unknown section name: '{}'", typeSection);
                break;
        }

        // Any non-null result for the id counts as a duplicate, whatever its content.
        Template templateDB = templateApi.getTemplate(template.getId());
        if (templateDB != null) {
            Notification.show("Шаблон с идентификатором '" + template.getId() +
                    "' уже добавлен в шаблоны: '" + sectionTypeName + "'", Notification.Type.WARNING_MESSAGE);
            log.warn("Template with id '{}' wasn't found. Template^ {}", template.getId(), template);
            return;
        }

        // Reached only after both checks pass: the store exists and holds no template with this
        // id.
        templateApi.save(template);
        Notification.show("Шаблон с идентификатором '" + template.getId() +
                "' успешно добавлен в шаблоны: '" + sectionTypeName + "'");

    }

    /**
     * Runs once after constructor injection and builds the whole UI; openSection depends on the
     * tabSheet and mapSection it creates.
     */
    @PostConstruct
    public void showDocumentation() {
        log.debug("Init documentation view");
        VerticalLayout main = new VerticalLayout();
        main.setSizeFull();
        main.setSpacing(false);

        HorizontalLayout header = new HorizontalLayout();
        header.setSizeUndefined();
        header.setMargin(false);
        header.setSpacing(false);

        // With ContentMode.HTML the text is rendered as markup, so the h1 tags format the heading;
        // it shows version, build number and build state joined by "." and "-".
        Label headerLabel = new Label("<h1>Документация по шаблонам (" + versionInfo.getVersion() + "." +
                versionInfo.getBuildNumber() + "-" + versionInfo.getBuildState() + ")" + "</h1>",
                ContentMode.HTML);


        // The intersection cast makes the lambda Serializable so the component tree can be
        // serialized with the session. The lambda runs on each download, so the HTML is
        // regenerated every time, while the file name and its timestamp are fixed when the view is
        // built.
        StreamResource resource = new StreamResource((StreamResource.StreamSource & Serializable) () -> {
            InputStream stream = null;
            try {
                String html = documentationUtils.generateHtmlForDocsSaving(versionInfo.getVersion());
                stream = new ByteArrayInputStream(html.getBytes(StandardCharsets.UTF_8));
            } catch (ClientException e) {
                log.warn("Error export result template", e);
                Notification.show("Произошла ошибка при экспорте шаблонов. " +
                        "Попробуйте еще раз.");
            }
            // Null when generating the HTML threw ClientException; the user has already been
            // notified in that case.
            return stream;
        }, "template_docs_(" + versionInfo.getVersion() + ")_" + LocalDateTime.now().format(formatter) + ".html");
        Button download = new Button("сохранить страницу");
        download.addStyleName("tiny");
        download.addStyleName("link");
        download.setDescription(
                "Сохранить html страницу для возможности просмотра ее без доступа к серверу");
        // Attaching the downloader to the button turns a click into a browser download of the
        // resource above.
        FileDownloader fileDownloader = new FileDownloader(resource);
        fileDownloader.extend(download);
        header.addComponents(headerLabel, download);
        header.setComponentAlignment(headerLabel, Alignment.MIDDLE_CENTER);
        header.setComponentAlignment(download, Alignment.MIDDLE_CENTER);
        main.addComponent(header);
        main.setComponentAlignment(header, Alignment.MIDDLE_CENTER);

        //Разделы шаблонов
        mapSection = new EnumMap<>(TypeSection.class);
        // Both tabSheet and mapSection must exist before the createSection calls, because each
        // call adds a tab and a map entry.
        tabSheet = new TabSheet();
        tabSheet.setSizeFull();

        //Вкладка скидок
        createSection(TypeSection.DISCOUNT, "Шаблоны скидок",
                documentationUtils.generateHtmlForTemplate(docApi.getDiscountResultTemplates()),
                documentationUtils.generateHtmlForTemplate(docApi.getDiscountConditionTemplates()));

        //Вкладка бонусов
        createSection(TypeSection.BONUS, "Шаблоны бонусов",
                documentationUtils.generateHtmlForTemplate(docApi.getBonusResultTemplates()),
                documentationUtils.generateHtmlForTemplate(docApi.getBonusConditionTemplates()));

        //Вкладка списания
        createSection(TypeSection.LIMIT, "Шаблоны списания",
                documentationUtils.generateHtmlForTemplate(docApi.getLimitResultTemplates()),
                documentationUtils.generateHtmlForTemplate(docApi.getLimitConditionTemplates()));

        //Вкладка рекламы
        createSection(TypeSection.ADVERTISING, "Шаблоны рекламы",
                null,
                documentationUtils.generateHtmlForTemplate(docApi.getAdvertisingConditionTemplates()));

        //Вкладка купонов
        createSection(TypeSection.COUPON_GEN, "Шаблоны купонов",
                documentationUtils.generateHtmlForTemplate(docApi.getCouponGenResultTemplates()),
                documentationUtils.generateHtmlForTemplate(docApi.getCouponGenConditionTemplates()));

        //Вкладка автоначислений бонусов
        createSection(TypeSection.BONUS_AUTO_ACCRUE, "Шаблоны автоначислений",
                documentationUtils.generateHtmlForTemplate(docApi.getBonusAutoResultTemplates()),
                documentationUtils.generateHtmlForTemplate(docApi.getBonusAutoConditionTemplates()));

        // The tab sheet is added after all sections are built; an expand ratio of 1 lets it take
        // all the vertical space left under the header.
        main.addComponent(tabSheet);
        main.setExpandRatio(tabSheet, 1.0f);

        // Replaces the panel's content with the assembled layout.
        setContent(main);
    }

    /**
     * Picks a store by the template's runtime subtype, then by section. Result templates have no
     * ADVERTISING store, and a template of neither subtype gets no store, so in those cases o
     * stays null and importResultTemplate shows the warning.
     */
    private void importCommand(Template template, TypeSection typeSection) {
        Object o = null;
        if (template instanceof ResultTemplate) {
            switch (typeSection) {
                case DISCOUNT:
                    o = discountResultTemplateMongoApi;
                    break;
                case BONUS:
                    o = bonusResultTemplateMongoApi;
                    break;
                case LIMIT:
                    o = limitResultTemplateMongoApi;
                    break;
                case BONUS_AUTO_ACCRUE:
                    o = bonusAutoAccrueResultTemplateMongoApi;
                    break;
                case COUPON_GEN:
                    o = couponGenResultTemplateMongoApi;
                    break;
                default:
                    log.warn("Unknown section name: '{}'", typeSection);
                    break;
            }
        } else if (template instanceof ConditionTemplate) {
            switch (typeSection) {
                case DISCOUNT:
                    o = discountConditionTemplateMongoApi;
                    break;
                case BONUS:
                    o = bonusConditionTemplateMongoApi;
                    break;
                case LIMIT:
                    o = limitConditionTemplateMongoApi;
                    break;
                case BONUS_AUTO_ACCRUE:
                    o = bonusAutoAccrueConditionTemplateMongoApi;
                    break;
                case COUPON_GEN:
                    o = couponGenerationConditionTemplateMongoApi;
                    break;
                case ADVERTISING:
                    o = advertisingConditionTemplateMongoApi;
                    break;
                default:
                    log.warn("Unknown section name: '{}'", typeSection);
                    break;
            }
        }
        // The raw-type cast skips generic checks so a single method serves every store type; a
        // null o passes through the cast unchanged.
        importResultTemplate((TemplateMongoApi) o, template, typeSection);
    }

    /**
     * For each entry, adds the template's HTML followed by its row of export and import controls,
     * in the map's iteration order. An entry with null or empty HTML gets an error heading with
     * its id, and an empty map gets one general warning heading.
     */
    private VerticalLayout getResultComponents(Map<ResultTemplate, String> htmlTemplates, TypeSection typeSection) {
        VerticalLayout layout = new VerticalLayout();
        layout.setSpacing(false);
        layout.setMargin(false);

        if (!htmlTemplates.isEmpty()) {
            for (Map.Entry<ResultTemplate, String> entry : htmlTemplates.entrySet()) {

                // StringUtils.isEmpty is true for both null and "", so either produces the error
                // heading instead of a label.
                if (!StringUtils.isEmpty(entry.getValue())) {
                    layout.addComponent(new Label(entry.getValue(), ContentMode.HTML));
                    HorizontalLayout hl = getButtonsHL(entry, typeSection);
                    // getButtonsHL returns null only for a key that is neither a result nor a
                    // condition template; this label takes the row's place.
                    layout.addComponent(hl != null ? hl : new Label("Ошибка типа Шаблона"));
                } else {
                    layout.addComponent(new Label("<h2>Возникла проблема при отображении шаблона " +
                            entry.getKey().getId() + "</h2>", ContentMode.HTML));
                }
            }
        } else {
            layout.addComponent(new Label("<h2>Возможно возникла проблема при отображении списка шаблонов</h2>"));
        }

        return layout;
    }

    /**
     * Each download serializes the result template into an in-memory buffer and hands back its
     * bytes. On ServiceLoyaltyException or IOException the stream stays null after a notification.
     * The name joins the section's string form, "-result-template_(", the id, ")_", the
     * link-creation timestamp and ".json".
     */
    private StreamResource makeExport(ResultTemplate template, TypeSection sectionName) {
        return new StreamResource((StreamResource.StreamSource & Serializable) () -> {
            InputStream stream = null;
            // The buffer's bytes are copied out before try-with-resources closes it.
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                exportResultTemplateApi.exportTemplate(template, outputStream);
                stream = new ByteArrayInputStream(outputStream.toByteArray());
            } catch (ServiceLoyaltyException | IOException e) {
                log.warn("Error export result template", e);
                Notification.show("Произошла ошибка при экспорте шаблонов. " +
                        "Попробуйте еще раз.");
            }
            return stream;
        }, sectionName + "-result-template_(" + template.getId() + ")_"
                + LocalDateTime.now().format(formatter) + ".json");
    }

    /**
     * Mirrors getResultComponents for condition templates, with the same handling of empty HTML
     * and empty maps.
     */
    private VerticalLayout getConditionComponents(Map<ConditionTemplate, String> htmlTemplates, TypeSection typeSection) {
        VerticalLayout layout = new VerticalLayout();
        layout.setSpacing(false);
        layout.setMargin(false);

        if (!htmlTemplates.isEmpty()) {
            for (Map.Entry<ConditionTemplate, String> entry : htmlTemplates.entrySet()) {

                if (!StringUtils.isEmpty(entry.getValue())) {
                    layout.addComponent(new Label(entry.getValue(), ContentMode.HTML));
                    HorizontalLayout hl = getButtonsHL(entry, typeSection);
                    layout.addComponent(hl != null ? hl : new Label("Ошибка типа Шаблона"));
                } else {
                    layout.addComponent(new Label("<h2>Возникла проблема при отображении шаблона" +
                            entry.getKey().getId() + "</h2>", ContentMode.HTML));
                }
            }
        } else {
            layout.addComponent(new Label("<h2>Возможно возникла проблема при отображении списка шаблонов</h2>"));
        }

        return layout;
    }

    /**
     * Создает панель со ссылками скачивания и добавления шаблона.
     *
     * @param typeSection - тип шаблона
     * @return горизонтальная панель или null, если тип шаблона неизвестен
     */
    private <T extends Template> HorizontalLayout getButtonsHL(Map.Entry<T, String> entry, TypeSection typeSection) {
        // The listener captures this entry and section and is cast Serializable for the same
        // reason as the stream sources; each click re-runs the duplicate check in
        // importResultTemplate.
        Button importLink = new Button();
        importLink.setCaption("Добавить шаблон в список шаблонов (" + entry.getKey().getId() + ")");
        importLink.addStyleNames("link tiny");
        importLink.addClickListener((Button.ClickListener & Serializable) event -> importCommand(entry.getKey(),
                typeSection));

        Link exportLink;
        final Template template = entry.getKey();
        // The runtime-type check selects the matching makeExport overload; the cast is needed
        // because T is only bounded by Template.
        if (template instanceof ResultTemplate) {
            exportLink = new Link("Скачать шаблон (" + entry.getKey().getId() + ")",
                    makeExport((ResultTemplate) template, typeSection));
        } else if (template instanceof ConditionTemplate) {
            exportLink = new Link("Скачать шаблон (" + entry.getKey().getId() + ")",
                    makeExport((ConditionTemplate) template, typeSection));
        } else {
            log.warn("Unknown template type '{}'", template.getClass());
            return null;
        }
        // The download link comes first in the row, centred vertically, followed by the add
        // button.
        HorizontalLayout hl = new HorizontalLayout();
        hl.addComponent(exportLink);
        hl.setComponentAlignment(exportLink, Alignment.MIDDLE_CENTER);
        hl.addComponent(importLink);
        return hl;
    }

    /**
     * Counterpart of the result overload: it exports through exportConditionTemplateApi and names
     * the file with "-condition-template_".
     */
    private StreamResource makeExport(ConditionTemplate template, TypeSection sectionName) {
        return new StreamResource((StreamResource.StreamSource & Serializable) () -> {
            InputStream stream = null;
            try (ByteArrayOutputStream outputStream = new ByteArrayOutputStream()) {
                exportConditionTemplateApi.exportTemplate(template, outputStream);
                stream = new ByteArrayInputStream(outputStream.toByteArray());
            } catch (ServiceLoyaltyException | IOException e) {
                log.warn("Error export condition template", e);
                Notification.show("Произошла ошибка при экспорте шаблонов. " +
                        "Попробуйте еще раз.");
            }
            return stream;
        }, sectionName + "-condition-template_(" + template.getId() + ")_"
                + LocalDateTime.now().format(formatter) + ".json");
    }

    /**
     * Selects a section tab and optionally one of its subtabs. sectionString must be a TypeSection
     * constant name exactly, since valueOf is case-sensitive, and objectString is "result" or
     * "condition" as keyed in createSection. For example, ("BONUS", "condition") selects the bonus
     * tab and then its conditions subtab.
     */
    public void openSection(String sectionString, String objectString) {
        if(StringUtils.isEmpty(sectionString))
            return;

        TypeSection typeSection;
        try {
            // valueOf throws IllegalArgumentException for any unknown name; null and empty strings
            // have already returned above.
            typeSection = TypeSection.valueOf(sectionString);
        } catch (IllegalArgumentException e) {
            log.warn("Type of section '{}' wasn't found", sectionString);
            Notification.show("Тип секции не найден '" + sectionString + "'", Notification.Type.ERROR_MESSAGE);
            return;
        }

        // Null for any section createSection was never called for, which leaves the current tab
        // unchanged.
        Map.Entry<Panel, Map<String, Panel>> info = mapSection.get(typeSection);
        if (info == null)
            return;

        Panel sectionPanel = info.getKey();
        if (sectionPanel == null)
            return;

        tabSheet.setSelectedTab(sectionPanel);
        if(StringUtils.isEmpty(sectionString))
            return;

        // A key without a subtab, such as "result" for ADVERTISING, returns null here, so only the
        // top-level tab stays selected.
        Panel objectPanel = info.getValue().get(objectString);
        if (objectPanel == null)
            return;

        // Relies on the structure built in createSection: the top-level tab holds a panel whose
        // content is the section's inner TabSheet.
        TabSheet child = (TabSheet) ((Panel) tabSheet.getTab(sectionPanel).getComponent()).getContent();
        child.setSelectedTab(objectPanel);
    }


    /**
     * Создаем секцию
     *
     * @param nameSection  - тип секции
     * @param rusName - название вкладки
     * @param htmlTemplatesRes - html шаблонов результатов или null
     * @param htmlTemplatesCond - html шаблонов условий или null
     */
    private void createSection(TypeSection nameSection, String rusName, Map<ResultTemplate, String> htmlTemplatesRes,
                               Map<ConditionTemplate, String> htmlTemplatesCond) {
        // Wraps an inner TabSheet in a full-size panel and adds it as a top-level tab, so tab
        // order follows the call order in showDocumentation. A null map skips its subtab and its
        // key; ADVERTISING passes null results, so it gets only the conditions subtab.
        TabSheet section = new TabSheet();
        Panel panelLvl1 = new Panel();
        panelLvl1.setSizeFull();
        panelLvl1.setContent(section);
        tabSheet.addTab(panelLvl1, rusName);

        Map<String, Panel> sectionMap = new HashMap<>();

        if (htmlTemplatesRes != null) {
            Panel panel = new Panel();
            panel.setSizeFull();
            panel.setContent(getResultComponents(htmlTemplatesRes, nameSection));
            section.addTab(panel, "Результаты");
            // These keys are the values openSection accepts as objectString.
            sectionMap.put("result", panel);
        }
        if (htmlTemplatesCond != null) {
            Panel panel = new Panel();
            panel.setSizeFull();
            panel.setContent(getConditionComponents(htmlTemplatesCond, nameSection));
            section.addTab(panel, "Условия");
            sectionMap.put("condition", panel);
        }

        // Ties the top-level panel to its subtab map under the section, which is what openSection
        // looks up.
        mapSection.put(nameSection, new AbstractMap.SimpleEntry<>(panelLvl1, sectionMap));
    }
}
