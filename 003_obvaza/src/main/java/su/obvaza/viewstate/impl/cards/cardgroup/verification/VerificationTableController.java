/*
 * Session-scoped panel that lists verification methods in a grid, with add, edit, remove and
 * refresh buttons. init sets up the columns and attaches the session data provider.
 * claraReadyPhase wires the click, selection and button listeners. Add and edit open
 * VerificationEditView with one shared save callback, which saves through the backend, refreshes
 * the grid and selects the saved row. currentObject holds the clicked row. The edit and remove
 * buttons are enabled only while the grid has a selection.
 */
package su.obvaza.viewstate.impl.cards.cardgroup.verification;

import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.dialogs.ConfirmDialog;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IVerificationsControllerApi;
import su.obvaza.loyalty.api.models.cards.Verification;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.functionalinterfaces.SaveEvent;
import su.obvaza.viewstate.impl.BaseEditForm;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "cards--verification-table-controller.xml")
public class VerificationTableController extends BaseEditForm<Verification> {

    //tag::injection[]
    @UiField
    private VerticalLayout verificationEditorRoot;

    @UiField
    private Button addBtn;

    @UiField
    private Button editBtn;

    @UiField
    private Button removeBtn;

    @UiField
    private Button updateBtn;

    @UiField
    private Grid<Verification> gridVerification;

    @Autowired
    private VerificationDataProvider dataProvider;

    /**
     * Lazy, so the edit form bean is created only when it is first needed.
     */
    @Autowired
    @Lazy
    private VerificationEditView verificationEditView;

    @Autowired
    @Lazy
    private IVerificationsControllerApi verificationsControllerApi;
    // end::injection[]

    // tag::PostConstruct[]
    @PostConstruct
    private void init() {
        // Runs after injection, once dataProvider is available to attach.
        createColumns();
        gridVerification.setDataProvider(dataProvider);
    }
    // end::PostConstruct[]

    //tag::BaseEditForm[]
    @Override
    public void claraReadyPhase() {
        gridVerification.setSelectionMode(Grid.SelectionMode.SINGLE);
        gridVerification.addItemClickListener(click -> {
            // A double-click passes the row to fireSaveEvent and closes the panel. A single click
            // only remembers the row as currentObject.
            if (click.getMouseEventDetails().isDoubleClick()) {
                fireSaveEvent(click.getItem());
                close();
            } else {
                currentObject = click.getItem();
            }
            updateStateOfButtons();
        });
        gridVerification.addSelectionListener(selectionEvent -> {
            // Clearing the selection also clears currentObject, so edit and remove cannot act on a
            // row that is no longer selected.
            if (selectionEvent.getAllSelectedItems().isEmpty()) {
                currentObject = null;
            }
        });

        // One callback serves both adding and editing: it saves for the session user, reloads the
        // grid, selects the saved record, then updates the buttons to match.
        SaveEvent<Verification> savingEvent = (Verification savedObject) -> {
            verificationsControllerApi.save(savedObject, SessionService.getUser());
            dataProvider.refreshAll();
            gridVerification.select(savedObject);
            currentObject = savedObject;
            updateStateOfButtons();
        };

        addBtn.addClickListener(click -> verificationEditView.openToAdd(savingEvent));
        // Edit opens the form with the row last clicked, held in currentObject.
        editBtn.addClickListener(click -> verificationEditView.openToEdit(currentObject, savingEvent));

        // Removal first asks for confirmation in a 300px dialog. Only "Да" deletes the record, by
        // the id of currentObject.
        removeBtn.addClickListener(click -> ConfirmDialog.show(UI.getCurrent(),
                "Подтверждение удаления",
                "Удалить указанный способ верификации?",
                "Да", "Нет", (ConfirmDialog.Listener) (confirmEvent) -> {
                    if (confirmEvent.isConfirmed()) {
                        verificationsControllerApi.delete(((Verification) currentObject).getIdverification(), SessionService.getUser());
                        // The row is deselected before the reload so the selection does not point
                        // at the deleted record, and the button update then disables edit and
                        // remove.
                        gridVerification.deselect(currentObject);
                        dataProvider.refreshAll();
                        updateStateOfButtons();
                    }
                }).setWidth("300px"));
        // Refresh reloads the count and pages from the backend.
        updateBtn.addClickListener(click -> dataProvider.refreshAll());

        // Each selection change re-evaluates which buttons are enabled.
        gridVerification.addSelectionListener((event) -> {
            updateStateOfButtons();
        });
    }

    private void createColumns() {
        gridVerification.addColumn(Verification::getIdverification)
                .setCaption("Код")
                .setId("idVerification");
        gridVerification.addColumn(Verification::getName)
                .setCaption("Название")
                .setId("name");
        gridVerification.addColumn(Verification::getType)
                .setCaption("Тип")
                .setId("type");
        // The stored attribute value is shown as its description through the enum lookup, not as
        // the raw value.
        gridVerification.addColumn(verification -> AttributeVerification.getDescriptionByValue(verification.getAttribute()))
                .setCaption("Признак верфиикации")
                .setId("attribute");
    }

    /**
     * Edit and remove need exactly the state the grid reports: enabled when something is selected,
     * disabled otherwise.
     */
    private void updateStateOfButtons() {
        boolean isNothingSelected = gridVerification.getSelectedItems().isEmpty();
        editBtn.setEnabled(!isNothingSelected);
        removeBtn.setEnabled(!isNothingSelected);
    }

    @Override
    protected com.vaadin.ui.Component getRootComponent() {
        return verificationEditorRoot;
    }

    @Override
    protected SlidePanelService.Location getSlideLocation() {
        return SlidePanelService.Location.CARDS_TABLE_VERIFICATION_VIEW;
    }

    @Override
    protected void prepareFormBeforeAdding() {
        // Opening the panel only syncs the button states. No record is prepared.
        updateStateOfButtons();
    }

    @Override
    protected void prepareFormBeforeEditing(Verification verification) {
        // The panel cannot be opened in edit mode, and calling this throws.
        throw new IllegalArgumentException("Verifications can't edit");
    }

    @Override
    protected boolean checkBeforeSave(Verification savingObject) {
        // The panel has no fields of its own, so its save check always passes.
        return true;
    }
}
