/*
 * Turns template variables and their saved values into Vaadin form components that are bound to
 * those values, and reads results back from them. Each public makeFields method first merges
 * server values with template definitions by variable name. It then gives every merged variable
 * its own Binder and a component chosen by the variable's component type, and returns a map from
 * each variable to its binder-and-component pair. Callers pass that map to componentToLayout to
 * place the components by tab index, to isValidations to collect binder errors, and to the naming
 * and edited-value helpers to read results. Card-group and organization buttons open a slide-panel
 * picker whose callback writes the selection back into the variable and binds it again.
 */
package su.obvaza.viewstate.impl.administration.delivery;

import com.vaadin.data.Binder;
import com.vaadin.data.BinderValidationStatus;
import com.vaadin.data.HasValue;
import com.vaadin.data.ReadOnlyHasValue;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueContext;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.AbstractComponentContainer;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;

import java.io.Serializable;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.dozer.Mapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.models.SimpleCardGroup;
import su.obvaza.loyalty.api.models.cards.Organization;
import su.obvaza.loyalty.api.models.delivery.service.DeliveryOrganization;
import su.obvaza.loyalty.api.models.delivery.service.DeliverySimpleCardGroup;
import su.obvaza.loyalty.api.models.delivery.spec.VOVariableValue;
import su.obvaza.loyalty.api.models.delivery.variable.ComponentTypeEnum;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryActualVariable;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryVariable;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOConditionActualVariable;
import su.obvaza.loyalty.api.models.delivery.vo.condition.VOConditionTemplateVariable;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapterActualVariable;
import su.obvaza.loyalty.api.models.delivery.vo.gateway.VOAdapterVariable;
import su.obvaza.loyalty.api.models.delivery.vo.variable.VOActualVariable;
import su.obvaza.loyalty.api.models.delivery.vo.variable.VOVariable;
import su.obvaza.viewstate.ICardGroupViewStateBuilder;
import su.obvaza.viewstate.OrganizationView;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.validator.IntegerValidator;

/**
 * Request-scoped Spring bean. The click listeners it registers capture this instance and use its
 * injected picker views and panel service when a button is clicked.
 */
@Component
@Scope("request")
public class DeliveryVariablesUtil {

    /**
     * The port validator uses this message for both a parse failure and an out-of-range number.
     */
    private static final String PORT_RANGE_ERROR_MESSAGE
            = "Значение порта должно быть целым со значением от 0 до 65534"; // 65534 = 2^16 - 2

    private static final Logger log = LoggerFactory.getLogger(DeliveryVariablesUtil.class);

    /**
     * Shown as a tray notification when a picker button is clicked while restCampaignDataApi
     * reports no server access; the picker then stays closed.
     */
    private static final String TEXT_NOTIFICATION_NO_CS = "Нет связи с кассовым сервером. Обратитесь к администратору.";

    /**
     * Initial button caption, and also the caption shown when the bound present value is null.
     * ButtonComponentValidator treats a caption equal to it, ignoring case, as empty.
     */
    private static final String CARD_GROUP_BTN_CAPTION = "выберите группы карт";

    /**
     * Plays the same prompt role for the organization button as the card group caption does for
     * its button.
     */
    private static final String ORGANIZATION_BTN_CAPTION = "выберите организации";

    private static final String TINY_STYLE = "tiny";

    /**
     * One shared instance, applied only to text fields whose variable name is DAYS_BEFORE.
     */
    private static final Validator<String> INTEGER_VALIDATOR = new IntegerValidator();

    /**
     * Used only for the isAccessServer check before a picker opens.
     */
    private final ICampaignDataApi restCampaignDataApi;

    private final SlidePanelService slidePanelService;

    private final ICardGroupViewStateBuilder cardGroupViewStateBuilder;

    private final OrganizationView organizationView;

    /**
     * Converts card group and organization objects between the delivery models and the picker
     * models, in both directions.
     */
    private final Mapper dozerBeanMapper;


    @Autowired
    private DeliveryVariablesUtil(ICampaignDataApi restCampaignDataApi,
                                  SlidePanelService slidePanelService,
                                  ICardGroupViewStateBuilder cardGroupViewStateBuilder,
                                  Mapper dozerBeanMapper,
                                  OrganizationView organizationView) {
        this.restCampaignDataApi = restCampaignDataApi;
        this.slidePanelService = slidePanelService;
        this.cardGroupViewStateBuilder = cardGroupViewStateBuilder;
        this.dozerBeanMapper = dozerBeanMapper;
        this.organizationView = organizationView;
    }


    /**
     * Builds the delivery variable fields. Each merged variable gets a binder, a component, a
     * caption from getNameForForm and a description tooltip. The map is keyed by the variable
     * objects, so its iteration order is unspecified; componentToLayout does the ordering.
     */
    public Map<VODeliveryActualVariable, Map.Entry<Binder<VODeliveryActualVariable>, com.vaadin.ui.Component>>
                                makeFieldsForDeliveryActualVariables(List<VODeliveryVariable> variables,
                                                                     List<VODeliveryActualVariable> actualVariables) {


        Map<VODeliveryActualVariable, Map.Entry<Binder<VODeliveryActualVariable>, com.vaadin.ui.Component>>
                variableComponentMap = new HashMap<>(); // в качестве ключа выступает VODeliveryActualVariable

        List<VODeliveryActualVariable> mergeActualVariables = mergeActualVariablesAndTemplateVariables(actualVariables, variables, VODeliveryActualVariable.class);
        mergeActualVariables.forEach(voActualVariable -> {
            Map.Entry<Binder<VODeliveryActualVariable>, com.vaadin.ui.Component> componentEntry = makeEntryBinderAndComponentWithValue(voActualVariable);
            setCaption(componentEntry, voActualVariable);
            setDescription(componentEntry, voActualVariable);
            variableComponentMap.put(voActualVariable, componentEntry);
        });

        return variableComponentMap;

    }

    /**
     * Same as the delivery variant, but for adapter variables. Template-only names come back as
     * new VOAdapterActualVariable objects linked to their adapter template.
     */
    public Map<VOAdapterActualVariable, Map.Entry<Binder<VOAdapterActualVariable>, com.vaadin.ui.Component>>
                                     makeFieldsForAdapterActualVariables(List<VOAdapterVariable> variables,
																		 List<VOAdapterActualVariable> actualVariables) {



        Map<VOAdapterActualVariable, Map.Entry<Binder<VOAdapterActualVariable>, com.vaadin.ui.Component>>
                variableComponentMap = new HashMap<>(); // в качестве ключа выступает VOAdapterActualVariable
        List<VOAdapterActualVariable> mergeActualVariables = mergeActualVariablesAndTemplateVariables(actualVariables, variables, VOAdapterActualVariable.class);
        mergeActualVariables.forEach(voActualVariable -> {
            Map.Entry<Binder<VOAdapterActualVariable>, com.vaadin.ui.Component> componentEntry = makeEntryBinderAndComponentWithValue(voActualVariable);
            setCaption(componentEntry, voActualVariable);
            setDescription(componentEntry, voActualVariable);
            variableComponentMap.put(voActualVariable, componentEntry);
        });

        return variableComponentMap;

    }


    /**
     * Condition variant. Unlike the other two, it sets no caption or description, so condition
     * components show only their own content, such as button or label text.
     */
    public Map<VOConditionActualVariable, Map.Entry<Binder<VOConditionActualVariable>, com.vaadin.ui.Component>>
                               makeFieldsForConditionActualVariables(List<VOConditionTemplateVariable> variables,
                                                                     List<VOConditionActualVariable> actualVariables) {

        Map<VOConditionActualVariable, Map.Entry<Binder<VOConditionActualVariable>, com.vaadin.ui.Component>>
                variableComponentMap = new HashMap<>(); // в качестве ключа выступает VOConditionActualVariable

        List<VOConditionActualVariable> mergeActualVariables = mergeActualVariablesAndTemplateVariables(actualVariables, variables, VOConditionActualVariable.class);

        mergeActualVariables.forEach(voActualVariable -> {
            Map.Entry<Binder<VOConditionActualVariable>, com.vaadin.ui.Component> componentEntry = makeEntryBinderAndComponentWithValue(voActualVariable);
            variableComponentMap.put(voActualVariable, componentEntry);
        });
        return variableComponentMap;

    }


	/**
	 * The caption is skipped when the type produced no component, as for CHECK_BOX or an unknown
	 * type.
	 */
	private static <V extends VOActualVariable> void setCaption(Map.Entry<Binder<V>, com.vaadin.ui.Component> componentEntry, V voActualVariable) {
		if (componentEntry.getValue() != null) {
			componentEntry.getValue().setCaption(voActualVariable.getNameForForm());
		}
	}

	/**
	 * Only AbstractComponent subclasses carry a description tooltip. isInstance is false for a
	 * null component, so types without a component are skipped.
	 */
	private static <V extends VOActualVariable> void setDescription(Map.Entry<Binder<V>, com.vaadin.ui.Component> componentEntry,
																	V voActualVariable) {
		if (AbstractComponent.class.isInstance(componentEntry.getValue())) {

			AbstractComponent component = (AbstractComponent) componentEntry.getValue();
			component.setDescription(voActualVariable.getDescription());
		}
	}

	/**
	 * объединяет значения переменных, полученные с сервера и шаблонные переменные
	 *
	 * @param actualVariables фактические переменные, полученные с сервера
	 * @param variables       шаблонные переменные
	 * @return список фактических переменных
	 */
	private static <V extends VOActualVariable, T extends VOVariable> List<V> mergeActualVariablesAndTemplateVariables
	(List<V> actualVariables, List<T> variables, Class<V> typeActual) {

		// Keyed by variable name, so if two server values share a name, the later one wins.
		Map<String, V> variableMap = new HashMap<>();
		actualVariables.forEach(voActualVariable -> {
			variableMap.put(voActualVariable.getVariableName(), voActualVariable);
		});
		// Templates only fill gaps: a name already present keeps its server value. Example: server
		// values [A] with templates [A, B] give the server's A plus a new, empty B.
		variables.forEach(voVariable -> {
			if (!variableMap.containsKey(voVariable.getName())) {

				V actualVariable = createActualVariable(typeActual, voVariable);

				variableMap.put(voVariable.getName(), actualVariable);

			}
		});
		// The order comes from HashMap iteration and is unspecified; layout and naming sort by tab
		// index afterwards.
		List<V> mergeActualVariables = new ArrayList<>();
		mergeActualVariables.addAll(variableMap.values());

		return mergeActualVariables;


	}

	/**
	 * Picks the concrete class by exact match on typeActual and links it to its template; any
	 * other class yields null. The template is cast to the matching template type, so callers must
	 * pass templates of the kind that goes with typeActual.
	 */
	private static <T extends VOActualVariable, V extends VOVariable> T createActualVariable(Class<T> typeActual, V voVariable) {
		T variable = null;
		if (VOAdapterActualVariable.class.equals(typeActual)) {
			VOAdapterActualVariable actualVariable = new VOAdapterActualVariable();
			actualVariable.setAdapterVariable((VOAdapterVariable) voVariable);
			variable = (T) actualVariable;
		}
		if (VODeliveryActualVariable.class.equals(typeActual)) {
			VODeliveryActualVariable actualVariable = new VODeliveryActualVariable();
			actualVariable.setDeliveryVariable((VODeliveryVariable) voVariable);
			variable = (T) actualVariable;
		}
		if (VOConditionActualVariable.class.equals(typeActual)) {
			VOConditionActualVariable actualVariable = new VOConditionActualVariable();
			actualVariable.setConditionTemplateVariable((VOConditionTemplateVariable) voVariable);
			variable = (T) actualVariable;
		}
		return variable;
	}

    private <V extends VOActualVariable> Map.Entry<Binder<V>, com.vaadin.ui.Component>
                         makeEntryBinderAndComponentWithValue(V actualVariable) {

        // A null variable yields a null entry instead of a binder-and-component pair.
        if (actualVariable == null) {
            log.warn("Template has no settings");
            return null;
        }

        // Each variable gets its own binder, so validating one field never involves another
        // variable.
        Binder<V> binder = new Binder<>();
        // The bean is set before the fields are bound, so each bind call in createBaseComponent
        // loads the current value into its component straight away.
        binder.setBean(actualVariable);

        com.vaadin.ui.Component component = createBaseComponent(actualVariable.getComponentType().getType(), binder
                , actualVariable.getVOVariable().getName());

        // Null components (CHECK_BOX and unknown types) get no listener and no id. Their entry
        // still holds the binder, paired with a null component.
        if (component != null) {

            // SET LISTENER FOR COMPONENT
            addListener(component, actualVariable.getComponentType().getType(), actualVariable, binder);

            // The template variable name becomes the component id.
            component.setId(actualVariable.getVOVariable().getName());
        }

        // The binder is the key and the component is the value of the returned pair; the layout,
        // validation and caption helpers read one side or the other.
        return new AbstractMap.SimpleEntry<Binder<V>, com.vaadin.ui.Component>(binder, component);

    }


    /**
     * Формирование компонента по типу VODeliveryVariable, с установкой текущего значения и добавлением его в binder
     * @param typeEnum тип компонента
     * @param binder binder, к которому привязывается значение компонента
     * @param variableName имя переменной
     * @param <VO> тип переменной, наследованный от VOActualVariable
     * @return созданный и добавленный в форму компонент или null, в случае, если пришел некорректный тип
     */
    private static <VO extends VOActualVariable> com.vaadin.ui.Component createBaseComponent(ComponentTypeEnum typeEnum, Binder<VO> binder,
                                                                               String variableName)
    {
        com.vaadin.ui.Component component = null;

        switch (typeEnum) {

            case TEXT_FIELD:
                TextField textField = new TextField();
                textField.addStyleName(TINY_STYLE);
                // The empty representation turns an empty field into null, and Vaadin stops at the
                // first failing validator. So the null check must run before the trim check, which
                // dereferences the text. Only DAYS_BEFORE adds integer validation; every other
                // name gets a validator that always passes.
                binder.forField(textField)
                        .withNullRepresentation("")    // in case text field value is null, it will be set as the empty string ""
                        .withValidator(Objects::nonNull, "Значение не может быть пустым")
                        .withValidator((SerializablePredicate<String> & Serializable) text -> !text.trim().isEmpty(), "Значение не может быть пустым")
                        .withValidator(variableName != null && variableName.equals("DAYS_BEFORE")
                                           ? INTEGER_VALIDATOR
                                           : (Validator<String> & Serializable) (value, context) -> ValidationResult.ok())
                        .asRequired()
                        .bind(bean -> ((VOActualVariable) bean).getValue(), (bean, value) ->
                        ((VOActualVariable) bean).setValue(value));
                component = textField;
                break;

            case PORT_FIELD:
                TextField portField = new TextField();
                portField.addStyleName(TINY_STYLE);
                // The port text must parse as an int from 0 to 65534. For example, "8080" passes,
                // while "65535" and "80a" fail with the same message. Surrounding spaces pass the
                // blank check but make parseInt fail.
                binder.forField(portField)
                        .withNullRepresentation("")    // in case text field value is null, it will be set as the empty string ""
                        .withValidator(Objects::nonNull, "Значение не может быть пустым")
                        .withValidator((SerializablePredicate<String> & Serializable) text -> !text.trim().isEmpty(), "Значение не может быть пустым")
                        .withValidator((Validator<String> & Serializable)(input, context) -> {
                            int intValue;
                            try {
                                intValue = Integer.parseInt(input);
                            } catch (NumberFormatException e) {
                                return ValidationResult.error(PORT_RANGE_ERROR_MESSAGE);
                            }
                            if (intValue < 0 || intValue > 65534) {
                                return ValidationResult.error(PORT_RANGE_ERROR_MESSAGE);
                            }
                            return ValidationResult.ok();
                        })
                        .bind(bean -> ((VOActualVariable) bean).getValue(), (bean, value) ->
                                ((VOActualVariable) bean).setValue(value));
                component = portField;
                break;

            case SEX:
                ComboBox<Sex> comboBox = new ComboBox<>();
                comboBox.addStyleName(TINY_STYLE);
                // Each constant's overridden toString serves as its caption.
                comboBox.setItemCaptionGenerator((ItemCaptionGenerator<Sex> & Serializable) given -> Objects.toString(given));
                ListDataProvider<Sex> dataProvider = new ListDataProvider<>(Arrays.asList(Sex.values()));
                comboBox.setDataProvider(dataProvider);
                // The model stores the sex as its numeric code in text. Value "1" reads as FEMALE,
                // an empty value reads as no selection, and choosing MALE writes "0". Clearing the
                // box fails the nonNull validator, so the bean keeps its previous value.
                binder.forField(comboBox)
                        .withValidator(Objects::nonNull, "Значение не может быть пустым")
                        .bind((ValueProvider<VO, Sex> & Serializable) bean -> {
                            if (ObjectUtils.isEmpty(((VOActualVariable) bean).getValue())) {
                                return null;
                            }
                            Integer sex = Integer.valueOf(((VOActualVariable) bean).getValue());
                            return Sex.getSex(sex);
                        }, (bean, sex) ->
                                ((VOActualVariable) bean).setValue(sex != null && sex.getValue() != null ? sex.getValue().toString() : null));
                component = comboBox;
                break;

            case CHECK_BOX:
                // no component is created for check boxes
                break;

            case LABEL:
                Label label = new Label();
                // Display only: the setter is null, and the label shows the variable description,
                // or "Не указано" when that is null.
                binder.forField(new ReadOnlyHasValue<>(label::setValue))
                      .withNullRepresentation("Не указано")
                      .bind(bean -> ((VOVariableValue) bean).getDescription(), null);
                component = label;
                break;

            case CARD_GROUP:
                Button cardGroupBtn = new Button(CARD_GROUP_BTN_CAPTION);
                cardGroupBtn.addStyleName(TINY_STYLE);
                // The binder pushes the present value into the button caption, and a null present
                // value restores the prompt caption. The validator sees that caption and marks the
                // button red while no real value is shown.
                binder.forField(new ReadOnlyHasValue<>(cardGroupBtn::setCaption))
                      .withValidator(new ButtonComponentValidator(cardGroupBtn, CARD_GROUP_BTN_CAPTION))
                      .withNullRepresentation(CARD_GROUP_BTN_CAPTION)
                      .bind(bean -> ((VOActualVariable) bean).getPresentValue(), null);
                component = cardGroupBtn;
                break;

            case ORGANIZATION:
                Button organizationBtn = new Button(ORGANIZATION_BTN_CAPTION);
                organizationBtn.addStyleName(TINY_STYLE);
                // Same caption binding and prompt check as the card group button, using the
                // organization prompt.
                binder.forField(new ReadOnlyHasValue<>(organizationBtn::setCaption))
                      .withValidator(new ButtonComponentValidator(organizationBtn, ORGANIZATION_BTN_CAPTION))
                      .withNullRepresentation(ORGANIZATION_BTN_CAPTION)
                      .bind(bean -> ((VOActualVariable) bean).getPresentValue(), null);
                component = organizationBtn;
                break;

            case MESSAGING_GATEWAYS:
                // The component receives the binder itself; no field is bound in this method.
                component = new MessageGatewaysComponent(binder);
                break;

            // Unrecognised types produce a null component, which is logged as a warning.
            default:
                log.warn("Unknown adapter's variable type");
                break;
        }

        return component;
    }


    /**
     * Установка слушателей на компоненты
     * @param component компонент
     * @param typeEnum тип переменной для выбора нужного типа компонента
     */
    private void addListener(com.vaadin.ui.Component component, ComponentTypeEnum typeEnum, VOActualVariable actualVariable, Binder binder) {

        // Text and port fields copy every change into the present value, which
        // createNameConditionByVariables reads. This happens on every edit, valid or not, while
        // the binder writes value only once validation passes.
        switch (typeEnum) {
            case TEXT_FIELD:
            case PORT_FIELD:
                TextField textField = (TextField) component;
                textField.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable)
                        event
                                         -> {actualVariable.setPresentValue(
                        (String) event.getValue()
                );});
                break;

            // The present value gets the display name, so selecting FEMALE leaves value "1" and
            // present value "Женский".
            case SEX:
                ComboBox comboBox = (ComboBox) component;
                comboBox.addValueChangeListener((HasValue.ValueChangeListener<Sex> & Serializable) event -> {
                    actualVariable.setPresentValue(event.getValue() != null ? event.getValue().toString() : null);
                });
                break;

            // Picker buttons hand over their own binder, so the selection callback can bind the
            // variable again and refresh the caption.
            case CARD_GROUP:
                Button cargGroupBtn = (Button) component;
                cargGroupBtn.addClickListener((Button.ClickListener & Serializable) event -> openCardGroupForm(actualVariable, binder));

                break;

            case ORGANIZATION:
                Button organizationBtn = (Button) component;
                organizationBtn.addClickListener((Button.ClickListener & Serializable) event -> openOrganizationForm(actualVariable, binder));

                break;
            // LABEL, CHECK_BOX and MESSAGING_GATEWAYS get no listener here.
            default:
                break;
        }

    }

    /**
     * Opens the organization picker in its slide panel. The steps run in a fixed order: access
     * check, target panel, preselection, callback, then expand and activate, so the view has its
     * panel and callback before it is shown. The variable is cast to VOConditionActualVariable, so
     * only condition variables can use the organization type.
     */
    private void openOrganizationForm(VOActualVariable actualVariable, Binder binder) {
        // Without server access, only a notification is shown and the picker is not opened.
        if (!restCampaignDataApi.isAccessServer()) {
            Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
            return;
        }

        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.ORGANIZATION);
        organizationView.setTargetComponent(pan);

        VOConditionActualVariable conditionActualVariable = null;
        if (!ObjectUtils.isEmpty(actualVariable)) {
            conditionActualVariable = (VOConditionActualVariable) actualVariable;
            if (!ObjectUtils.isEmpty(conditionActualVariable) &&
                    !CollectionUtils.isEmpty(conditionActualVariable.getDeliveryOrganizations())) {
                // The picker is preloaded with the current selection, keyed by organization code.
                organizationView.setOrganizations(
                        convertOrganization(conditionActualVariable.getDeliveryOrganizations(), dozerBeanMapper));
            }
        }

        VOConditionActualVariable finalConditionActualVariable = conditionActualVariable;
        // On confirm, the selection replaces the stored delivery organizations. The present value
        // lists the names and the value lists the codes, each quoted and joined by commas.
        // Example: codes 01 and 02 named A and B give value "01","02" and present value "A","B".
        organizationView.setCallback((Map<String, Organization> organizations) -> {

            if (!ObjectUtils.isEmpty(finalConditionActualVariable)) {
                finalConditionActualVariable.setDeliveryOrganizations(
                        convertDeliveryOrganization(organizations, dozerBeanMapper));
            }

            String presentValue =
                    createPresentValue(organizations.values().stream()
                            .map(Organization::getName)
                            .collect(Collectors.toList())
                    );
            String value =
                    createValueWithDoubleQuotes(organizations.values().stream()
                            .map(Organization::getCode)
                            .collect(Collectors.toList())
                    );
            finalConditionActualVariable.setPresentValue(presentValue);
            finalConditionActualVariable.setValue(value);

            // Setting the bean again reads it back into the fields, so the button caption changes
            // to the new present value.
            binder.setBean(finalConditionActualVariable);
        });
        // The panel expands only after the callback is registered; then the view is activated with
        // the preset panel and data.
        slidePanelService.setExpanded(SlidePanelService.Location.ORGANIZATION, true);
        organizationView.activateViewState();
    }

    /**
     * Card group counterpart of openOrganizationForm. Existing groups put the picker in EDIT mode
     * with those groups preloaded; otherwise it opens in ADD mode.
     */
    private void openCardGroupForm(VOActualVariable actualVariable, Binder binder) {
        if (!restCampaignDataApi.isAccessServer()) {
            Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
            return;
        }

        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CARD_GROUP);
        cardGroupViewStateBuilder.setTargetComponent(pan);

        VOConditionActualVariable conditionActualVariable = null;
        if (actualVariable!= null) {
            conditionActualVariable = (VOConditionActualVariable) actualVariable;
        }

        if (conditionActualVariable != null
            && !CollectionUtils.isEmpty(conditionActualVariable.getDeliverySimpleCardGroups())) {
            cardGroupViewStateBuilder.setMode(ModeForm.Mode.EDIT);
            cardGroupViewStateBuilder.setCardGroups(
                    convertSimpleCardGroup(conditionActualVariable.getDeliverySimpleCardGroups(), dozerBeanMapper));
        } else {
            cardGroupViewStateBuilder.setMode(ModeForm.Mode.ADD);
        }
        // On confirm, the groups replace the stored delivery card groups. The present value is the
        // quoted names, and the value is the bare ids joined by commas: ids 3 and 7 give "3,7".
        cardGroupViewStateBuilder.setCallback((Map<String, SimpleCardGroup> groups) -> {

            VOConditionActualVariable conditionVariable = null;
            if (actualVariable!= null) {
                conditionVariable = (VOConditionActualVariable) actualVariable;
            }

            if (conditionVariable != null) {
                conditionVariable.setDeliverySimpleCardGroups(
                        convertDeliverySimpleCardGroup(groups, dozerBeanMapper));
            }

            String presentValue = createPresentValue(groups.values().stream()
                    .map(SimpleCardGroup::getName)
                    .collect(Collectors.toList()));
            String value = createValue(groups.values().stream()
                    .map(SimpleCardGroup::getIdcardgroup)
                    .collect(Collectors.toList()));
            conditionVariable.setPresentValue(presentValue);
            conditionVariable.setValue(value);

            // Binding again refreshes the button caption from the new present value.
            binder.setBean(conditionVariable);
        });
        slidePanelService.setExpanded(SlidePanelService.Location.CARD_GROUP, true);
        cardGroupViewStateBuilder.activateViewState();
    }

    /**
     * Wraps each item in double quotes and joins them with commas, without spaces. An empty or
     * null list gives null, so an empty pick resets the button to its prompt caption.
     */
    private static String createPresentValue(List<String> values) {
         String presentValue = null;
        if (!CollectionUtils.isEmpty(values)) {
            presentValue = String.join(",", values.stream()
                    .map(s -> "\"" + s + "\"")
                    .collect(Collectors.toList()));
        }

        return presentValue;
    }

    /**
     * Same quoting as createPresentValue, used here for the organization codes in the stored
     * value.
     */
    private static String createValueWithDoubleQuotes(List<String> values) {
        String value = null;
        if (!CollectionUtils.isEmpty(values)) {
            value = String.join(",", values.stream()
                    .map(s -> "\"" + s + "\"")
                    .collect(Collectors.toList()));
        }

        return value;
    }

    /**
     * Joins the ids without quotes: [3, 7] gives "3,7", and an empty or null list gives null.
     */
    private static String createValue(List<Integer> values) {
        String value = null;
        if (!CollectionUtils.isEmpty(values)) {
            value = String.join(",", values.stream()
                    .map(s -> s.toString())
                    .collect(Collectors.toList()));
        }

        return value;
    }

    /**
     * Keyed by card group id as text for the picker. Collectors.toMap throws IllegalStateException
     * if two groups share an id.
     */
    private static Map<String, SimpleCardGroup> convertSimpleCardGroup(List<DeliverySimpleCardGroup> deliverySimpleCardGroups,
                                                                          Mapper mapper) {

        return deliverySimpleCardGroups.stream()
                .collect(Collectors.toMap(
                                o -> o.getIdcardgroup().toString(),
                                o -> mapper.map(o, SimpleCardGroup.class))
                );
    }

    /**
     * Keyed by organization code; two entries with the same code make Collectors.toMap throw
     * IllegalStateException.
     */
    private static Map<String, Organization> convertOrganization(List<DeliveryOrganization> deliveryOrganizations,
                                                                    Mapper mapper) {
        return deliveryOrganizations.stream()
                .collect(Collectors.toMap(
                        DeliveryOrganization::getCode,
                        o -> mapper.map(o, Organization.class))
                );
    }

    /**
     * The list follows the map's value iteration order.
     */
    private static List<DeliverySimpleCardGroup> convertDeliverySimpleCardGroup(Map<String, SimpleCardGroup> simpleCardGroupMap,
                                                                                    Mapper mapper) {
        return simpleCardGroupMap.values().stream()
                .map(simpleCardGroup -> mapper.map(simpleCardGroup, DeliverySimpleCardGroup.class))
                .collect(Collectors.toList());
    }

    private static List<DeliveryOrganization> convertDeliveryOrganization(Map<String, Organization> organizationMap,
                                                                                    Mapper mapper) {
        return organizationMap.values().stream()
                .map(organization -> mapper.map(organization, DeliveryOrganization.class))
                .collect(Collectors.toList());
    }

    /**
     * Sex choices stored by numeric code. toString gives the display caption, which is used in the
     * combo box and in the present value.
     */
    public enum Sex {
        MALE(0) {
            @Override
            public String toString() {
                return "Мужской";
            }
        },
        FEMALE(1) {
            @Override
            public String toString() {
                return "Женский";
            }
        };

        private Integer value;

        Sex(Integer value) {
            this.value = value;
        }

        /**
         * Maps stored codes back to constants: 0 is MALE, 1 is FEMALE, and any other code gives
         * null, which the combo box shows as no selection.
         */
        public static Sex getSex(Integer value) {
            switch (value) {
                case 0:
                    return MALE;
                case 1:
                    return FEMALE;
                default:
                    return null;
            }
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * Clears the container and adds the components again, sorted by the variables' tab index.
     * Indexed variables come first in ascending order, and those without an index follow. The
     * comparator never returns 0, so equal indexes never merge into one entry. Example: indexes 2,
     * null, 1 are placed as 1, 2, then the one without an index.
     */
    public static <V extends VOActualVariable> AbstractComponentContainer componentToLayout(
            AbstractComponentContainer container, Map<V, Map.Entry<Binder<V>, com.vaadin.ui.Component>> map) {

        Map<VOActualVariable, com.vaadin.ui.Component> components = new TreeMap<>((first, second) -> {

            Integer tabIndex1 = first.getTabIndex();
            Integer tabIndex2 = second.getTabIndex();
            if (tabIndex1 == null) {
                return tabIndex2 == null ? -1 : 1;
            } else if (tabIndex2 == null) {
                return -1;
            }
            int result = tabIndex1.compareTo(tabIndex2);
            return result != 0 ? result : -1;
        });

        // Removing everything first lets the same container be rebuilt by repeated calls without
        // duplicates.
        container.removeAllComponents();

        map.forEach((voActualVariable, binderComponentEntry) -> {
            com.vaadin.ui.Component component = components.put(voActualVariable, binderComponentEntry.getValue());
        });

        components.values().forEach(component -> {
            // Null components (CHECK_BOX and unknown types) are left out of the layout.
            if(!Objects.isNull(component)){
				component.addStyleName("middleAlignment");
				component.addStyleName("live_text_margin");
				container.addComponent(component);
			}
        });

        return container;

    }

    /**
     * Returns the variables whose template has getHasEditValue set. A null or empty map logs a
     * warning and returns an immutable empty list.
     */
    public static <V extends VOActualVariable> List<V> getValuesWithHasValueChangeComponent(Map<V, Map.Entry<Binder<V>, com.vaadin.ui.Component>> entryMap) {

        if (CollectionUtils.isEmpty(entryMap)) {
            log.warn("EntryMap is empty");
            return Collections.emptyList();
        }

        return entryMap.keySet().stream()
                .filter(v -> v.getVOVariable().getHasEditValue())
                .collect(Collectors.toList());

    }

    /**
	 * кнструирует значение condition name из значений переменных
	 * @param entryMap переменные, на основании которых строится наименование
	 * @param <V> тип переменных, наследованный от VOActualVariable
	 * @return название условия
	 */
	public static <V extends VOActualVariable> String createNameConditionByVariables(Map<V,
			Map.Entry<Binder<V>, com.vaadin.ui.Component>> entryMap) {

		// Sorted by tab index, so the name reads in form order.
		List<VOActualVariable> variableList = entryMap.keySet()
													  .stream()
													  .sorted(Comparator.comparing(VOVariableValue::getTabIndex))
													  .collect(Collectors.toList());
		List<String> valuesCondition = new ArrayList<>();

		variableList.stream().forEach(actualVariable -> {

			// Если компонент - надпись, то берем описание переменной, иначе - значение компонента
			if (actualVariable.getComponentType().getType() == ComponentTypeEnum.LABEL) {
				valuesCondition.add(actualVariable.getVOVariable().getDescription());
			} else {
				valuesCondition.add(actualVariable.getPresentValue());
			}

		});

		// Example: label description "more than", present value "5" and label description "times"
		// give "more than 5 times".
		return String.join(" ", valuesCondition);
	}

    /**
     * возвращает все ошибки, найденные при валидации
     * @param actualVariableEntryMap переменные для валидации
     * @return список ошибок
     */
    public static List<ValidationResult> isValidations(Map<VOConditionActualVariable, Map.Entry<Binder<VOConditionActualVariable>, com.vaadin.ui.Component>> actualVariableEntryMap) {

        List<ValidationResult> validationResults = new ArrayList<>();
        // Every binder is validated without stopping at the first failure, so all fields show
        // their errors at once. An empty result means every field is valid.
        actualVariableEntryMap.forEach((voConditionActualVariable, binderComponentEntry) -> {
            BinderValidationStatus status = binderComponentEntry.getKey().validate();
            validationResults.addAll(status.getValidationErrors());
        });

        return validationResults;
    }

    /**
     * Checks a button's bound caption and marks the button with the colorRed style while it shows
     * no real value.
     */
    private static class ButtonComponentValidator implements Validator<String> {

        private final Button button;
        private final String nullPresentValue;

        public ButtonComponentValidator(Button button, String nullPresentValue) {
            this.button = button;
            this.nullPresentValue = nullPresentValue;
        }

        @Override
        public ValidationResult apply(String value, ValueContext context) {
            // Compares with the prompt caption, ignoring case, because withNullRepresentation puts
            // the prompt into the caption when no value is chosen.
            if (StringUtils.isEmpty(value) || value.toLowerCase().equals(nullPresentValue.toLowerCase())) {
                button.addStyleName("colorRed");
                return ValidationResult.error("Значение не может быть пустым");
            }

            // Removing the style on success clears an earlier red mark once a value is chosen.
            button.removeStyleName("colorRed");
            return ValidationResult.ok();
        }
    }
}
