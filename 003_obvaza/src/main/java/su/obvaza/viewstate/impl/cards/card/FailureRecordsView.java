/*
 * Session-scoped modal window that lists card records in a two-column grid of card number and
 * point balance. claraReadyPhase runs once the Clara template fields are wired and builds the
 * backing set, the data provider and the window, so it must run before any call to show. show then
 * refills that same set, refreshes the grid and attaches the window to the current UI.
 */
package su.obvaza.viewstate.impl.cards.card;

import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.ui.components.grid.SingleSelectionModel;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;

/**
 * Представление таблицы для отображения карт, для которых  не удалось подготовить строки.
 */
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "failure-records-view.xml")
public class FailureRecordsView implements ClaraWireCallback {
    private Window window;

    @UiField
    private Button closeBtn;
    @UiField
    private VerticalLayout failureRecordsRoot;
    @UiField
    private Grid<VOGroupAssets> failureRecordsGrid;

    private ListDataProvider<VOGroupAssets> dataProvider;
    /**
     * Backing collection of the data provider, kept as one instance so that refills reach the
     * provider. LinkedHashSet keeps insertion order and drops equal entries.
     */
    private Set<VOGroupAssets> cardNumbers;

    @Override
    public void claraReadyPhase() {
        cardNumbers = new LinkedHashSet<>();
        dataProvider = new ListDataProvider<>(cardNumbers);

        // The grid reads the set through the provider; the cast below assumes single selection and
        // stops the user from clearing the selection.
        failureRecordsGrid.setDataProvider(dataProvider);
        ((SingleSelectionModel<VOGroupAssets>) failureRecordsGrid.getSelectionModel()).setDeselectAllowed(false);
        failureRecordsGrid.addColumn(VOGroupAssets::getNumber).setCaption("Номер карты");
        // A null balance shows as a dash; the intersection cast makes the lambda serializable so
        // it can be stored with the session.
        failureRecordsGrid.addColumn((ValueProvider<VOGroupAssets, Serializable> & Serializable) voGroupAssets ->
                voGroupAssets.getBalance() != null ? voGroupAssets.getBalance() : "-").setCaption("Сумма баллов");

        window = new Window("Просмотр номеров карт");
        window.setWidth("40%");
        window.setHeight("60%");
        // The window has no close icon, so closeBtn is the only way to dismiss it.
        window.setClosable(false);
        window.setModal(true);
        window.center();
        window.setContent(failureRecordsRoot);

        closeBtn.addClickListener((Button.ClickListener & Serializable) event -> window.close());
    }

    /**
     * Показ представления окна.
     *
     * @param cardNumbers номера карт.
     */
    public void show(Set<VOGroupAssets> cardNumbers) {
        this.cardNumbers.clear();
        this.cardNumbers.addAll(cardNumbers);
        failureRecordsGrid.getDataProvider().refreshAll();
        // UI.addWindow refuses a window that still has a parent, so a window left attached by an
        // earlier show is detached first.
        if (window.getParent() != null) {
            window.setParent(null);
        }
        UI.getCurrent().addWindow(window);
    }
}
