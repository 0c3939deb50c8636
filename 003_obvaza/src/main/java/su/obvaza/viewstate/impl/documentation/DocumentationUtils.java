/*
 * Renders template documentation to HTML through FreemarkerService. generateHtmlForTemplate
 * renders each template with its example through "template-doc-html.ftl", in numeric id order.
 * generateHtmlForDocsSaving reads the discount, bonus, limit, advertising and coupon template maps
 * from docApi. It groups them into MainTab objects, each holding result and condition Tab objects,
 * and renders the whole list with the version through "template-doc-html-page.ftl". Rendering
 * failures are logged rather than thrown: a failed entry is left out, and a failed page yields an
 * empty string.
 */
package su.obvaza.viewstate.impl.documentation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ITemplateDocumentationApi;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.template.Template;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.FreemarkerService;

@Component
public class DocumentationUtils {

    private static final Logger log = LoggerFactory.getLogger(DocumentationUtils.class);

    private final FreemarkerService freemarkerService;
    private final ITemplateDocumentationApi docApi;

    public DocumentationUtils(
            FreemarkerService freemarkerService,
            ITemplateDocumentationApi docApi
    ) {
        this.freemarkerService = freemarkerService;
        this.docApi = docApi;
    }

    /**
     * Returns null for a null map. Every key id must parse as an int, or Integer.parseInt throws
     * NumberFormatException out of the stream. Entries whose rendering fails are missing from the
     * result, so it can be smaller than the input.
     */
    public <T extends Template> Map<T, String> generateHtmlForTemplate(final Map<T, String> templatesWithExamples) {
        if (templatesWithExamples == null) {
            return null;
        }
        // LinkedHashMap keeps the sorted order that the stream produces below.
        Map<T, String> templatesHtml = new LinkedHashMap<>();

        // Ids are compared as numbers, not strings: ids "10" and "2" come out as 2, then 10.
        templatesWithExamples.entrySet().stream()
                .sorted(Comparator.comparingInt(entry -> Integer.parseInt(entry.getKey().getId())))
                .forEach(entry -> {
                    // Each template gets its own context holding that template and its example
                    // text.
                    final Map<String, Object> context = new HashMap<>();
                    context.put("template", entry.getKey());
                    context.put("example", entry.getValue());
                    try {
                        String html = freemarkerService.processTemplate(context, "template-doc-html.ftl");
                        templatesHtml.put(entry.getKey(), html);
                    } catch (FreemarkerException e) {
                        // The exception is logged, and this entry is skipped while the others are
                        // still rendered.
                        log.warn("Unable to generate documentation template. Seems like template syntax error. {0}", e);
                    }
                });
        return templatesHtml;
    }

    /**
     * Builds five top-level tabs in a fixed order. Each tab has a result tab followed by a
     * condition tab, except advertising, which has only a condition tab. Returns an empty string,
     * not null, if the page template fails.
     */
    public String generateHtmlForDocsSaving(String version) {
        final List<MainTab> tabs = new ArrayList<>();

        // The mainTab, tabRes and tabCond variables are reused for each group; every new MainTab
        // is added to tabs before its children are attached.
        MainTab mainTab = new MainTab("discount-tab", "Шаблоны скидок");
        tabs.add(mainTab);
        Tab tabRes = generateResultTab(docApi.getDiscountResultTemplates(), "rt-discount");
        mainTab.addTab(tabRes);
        Tab tabCond = generateConditionTab(docApi.getDiscountConditionTemplates(), "ct-discount");
        mainTab.addTab(tabCond);

        mainTab = new MainTab("bonus-tab", "Шаблоны бонусов");
        tabs.add(mainTab);
        tabRes = generateResultTab(docApi.getBonusResultTemplates(), "rt-bonus");
        mainTab.addTab(tabRes);
        tabCond = generateConditionTab(docApi.getBonusConditionTemplates(), "ct-bonus");
        mainTab.addTab(tabCond);

        mainTab = new MainTab("limit-tab", "Шаблоны списаний");
        tabs.add(mainTab);
        tabRes = generateResultTab(docApi.getLimitResultTemplates(), "rt-limit");
        mainTab.addTab(tabRes);
        tabCond = generateConditionTab(docApi.getLimitConditionTemplates(), "ct-limit");
        mainTab.addTab(tabCond);

        // Advertising has no result templates here, so this group gets only a condition tab.
        mainTab = new MainTab("adver-tab", "Шаблоны рекламы");
        tabs.add(mainTab);
        tabCond = generateConditionTab(docApi.getAdvertisingConditionTemplates(), "ct-adver");
        mainTab.addTab(tabCond);

        mainTab = new MainTab("coupon-tab", "Шаблоны купонов");
        tabs.add(mainTab);
        tabRes = generateResultTab(docApi.getCouponGenResultTemplates(), "rt-coupon");
        mainTab.addTab(tabRes);
        tabCond = generateConditionTab(docApi.getCouponGenConditionTemplates(), "ct-coupon");
        mainTab.addTab(tabCond);

        // The page template receives the tab tree under "tabs" and the caller's version string
        // under "version".
        Map<String, Object> context = new HashMap<>();
        context.put("tabs", tabs);
        context.put("version", version);

        try {
            return freemarkerService.processTemplate(context, "template-doc-html-page.ftl");
        } catch (FreemarkerException e) {
            log.warn("Unable to generate documentation template. Seems like template syntax error. {0}", e);
            return "";
        }
    }

    /**
     * The map must be non-null, because forEach is called on it directly. Examples are keyed by
     * template id, so two templates sharing an id keep only the last example. The template list
     * follows the map's iteration order and is not sorted by id here.
     */
    private Tab generateResultTab(Map<ResultTemplate, String> resultTemplatesWithExamples, String id) {
        Tab tabRes = new Tab(id, "Результаты");
        resultTemplatesWithExamples.forEach((resultTemplate, example) -> tabRes.addExample(resultTemplate.getId(), example));
        tabRes.setTemplates(new ArrayList<>(resultTemplatesWithExamples.keySet()));
        return tabRes;
    }

    /**
     * Mirrors generateResultTab for condition templates, using the fixed caption "Условия". The
     * map values are stored in the tab's examples map.
     */
    private Tab generateConditionTab(Map<ConditionTemplate, String> resultTemplatesWithExamples, String id) {
        Tab tabCond = new Tab(id, "Условия");
        resultTemplatesWithExamples.forEach((resultTemplate, description) -> tabCond.addExample(resultTemplate.getId(), description));
        tabCond.setTemplates(new ArrayList<>(resultTemplatesWithExamples.keySet()));
        return tabCond;
    }

    /**
     * Top-level tab: an id, a display name and its child tabs. getTabs returns null until addTab
     * or setTabs is called.
     */
    public static class MainTab {
        private String id;
        private String name;
        private List<Tab> tabs;

        public MainTab(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<Tab> getTabs() {
            return tabs;
        }

        public void setTabs(List<Tab> tabs) {
            this.tabs = tabs;
        }

        /**
         * Creates the child list on first use, so a MainTab built by the constructor needs no
         * setTabs call.
         */
        public void addTab(Tab tab) {
            if (tabs == null) {
                tabs = new ArrayList<>();
            }
            tabs.add(tab);
        }
    }

    /**
     * One tab of templates plus an id-to-text map of examples. Both the templates and examples
     * fields stay null until set or added.
     */
    public static class Tab {
        private String id;
        private String name;
        private List<? extends Template> templates;
        private Map<String, String> examples;

        public Tab(String id) {
            this.id = id;
        }

        public Tab(String id, String name) {
            this.id = id;
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<? extends Template> getTemplates() {
            return templates;
        }

        public void setTemplates(List<? extends Template> templates) {
            this.templates = templates;
        }

        public Map<String, String> getExamples() {
            return examples;
        }

        public void setExamples(Map<String, String> examples) {
            this.examples = examples;
        }

        /**
         * Creates the map lazily; a repeated id replaces the earlier text.
         */
        public void addExample(String id, String example) {
            if (examples == null) {
                examples = new HashMap<>();
            }
            examples.put(id, example);
        }
    }

}
