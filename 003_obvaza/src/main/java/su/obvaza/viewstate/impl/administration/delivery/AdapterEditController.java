/*
 * Runs a session-scoped Vaadin modal dialog that creates or edits a delivery gateway adapter.
 * Clara injects the template fields, then claraReadyPhase builds the adapter binder, the window
 * and the listeners, so it must run before openCreate or openEdit. Opening stores the mode and the
 * adapter, binds it and loads the template adapters into the combo box. Choosing a template
 * fetches its variable definitions and builds one field and binder per variable, and all binders
 * together decide whether Save is enabled. Save collects the editable variables, calls save or
 * update by mode, notifies the callback and closes the window.
 */
package su.obvaza.viewstate.impl.administration.delivery;

import com.google.common.collect.ImmutableMap;
import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.MapUtils;
import org.apache.commons.lang3.BooleanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.client.RestClientException;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IAdapterRestApi;
import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapter;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapterActualVariable;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapterVariable;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOTemplateAdapter;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.ModeForm;

/**
 * Session scope gives one instance per HTTP session, so the window, binder and variable map are
 * reused each time the dialog is opened.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "delivery/adapter-editor-form.xml")
public class AdapterEditController implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(AdapterEditController.class);
    // Display names of known template adapters, keyed by adapter name
    private static final Map<String, String> ADAPTER_DESCRIPTION =
            ImmutableMap.of("SMSRUAdapter", "SMS.ru",
                    "CashServerAdapter", "ObvazaCashServer",
                    "MessagingServiceAdapter", "ObvazaMessagingService");
    private Binder<VOAdapter> adapterBinder;
    /**
     * Maps each actual variable to its own binder and its field, which may be null. It is null
     * until a template is first chosen and is replaced on every later choice.
     */
    private Map<VOAdapterActualVariable, Map.Entry<Binder<VOAdapterActualVariable>, com.vaadin.ui.Component>> variables;
    /**
     * The bean bound to adapterBinder; field edits are written straight into it, and saveCommand
     * sends this same object.
     */
    private VOAdapter voAdapterToSave;
    private Window window;
    /**
     * Chooses between save and update in saveCommand; set only by openCreate and openEdit.
     */
    private ModeForm.Mode modeForm;
    private CloseEventHandler formCallback;
    @UiField("AdapterEditorRoot")
    private VerticalLayout adapterEditorRoot;
    @UiField
    private TextField nameFld;
    @UiField
    private CheckBox active;
    @UiField
    private ComboBox<VOTemplateAdapter> templateAdapterCmbBox;
    @UiField
    private Button saveBtn;
    @UiField
    private Button cancelBtn;
    @UiField
    private FormLayout settingsLayout;

    @Lazy
    private final IAdapterRestApi adapterRestApi;

    private final DeliveryVariablesUtil deliveryVariablesUtil;

    public AdapterEditController(IAdapterRestApi adapterRestApi, DeliveryVariablesUtil deliveryVariablesUtil) {
        this.adapterRestApi = adapterRestApi;
        this.deliveryVariablesUtil = deliveryVariablesUtil;
    }

    @Override
    public void claraReadyPhase() {
        adapterBinder = new Binder<>(VOAdapter.class);
        // withNullRepresentation turns a null name into an empty string, so the validator always
        // gets a string; a name of only spaces trims to empty and fails.
        adapterBinder.forField(nameFld)
                .withNullRepresentation("")
                .withValidator(value -> !value.trim().isEmpty(), "Значение не может быть пустым")
                .bind(VOAdapter::getName, VOAdapter::setName);

        adapterBinder.forField(templateAdapterCmbBox)
                .withValidator((templateAdapter, context) -> templateAdapter == null ? ValidationResult.error("Необходимо выбрать шаблон") : ValidationResult.ok())
                .bind(VOAdapter::getTemplateAdapter, VOAdapter::setTemplateAdapter);

        adapterBinder.forField(active)
                .bind(VOAdapter::getActive, VOAdapter::setActive);

        window = new Window("Редактор подключения к внешнему шлюзу");
        window.setModal(true);
        window.setWidth("425px");
        window.setHeight("50%");
        window.center();
        window.setResizable(true);
        // With no close button, the window only closes through Save or Cancel, and both go through
        // closeWindow, which also unbinds the bean.
        window.setClosable(false);
        window.setContent(adapterEditorRoot);

        // This listener fires for programmatic changes as well, including the clear and reselect
        // done in openEditDialog.
        templateAdapterCmbBox.addValueChangeListener(this::choiceTemplateAdapter);
        templateAdapterCmbBox.setItemCaptionGenerator(adapter -> ADAPTER_DESCRIPTION.getOrDefault(adapter.getName(), "Неизвестно"));
        templateAdapterCmbBox.setEmptySelectionAllowed(false);
        templateAdapterCmbBox.setScrollToSelectedItem(true);

        saveBtn.addClickListener(event -> saveCommand());
        cancelBtn.addClickListener(event -> cancelCommand());
    }

    private void saveCommand() {
        log.debug("Save adapter is pressed");
        // validate() also marks every invalid field in the form before the warning is shown.
        if (!adapterBinder.validate().isOk() || !templateAdapterCmbBox.getSelectedItem().isPresent()) {
            Notification.show("Не все поля заполнены корректно", Notification.Type.WARNING_MESSAGE);
            return;
        }

        if (variables != null) {

            // Keeps only variables whose definition has hasEditValue true; BooleanUtils.isTrue
            // counts null as false. For example, three variables with one editable give a set of
            // one, and an empty set is stored as null.
            Set<VOAdapterActualVariable> actualVariables = variables
                    .keySet().stream()
                    .filter(variable -> BooleanUtils.isTrue(variable.getVOVariable().getHasEditValue()))
                    .collect(Collectors.toSet());
            voAdapterToSave.setActualVariables(!actualVariables.isEmpty() ? actualVariables : null);
        }

        if (modeForm == ModeForm.Mode.ADD) {
            // On failure the method returns early, so the window stays open for another try and
            // the callback is not called.
            try {
                adapterRestApi.save(voAdapterToSave);
            } catch (Exception e) {
                log.error("Save request failed", e);
                Notification.show("Не удалось сохранить адаптер: " + e.getLocalizedMessage());
                return;
            }
        } else if (modeForm == ModeForm.Mode.EDIT) {
            try {
                adapterRestApi.update(voAdapterToSave);
            } catch (Exception e) {
                log.error("Update request failed", e);
                Notification.show("Не удалось обновить адаптер: " + e.getLocalizedMessage());
                return;
            }
        }

        if (formCallback != null) {
            formCallback.update();
        }

        closeWindow();
    }

    private void cancelCommand() {
        log.debug("Cancel adapter is pressed");
        closeWindow();
    }

    public void openCreate() {
        this.modeForm = ModeForm.Mode.ADD;
        openEditDialog(new VOAdapter());
    }

    public void openEdit(VOAdapter voAdapter) {
        this.modeForm = ModeForm.Mode.EDIT;
        openEditDialog(voAdapter);
    }

    private void openEditDialog(VOAdapter voAdapter) {
        // Detaches the window if it is still attached from an earlier opening, so addWindow
        // receives a detached window.
        if (window.getParent() != null) {
            window.setParent(null);
        }

        this.voAdapterToSave = voAdapter;
        UI.getCurrent().addWindow(window);

        // Rebinding moves the form onto the new adapter; setting the combo value from the bean
        // already fires choiceTemplateAdapter as a non-user change.
        adapterBinder.removeBean();
        adapterBinder.setBean(voAdapterToSave);

        List<VOTemplateAdapter> templateAdapters = new ArrayList<>();

        // Any client, unknown or REST failure is only logged and leaves the list empty, so the
        // combo box is empty and edit mode shows the missing-template warning.
        try {
            try {
                templateAdapters = adapterRestApi.getTemplateAdapterAll();
            } catch (DeliveryClientException e) {
                log.error("Client request failed. ", e);
            } catch (DeliveryUnknownException e) {
                log.error("Unknown error. ", e);
            }
        } catch (RestClientException e) {
            log.error("Error loading templates: ", e);
        }

        ListDataProvider<VOTemplateAdapter> provider = new ListDataProvider<>(templateAdapters);

        templateAdapterCmbBox.setDataProvider(provider);

        // Clearing first fires the listener with null, which removes the old variable fields.
        // Reselecting then rebuilds them from the bean's saved variables.
        templateAdapterCmbBox.setSelectedItem(null);

        VOTemplateAdapter voTemplateAdapter = voAdapter.getTemplateAdapter();

        // contains depends on VOTemplateAdapter equality, since the loaded items are new objects
        // from the REST call.
        if (voTemplateAdapter != null && provider.getItems().contains(voTemplateAdapter)) {
            templateAdapterCmbBox.setSelectedItem(voTemplateAdapter);
        } else if (modeForm == ModeForm.Mode.EDIT) {
            log.error("Adapter doesn't have a template");
            Notification.show("Ошибка. Шаблон адаптера не был найден", Notification.Type.WARNING_MESSAGE);
        }
    }

    private void choiceTemplateAdapter(HasValue.ValueChangeEvent<VOTemplateAdapter> choseEvent) {
        // Removes the previous template's variable fields before new ones are added.
        if (MapUtils.isNotEmpty(variables)) {
            variables.values()
                    .stream()
                    .map(Map.Entry::getValue)
                    .filter(component -> component != null)
                    .forEach(component -> settingsLayout.removeComponent(component));
        }

        // A user's choice drops the stored values, so values from another template are not carried
        // over. Programmatic selections keep them, so saved values fill the fields.
        if (choseEvent.isUserOriginated()) {
            voAdapterToSave.setActualVariables(null);
        }

        VOTemplateAdapter voTemplateAdapter = choseEvent.getValue();

        if (voTemplateAdapter == null) {
            return;
        }

        List<VOAdapterVariable> adapterVariables = new ArrayList<>();

        // A failed fetch is only logged and leaves the definition list empty, so no variable
        // fields are built.
        try {
            try {
                adapterVariables.addAll(adapterRestApi.getAdapterVariablesForTemplateAdapter(voTemplateAdapter.getId()));
            } catch (DeliveryClientException e) {
                log.error("Client request failed", e);
            } catch (DeliveryUnknownException e) {
                log.error("Unknown error", e);
            }
        } catch (RestClientException e) {
            log.error("Failed to get template adapter variables : {}", voTemplateAdapter.getName());
            log.error("", e);
        }

        List<VOAdapterActualVariable> actualVariables = new ArrayList<>();

        if (voAdapterToSave != null && voAdapterToSave.getActualVariables() != null && !voAdapterToSave.getActualVariables().isEmpty()) {

            actualVariables.addAll(
                    voAdapterToSave.getActualVariables());
        }

        // The returned map replaces the old one; saveCommand later reads its keys as the values to
        // send.
        variables = deliveryVariablesUtil.makeFieldsForAdapterActualVariables(adapterVariables, actualVariables);

        // Fields are added in tabIndex order; for example, indexes 3 and 1 put the variable with
        // index 1 first.
        variables.entrySet()
                .stream()
                .sorted(Comparator.comparing(variable -> variable.getKey().getTabIndex()))
                .map(Map.Entry::getValue)
                .forEach(entry -> {
                    if (entry.getValue() != null) settingsLayout.addComponent(entry.getValue());
                    Binder<VOAdapterActualVariable> binder = entry.getKey();
                    // Any variable binder's status change rechecks every variable binder plus
                    // adapterBinder, and Save is enabled only if all of them are valid.
                    binder.addStatusChangeListener(event -> {
                        boolean isCustomBindersNotValid = variables
                                .values()
                                .stream()
                                .map(Map.Entry::getKey)
                                .anyMatch(item -> !item.isValid());
                        boolean isCommonBinderValid = adapterBinder.isValid();
                        saveBtn.setEnabled(isCommonBinderValid && !isCustomBindersNotValid);
                    });

                    // Validating at once sets the Save button state and marks invalid fields as
                    // soon as the template is shown.
                    binder.validate();
                });

        adapterBinder.addStatusChangeListener(statusChangeEvent -> {
            // With no variable fields, this listener leaves the Save button as it is.
            if (MapUtils.isNotEmpty(variables)) {
                boolean isCustomBindersNotValid = variables
                        .values()
                        .stream()
                        .map(Map.Entry::getKey)
                        .anyMatch(item -> !item.isValid());
                saveBtn.setEnabled(!statusChangeEvent.hasValidationErrors() && !isCustomBindersNotValid);
            }
        });
        // Triggers the listener just added so the Save button matches the current adapter fields.
        adapterBinder.validate();
    }

    private void closeWindow() {
        // Unbinds the fields from the adapter before hiding the window; edits already written to
        // the bean stay in it.
        adapterBinder.removeBean();
        window.close();
    }

    public void setFormCallback(CloseEventHandler formCallback) {
        this.formCallback = formCallback;
    }

    /**
     * Implemented by the caller to refresh its own view after a successful save or update.
     */
    public interface CloseEventHandler {
        void update();
    }
}
