/*
 * Drives a form that edits chosen fields on a whole list of loyalty cards at once. Each editable
 * field has a paired checkbox; while the checkbox is ticked, its field is disabled and left out of
 * the update. claraReadyPhase builds the binders and listeners once the template is wired, and it
 * must run before openForm, which resets the form and binds a fresh master VOCard to both binders.
 * The OK button collects the ids of the enabled bound fields, validates them, checks that the APIs
 * respond, and then starts a long operation. That operation copies those properties onto a card,
 * sends the card numbers to CardService in batches of batchSize, and shows the results per card
 * number.
 */
package su.obvaza.viewstate.impl.cards.card.multi;

import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.event.FieldEvents;
import com.vaadin.server.Setter;
import com.vaadin.ui.AbstractField;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.CheckBoxGroup;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.DateField;
import com.vaadin.ui.FormLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.collections4.ListUtils;
import org.dozer.Mapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.Clara;
import org.vaadin.teemu.clara.binder.annotation.Permission;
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
import su.obvaza.viewstate.impl.ConfirmDialog;
import su.obvaza.viewstate.impl.EndDateCheckBoxListener;
import su.obvaza.viewstate.impl.EndDateRangeListener;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.StartDateCheckBoxListener;
import su.obvaza.viewstate.impl.StartDateRangeListener;
import su.obvaza.viewstate.impl.cards.BeanInitializer;
import su.obvaza.viewstate.impl.cards.StyleHandler;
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
 * Групповое редактирование полей карт
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(
        templates = "cards--multi-card-editor-form.xml",
        attributeParsers={AwesomeIconAttributeParser.class}
)
public class MultiCardEditorController extends AbstractMultiController implements ClaraWireCallback {
    // Upper bound for the multiplicator and multiplicatorcurrent range validators; it is parsed
    // with new BigDecimal, and the lower bound is zero.
    private static final String MULTIPLICATOR_VALUE = "9999999999999.99";
    // Upper bound for the cardSum range validator, also parsed as a BigDecimal with zero as the
    // lower bound.
    private static final String CARD_SUM_VALUE = "999999999999999999.99";
    private static final String NUMBER_FORMAT_ERR_MSG = "Conversion to BigDecimal was failed";
    private static final Logger log = LoggerFactory.getLogger(MultiCardEditorController.class);
    // Compared with each result description in clearAndClose; only cards whose description equals
    // this text are removed from the list of cards to edit.
    private static final String SUCCESS_MESSAGE = "Успешно";

    // Master card created in openForm and set as the bean of both binders, so valid field edits
    // are written into it. Its selected properties are copied onto every edited card, and the
    // bonusState validator reads its card group.
    private VOCard voCardGenerate;
    // User taken from the session in openForm and passed to getCardGroup when a card group is
    // fetched from the server.
    private LoyaltyUser loyaltyUser;

    // Holds the numeric, date, blocked, card group and options bindings; its enabled fields decide
    // which properties are sent.
    private Binder<VOCard> cardBinder;
    // Holds only the bonusState binding, so the status can be validated on its own and only when a
    // bonus group is chosen.
    private Binder<VOCard> binderCardStatus;

    @UiField
    private VerticalLayout multiCardEditorRoot;
    @UiField
    private FormLayout cardFields;
    @UiField
    private Button cancelBtn;
    //Поля выбора актива - обновлять или нет
    @UiField
    private CheckBox validitydatebegDisabled;
    @UiField
    private CheckBox multiplicatorbegDisabled;
    @UiField
    private CheckBox multiplicatorcurrentDisabled;
    @UiField
    private CheckBox cardSumDisabled;
    @UiField
    private CheckBox validitydateendDisabled;
    @UiField
    private CheckBox multiplicatorendDisabled;
    @UiField
    private CheckBox multiplicatorDisabled;
    @UiField
    private CheckBox discountpercentDisabled;
    // The edited value itself, not a toggle; its paired checkbox is blockedDisabled.
    @UiField
    private CheckBox blocked;
    //Поля для редактирования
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
    // Shows the chosen card group; a new group is picked through the slide-panel table opened by
    // its value change handler.
    @UiField
    private ObjectSelectComposite cardgroup;
    @UiField
    @Permission
    private HorizontalLayout cardgroupLayout;
    @UiField
    private CheckBox blockedDisabled;
    @UiField
    private Button okBtn;
    @UiField
    private Panel generateCardPanel;
    @UiField
    private CheckBox cardgroupDisabled;
    // Items and captions are set at the end of claraReadyPhase from every BonusCard.StatusEnum
    // value.
    @UiField
    private ComboBox<BonusCard.StatusEnum> bonusState;
    @UiField
    private CheckBox bonusStateDisabled;
    // Offers CustomCheckboxGroupValues.CARD_OPTIONS; the selection reaches the bean through
    // BitMaskToSetConverter.
    @UiField
    private CheckBoxGroup<String> options;
    @UiField
    private CheckBox optionsDisabled;
    // Number of card numbers sent in one CardService call, 200 unless configured; for example, 450
    // cards go out as batches of 200, 200 and 50.
    @Value("${su.obvaza.loyalty.group.generate.batch-size:200}")
    private Integer batchSize;

    private final GenerateAndPasteCardFormController generateAndPasteCardFormController;
    private final SlidePanelService slidePanelService;
    private final StyleHandler styleHandler;
    private final CardApiChecker cardApiChecker;
    private final CardGroupApiChecker cardGroupApiChecker;
    private final CardGroupTable2LevelController cardGroupTable2LevelController;
    private final ICampaignDataApi restCampaignDataApi;
    private final LongRequestService longRequestService;
    private final CardShowAssetsResults showAssetsResults;
    private final SessionService sessionService;
    private final BonusApiChecker bonusApiChecker;
    private final CardService cardService;
    private final Mapper mapper;

    // Several collaborators are @Lazy, so Spring injects proxies that resolve the real beans on
    // first use. cardService goes both to the superclass and to this class's own field.
    @Autowired
    public MultiCardEditorController(final GenerateAndPasteCardFormController generateAndPasteCardFormController,
                                     final SlidePanelService slidePanelService,
                                     final StyleHandler styleHandler,
                                     @Lazy final CardApiChecker cardApiChecker,
                                     @Lazy final CardGroupApiChecker cardGroupApiChecker,
                                     @Lazy final CardGroupTable2LevelController cardGroupTable2LevelController,
                                     final ICampaignDataApi restCampaignDataApi,
                                     @Lazy final LongRequestService longRequestService,
                                     final CardShowAssetsResults showAssetsResults,
                                     final SessionService sessionService,
                                     @Lazy final BonusApiChecker bonusApiChecker,
                                     @Lazy final CardService cardService,
                                     @Lazy final Mapper mapper) {
        super(cardService);
        this.generateAndPasteCardFormController = generateAndPasteCardFormController;
        this.slidePanelService = slidePanelService;
        this.styleHandler = styleHandler;
        this.cardApiChecker = cardApiChecker;
        this.cardGroupApiChecker = cardGroupApiChecker;
        this.cardGroupTable2LevelController = cardGroupTable2LevelController;
        this.restCampaignDataApi = restCampaignDataApi;
        this.longRequestService = longRequestService;
        this.showAssetsResults = showAssetsResults;
        this.sessionService = sessionService;
        this.bonusApiChecker = bonusApiChecker;
        this.cardService = cardService;
        this.mapper = mapper;
    }

    // Runs once the template components are injected into the @UiField fields. It creates both
    // binders, so openForm fails with a NullPointerException if called before this.
    @Override
    public void claraReadyPhase() {
        Validator<BonusCard.StatusEnum> validator;

        cardBinder = new Binder<>(VOCard.class);
        options.setItems(CustomCheckboxGroupValues.CARD_OPTIONS);

        // Empty text maps to null, the text is converted to BigDecimal and then range-checked from
        // 0 to CARD_SUM_VALUE; the bean receives a value only when it passes.
        cardBinder.forField(cardSum).withNullRepresentation("").withConverter(new StringToBigDecimalConverterExtended()).
                withValidator(new BigDecimalRangeValidatorExtended(BigDecimal.ZERO, new BigDecimal(CARD_SUM_VALUE))).
                bind(VOCard::getCardSum, VOCard::setCardSum);
        // Each edit passes the field to ValidationUtil.replaceCommaToDot before the binder
        // converts the text.
        cardSum.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) event -> ValidationUtil.replaceCommaToDot(cardSum));
        // On blur, a field without a component error has its text rewritten in plain notation. If
        // the whole binder is valid, the text comes from the bean value, so an entry of 1e3
        // becomes "1000". Otherwise it comes from parsing the raw text. Text that is not a number
        // throws NumberFormatException, which is only logged at debug, and the text stays as
        // typed. Since isValid covers every binding, an invalid other field sends this one down
        // the parsing branch.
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
        // Same pattern as cardSum, with the range 0 to MULTIPLICATOR_VALUE.
        cardBinder.forField(multiplicator).withNullRepresentation("").withConverter(new StringToBigDecimalConverterExtended()).
                withValidator(new BigDecimalRangeValidatorExtended(BigDecimal.ZERO, new BigDecimal(MULTIPLICATOR_VALUE))).bind(VOCard::getMultiplicator, VOCard::setMultiplicator);
        multiplicator.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) event -> ValidationUtil.replaceCommaToDot(multiplicator));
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
        // Same pattern, with the discount limited to the range 0 to 100.
        cardBinder.forField(discountpercent).withNullRepresentation("").withConverter(new StringToBigDecimalConverterExtended()).
                withValidator(new BigDecimalRangeValidatorExtended(BigDecimal.ZERO, new BigDecimal(100))).bind(VOCard::getDiscountpercent, VOCard::setDiscountpercent);
        discountpercent.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) event -> ValidationUtil.replaceCommaToDot(discountpercent));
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
        // Same pattern, with the same range as multiplicator.
        cardBinder.forField(multiplicatorcurrent).withNullRepresentation("").withConverter(new StringToBigDecimalConverterExtended()).
                withValidator(new BigDecimalRangeValidatorExtended(BigDecimal.ZERO, new BigDecimal(MULTIPLICATOR_VALUE))).bind(VOCard::getMultiplicatorcurrent, VOCard::setMultiplicatorcurrent);

        multiplicatorcurrent.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) event -> ValidationUtil.replaceCommaToDot(multiplicatorcurrent));
        multiplicatorcurrent.addBlurListener((FieldEvents.BlurListener & Serializable) blurEvent -> {
            if (multiplicatorcurrent.getComponentError() == null) {
                if (cardBinder.isValid()) {
                    BigDecimal bigDecimal = cardBinder.getBean().getMultiplicatorcurrent();
                    multiplicatorcurrent.setValue(bigDecimal != null ? bigDecimal.toPlainString() : "");
                } else {
                    try {
                        if (multiplicatorcurrent.getValue() != null && !multiplicatorcurrent.getValue().isEmpty()) {
                            multiplicatorcurrent.setValue(new BigDecimal(multiplicatorcurrent.getValue()).toPlainString());
                        }
                    } catch (NumberFormatException e) {
                        log.debug(NUMBER_FORMAT_ERR_MSG, e);
                    }
                }
            }
        });

        // Boolean and date fields bind directly to the bean, without converters or validators.
        cardBinder.forField(blocked).bind(VOCard::getBlocked, VOCard::setBlocked);
        // The setter casts both arguments because the composite's value arrives untyped; a value
        // that is not a VOCardGroup would throw ClassCastException when written.
        cardBinder.forField(cardgroup).bind(VOCard::getCardgroup, (Setter & Serializable) (voCard, value) -> ((VOCard) voCard).setCardgroup((VOCardGroup) value));

        cardBinder.forField(validitydatebeg).bind(VOCard::getValiditydatebeg, VOCard::setValiditydatebeg);
        cardBinder.forField(validitydateend).bind(VOCard::getValiditydateend, VOCard::setValiditydateend);
        cardBinder.forField(multiplicatorbeg).bind(VOCard::getMultiplicatorbeg, VOCard::setMultiplicatorbeg);
        cardBinder.forField(multiplicatorend).bind(VOCard::getMultiplicatorend, VOCard::setMultiplicatorend);
        // Bound by property name, so Binder resolves "options" on VOCard by introspection when
        // binding and throws if no such property exists.
        cardBinder.forField(options).withConverter(new BitMaskToSetConverter(CustomCheckboxGroupValues.CARD_OPTIONS)).bind("options");

        //Валидация поля "Статус бонусной карты"
        binderCardStatus = new Binder<>(VOCard.class);
        // A null status is an error when there is no master card, when the master card has no
        // group, or when its group's cardmode equals the BONUS number. Any chosen status, or a
        // null status with a non-bonus group, passes.
        validator = (Validator<BonusCard.StatusEnum> & Serializable) (value, context)
                -> (value == null && (voCardGenerate == null || voCardGenerate.getCardgroup() == null ||
                voCardGenerate.getCardgroup().getCardmode().equals(CardGroupTypes.BONUS.getNumber())) ?
                ValidationResult.error("Необходимо выбрать статус карты") : ValidationResult.ok());
        binderCardStatus.forField(bonusState).withValidator(validator).bind(VOCard::getBonusState, VOCard::setBonusState);
        //Групповое редактирование группы карт
        cardgroup.setEditable(false);
        // Ticking the group toggle clears the group and the status, disables the status and its
        // own toggle, and ticks that toggle. Either tick state sets cardgroup's enabled flag to
        // its opposite. Unticking does not re-enable the status toggle; that happens only after a
        // group is picked. The listener is skipped while isOpening() returns true.
        cardgroupDisabled.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            if(!isOpening()) {
                Boolean disabled = event.getValue();
                if (disabled) {
                    cardgroup.setValue(null);
                    //Очищаем поля со статусами
                    bonusState.setValue(null);
                    bonusState.setEnabled(!disabled);
                    bonusStateDisabled.setValue(disabled);
                    bonusStateDisabled.setEnabled(!disabled);
                }
                cardgroup.setEnabled(!disabled);
            }
        });
        // Only the create-new path is handled: it opens the card-group table in a slide panel,
        // preselects the current value, resets the table's fields and wires the panel buttons. Any
        // other change is only logged.
        cardgroup.setValueChangeHandler(property -> {
            if (property.isCreateNew()) {
                // If the card-group API does not respond, the panel is not opened.
                if (!cardGroupApiChecker.isApiAccessible(true)) {
                    return;
                }
                SlidePanelService.Location location = SlidePanelService.Location.CARDS_MULTI_CARD_CARDGROUPTABLE;
                slidePanelService.setExpanded(location, true);
                Panel pan = slidePanelService.getTargetPanel(location);

                cardGroupTable2LevelController.getCardGroupTable().setValue(property.getValue());
                cardGroupTable2LevelController.resetFields();

                // The panel template is loaded fresh on each opening, so the listeners below
                // attach to new buttons and do not pile up across openings.
                com.vaadin.ui.Component formRoot = Clara.create(ClaraTemplatesPlaceholder.class.getResourceAsStream("cards--card-group-table-form.xml"));
                Panel cgTablePanel = (Panel) Clara.findComponentById(formRoot, "contentPanel");
                cgTablePanel.setContent(cardGroupTable2LevelController.getCardGroupTableRoot());

                pan.setContent(formRoot);

                Button cancel = (Button) Clara.findComponentById(formRoot, "cancelBtn");
                cancel.addClickListener((Button.ClickListener & Serializable) event -> slidePanelService.setExpanded(location, false));

                Button ok = (Button) Clara.findComponentById(formRoot, "okBtn");
                // OK re-checks the API and then reads the selected row. It fetches that group
                // again from the server by id to get its current cardmode, and a request failure
                // or a missing group only notifies the user and keeps the panel open.
                ok.addClickListener((Button.ClickListener & Serializable) event -> {
                    if (!cardGroupApiChecker.isApiAccessible(true)) {
                        return;
                    }
                    VOCardGroup viewCardGroup = (VOCardGroup) cardGroupTable2LevelController.getCardGroupTable().getValue();
                    if (viewCardGroup == null) {
                        Notification.show("Не выбрана группа карт в списке.");
                    } else {
                        CardGroup domainCardGroup = null;
                        try {
                            domainCardGroup = restCampaignDataApi.getCardGroup(loyaltyUser, viewCardGroup.getIdCardGroup().toString());
                        } catch (ServiceLoyaltyException e) {
                            Notification.show("", "Не удалось выполнить запрос к серверу при получении группы карт.", Notification.Type.WARNING_MESSAGE);
                            log.warn("Cash server has rejected card group retrieve request.", e);
                            return;
                        }
                        if (domainCardGroup == null) {
                            Notification.show("Группа карт '" + viewCardGroup.getIdCardGroup() + "' не найдена на сервере. Возможно была удалена.", Notification.Type.WARNING_MESSAGE);
                        } else {
                            // The local flag is true when the group is a bonus group. In that case
                            // the status toggle becomes usable. For any other group the status
                            // field is disabled, its toggle ticked and the status cleared, so no
                            // status is sent.
                            boolean disabled = domainCardGroup.getCardmode() == CardGroupTypes.BONUS.getNumber();
                            bonusStateDisabled.setEnabled(disabled);
                            if (!disabled) {
                                bonusState.setEnabled(disabled);
                                bonusStateDisabled.setValue(!disabled);
                                //Сбросить значения
                                bonusState.setComponentError(null);
                                bonusState.setSelectedItem(null);
                            }
                            // The domain group is mapped with Dozer to a VOCardGroup and handed to
                            // the property and submitted, and then the slide panel collapses.
                            property.setValue(mapper.map(domainCardGroup, VOCardGroup.class));

                            property.submit();
                            slidePanelService.setExpanded(location, false);
                        }
                    }
                });
                // The table's groups are loaded after the buttons are wired.
                cardGroupTable2LevelController.loadingCardGroup();
            } else {
                log.warn("Editing of card group is unsupported!");
            }
        });


        styleHandler.handleComponentStyleProperties(cardFields);
        // Each date range toggle gets both ends of its range.
        validitydatebegDisabled.addValueChangeListener(new StartDateCheckBoxListener(validitydatebeg, validitydateend));
        validitydateendDisabled.addValueChangeListener(new EndDateCheckBoxListener(validitydatebeg, validitydateend));

        multiplicatorbegDisabled.addValueChangeListener(new StartDateCheckBoxListener(multiplicatorbeg, multiplicatorend));
        multiplicatorendDisabled.addValueChangeListener(new EndDateCheckBoxListener(multiplicatorbeg, multiplicatorend));

        // All four numeric toggles share EnabledTextFieldValueChangeListener, one instance per
        // field.
        cardSumDisabled.addValueChangeListener(new EnabledTextFieldValueChangeListener(cardSum));
        discountpercentDisabled.addValueChangeListener(new EnabledTextFieldValueChangeListener(discountpercent));
        multiplicatorDisabled.addValueChangeListener(new EnabledTextFieldValueChangeListener(multiplicator));
        multiplicatorcurrentDisabled.addValueChangeListener(new EnabledTextFieldValueChangeListener(multiplicatorcurrent));
        // The options field starts disabled with its toggle ticked; restoreFields repeats this on
        // each opening.
        options.setEnabled(false);
        optionsDisabled.setValue(true);
        optionsDisabled.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) (event -> {
            if(!isOpening()) {
                Boolean disabled = event.getValue();
                options.setEnabled(!disabled);
            }
        }));

        // Each date field's listener gets both ends of its range.
        validitydatebeg.addValueChangeListener(new StartDateRangeListener(validitydatebeg, validitydateend));
        validitydateend.addValueChangeListener(new EndDateRangeListener(validitydatebeg, validitydateend));

        multiplicatorbeg.addValueChangeListener(new StartDateRangeListener(multiplicatorbeg, multiplicatorend));
        multiplicatorend.addValueChangeListener(new EndDateRangeListener(multiplicatorbeg, multiplicatorend));

        // Ticking disables blocked and forces it to false; unticking enables it and keeps its
        // value.
        blockedDisabled.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) (event -> {
            if(!isOpening()) {
                Boolean disabled = event.getValue();
                blocked.setEnabled(!disabled);
                if (disabled) {
                    blocked.setValue(!disabled);
                }
            }
        }));

        // The steps run in order: reject an empty card list, apply the bonus-mode guard, collect
        // the enabled fields, reject when none are enabled, validate, check the card API, confirm
        // any group removal, and then apply the changes.
        okBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            log.debug("Cards save click. Card generate {}", voCardGenerate);
            if (generateAndPasteCardFormController.getContainer().size() == 0) {
                Notification.show("Не указаны карты для редактирования", Notification.Type.WARNING_MESSAGE);
                return;
            }

            List<String> props = new ArrayList<>();
            // When the chosen group is a bonus group and cardService.isBonusMode() is false, the
            // click ends here with no message.
            if (cardgroup != null && cardgroup.getValue() != null &&
                    ((VOCardGroup) cardgroup.getValue()).getCardmode() == CardGroupTypes.BONUS.getNumber() && !cardService.isBonusMode()) {
                return;
            }
            // Each enabled bound field contributes its component id, so template ids must match
            // VOCard property names; copyProperties later reads them by those names. For example,
            // id "cardSum" selects property cardSum. Fields whose toggle is ticked are disabled
            // and therefore left out.
            cardBinder.getFields().forEach(hasValue -> {
                com.vaadin.ui.Component component = (com.vaadin.ui.Component) hasValue;
                if (component != null) {
                    log.debug("Component: {} enabled: {} value: {}", component.getId(), component.isEnabled(), hasValue.getValue());
                    if (component.isEnabled()) {
                        props.add(component.getId());
                    }
                }
            });
            // bonusState joins the list only while enabled, which requires a bonus group and an
            // unticked status toggle.
            binderCardStatus.getFields().forEach(hasValue -> {
                com.vaadin.ui.Component component = (com.vaadin.ui.Component) hasValue;
                if (component != null) {
                    log.debug("Component: {} enabled: {} value: {}", component.getId(), component.isEnabled(), hasValue.getValue());
                    if (component.isEnabled()) {
                        props.add(component.getId());
                    }
                }
            });
            log.debug("Properties for edit {}", props);
            if (props.isEmpty()) {
                Notification.show("Не выбраны поля для редактирования", Notification.Type.WARNING_MESSAGE);
                return;
            }

            //Проверка на валидность изменения полей
            cardBinder.validate();
            // The status binder is validated only when the group and status fields are both
            // enabled and the chosen group is a bonus group.
            if (cardgroup.isEnabled() && bonusState.isEnabled() && cardgroup.getValue() != null &&
                    ((VOCardGroup) cardgroup.getValue()).getCardmode() == CardGroupTypes.BONUS.getNumber()) {
                binderCardStatus.validate();
            }
            // Because && binds tighter than ||, the form is rejected when cardBinder is invalid,
            // or when all the bonus conditions hold and the status is invalid.
            if (!cardBinder.isValid() || cardgroup.isEnabled() && bonusState.isEnabled() && cardgroup.getValue() != null &&
                    ((VOCardGroup) cardgroup.getValue()).getCardmode() == CardGroupTypes.BONUS.getNumber() && !binderCardStatus.isValid()) {
                Notification.show("Не все поля заполнены корректно", Notification.Type.WARNING_MESSAGE);
                return;
            }
           if (!cardApiChecker.isApiAccessible(true)) {
                return;
           }

           // An unticked group toggle with no group selected means every listed card would lose
           // its group, so a confirm dialog runs applyChanges only on confirmation.
           if (!cardgroupDisabled.getValue() && cardgroup != null && cardgroup.getValue() == null) {
               ConfirmDialog confirmDialog = new ConfirmDialog((Button.ClickListener) confirmEvent -> {
                   applyChanges(generateAndPasteCardFormController.getContainer().getItemIds(), props, voCardGenerate);
               }, "Внимание!", "Вы действительно хотите удалить группу карт у, указанного вами, списка карт?");
               confirmDialog.showWidow();
           } else {
               applyChanges(generateAndPasteCardFormController.getContainer().getItemIds(), props, voCardGenerate);
           }
        });

        // Cancel exits the card-list controller and then calls close on the close handler if one
        // is set.
        cancelBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            generateAndPasteCardFormController.exit();
            if (getCloseEventHandler() != null) {
                getCloseEventHandler().close();
            }
        });
        bonusState.setDataProvider(DataProvider.ofCollection(Arrays.asList(BonusCard.StatusEnum.values())));
        bonusState.setItemCaptionGenerator((ItemCaptionGenerator & Serializable)status -> ((BonusCard.StatusEnum)status).getDescription());
        // Ticking clears the status error and selection and disables the status; unticking enables
        // it. This is skipped while isOpening() returns true.
        bonusStateDisabled.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            if(!isOpening()) {
                bonusState.setEnabled(!event.getValue());
                if (event.getValue()) {
                    bonusState.setComponentError(null);
                    bonusState.setSelectedItem(null);
                }
            }
        });
    }

    // Requires claraReadyPhase to have run first. It fetches the user, creates the master card,
    // resets the fields, sets up the card-list controller's captions and embeds its table. It then
    // initializes the bean, where a failure only shows a notification and the form continues. Each
    // binder drops its old bean before taking the new one, and setBean reads the bean's values
    // into the fields. Finally it sets the result-table captions.
    @Override
    public void openForm() {
        loyaltyUser = sessionService.getUser();
        voCardGenerate = new VOCard();
        restoreFields();
        generateAndPasteCardFormController.restoreFields(new GenerateAndPasteCardFormController.GenerateAndPasteCardCallback() {
            @Override
            public String getCaptionGroupCodesPanel() {
                return "Генерация номеров карт для редактирования";
            }

            @Override
            public String getCardsPanel() {
                return "Список карт для редактирования";
            }

        });
        generateCardPanel.setContent(generateAndPasteCardFormController.getGroupTableRoot());
        try {
            BeanInitializer.initializeBean(voCardGenerate);
        } catch (Exception ex) {
            Notification.show("Не удалось создать экземпляр карты");
        }
        cardBinder.removeBean();
        cardBinder.setBean(voCardGenerate);

        binderCardStatus.removeBean();
        binderCardStatus.setBean(voCardGenerate);

        showAssetsResults.setSuccessTableMessage("Успешно отредактированные карты");
        showAssetsResults.setFailTableMessage("Не удалось отредактировать карты");
    }

    // Root layout of the form, for placing it in a view.
    public VerticalLayout getMultiCardEditorRoot() {
        return multiCardEditorRoot;
    }

    // Clears and disables every editable field and ticks every toggle, so nothing is edited until
    // the user unticks a toggle. The status toggle is also disabled until a bonus group is picked.
    private void restoreFields() {
        validitydatebeg.setValue(null);
        validitydatebeg.setEnabled(false);
        validitydatebegDisabled.setValue(true);

        validitydateend.setValue(null);
        validitydateend.setEnabled(false);
        validitydateendDisabled.setValue(true);

        multiplicatorbeg.setValue(null);
        multiplicatorbeg.setEnabled(false);
        multiplicatorbegDisabled.setValue(true);

        multiplicatorend.setValue(null);
        multiplicatorend.setEnabled(false);
        multiplicatorendDisabled.setValue(true);

        multiplicator.setValue("");
        multiplicator.setEnabled(false);
        multiplicatorDisabled.setValue(true);

        multiplicatorcurrent.setValue("");
        multiplicatorcurrent.setEnabled(false);
        multiplicatorcurrentDisabled.setValue(true);

        cardSum.setValue("");
        cardSum.setEnabled(false);
        cardSumDisabled.setValue(true);

        discountpercent.setValue("");
        discountpercent.setEnabled(false);
        discountpercentDisabled.setValue(true);

        blocked.setValue(false);
        blocked.setEnabled(false);
        blockedDisabled.setValue(true);

        cardgroup.setValue(null);
        cardgroup.setEnabled(false);
        cardgroupDisabled.setValue(true);

        bonusState.setEnabled(false);
        bonusStateDisabled.setValue(true);
        bonusStateDisabled.setEnabled(false);

        options.setEnabled(false);
        optionsDisabled.setValue(true);
    }

    // Runs only when validate passes. The card count is the long operation's total, and each
    // finished batch advances the progress by its size.
    private void applyChanges(List<String> cardsNumbers, List<String> props, VOCard masterCard) {
        if (validate(masterCard)) {
            longRequestService.run(UI.getCurrent(), "Выполнение", Long.valueOf(cardsNumbers.size()),(currentUI, longOperation) -> updateCards(masterCard, props, cardsNumbers, currentUI, longOperation));
        }
    }

    // Returns false when the card API does not respond, or when the master card's group has a
    // non-null cardmode equal to BONUS and the bonus API does not respond; otherwise it returns
    // true.
    private boolean validate(VOCard masterCard) {
        if (!cardApiChecker.isApiAccessible(true)) {
            return false;
        } else if (masterCard.getCardgroup() != null && masterCard.getCardgroup().getCardmode() != null &&
                masterCard.getCardgroup().getCardmode() == CardGroupTypes.BONUS.getNumber() && !bonusApiChecker.isApiAccessible(true)) {
            return false;
        }
        return true;
    }

    /**
     * Выполнение массового редактирования карт
     *
     * @param props Выбранные для редактирования поля
     */
    private void updateCards(VOCard masterCard, List<String> props, List<String> cardsNumbers, UI currentUI, LongOperation longOperation) {
        // The bean keeps the group as a VOCardGroup object, while the update uses the idcardgroup
        // property. The property name is swapped and the chosen group's id copied, or null when no
        // group is chosen; both props and masterCard are mutated.
        if (props.contains("cardgroup")) {
            props.add("idcardgroup");
            props.remove("cardgroup");
            if (masterCard.getCardgroup() != null) {
                masterCard.setIdcardgroup(masterCard.getCardgroup().getIdCardGroup());
            } else {
                masterCard.setIdcardgroup(null);
            }
        }
        Map<String, String> results = updateCards(masterCard, props, cardsNumbers, longOperation);
        showResults(results, currentUI);
    }

    // The exit callback closes the card-list controller and then calls accept on the close
    // handler. clearAndClose removes only successfully edited cards that are still listed, so a
    // retry covers only the failures, and then refreshes the table footer.
    private void showResults(Map<String, String> results, UI currentUI) {
        showAssetsResults.showWindow(results, currentUI, new AbstractShowAssetsResults.CloseWindowEventHandler() {

            @Override
            public void exit() {
                generateAndPasteCardFormController.exit();
                if (getCloseEventHandler() != null) {
                    getCloseEventHandler().accept();
                }
            }

            @Override
            public void clearAndClose() {
                for (Map.Entry<String, String> entry : results.entrySet()) {
                    if (entry.getValue().equals(SUCCESS_MESSAGE) && generateAndPasteCardFormController.getContainer().containsId(entry.getKey())) {
                        generateAndPasteCardFormController.getContainer().removeItem(entry.getKey());
                    }
                }
                generateAndPasteCardFormController.updateFooterTable();
            }
        });
    }

    /**
     * Массовое редактирование карт
     *
     * @return Описание результата редактирования по номеру карты
     */
    private Map<String, String> updateCards(final VOCard sourceCard, List<String> propertyNames, List<String> cardNumbers, LongOperation longOperation) {
        VOCard voCard = new VOCard();
        copyProperties(sourceCard, voCard, propertyNames);
        boolean needUpdateBonus = sourceCard.getCardgroup()!= null &&
                CardGroupTypes.BONUS.getNumber() == sourceCard.getCardgroup().getCardmode();

        return ListUtils.partition(cardNumbers, batchSize).stream()
                                .map(numbers -> {
                                    Map<String, MultiCardStatus> result = new HashMap<>();
                                    try {

                                        result.putAll(cardService.updateCards(voCard, numbers, needUpdateBonus));
                                    } catch (Exception exception) {
                                        log.error("Card creation failed {}", exception.getMessage());
                                        result.putAll(
                                                numbers.stream()
                                                        .collect(
                                                        Collectors.toMap(number -> number, number -> MultiCardStatus.ERROR)
                                                ));
                                    }
                                    // Progress advances by the batch size whether the batch
                                    // succeeded or failed.
                                    longOperation.updateProgressBar(numbers.size());
                                    return result;
                                })
                                .flatMap(partResult -> partResult.entrySet().stream())
                                .collect(
                                Collectors.toMap(
                                        Map.Entry::getKey,
                                        entry -> entry.getValue().getDescription()
                                )
                        );
    }


    // Reads each named property from src through Spring's BeanWrapper and writes it to target only
    // when it is non-null, so a null leaves target's value in place. An unknown property name
    // throws a BeansException.
    private static void copyProperties(VOCard src, VOCard target, List<String> propertyNames) {
        final BeanWrapper srcWrapper = new BeanWrapperImpl(src);
        final BeanWrapper targetWrapper = new BeanWrapperImpl(target);
        propertyNames.forEach(pName -> {
            final Object propertyValue = srcWrapper.getPropertyValue(pName);
            if (propertyValue != null) {
                targetWrapper.setPropertyValue(pName, propertyValue);
            }
        });
    }

    // An inner class, so it can call the enclosing controller's isOpening(). The event value is
    // the toggle's tick state: ticking disables the field and unticking enables it. If the field's
    // value is null, it is set to "0". Changes are ignored while isOpening() returns true.
    public class EnabledTextFieldValueChangeListener implements HasValue.ValueChangeListener<Boolean> {

        private final AbstractField component;

        public EnabledTextFieldValueChangeListener(AbstractField component) {
            this.component = component;
        }

        @Override
        public void valueChange(HasValue.ValueChangeEvent<Boolean> event) {
            if(!isOpening()) {
                Boolean enabled = event.getValue();
                component.setEnabled(!enabled);
                if (component.getValue() == null) {
                    component.setValue("0");
                }
            }
        }
    }
}
