/*
 * Runs the slide-out form where a single delivery condition is built from a condition template.
 * editDeliveryCondition opens the panel, loads the templates for the delivery type, seeds a
 * per-template cache with the condition's current variable values and selects its template. The
 * grid's selection listener then builds input fields for the chosen template through
 * DeliveryVariablesUtil. Before switching, it stores the outgoing template's values in the cache
 * so that switching back restores them. Saving validates the fields, fills the template expression
 * with the variable values, names the condition, passes it to the registered close handler, then
 * resets and hides the form.
 */
package su.obvaza.viewstate.impl.delivery.condition;

import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.components.grid.SingleSelectionModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IDeliveryRestApi;
import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.models.delivery.spec.VOEntity;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryType;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOCondition;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOConditionActualVariable;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOConditionTemplate;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOConditionTemplateVariable;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.TemplateStringFiller;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.administration.delivery.DeliveryVariablesUtil;

@Component
@Scope("prototype")
@ClaraWired(templates = "delivery/delivery-edit-condition.xml")
public class EditDeliveryConditionController implements ClaraWireCallback {
	private static final Logger log = LoggerFactory.getLogger(EditDeliveryConditionController.class);
	private ListDataProvider<VOConditionTemplate> templateListDataProvider;
  private List<Binder> variableBinders;

  /**
   * Current input fields, keyed by actual variable, each paired with its binder and component.
   * templateToForm rebuilds this on every template selection, and save reads it.
   */
  private Map<VOConditionActualVariable, Map.Entry<Binder<VOConditionActualVariable>, com.vaadin.ui.Component>> variables;
  /**
   * Templates for the current delivery type, in load order. The grid's data provider is backed by
   * this set.
   */
  private LinkedHashSet<VOConditionTemplate> conditionTemplates;
  private VOCondition condition;

  /**
   * Values entered per template, so leaving a template and returning restores them.
   * resetConditionForm clears it.
   */
  private Map<VOConditionTemplate, List<VOConditionActualVariable>> cacheTemplates;

  @UiField
  private Panel editDeliveryConditionRoot;

  @UiField
  private Button closeDeliveryConditionBtn;

  @UiField
  private Button saveDeliveryCondition;

  @UiField
  private Grid<VOConditionTemplate> conditionTemplateGrid;

  @UiField
  private CssLayout lifeVariableLayout;

  @UiField
  private Label descriptionTemplate;

  private final SlidePanelService slidePanelService;
  private final IDeliveryRestApi deliveryRestApi;
  private final DeliveryVariablesUtil deliveryVariablesUtil;

  /**
   * Receives the finished condition on save. The caller must set it before the user can save.
   */
  private CloseEventEditDeliveryConditionHandler closeEventHandler;

  @Autowired
  public EditDeliveryConditionController(@Lazy SlidePanelService slidePanelService,
                                         @Lazy IDeliveryRestApi deliveryRestApi,
                                         DeliveryVariablesUtil deliveryVariablesUtil) {
    this.slidePanelService = slidePanelService;
    this.deliveryRestApi = deliveryRestApi;
    this.deliveryVariablesUtil = deliveryVariablesUtil;
    this.cacheTemplates = new HashMap<>();
  }

  @Override
  public void claraReadyPhase() {
    closeDeliveryConditionBtn.addClickListener((Button.ClickListener & Serializable) event -> cancelDeliveryCondition());
    saveDeliveryCondition.addClickListener((Button.ClickListener & Serializable) event -> saveDeliveryCondition());

    conditionTemplateGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
    ((SingleSelectionModel) conditionTemplateGrid.getSelectionModel()).setDeselectAllowed(false);
    conditionTemplateGrid.addColumn((ValueProvider<VOConditionTemplate, Object> & Serializable) template
        -> template.getId())
        .setCaption("ID")
        .setHidable(true)
        .setHidden(false);
    conditionTemplateGrid.addColumn((ValueProvider<VOConditionTemplate, String> & Serializable) VOEntity::getName)
        .setCaption("Название");

    conditionTemplates = new LinkedHashSet<>();
    templateListDataProvider = DataProvider.ofCollection(conditionTemplates);
    conditionTemplateGrid.setDataProvider(templateListDataProvider);

    conditionTemplateGrid.asSingleSelect()
        .addValueChangeListener((HasValue.ValueChangeListener<VOConditionTemplate> & Serializable) event -> {

            // The values typed for the outgoing template are cached under it. The new template's
            // form is then built from its own cached values, if any, e.g. choose A, enter 5,
            // switch to B and back to A, and 5 appears again. A null new value leaves the form as
            // it is.
            if (event.getOldValue() != null) {
                List<VOConditionActualVariable> actualVariables
                    = DeliveryVariablesUtil.getValuesWithHasValueChangeComponent(variables);
                cacheTemplates.put(event.getOldValue(), actualVariables);
            }
            templateToForm(event.getValue(), cacheTemplates.get(event.getValue()));
        });

    descriptionTemplate.setContentMode(ContentMode.HTML);
  }

  private void loadTemplates(Long deliveryTypeId) {
    log.info("Load condition Templates");
    conditionTemplates.clear();
    List<VOConditionTemplate> templates = null;
    // Client and unknown errors are only logged and leave the template set empty, so the grid
    // offers nothing to select.
    try {
      templates = deliveryRestApi.getAllConditionTemplateByTypeDeliveryType(deliveryTypeId);
    } catch (DeliveryClientException e) {
      log.error("Client request failed", e);
    } catch (DeliveryUnknownException e) {
      log.error("Unknown error", e);
    }

    if (templates != null) {
      conditionTemplates.addAll(templates);
    }
    log.debug("Temp {}", conditionTemplates);
    templateListDataProvider.refreshAll();
  }

  public void editDeliveryCondition(VODeliveryType type, VOCondition voCondition) {
    this.condition = voCondition;
    openConditionForm();
    loadTemplates(type.getId());

    // The condition's variables are copied into a new list before being cached under its template.
    List<VOConditionActualVariable> conditionActualVariables = new ArrayList<>();
    if (voCondition.getConditionActualVariables() != null) {
      conditionActualVariables.addAll(voCondition.getConditionActualVariables());
    }
    // This cache entry must exist before selectTemplateCondition, because selecting fires the grid
    // listener that reads the cache to prefill the fields.
    if (voCondition.getConditionTemplate() != null) {
      cacheTemplates.put(voCondition.getConditionTemplate(), conditionActualVariables);
    }
    selectTemplateCondition(voCondition.getConditionTemplate());
  }

  private void selectTemplateCondition(VOConditionTemplate template) {
    log.debug("Select template condition {}", template);
    if (template != null) {
      // A template not found in the loaded set, by equals and hashCode, is not selected. Save then
      // stops with the no-template warning.
      if (conditionTemplates.contains(template)) {
        conditionTemplateGrid.select(template);
      }
    }
  }

  public void saveDeliveryCondition() {
    VOConditionTemplate voConditionTemplate = conditionTemplateGrid.asSingleSelect().getValue();
    // For a template object, ObjectUtils.isEmpty only catches null.
    if (ObjectUtils.isEmpty(voConditionTemplate)) {
      log.info("Condition template is not selected");
      Notification.show("Шаблон условия не выбран.", Notification.Type.WARNING_MESSAGE);
      return;
    }

    // These two checks stop the save with only a log entry when no fields were built or no values
    // came back.
    if (CollectionUtils.isEmpty(variables)) {
      log.error("Variable is null");
      return;
    }

    List<VOConditionActualVariable> actualVariables
        = DeliveryVariablesUtil.getValuesWithHasValueChangeComponent(variables);

    if (CollectionUtils.isEmpty(actualVariables)) {
      log.error("Actual variable is empty");
      return;
    }

    // Any returned validation result counts as a failure, e.g. one bad field out of three blocks
    // the save with a warning.
    List<ValidationResult> results = DeliveryVariablesUtil.isValidations(variables);
    if (!CollectionUtils.isEmpty(results)) {
      Notification.show("Поля заполнены некорректно или не заполнено.",
          Notification.Type.WARNING_MESSAGE);
      return;
    }

    // The LinkedHashSet keeps field order and drops duplicates by equality.
    Set<VOConditionActualVariable> actualVariableSet = new LinkedHashSet<>();
    actualVariableSet.addAll(actualVariables);

    condition.setConditionActualVariables(actualVariableSet);
    condition.setConditionTemplate(voConditionTemplate);

    // Maps each variable name to its value for the expression filler. On a repeated name, the
    // later value wins.
    Map<String, String> map = new HashMap<>();
    actualVariables
        .forEach((voVariable) -> {
          String s = map.put(voVariable.getVariableName(), voVariable.getValue());
        });

    // TemplateStringFiller substitutes the mapped values into the template's expression, and the
    // condition's name is built from the same fields.
    String expression = TemplateStringFiller.fillTechParam(voConditionTemplate.getTemplateExpression(), map);
    condition.setExpression(expression);
    condition.setName(DeliveryVariablesUtil.createNameConditionByVariables(variables));
    closeEventHandler.save(condition);
    resetConditionForm();
    closeConditionForm();
  }

  private void openConditionForm() {
    log.info("Open delivery conditon form");
    // The form is placed into the shared EDIT_DELIVERY_CONDITION slide panel, which is then
    // expanded.
    Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.EDIT_DELIVERY_CONDITION);
    pan.setContent(editDeliveryConditionRoot);
    slidePanelService.setExpanded(SlidePanelService.Location.EDIT_DELIVERY_CONDITION, true);
  }

  private void cancelDeliveryCondition() {
    // Cancel resets and hides the form without calling the close handler, so the caller's list
    // stays unchanged.
    resetConditionForm();
    closeConditionForm();
  }

  private void closeConditionForm() {
    slidePanelService.setExpanded(SlidePanelService.Location.EDIT_DELIVERY_CONDITION, false);
  }

  private void resetConditionForm() {
    // Clearing the selection fires the grid listener, which caches the current values under the
    // old template. That is why the cache is cleared only afterwards.
    conditionTemplateGrid.asSingleSelect().setValue(null);
    cacheTemplates.clear();
    lifeVariableLayout.removeAllComponents();
    lifeVariableLayout.addComponent(new Label("Выберите шаблон условия"));
    descriptionTemplate.setValue("");
  }

  private void templateToForm(VOConditionTemplate conditionTemplate,
                              List<VOConditionActualVariable> actualVariables) {
    log.debug("Select template {}", conditionTemplate);
    if (conditionTemplate == null) {
      return;
    }

    // The template's variable definitions and any cached values are copied into new lists, which
    // DeliveryVariablesUtil pairs into the field map.
    List<VOConditionTemplateVariable> conditionTemplateVariables = new ArrayList<>();
    conditionTemplateVariables.addAll(conditionTemplate.getConditionTemplateVariables());

    List<VOConditionActualVariable> conditionActualVariables = new ArrayList<>();
    if (actualVariables != null) {
      conditionActualVariables.addAll(actualVariables);
    }

    variables = deliveryVariablesUtil
        .makeFieldsForConditionActualVariables(conditionTemplateVariables, conditionActualVariables);

    variableBinders = new ArrayList<>();
    variables.forEach((conditionActualVariable, componentEntry)
        -> variableBinders.add(componentEntry.getKey()));

    // The new fields go into lifeVariableLayout, and the template's description is shown as HTML.
    DeliveryVariablesUtil.componentToLayout(lifeVariableLayout, variables);

    descriptionTemplate.setValue(conditionTemplate.getDescriptionTemplate());
  }

  public void setCloseEventHandler(CloseEventEditDeliveryConditionHandler closeEventHandler) {
    this.closeEventHandler = closeEventHandler;
  }

  /**
   * Extends Serializable so handlers passed in as lambdas are serializable along with this
   * controller.
   */
  public interface CloseEventEditDeliveryConditionHandler extends Serializable {
      void save(VOCondition voCondition);
  }
}
