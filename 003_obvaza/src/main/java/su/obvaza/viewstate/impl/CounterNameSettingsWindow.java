/*
 * Session-scoped modal window where the user names loyalty counters, keyed by counter id. open
 * fills blank names from names remembered earlier in the session, records every name in the map
 * and shows one grid row per distinct id. claraReadyPhase attaches the grid columns and button
 * listeners once the template fields are wired. Accept copies the names edited in the grid back
 * into the map, getValue reads them and clear empties them.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.Counter;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;

/**
 * Модальное окно настройки наименований счетчиков.
 *
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
@ClaraWired(templates = "counter-name-settings-window.xml")
public class CounterNameSettingsWindow extends BaseModalWindow implements ClaraWireCallback {

    /**
     * Разметка модального окна
     */
    @UiField
    private VerticalLayout subContent;
    /**
     * Кнопка закрытия окна.
     */
    @UiField
    private Button closeBtn;
    /**
     * Кнопка подтверждения окна.
     */
    @UiField
    private Button acceptBtn;
    /**
     * Грид с наименованиями счетчков
     */
    @UiField
    private Grid<Counter> countersGrid;

    /**
     * Maps counter id to the last known name; because the window lives per session, names persist
     * between openings until clear is called.
     */
    private final Map<String, String> counterMap = new HashMap<>();

    /**
     * Открытие модального окна.
     *
     * @param campaignCounters - список счетчиков, найденных в лоялти кампаниях
     */
    public void open(List<Counter> campaignCounters) {
        if (CollectionUtils.isNotEmpty(campaignCounters)) {
            campaignCounters.forEach(c -> {
                if (StringUtils.isEmpty(c.getName())) {
                    // Only blank names are filled, from the name stored earlier for the same id,
                    // e.g. an unnamed counter "c1" takes the name saved for "c1"; with no entry,
                    // defaultString turns a null name into "".
                    c.setName(counterMap.getOrDefault(c.getCounterId(), StringUtils.defaultString(c.getName())));
                }
                // Every counter overwrites its entry, so when several counters share an id the
                // last one in the list sets the map value.
                counterMap.put(c.getCounterId(), c.getName());
            });
        }
        // A fresh distinctByKey predicate per call keeps only the first counter for each id, so
        // the grid shows one row per id.
        countersGrid.setDataProvider(new ListDataProvider<>(campaignCounters.stream()
                .filter(distinctByKey(Counter::getCounterId))
                .collect(Collectors.toList())));
        showWindow();
    }

    /**
     * Получить проинциализированное имя счетчика по его идентификатору.
     *
     * @param counterId идентификато счетчика
     * @return имя счетчика
     */
    public String getValue(String counterId) {
        return counterMap.get(counterId);
    }

    /**
     * Сброс внутренней мапы с наименованиями счетчков
     */
    public void clear() {
        counterMap.clear();
    }

    @Override
    public void claraReadyPhase() {
        countersGrid.addColumn((ValueProvider<Counter, String> & Serializable) c -> StringUtils.isEmpty(c.getCounterId()) ?
                "Не задано" : c.getCounterId())
                .setCaption("Переменная");
        // Shows the counter's own id if set, otherwise whether an id will be generated
        // automatically.
        countersGrid.addColumn((ValueProvider<Counter, String> & Serializable) c -> {
                    if (!StringUtils.isEmpty(c.getId())) {
                        return c.getId();
                    }
                    return BooleanUtils.isTrue(c.getIsGenerateCounterId()) ?
                            "Будет сгенерирован автоматически" : "Значение не задано";
                }
        ).setCaption("Идентификатор счетчика");
        countersGrid.addComponentColumn((ValueProvider<Counter, com.vaadin.ui.Component> & Serializable) item -> {
            // Edits are written straight into the Counter instance, which is the same object held
            // in the caller's list, so the name changes even if the window is closed without
            // accepting.
            TextField counterName = new TextField("", item.getName(),
                    (HasValue.ValueChangeListener<String> & Serializable) event -> item.setName(event.getValue()));
            counterName.setSizeFull();
            // Limits the typed name to 255 characters.
            counterName.setMaxLength(255);
            return counterName;
        }).setCaption("Название счетчика");

        // Closing skips the map update; only accept stores the edited names.
        closeBtn.addClickListener((Button.ClickListener & Serializable) event -> close());
        acceptBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            // An empty query fetches all grid rows, i.e. the deduplicated counters, and each one's
            // current name overwrites the map entry for its id.
            countersGrid.getDataProvider().fetch(new Query<>())
                    .forEach(c -> {
                        counterMap.put(c.getCounterId(), c.getName());
                    });
            close();
        });

    }

    @Override
    protected com.vaadin.ui.Component getWindowContent() {
        return subContent;
    }

    @Override
    protected String getWindowTitle() {
        return "Настройка названия счетчиков";
    }

    /**
     * Returns a stateful predicate that passes an element only the first time its key is seen; the
     * concurrent key set rejects nulls, so keys are wrapped in Optional and all null keys count as
     * one.
     */
    public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor) {
        Set<Object> seen = ConcurrentHashMap.newKeySet();
        return t -> seen.add(Optional.ofNullable(keyExtractor.apply(t)));
    }
}
