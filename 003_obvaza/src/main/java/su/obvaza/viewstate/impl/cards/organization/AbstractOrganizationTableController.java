/*
 * Builds a session-scoped organization search table, where a name filter field, a "name like"
 * checkbox and a search button drive a Vaadin grid fed by OrganizationDataProvider.
 * claraReadyPhase does all the setup: it wraps the provider in a String filter, attaches it to the
 * grid, locks single selection against deselection, adds the columns and registers the search
 * handler. resetFields and the search handler both use filterDataProvider, which is only assigned
 * in claraReadyPhase, so that method must run first. The search handler pushes the filter text and
 * the like flag to the providers, clears the selection, refreshes the grid, and tells the optional
 * UpdateInfoCallBack that no organization is shown.
 */
package su.obvaza.viewstate.impl.cards.organization;

import com.vaadin.data.provider.ConfigurableFilterDataProvider;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.grid.SingleSelectionModel;

import java.io.Serializable;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = {"cards--organization-table-controller.xml"})
public abstract class AbstractOrganizationTableController implements ClaraWireCallback {

    // Receives the organization to display; the shown code only ever passes null, after a search.
    public interface UpdateInfoCallBack {
        void updateInfo(VOOrganization organization);
    }

    // Wraps dataProvider so that the grid filter is the raw filter-field text; it is null after
    // resetFields.
    private ConfigurableFilterDataProvider<VOOrganization, Void, String> filterDataProvider;
    private UpdateInfoCallBack updateInfoCallBack;
    // Besides supplying rows, this provider also holds the name-like flag, which is set separately
    // from the text filter.
    @Lazy
    private OrganizationDataProvider dataProvider;
    @UiField
    private TextField organizationNameFilter;
    @UiField
    private Button searchBtn;
    @UiField
    private CheckBox nameLikeCheckBox;
    @UiField
    private Grid<VOOrganization> organizationGrid;
    @UiField
    private VerticalLayout organizationTableRoot;

    @Autowired
    public AbstractOrganizationTableController(OrganizationDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Override
    public void claraReadyPhase() {
        filterDataProvider = dataProvider.withConfigurableFilter();
        organizationGrid.setDataProvider(filterDataProvider);
        ((SingleSelectionModel<VOOrganization>) organizationGrid.getSelectionModel()).setDeselectAllowed(false);
        // The code column is hidden and not hidable, so users can never reveal it through the
        // column menu. Columns appear in the order they are added.
        organizationGrid.addColumn(VOOrganization::getCode).setCaption("Код")
                .setHidable(false)
                .setHidden(true);
        organizationGrid.addColumn(VOOrganization::getName).setCaption("Наименование")
                .setHidable(true);
        organizationGrid.addColumn(VOOrganization::getRegisteredAddress).setCaption("Юридический адрес")
                .setHidable(true);
        organizationGrid.addColumn(VOOrganization::getCorrespondenceAddress).setCaption("Адрес для корреспонденции")
                .setHidable(true)
                .setHidden(true);
        organizationGrid.addColumn(VOOrganization::getOgrn).setCaption("ОГРН")
                .setHidable(true)
                .setHidden(true);
        organizationGrid.addColumn(VOOrganization::getInn).setCaption("ИНН")
                .setHidable(true)
                .setHidden(false);
        organizationGrid.addColumn(VOOrganization::getKpp).setCaption("КПП")
                .setHidable(true)
                .setHidden(true);
        organizationGrid.addColumn(VOOrganization::getOkpo).setCaption("ОКПО")
                .setHidable(true)
                .setHidden(true);
        organizationGrid.addColumn(VOOrganization::getOperatingAccount).setCaption("Расчетный счет")
                .setHidable(true)
                .setHidden(false);
        organizationGrid.addColumn(VOOrganization::getBank).setCaption("Банк")
                .setHidable(true)
                .setHidden(false)
                .setHidden(true);
        organizationGrid.addColumn(VOOrganization::getCorrespondingAccount).setCaption("Корреспондентский счет")
                .setHidable(true)
                .setHidden(false);
        organizationGrid.addColumn(VOOrganization::getBik).setCaption("БИК")
                .setHidable(true)
                .setHidden(true);
        organizationGrid.addColumn(VOOrganization::getReceiver).setCaption("Грузополучатель")
                .setHidable(true)
                .setHidden(true);
        organizationGrid.addColumn(VOOrganization::getCustomer).setCaption("Покупатель")
                .setHidable(true)
                .setHidden(true);
        organizationGrid.addColumn(VOOrganization::getPayer).setCaption("Плательщик")
                .setHidable(true)
                .setHidden(true);
        organizationGrid.addColumn(VOOrganization::getDeliveryAddress).setCaption("Адрес доставки")
                .setHidable(true)
                .setHidden(true);
        // The intersection cast makes the lambda serializable, so the listener can be serialized
        // together with the component tree.
        searchBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            // Both the filter text and the like flag are applied before refreshAll, so the next
            // fetch sees both of them.
            filterDataProvider.setFilter(organizationNameFilter.getValue());
            dataProvider.setNameLike(nameLikeCheckBox.getValue());
            // Clearing the selection before the refresh keeps a row from staying selected after it
            // may no longer match the filter.
            getOrganizationGrid().deselectAll();
            getOrganizationGrid().getDataProvider().refreshAll();
            // Passing null signals that no organization is current, so a dependent view can clear
            // its details.
            if (updateInfoCallBack != null)
                updateInfoCallBack.updateInfo(null);
        });
    }

    // Resets the UI and the provider state. It neither refreshes the grid nor notifies the
    // callback, so the rows already shown remain until the next refresh.
    public void resetFields() {
        organizationNameFilter.setValue("");
        nameLikeCheckBox.setValue(false);
        organizationGrid.deselectAll();
        filterDataProvider.setFilter(null);
        // The value passed is false, because the checkbox was just set to false.
        dataProvider.setNameLike(nameLikeCheckBox.getValue());
    }

    // Returns null when no row is selected. The cast relies on the same single-selection model as
    // claraReadyPhase.
    public VOOrganization getSelectedItem() {
        return ((SingleSelectionModel<VOOrganization>) organizationGrid.getSelectionModel())
                .getSelectedItem().orElse(null);
    }

    public void setUpdateInfoCallBack(UpdateInfoCallBack updateInfoCallBack) {
        this.updateInfoCallBack = updateInfoCallBack;
    }

    public Grid<VOOrganization> getOrganizationGrid() {
        return organizationGrid;
    }

    public VerticalLayout getOrganizationTableRoot() {
        return organizationTableRoot;
    }
}
