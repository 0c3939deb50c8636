/*
 * Drives a session-scoped form that applies one set of card settings to a list of card numbers and
 * creates those cards in batches. claraReadyPhase wires the template's components: binders,
 * converters, validators, blur normalisers, checkbox toggles, date-range listeners and a slide-out
 * card group picker. openForm resets this state for each opening: a new VOCard is bound to both
 * binders, the fields are reset and the user is read from the session. The OK button runs
 * validate, then hands the card numbers from GenerateAndPasteCardFormController to
 * LongRequestService. That service creates the cards batch by batch and shows a per-number result
 * window.
 */
package su.obvaza.viewstate.impl.cards.card.multi;

import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.event.FieldEvents;
import com.vaadin.server.ErrorMessage;
import com.vaadin.server.Setter;
import com.vaadin.shared.ui.ErrorLevel;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.CheckBoxGroup;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.AbstractField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.dozer.Mapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.Assert;
import org.vaadin.teemu.clara.Clara;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.CustomCheckBoxGroupValues.CustomCheckboxGroupValues;
import su.obvaza.binding.BitMaskToSetConverter;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.CardGroup;
import su.obvaza.loyalty.api.models.cards.CardGroupTypes;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.loyalty.vaadin.clara.ClaraTemplatesPlaceholder;
import su.obvaza.loyalty.vaadin.ui.composite.v8.ObjectSelectComposite;
import su.obvaza.viewstate.impl.EndDateCheckBoxListener;
import su.obvaza.viewstate.impl.EndDateRangeListener;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.StartDateCheckBoxListener;
import su.obvaza.viewstate.impl.StartDateRangeListener;
import su.obvaza.viewstate.impl.cards.BeanInitializer;
import su.obvaza.viewstate.impl.cards.StyleHandler;
import su.obvaza.viewstate.impl.cards.VaadinComponentTraverser;
import su.obvaza.viewstate.impl.cards.card.BonusApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.cards.card.GenerateAndPasteCardFormController;
import su.obvaza.viewstate.impl.cards.cardgroup.CardGroupApiChecker;
import su.obvaza.viewstate.impl.cards.cardgroup.CardGroupTable2LevelController;
import su.obvaza.viewstate.impl.cards.vo.MultiCardStatus;
import su.obvaza.viewstate.impl.cards.vo.VOCard;
import su.obvaza.viewstate.impl.cards.vo.VOCardGroup;
import su.obvaza.viewstate.impl.converter.StringToBigDecimalConverterExtended;
import su.obvaza.viewstate.impl.group.result.AbstractShowAssetsResults;
import su.obvaza.viewstate.impl.group.result.CardShowAssetsResults;
import su.obvaza.viewstate.impl.longresuest.LongOperation;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;
import su.obvaza.viewstate.impl.validator.v8.BigDecimalRangeValidatorExtended;
import su.obvaza.viewstate.impl.validator.v8.ValidationUtil;

/**
 * Session scope without a proxy gives each HTTP session its own instance, so the form state held
 * in fields such as voCard and loyaltyUser is not shared between users.
 */
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "cards--multi-card-creator-form.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class MultiCardCreatorController extends AbstractMultiController implements ClaraWireCallback {

  private static final Logger log = LoggerFactory.getLogger(MultiCardCreatorController.class);
  /**
   * Upper bound passed to the range validator for both multiplicator and multiplicatorcurrent; the
   * lower bound is BigDecimal.ZERO.
   */
  private static final String MULTIPLICATOR_VALUE = "9999999999999.99";
  /**
   * Upper bound for the card sum field, with zero as the lower bound.
   */
  private static final String CARD_SUM_VALUE = "999999999999999999.99";
  private static final String NUMBER_FORMAT_ERR_MSG = "Conversion to BigDecimal was failed";
  /**
   * Compared with each result description in clearAndClose; only numbers whose description equals
   * it are removed from the pending list.
   */
  private static final String SUCCESS_MESSAGE = "Успешно";
  /**
   * Bean edited by the form, replaced on each openForm. Both binders, the bonus status validator
   * and the OK button all read this same instance.
   */
  private VOCard voCard;
  /**
   * Set from SessionService in openForm and passed to the card group lookup, so the picker must
   * not be used before openForm has run.
   */
  private LoyaltyUser loyaltyUser;
  /**
   * Holds every field except bonusState, so validating it never demands a status for non-bonus
   * groups.
   */
  private Binder<VOCard> cardBinder;
  /**
   * Binds only bonusState. validate() checks this binder only when the chosen group is in bonus
   * mode.
   */
  private Binder<VOCard> binderCardStatus;

  @UiField
  private VerticalLayout multiCardCreatorRoot;
  @UiField
  private Button cancelBtn;
  @UiField
  private CheckBox validityDateBegEnabled;
  @UiField
  private CheckBox multiplicatorbegEnabled;
  @UiField
  private CheckBox multiplicatorcurrentEnabled;
  @UiField
  private CheckBox cardSumEnabled;
  @UiField
  private CheckBox validitydateendEnabled;
  @UiField
  private CheckBox multiplicatorendEnabled;
  @UiField
  private CheckBox multiplicatorEnabled;
  @UiField
  private CheckBox discountpercentEnabled;
  @UiField
  private CheckBox blocked;
  @UiField
  private DateField validitydatebeg;
  @UiField
  private DateField validitydateend;
  @UiField
  private DateField multiplicatorbeg;
  @UiField
  private DateField multiplicatorend;
  @UiField
  private TextField cardSum;
  @UiField
  private TextField multiplicator;
  @UiField
  private TextField discountpercent;
  @UiField
  private TextField multiplicatorcurrent;
  @UiField
  private ObjectSelectComposite cardgroup;
  @UiField
  private Button okBtn;
  @UiField
  private Panel generateCardPanel;
  @UiField
  private ComboBox<BonusCard.StatusEnum> bonusState;
  @UiField
  private CheckBoxGroup<String> options;

  /**
   * Number of card numbers sent per createCards call; defaults to 200 when the property is absent
   * and must be positive for ListUtils.partition.
   */
  @Value("${su.obvaza.loyalty.group.generate.batch-size:200}")
  private Integer batchSize;

  private final SlidePanelService slidePanelService;
  private final StyleHandler styleHandler;
  private final CardApiChecker cardApiChecker;
  private final CardGroupApiChecker cardGroupApiChecker;
  private final CardGroupTable2LevelController cardGroupTable2LevelController;
  private final ICampaignDataApi restCampaignDataApi;
  private final Mapper mapper;
  private final GenerateAndPasteCardFormController generateAndPasteCardFormController;
  private final LongRequestService longRequestService;
  private final CardShowAssetsResults showAssetsResults;
  private final BonusApiChecker bonusApiChecker;
  private final CardService cardService;

  @Autowired
  public MultiCardCreatorController(SlidePanelService slidePanelService,
      StyleHandler styleHandler,
      @Lazy CardApiChecker cardApiChecker,
      @Lazy CardGroupApiChecker cardGroupApiChecker,
      @Lazy CardGroupTable2LevelController cardGroupTable2LevelController,
      ICampaignDataApi restCampaignDataApi,
      Mapper mapper, GenerateAndPasteCardFormController generateAndPasteCardFormController,
      @Lazy LongRequestService longRequestService,
      CardShowAssetsResults showAssetsResults,
      @Lazy BonusApiChecker bonusApiChecker, CardService cardService) {
    super(cardService);
    this.slidePanelService = slidePanelService;
    this.styleHandler = styleHandler;
    this.cardApiChecker = cardApiChecker;
    this.cardGroupApiChecker = cardGroupApiChecker;
    this.cardGroupTable2LevelController = cardGroupTable2LevelController;
    this.restCampaignDataApi = restCampaignDataApi;
    this.mapper = mapper;
    this.generateAndPasteCardFormController = generateAndPasteCardFormController;
    this.longRequestService = longRequestService;
    this.showAssetsResults = showAssetsResults;
    this.bonusApiChecker = bonusApiChecker;
    this.cardService = cardService;
  }

  @Override
  public void claraReadyPhase() {
    cardBinder = new Binder<>(VOCard.class);
    binderCardStatus = new Binder<>(VOCard.class);
    // Make validation visible on every legacy field once its value changes.
    VaadinComponentTraverser.traverseComponentTree(
        multiCardCreatorRoot,
        component -> {
          // Only legacy v7 fields are matched. Each one gets a listener that turns on validation
          // display after its first value change, so empty fields do not show errors when the form
          // opens.
          if (component instanceof AbstractField) {
            ((AbstractField) component).addValueChangeListener(
                (Property.ValueChangeListener & Serializable) valueChangeEvent
                    -> ((AbstractField) component).setValidationVisible(true));
          }
        }
    );

    // CARD_OPTIONS is used both as the checkbox items and by the bitmask converter below, so the
    // two stay in the same order.
    options.setItems(CustomCheckboxGroupValues.CARD_OPTIONS);
    // Only picking a new group is supported, as the value change handler below shows, so the edit
    // button is hidden.
    cardgroup.getEdit().setVisible(false);
    // Clearing the group also disables, empties and clears errors on the status box, because a
    // status is only relevant once a bonus group is chosen.
    cardgroup.getClear().addClickListener((Button.ClickListener & Serializable) event -> {
      bonusState.setEnabled(false);
      bonusState.setComponentError(null);
      bonusState.setSelectedItem(null);
    });
    bonusState.setItems(BonusCard.StatusEnum.values());
    bonusState.setItemCaptionGenerator((ItemCaptionGenerator<BonusCard.StatusEnum> &
        Serializable) BonusCard.StatusEnum::getDescription);
    // Bound by property name rather than getter/setter, so renaming the options property on VOCard
    // breaks this only at runtime.
    cardBinder.forField(options)
        .withConverter(new BitMaskToSetConverter(CustomCheckboxGroupValues.CARD_OPTIONS))
        .bind("options");
    // Makes a chosen group mandatory. validate() depends on this check passing first, because its
    // later casts call getCardmode on the group value.
    cardBinder.forField(cardgroup)
        .withValidator((Validator<Object> & Serializable) (value, context) -> value != null
            ? ValidationResult.ok()
            : ValidationResult.error("Необходимо выбрать группу карт"))
        .bind(VOCard::getCardgroup,
            (Setter<VOCard, Object> & Serializable) (bean, value) -> bean.setCardgroup((VOCardGroup) value));
    // Empty text maps to null. Non-empty text is converted to BigDecimal and must fall between
    // zero and CARD_SUM_VALUE.
    cardBinder.forField(cardSum).withNullRepresentation("")
        .withConverter(new StringToBigDecimalConverterExtended())
        .withValidator(new BigDecimalRangeValidatorExtended(BigDecimal.ZERO,
            new BigDecimal(CARD_SUM_VALUE)))
        .bind(VOCard::getCardSum, VOCard::setCardSum);
    cardSum.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> ValidationUtil
        .replaceCommaToDot(cardSum));
    // Rewrites the text into plain form when focus leaves, but only while the field shows no
    // error. If the whole binder is valid, the bound value is used; otherwise the raw text is
    // parsed directly, so "007.50" becomes "7.50". Unparseable text is left as typed and the
    // exception is only logged at debug level.
    cardSum.addBlurListener((FieldEvents.BlurListener & Serializable) blurEvent -> {
      if (cardSum.getComponentError() == null) {
        if (cardBinder.isValid()) {
          BigDecimal bigDecimal = cardBinder.getBean().getCardSum();
          cardSum.setValue(bigDecimal != null ? bigDecimal.toPlainString() : "");
        } else {
          try {
            if (cardSum.getValue() != null && !cardSum.getValue().isEmpty()) {
              cardSum.setValue(new BigDecimal(cardSum.getValue()).toPlainString());
            }
          } catch (NumberFormatException e) {
            log.debug(NUMBER_FORMAT_ERR_MSG, e);
          }
        }
      }
    });
    // Same conversion and blur normalisation as the card sum, bounded by MULTIPLICATOR_VALUE.
    cardBinder.forField(multiplicator).withNullRepresentation("")
        .withConverter(new StringToBigDecimalConverterExtended())
        .withValidator(new BigDecimalRangeValidatorExtended(BigDecimal.ZERO,
            new BigDecimal(MULTIPLICATOR_VALUE)))
        .bind(VOCard::getMultiplicator, VOCard::setMultiplicator);
    multiplicator.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> ValidationUtil
        .replaceCommaToDot(multiplicator));
    multiplicator.addBlurListener((FieldEvents.BlurListener & Serializable) blurEvent -> {
      if (multiplicator.getComponentError() == null) {
        if (cardBinder.isValid()) {
          BigDecimal bigDecimal = cardBinder.getBean().getMultiplicator();
          multiplicator.setValue(bigDecimal != null ? bigDecimal.toPlainString() : "");
        } else {
          try {
            if (multiplicator.getValue() != null && !multiplicator.getValue().isEmpty()) {
              multiplicator.setValue(new BigDecimal(multiplicator.getValue()).toPlainString());
            }
          } catch (NumberFormatException e) {
            log.debug(NUMBER_FORMAT_ERR_MSG, e);
          }
        }
      }
    });
    // Discount percent is limited to the range from zero to 100.
    cardBinder.forField(discountpercent).withNullRepresentation("")
        .withConverter(new StringToBigDecimalConverterExtended())
        .withValidator(new BigDecimalRangeValidatorExtended(BigDecimal.ZERO, new BigDecimal("100")))
        .bind(VOCard::getDiscountpercent, VOCard::setDiscountpercent);
    discountpercent.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> ValidationUtil
        .replaceCommaToDot(discountpercent));
    discountpercent.addBlurListener((FieldEvents.BlurListener & Serializable) blurEvent -> {
      if (discountpercent.getComponentError() == null) {
        if (cardBinder.isValid()) {
          BigDecimal bigDecimal = cardBinder.getBean().getDiscountpercent();
          discountpercent.setValue(bigDecimal != null ? bigDecimal.toPlainString() : "");
        } else {
          try {
            if (discountpercent.getValue() != null && !discountpercent.getValue().isEmpty()) {
              discountpercent.setValue(new BigDecimal(discountpercent.getValue()).toPlainString());
            }
          } catch (NumberFormatException e) {
            log.debug(NUMBER_FORMAT_ERR_MSG, e);
          }
        }
      }
    });
    // The current multiplier uses the same bounds and blur handling as multiplicator.
    cardBinder.forField(multiplicatorcurrent).withNullRepresentation("")
        .withConverter(new StringToBigDecimalConverterExtended())
        .withValidator(new BigDecimalRangeValidatorExtended(BigDecimal.ZERO,
            new BigDecimal(MULTIPLICATOR_VALUE)))
        .bind(VOCard::getMultiplicatorcurrent, VOCard::setMultiplicatorcurrent);
    multiplicatorcurrent.addValueChangeListener((HasValue.ValueChangeListener & Serializable) event -> ValidationUtil
        .replaceCommaToDot(multiplicatorcurrent));
    multiplicatorcurrent.addBlurListener((FieldEvents.BlurListener & Serializable) blurEvent -> {
      if (multiplicatorcurrent.getComponentError() == null) {
        if (cardBinder.isValid()) {
          BigDecimal bigDecimal = cardBinder.getBean().getMultiplicatorcurrent();
          multiplicatorcurrent.setValue(bigDecimal != null ? bigDecimal.toPlainString() : "");
        } else {
          try {
            if (multiplicatorcurrent.getValue() != null && !multiplicatorcurrent.getValue()
                .isEmpty()) {
              multiplicatorcurrent.setValue(new BigDecimal(multiplicatorcurrent.getValue())
                  .toPlainString());
            }
          } catch (NumberFormatException e) {
            log.debug(NUMBER_FORMAT_ERR_MSG, e);
          }
        }
      }
    });
    // Date and flag fields need no converter because their types match VOCard directly.
    cardBinder.forField(blocked).bind(VOCard::getBlocked, VOCard::setBlocked);
    cardBinder.forField(validitydatebeg)
        .bind(VOCard::getValiditydatebeg, VOCard::setValiditydatebeg);
    cardBinder.forField(validitydateend)
        .bind(VOCard::getValiditydateend, VOCard::setValiditydateend);
    cardBinder.forField(multiplicatorbeg)
        .bind(VOCard::getMultiplicatorbeg, VOCard::setMultiplicatorbeg);
    cardBinder.forField(multiplicatorend)
        .bind(VOCard::getMultiplicatorend, VOCard::setMultiplicatorend);

    // Status is required when no bean or group is set yet, or when the group's card mode equals
    // BONUS. For any other group the validator always passes, even with no status selected.
    binderCardStatus.forField(bonusState)
        .withValidator((Validator<BonusCard.StatusEnum> & Serializable) (statusEnum, context) ->
            statusEnum == null && (voCard == null || voCard.getCardgroup() == null ||
                voCard.getCardgroup().getCardmode()
                    .equals(CardGroupTypes.BONUS.getNumber()))
                ? ValidationResult.error("Необходимо выбрать статус карты")
                : ValidationResult.ok())
        .bind(VOCard::getBonusState, VOCard::setBonusState);

    // The handler only reacts to create-new requests; any other change is logged and ignored.
    cardgroup.setValueChangeHandler(property -> {
      if (property.isCreateNew()) {
        // Open the card group table to pick a card group.
        if (!cardGroupApiChecker.isApiAccessible(true)) {
          return;
        }
        final SlidePanelService.Location location = SlidePanelService.Location.CARDS_MULTI_CARD_CARDGROUPTABLE;
        slidePanelService.setExpanded(location, true);
        final Panel pan = slidePanelService.getTargetPanel(location);
        cardGroupTable2LevelController.getCardGroupTable().setValue(property.getValue());
        cardGroupTable2LevelController.resetFields();
        // A fresh form is built from the template on each request. The OK and cancel listeners
        // below therefore attach to new buttons and do not pile up across openings.
        final com.vaadin.ui.Component formRoot = Clara
            .create(ClaraTemplatesPlaceholder.class.getResourceAsStream(
                "cards--card-group-table-form.xml"));
        ((Panel) Clara
            .findComponentById(formRoot, "contentPanel"))
            .setContent(cardGroupTable2LevelController.getCardGroupTableRoot());
        pan.setContent(formRoot);
        // These local buttons belong to the picker form and shadow the fields of the same name on
        // the main form.
        final Button cancelBtn = (Button) Clara.findComponentById(formRoot, "cancelBtn");
        cancelBtn.addClickListener((Button.ClickListener & Serializable) clickEvent ->
            slidePanelService.setExpanded(location, false));
        final Button okBtn = (Button) Clara.findComponentById(formRoot, "okBtn");
        // Re-checks API access on confirm, since the service may have become unavailable while the
        // panel was open.
        okBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
          if (!cardGroupApiChecker.isApiAccessible(true)) {
            return;
          }
          final VOCardGroup viewCardGroup = (VOCardGroup) cardGroupTable2LevelController.getCardGroupTable()
              .getValue();
          if (viewCardGroup == null) {
            Notification.show("Не выбрана группа карт в списке.");
            return;
          }
          // Fetch the selected card group from the Cash server over the rest API.
          CardGroup domainCardGroup;
          // The group is reloaded from the server rather than taken from the table row, so a group
          // deleted since the table loaded is caught below.
          try {
            domainCardGroup = restCampaignDataApi.getCardGroup(loyaltyUser,
                viewCardGroup.getIdCardGroup().toString());
          } catch (ServiceLoyaltyException e1) {
            Notification.show("", "Не удалось выполнить запрос к серверу при получении "
                + "группы карт.", Notification.Type.WARNING_MESSAGE);
            log.warn("Cash server has rejected card group retrieve request.", e1);
            return;
          }
          if (domainCardGroup == null) {
            Notification.show("Группа карт '" + viewCardGroup.getIdCardGroup()
                + "' не найдена на сервере. Возможно была удалена.", Notification.Type.WARNING_MESSAGE);
            return;
          }
          cardgroup.getTextField().setComponentError(null);
          // For bonus groups, the status box is enabled and flagged in red when empty. For other
          // groups it is disabled and emptied so no stale status is kept.
          if (domainCardGroup.getCardmode().intValue() == CardGroupTypes.BONUS.getNumber()) {
            if (!bonusState.getSelectedItem().isPresent()) {
              bonusState.setComponentError(new ErrorMessage() {
                @Override
                public ErrorLevel getErrorLevel() {
                  return ErrorLevel.ERROR;
                }

                @Override
                public String getFormattedHtmlMessage() {
                  return "Необходимо выбрать статус карты";
                }
              });
            }
            bonusState.setEnabled(true);
          } else {
            bonusState.setEnabled(false);
            bonusState.setComponentError(null);
            bonusState.setSelectedItem(null);
          }
          // The server group is mapped to the view type before being submitted as the composite's
          // new value; the panel collapses only after that succeeds.
          property.setValue(mapper.map(domainCardGroup, VOCardGroup.class));
          property.submit();
          slidePanelService.setExpanded(location, false);
        });
        // Starts loading the table's card groups after the panel and its listeners are set up.
        cardGroupTable2LevelController.loadingCardGroup();
      } else {
        // Editing of card group is unsupported!
        log.warn("Editing of card group is unsupported!");
      }
    });
    styleHandler.handleComponentStyleProperties(multiCardCreatorRoot);

    // Cancelling discards the number list and then closes through the superclass handler, which
    // may be absent.
    cancelBtn.addClickListener((Button.ClickListener & Serializable) event -> {
      generateAndPasteCardFormController.exit();
      if (getCloseEventHandler() != null) {
        getCloseEventHandler().close();
      }
    });
    // Each "enabled" checkbox toggles its paired text field through switchCheckBoxValue.
    cardSumEnabled.addValueChangeListener(
        (HasValue.ValueChangeListener & Serializable) event -> switchCheckBoxValue(event, cardSum));
    discountpercentEnabled.addValueChangeListener(
        (HasValue.ValueChangeListener & Serializable) event -> switchCheckBoxValue(event, discountpercent));
    multiplicatorEnabled.addValueChangeListener(
        (HasValue.ValueChangeListener & Serializable) event -> switchCheckBoxValue(event, multiplicator));
    multiplicatorcurrentEnabled.addValueChangeListener(
        (HasValue.ValueChangeListener & Serializable) event -> switchCheckBoxValue(event,
            multiplicatorcurrent));
    // Start and end listeners are attached in pairs to both the validity dates and the multiplier
    // dates.
    validitydatebeg.addValueChangeListener(
        new StartDateRangeListener(validitydatebeg, validitydateend));
    validitydateend.addValueChangeListener(
        new EndDateRangeListener(validitydatebeg, validitydateend));
    multiplicatorbeg.addValueChangeListener(
        new StartDateRangeListener(multiplicatorbeg, multiplicatorend));
    multiplicatorend.addValueChangeListener(
        new EndDateRangeListener(multiplicatorbeg, multiplicatorend));
    validityDateBegEnabled.addValueChangeListener(
        new StartDateCheckBoxListener(validitydatebeg, validitydateend));
    validitydateendEnabled.addValueChangeListener(
        new EndDateCheckBoxListener(validitydatebeg, validitydateend));
    multiplicatorbegEnabled.addValueChangeListener(
        new StartDateCheckBoxListener(multiplicatorbeg, multiplicatorend));
    multiplicatorendEnabled.addValueChangeListener(
        new EndDateCheckBoxListener(multiplicatorbeg, multiplicatorend));
    // Cards are generated only after validate() passes; the bean is shared with the binders, so it
    // already holds the form values.
    okBtn.addClickListener((Button.ClickListener & Serializable) event -> {
      if (validate()) {
        generateCards(voCard, generateAndPasteCardFormController.getContainer().getItemIds());
        log.debug("Save card generate click. Card generate {}", voCard);
      }
    });
  }

  /**
   * Order matters: the new bean is attached before restoreFields, so the reset values written to
   * the fields pass through to voCard. BeanInitializer then runs on that bean.
   */
  @Override
  public void openForm() {
    cardgroup.getTextField().setComponentError(null);
    bonusState.setEnabled(false);
    generateAndPasteCardFormController.restoreFields(
        new GenerateAndPasteCardFormController.GenerateAndPasteCardCallback() {
          @Override
          public String getCaptionGroupCodesPanel() {
            return "Генерация номеров карт для добавления";
          }

          @Override
          public String getCardsPanel() {
            return "Список карт для добавления";
          }
        });
    generateCardPanel.setContent(generateAndPasteCardFormController.getGroupTableRoot());
    loyaltyUser = SessionService.getUser();
    voCard = new VOCard();
    // A new VOCard on each opening keeps values from a previous run from carrying over.
    cardBinder.removeBean();
    cardBinder.setBean(voCard);
    binderCardStatus.removeBean();
    binderCardStatus.setBean(voCard);
    restoreFields();
    try {
      BeanInitializer.initializeBean(voCard);
    } catch (Exception ex) {
      Notification.show("Не удалось создать экземпляр карты");
    }
    showAssetsResults.setSuccessTableMessage("Успешно созданные карты");
    showAssetsResults.setFailTableMessage("Не удалось создать карты");
  }

  /**
   * Every optional field starts empty or "0" and disabled, with its checkbox ticked. The explicit
   * setEnabled(false) matters because setting a checkbox to a value it already holds fires no
   * change event.
   */
  private void restoreFields() {
    validitydatebeg.setValue(null);
    validitydatebeg.setEnabled(false);
    validityDateBegEnabled.setValue(true);
    validitydateend.setValue(null);
    validitydateend.setEnabled(false);
    validitydateendEnabled.setValue(true);
    multiplicatorbeg.setValue(null);
    multiplicatorbeg.setEnabled(false);
    multiplicatorbegEnabled.setValue(true);
    multiplicatorend.setValue(null);
    multiplicatorend.setEnabled(false);
    multiplicatorendEnabled.setValue(true);
    multiplicator.setValue("0");
    multiplicator.setEnabled(false);
    multiplicatorEnabled.setValue(true);
    multiplicatorcurrent.setValue("0");
    multiplicatorcurrent.setEnabled(false);
    multiplicatorcurrentEnabled.setValue(true);
    cardSum.setValue("0");
    cardSum.setEnabled(false);
    cardSumEnabled.setValue(true);
    discountpercent.setValue("0");
    discountpercent.setEnabled(false);
    discountpercentEnabled.setValue(true);
    blocked.setValue(false);
  }

  /**
   * Does nothing while isOpening() is true. Otherwise a ticked checkbox disables the field and an
   * unticked one enables it. The text resets to "0" when it is null or shows no error, so a field
   * with an error keeps its text.
   */
  private void switchCheckBoxValue(HasValue.ValueChangeEvent<Boolean> event, TextField component) {
    if (!isOpening()) {
      component.setEnabled(!event.getValue());
      if (component.getValue() == null
          || component.getComponentError() == null) {
        component.setValue("0");
      }
    }
  }

  /**
   * Asserts throw IllegalArgumentException on a null bean or an empty list. The total passed to
   * the long request is the number count, which matches the sum of the progress updates per batch.
   */
  private void generateCards(VOCard voCardGenerate, List<String> cardNumbers) {
    Assert.notNull(voCardGenerate, "CardGenerate must not be null");
    Assert.notEmpty(cardNumbers, "CardNumbers must not be empty");

    longRequestService.run(UI.getCurrent(), "Выполнение", (long) cardNumbers.size(),
        (currentUI, longOperation) -> {
          Map<String, String> generateResults = generateCards(
              voCardGenerate,
              cardNumbers,
              longOperation
          );
          showResults(generateResults, currentUI);
        });
  }

  /**
   * Splits the numbers into batches of batchSize; for example, 450 numbers with the default 200
   * give batches of 200, 200 and 50. If a batch throws, every number in it is marked ERROR and the
   * remaining batches still run. Statuses are then flattened into number-to-description pairs, and
   * a number repeated in the list makes toMap throw IllegalStateException.
   */
  private Map<String, String> generateCards(
      VOCard voCardGenerate,
      List<String> cardNumbers,
      LongOperation longOperation
  ) {
    return ListUtils.partition(cardNumbers, batchSize).stream()
        .map((Function<List<String>, Map<String, MultiCardStatus>>) numbers -> {
          Map<String, MultiCardStatus> result = new HashMap<>();
          try {
            result.putAll(cardService.createCards(voCardGenerate, numbers));
          } catch (Exception exception) {
            log.error("Card creation failed {}", exception.getMessage());
            result.putAll(numbers
                .stream()
                .collect(Collectors.toMap(number -> number, number -> MultiCardStatus.ERROR)));
          }
          // Advances progress by the batch size whether the batch succeeded or failed.
          longOperation.updateProgressBar(numbers.size());
          return result;
        })
        .flatMap(stringStringMap -> stringStringMap.entrySet().stream())
        .collect(Collectors
            .toMap(Map.Entry::getKey, entry -> entry.getValue().getDescription()));
  }

  /**
   * The result window's exit and clear actions both act on the shared number list held by
   * generateAndPasteCardFormController.
   */
  private void showResults(Map<String, String> results, UI currentUI) {
    showAssetsResults.showWindow(results, currentUI, new
        AbstractShowAssetsResults.CloseWindowEventHandler() {
          @Override
          public void exit() {
            // Unlike the cancel button, this path calls accept on the close handler.
            generateAndPasteCardFormController.exit();
            if (getCloseEventHandler() != null) {
              getCloseEventHandler().accept();
            }
          }

          @Override
          public void clearAndClose() {
            for (Map.Entry<String, String> entry : results.entrySet()) {
              if (entry.getValue().equals(SUCCESS_MESSAGE)
                  && generateAndPasteCardFormController.getContainer().containsId(entry.getKey())) {
                generateAndPasteCardFormController.getContainer().removeItem(entry.getKey());
              }
            }
            generateAndPasteCardFormController.updateFooterTable();
          }
        });
  }

  /**
   * Checks run in order and stop at the first failure. The main binder runs first, so a group is
   * known to be chosen before getCardmode is read. Bonus groups then need a valid status, bonus
   * mode in cardService and an accessible bonus API. An empty number list also fails.
   */
  private boolean validate() {
    if (!cardBinder.validate().isOk()) {
      Notification.show("Не все поля заполнены корректно", Notification.Type.WARNING_MESSAGE);
      return false;
    } else if (((VOCardGroup) cardgroup.getValue()).getCardmode().intValue() == CardGroupTypes.BONUS.getNumber()
        &&
        !binderCardStatus.validate().isOk()) {
      Notification.show("Не все поля заполнены корректно", Notification.Type.WARNING_MESSAGE);
      return false;
    } else if (!cardApiChecker.isApiAccessible(true)) {
      return false;
    } else if (((VOCardGroup) cardgroup.getValue()).getCardmode().intValue() ==
        CardGroupTypes.BONUS.getNumber() &&
        !cardService.isBonusMode()) {
      return false;
    } else if (((VOCardGroup) cardgroup.getValue()).getCardmode().intValue() ==
        CardGroupTypes.BONUS.getNumber() &&
        !bonusApiChecker.isApiAccessible(true)) {
      return false;
    } else if (generateAndPasteCardFormController.getContainer().size() == 0) {
      Notification.show("Не указаны карты для создания", Notification.Type.WARNING_MESSAGE);
      return false;
    } else if (((VOCardGroup) cardgroup.getValue()).getCardmode().intValue() == CardGroupTypes.BONUS.getNumber()
        && bonusState.getValue() == null) {
      Notification.show("Не указан статус карты", Notification.Type.WARNING_MESSAGE);
      return false;
    }
    return true;
  }

  /**
   * Exposes the template's root layout for whichever view embeds this form.
   */
  public VerticalLayout getMultiCardCreatorRoot() {
    return multiCardCreatorRoot;
  }
}
