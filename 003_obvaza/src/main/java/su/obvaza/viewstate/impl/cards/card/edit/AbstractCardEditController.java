/*
 * Drives a Vaadin form for creating or editing a loyalty card held as a VOCard bean.
 * claraReadyPhase runs once the template's components are injected. It builds three Binder
 * instances over VOCard (general fields, card group, bonus status) and wires every field, button
 * and selector listener. openCreate or openEdit then attaches one card to all three binders and
 * stores a CloseEventHandler. The OK button validates the binders and passes the card to the
 * handler's accept, while Cancel calls reject. The client and card-group selectors open subforms
 * in slide panels whose locations and controllers come from subclasses through abstract getters.
 * Those subforms fetch the chosen record from the campaign data API before writing it back into
 * the selector.
 */
package su.obvaza.viewstate.impl.cards.card.edit;

import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.data.converter.StringToBigIntegerConverter;
import com.vaadin.data.validator.BigIntegerRangeValidator;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.server.ErrorMessage;
import com.vaadin.shared.ui.ErrorLevel;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.CheckBoxGroup;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.List;
import java.util.Objects;

import javax.annotation.PostConstruct;

import org.dozer.Mapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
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
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.loyalty.vaadin.clara.ClaraTemplatesPlaceholder;
import su.obvaza.loyalty.vaadin.ui.components.CollapseableBox;
import su.obvaza.loyalty.vaadin.ui.composite.v8.ObjectSelectComposite;
import su.obvaza.viewstate.impl.EndDateCheckBoxListener;
import su.obvaza.viewstate.impl.EndDateRangeListener;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.StartDateCheckBoxListener;
import su.obvaza.viewstate.impl.StartDateRangeListener;
import su.obvaza.viewstate.impl.StoreFieldService;
import su.obvaza.viewstate.impl.cards.BeanInitializer;
import su.obvaza.viewstate.impl.cards.CSObjectChecker;
import su.obvaza.viewstate.impl.cards.StyleHandler;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.cards.card.account.BindAccountForm;
import su.obvaza.viewstate.impl.cards.cardgroup.AbstractCardGroupTableController;
import su.obvaza.viewstate.impl.cards.cardgroup.CardGroupApiChecker;
import su.obvaza.viewstate.impl.cards.client.AbstractClientEditController;
import su.obvaza.viewstate.impl.cards.client.AbstractClientTableController;
import su.obvaza.viewstate.impl.cards.client.CSClientChecker;
import su.obvaza.viewstate.impl.cards.client.ClientApiChecker;
import su.obvaza.viewstate.impl.cards.vo.VOCard;
import su.obvaza.viewstate.impl.cards.vo.VOCardGroup;
import su.obvaza.viewstate.impl.cards.vo.VOClient;
import su.obvaza.viewstate.impl.converter.StringToBigDecimalConverterExtended;
import su.obvaza.viewstate.impl.validator.v8.BigDecimalRangeValidatorExtended;
import su.obvaza.viewstate.impl.validator.v8.ValidationUtil;

@ClaraWired(
        templates = "cards--card-editor-form.xml",
        attributeParsers = {AwesomeIconAttributeParser.class}
)
public abstract class AbstractCardEditController implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(AbstractCardEditController.class);

    // Upper bound handed to the range validator of both multiplicator and multiplicatorcurrent,
    // parsed with new BigDecimal; the lower bound there is BigDecimal.ZERO.
    private static final String MULTIPLICATOR_VALUE = "9999999999999.99";
    // Upper bound handed to the cardSum range validator, with zero as the lower bound.
    private static final String CARD_SUM_VALUE = "999999999999999999.99";
    // Debug message logged when a blur listener cannot reparse the typed text as a BigDecimal.
    private static final String NUMBER_FORMAT_ERR_MSG = "Conversion to BigDecimal was failed";

    /**
     * Сообщение об отстутствии выбранного клиента
     */
    private String unableToEditEmptyClientField;
    /**
     * Сообщение о невозможности редактировать удалённого клиента
     */
    private String unableToEditRemoveClientField;

    // Set by openEdit, which openCreate also calls. While it is still null, the OK and Cancel
    // listeners do nothing.
    private CloseEventHandler closeEventHandler;
    // Bean currently bound to all three binders. The OK listener sets idclient and idcardgroup on
    // it before handing it to the handler, and the bonusState validator, the client editor and the
    // bind-account form all read it.
    private VOCard card;
    // Read from the session in claraReadyPhase and captured by every API call made from the
    // listeners wired there.
    private LoyaltyUser loyaltyUser;

    // Holds every field except the card group and bonus status, which have their own binders so
    // they can be validated separately.
    private Binder<VOCard> binder;
    private Binder<VOCard> binderCardGroup;
    // Validated only for cards whose group is a bonus group, because its validator fails for every
    // other group.
    private Binder<VOCard> binderCardStatus;

    @UiField
    private VerticalLayout cardEditorRoot;
    @Permission
    @UiField("okBtn")
    private Button okButton;
    @UiField
    private Label titleLbl;
    @UiField("cancelBtn")
    private Button cancelButton;

    @Permission
    @UiField
    private Panel baseCardFields;
    @Permission
    @UiField
    private Panel moreCardFields;

    @Permission
    @UiField
    private Panel collapseableFields;

    // Selector whose value handler opens either a client table or a client editor in a slide
    // panel; its values are cast to VOClient.
    @Permission
    @UiField
    private ObjectSelectComposite client;
    // Selector whose values are cast to VOCardGroup; its value decides whether bonusState and the
    // bonus-status validation apply.
    @Permission
    @UiField
    private ObjectSelectComposite cardgroup;
    @UiField
    private TextField number;
    @UiField
    private DateField validitydatebeg;
    @UiField
    private CheckBox validitydatebegEnabled;
    @UiField
    private DateField validitydateend;
    @UiField
    private CheckBox validitydateendEnabled;
    @Permission
    @UiField
    private VerticalLayout begDate;
    @Permission
    @UiField
    private VerticalLayout endDate;
    @Permission
    @UiField
    private TextField cardSum;
    @UiField
    private CheckBox blocked;
    @Permission
    @UiField
    private TextField multiplicator;
    @UiField
    private DateField multiplicatorbeg;
    @UiField
    private CheckBox multiplicatorbegEnabled;
    @UiField
    private DateField multiplicatorend;
    @UiField
    private CheckBox multiplicatorendEnabled;
    @Permission
    @UiField
    private TextField multiplicatorcurrent;
    @Permission
    @UiField
    private TextField discountpercent;
    @Permission
    @UiField
    private TextField pincode;
    @Permission
    @UiField
    private TextField purchases;
    @UiField
    private TextField shopcode;
    @UiField
    private CollapseableBox collapseableBoxCard;
    // Items and captions are set at the end of claraReadyPhase; the field is enabled only while
    // the selected group is a bonus group.
    @Permission
    @UiField
    private ComboBox<BonusCard.StatusEnum> bonusState;

    @Permission
    @UiField
    private Button bindAccountBtn;

    // Bound through a bit-mask converter built on the same CARD_OPTIONS list that supplies its
    // items.
    @UiField
    private CheckBoxGroup<String> options;

    //<editor-fold defaultstate="collapsed" desc="Services">
    private final SlidePanelService slidePanelService;
    private final CardService cardService;

    private final IFreemarkerService freemarkerService;

    private final ICampaignDataApi restCampaignDataApi;
    private final ClientApiChecker clientApiChecker;
    private final CardApiChecker cardApiChecker;
    private final CardGroupApiChecker cardGroupApiChecker;

    private final StyleHandler styleHandler;
    private final CSClientChecker csClientChecker;
    private final BindAccountForm bindAccountForm;
    private final Mapper mapper;
    //</editor-fold>

    @Autowired
    public AbstractCardEditController(
            @Lazy SlidePanelService slidePanelService,
            @Lazy IFreemarkerService freemarkerService,
            @Lazy CardService cardService,
            @Lazy ICampaignDataApi restCampaignDataApi,
            @Lazy ClientApiChecker clientApiChecker,
            @Lazy CardApiChecker cardApiChecker,
            @Lazy CardGroupApiChecker cardGroupApiChecker,
            @Lazy StyleHandler styleHandler,
            @Lazy CSClientChecker csClientChecker,
            @Lazy BindAccountForm bindAccountForm,
            @Lazy Mapper mapper
    ) {
        // Each parameter is marked @Lazy, so Spring injects a proxy that resolves the real bean on
        // first use; no service is called in the constructor.
        this.slidePanelService = slidePanelService;
        this.freemarkerService = freemarkerService;
        this.cardService = cardService;
        this.restCampaignDataApi = restCampaignDataApi;
        this.clientApiChecker = clientApiChecker;
        this.cardApiChecker = cardApiChecker;
        this.cardGroupApiChecker = cardGroupApiChecker;
        this.styleHandler = styleHandler;
        this.csClientChecker = csClientChecker;
        this.bindAccountForm = bindAccountForm;
        this.mapper = mapper;
    }

    /**
     * Initializes strings from the messages template
     */
    @PostConstruct
    private void init() throws FreemarkerException {
        // Both messages are resolved once after construction. A FreemarkerException propagates out
        // of the @PostConstruct method and so fails creation of the controller.
        this.unableToEditEmptyClientField = this.freemarkerService.singleVariableCall("unableToEditEmptyClientField", "messages.ftl");
        this.unableToEditRemoveClientField = this.freemarkerService.singleVariableCall("unableToEditRemoveClientField", "messages.ftl");
    }

    @Override
    public void claraReadyPhase() {
        // The binders exist only from this point. openEdit calls methods on all three, so it needs
        // claraReadyPhase to have run first.
        binder = new Binder<>(VOCard.class);
        binderCardStatus = new Binder<>(VOCard.class);
        binderCardGroup = new Binder<>(VOCard.class);
        options.setItems(CustomCheckboxGroupValues.CARD_OPTIONS);
        // A null blocked flag on the bean is shown as an unchecked box.
        binder.forField(blocked).withNullRepresentation(false)
                .bind(VOCard::getBlocked, VOCard::setBlocked);

        // A null number is shown as an empty string. The first validator rejects whitespace-only
        // input: "   " fails there even though its length of 3 would pass the 1 to 200 length
        // check that follows.
        binder.forField(number)
                .withNullRepresentation("")
                .withValidator((String k) -> !k.trim().isEmpty(), "Значение не может быть пустым")
                .withValidator(new StringLengthValidator(ValidationUtil.getLengthErrorMessage("Ошибка в номере карты",1, 200),1, 200))
                .bind((VOCard value) -> value.getNumber(), (VOCard value, String title) -> {
                    value.setNumber(title);
                });

        // Date fields are bound directly with no converter, so a cleared field writes null into
        // the bean.
        binder.forField(validitydatebeg).bind(VOCard::getValiditydatebeg,VOCard::setValiditydatebeg);
        binder.forField(validitydateend).bind(VOCard::getValiditydateend,VOCard::setValiditydateend);


        binder.forField(multiplicatorbeg).bind(VOCard::getMultiplicatorbeg,VOCard::setMultiplicatorbeg);
        binder.forField(multiplicatorend).bind(VOCard::getMultiplicatorend,VOCard::setMultiplicatorend);

        // Bound by property name, so VOCard must expose an "options" property. The converter
        // translates between the selected set of option strings and the value stored on the bean.
        binder.forField(options)
                .withConverter(new BitMaskToSetConverter(CustomCheckboxGroupValues.CARD_OPTIONS))
                .bind("options");

        // Empty text maps to null; other text is converted to BigDecimal and must lie in the range
        // from zero to MULTIPLICATOR_VALUE.
        binder.forField(multiplicatorcurrent).withNullRepresentation("")
                .withConverter(new StringToBigDecimalConverterExtended())
                .withValidator(new BigDecimalRangeValidatorExtended(BigDecimal.ZERO, new BigDecimal(MULTIPLICATOR_VALUE)))
                .bind(VOCard::getMultiplicatorcurrent, VOCard::setMultiplicatorcurrent);
        multiplicatorcurrent.addValueChangeListener((HasValue.ValueChangeEvent<String> event) ->
                ValidationUtil.replaceCommaToDot(multiplicatorcurrent));
        // On blur, and only when the field shows no component error, the text is rewritten. If the
        // whole binder is valid, it comes from the bean with toPlainString, so a stored 1E+3 is
        // shown as "1000". Otherwise the raw text is parsed directly. Empty text is left alone,
        // and unparsable text is logged at debug level and kept as typed.
        multiplicatorcurrent.addBlurListener(blurEvent -> {
            if (multiplicatorcurrent.getComponentError() == null) {
                if (binder.isValid()) {
                    BigDecimal val = binder.getBean().getMultiplicatorcurrent();
                    multiplicatorcurrent.setValue(val != null ? val.toPlainString() : "");
                } else {
                    try {
                        if (multiplicatorcurrent.getValue() == null || multiplicatorcurrent.getValue().isEmpty()) {
                            return;
                        }
                        final BigDecimal val = new BigDecimal(multiplicatorcurrent.getValue());
                        multiplicatorcurrent.setValue(val.toPlainString());
                    } catch (NumberFormatException e) {
                        log.debug(NUMBER_FORMAT_ERR_MSG, e);
                    }
                }
            }
        });

        // Same conversion, range and blur reformatting scheme as multiplicatorcurrent, applied to
        // the multiplicator value.
        binder.forField(multiplicator).withNullRepresentation("")
                .withConverter(new StringToBigDecimalConverterExtended())
                .withValidator(new BigDecimalRangeValidatorExtended(BigDecimal.ZERO, new BigDecimal(MULTIPLICATOR_VALUE)))
                .bind(VOCard::getMultiplicator, VOCard::setMultiplicator);
        multiplicator.addValueChangeListener((HasValue.ValueChangeEvent<String> event) ->
                ValidationUtil.replaceCommaToDot(multiplicator));
        multiplicator.addBlurListener(blurEvent -> {
            if (multiplicator.getComponentError() == null) {
                if (binder.isValid()) {
                    BigDecimal val = binder.getBean().getMultiplicator();
                    multiplicator.setValue(val != null ? val.toPlainString() : "");
                } else {
                    try {
                        if (multiplicator.getValue() == null || multiplicator.getValue().isEmpty()) {
                            return;
                        }
                        final BigDecimal val = new BigDecimal(multiplicator.getValue());
                        multiplicator.setValue(val.toPlainString());
                    } catch (NumberFormatException e) {
                        log.debug(NUMBER_FORMAT_ERR_MSG, e);
                    }
                }
            }
        });

        // The first validator returns an error for an empty selection; for a plain object,
        // Spring's ObjectUtils.isEmpty is true only for null. It also returns an error for a group
        // without a cardmode, since the OK listener and isBonusCard both branch on that mode.
        binderCardGroup.forField(cardgroup)
                .withValidator((value, context) -> {
                    ValidationResult errorResult = ValidationResult.error("Необходимо выбрать группу карт");
                    if (ObjectUtils.isEmpty(value)) {
                        return errorResult;
                    }
                    VOCardGroup voCardGroup = (VOCardGroup) value;
                    if (ObjectUtils.isEmpty(voCardGroup)) {
                        return errorResult;
                    }
                    if (ObjectUtils.isEmpty(voCardGroup.getCardmode())) {
                        return ValidationResult.error("Неккоректная группа карт. У группы карт нет типа карт");
                    }
                    return ValidationResult.ok();
                })
                .withValidator((value, context) -> {
                    return value != null ? ValidationResult.ok() : ValidationResult.error("Необходимо выбрать группу карт");
                })
                .bind(VOCard::getCardgroup, (bean, value) -> bean.setCardgroup((VOCardGroup) value));

        // No validator is attached, so an empty client is accepted. The OK listener then clears
        // idclient.
        binder.forField(client)

                .bind(VOCard::getClient, (bean, value) -> bean.setClient((VOClient) value));

        // Passes only when the bound card's group has the BONUS cardmode and a status is chosen.
        // The validator reads the card field rather than the selector, so for any non-bonus group
        // it always fails. That is why the OK listener validates this binder only when isBonusCard
        // is true.
        binderCardStatus.forField(bonusState)
                .withValidator((BonusCard.StatusEnum status, ValueContext context) ->
                        (card != null) && (card.getCardgroup() != null)
                        && (card.getCardgroup().getCardmode() != null)
                        && (card.getCardgroup().getCardmode() == CardGroupTypes.BONUS.getNumber())
                        && (status != null)
                                ? ValidationResult.ok()
                                : ValidationResult.error("Необходимо выбрать статус карты"))
                .bind(VOCard::getBonusState, VOCard::setBonusState);

        // Text becomes a BigInteger limited to the range from zero to Integer.MAX_VALUE, so the
        // intValue call in the setter cannot overflow. For example, "2147483648" is rejected by
        // the range validator and never reaches setPurchases.
        binder.forField(purchases).withNullRepresentation("")
                .withConverter(new StringToBigIntegerConverter("Значение должно быть целочисленным"))
                .withValidator(new BigIntegerRangeValidator(ValidationUtil.getRangeErrorMessage("Значение должно быть целочисленным", BigInteger.ZERO, BigInteger.valueOf(Integer.MAX_VALUE)), BigInteger.ZERO, BigInteger.valueOf(Integer.MAX_VALUE)))
                .bind((VOCard bean) -> bean.getPurchases() != null ? BigInteger.valueOf(bean.getPurchases()) : null, ((VOCard bean, BigInteger value) -> bean.setPurchases(value != null ? value.intValue() : null)));
        // When the binder is valid and has a bean, the stored count is shown, with 0 displayed as
        // an empty field. Otherwise the text is reparsed with Integer.valueOf, so "007" becomes
        // "7". Text that does not fit an int is logged and left unchanged.
        purchases.addBlurListener(blurEvent -> {
            if (purchases.getComponentError() == null) {
                if (!ObjectUtils.isEmpty(binder) && binder.isValid() && !ObjectUtils.isEmpty(binder.getBean()) ) {
                    Integer val = binder.getBean().getPurchases();
                    purchases.setValue(val != null && val != 0 ? val.toString() : "");
                } else {
                    String strVal = purchases.getValue();
                    try {
                        if (StringUtils.isEmpty(strVal)) {
                            return;
                        }
                        Integer val = Integer.valueOf(strVal);
                        purchases.setValue(String.valueOf(val));
                    } catch (NumberFormatException e) {
                        log.debug("Conversion to Integer was failed", e);
                    }
                }
            }
        });

        // Card sum is limited to the range from zero to CARD_SUM_VALUE and uses the same comma
        // replacement and blur reformatting as the multiplicator fields.
        binder.forField(cardSum).withNullRepresentation("")
                .withConverter(new StringToBigDecimalConverterExtended())
                .withValidator(new BigDecimalRangeValidatorExtended(BigDecimal.ZERO, new BigDecimal(CARD_SUM_VALUE)))
                .bind(VOCard::getCardSum, VOCard::setCardSum);
        cardSum.addValueChangeListener((HasValue.ValueChangeEvent<String> event) ->
                ValidationUtil.replaceCommaToDot(cardSum));
        cardSum.addBlurListener(blurEvent -> {
            if (cardSum.getComponentError() == null) {
                if (binder.isValid()) {
                    BigDecimal val = binder.getBean().getCardSum();
                    cardSum.setValue(val != null ? val.toPlainString() : "");
                } else {
                    try {
                        if (cardSum.getValue() == null || cardSum.getValue().isEmpty()) {
                            return;
                        }
                        final BigDecimal val = new BigDecimal(cardSum.getValue());
                        cardSum.setValue(val.toPlainString());
                    } catch (NumberFormatException e) {
                        log.debug(NUMBER_FORMAT_ERR_MSG, e);
                    }
                }
            }
        });

        // Discount percent is limited to the range from zero to 100, with the same null handling
        // and blur reformatting as the other decimal fields.
        binder.forField(discountpercent).withNullRepresentation("")
                .withConverter(new StringToBigDecimalConverterExtended())
                .withValidator(new BigDecimalRangeValidatorExtended(BigDecimal.ZERO, new BigDecimal(100)))
                .bind(VOCard::getDiscountpercent, VOCard::setDiscountpercent);
        discountpercent.addValueChangeListener((HasValue.ValueChangeEvent<String> event) ->
                ValidationUtil.replaceCommaToDot(discountpercent));
        discountpercent.addBlurListener(blurEvent -> {
            if (discountpercent.getComponentError() == null) {
                if (binder.isValid()) {
                    BigDecimal val = binder.getBean().getDiscountpercent();
                    discountpercent.setValue(val != null ? val.toPlainString() : "");
                } else {
                    try {
                        if (discountpercent.getValue() == null || discountpercent.getValue().isEmpty()) {
                            return;
                        }
                        final BigDecimal val = new BigDecimal(discountpercent.getValue());
                        discountpercent.setValue(val.toPlainString());
                    } catch (NumberFormatException e) {
                        log.debug(NUMBER_FORMAT_ERR_MSG, e);
                    }
                }
            }
        });

        // The pin code is optional: the length validator allows 0 to 100 characters, and an empty
        // field stores null.
        binder.forField(pincode).withNullRepresentation("")
                .withValidator(new StringLengthValidator(ValidationUtil.getLengthErrorMessage("Некорректное значение", 0, 100), 0, 100))
                .bind((VOCard value) -> value.getPincode(), (VOCard value, String title) -> {
                    value.setPincode(title);
                });

        binder.forField(shopcode).withNullRepresentation("")
                .bind(VOCard::getShopcode, VOCard::setShopcode);


        // Each start/end date pair gets cross-linked range listeners, and each Enabled checkbox
        // gets a listener holding both dates of its pair. openEdit sets these checkboxes, so their
        // listeners also fire there whenever a checkbox value actually changes.
        validitydatebeg.addValueChangeListener(new StartDateRangeListener(validitydatebeg, validitydateend));
        validitydateend.addValueChangeListener(new EndDateRangeListener(validitydatebeg, validitydateend));
        multiplicatorbeg.addValueChangeListener(new StartDateRangeListener(multiplicatorbeg, multiplicatorend));
        multiplicatorend.addValueChangeListener(new EndDateRangeListener(multiplicatorbeg, multiplicatorend));
        validitydatebegEnabled.addValueChangeListener(new StartDateCheckBoxListener(validitydatebeg, validitydateend));
        validitydateendEnabled.addValueChangeListener(new EndDateCheckBoxListener(validitydatebeg, validitydateend));
        multiplicatorbegEnabled.addValueChangeListener(new StartDateCheckBoxListener(multiplicatorbeg, multiplicatorend));
        multiplicatorendEnabled.addValueChangeListener(new EndDateCheckBoxListener(multiplicatorbeg, multiplicatorend));

        loyaltyUser = SessionService.getUser();

        // All applicable binders are validated before any isValid check, so every invalid field
        // shows its error at once rather than only the first failing binder's.
        okButton.addClickListener(event -> {
            binder.validate();
            binderCardGroup.validate();
            if (isBonusCard()) {
                binderCardStatus.validate();
            }

            if (!binder.isValid() || !binderCardGroup.isValid() || (isBonusCard() && !binderCardStatus.isValid())) {
                Notification.show("Не все поля заполнены корректно",
                        Notification.Type.WARNING_MESSAGE);
                return;
            }
            // A group that passed validation but equals the UNKNOWN_CARD_GROUP marker is still
            // refused, with the error attached to the card group selector.
            if (Objects.equals(card.getCardgroup(), VOCardGroup.UNKNOWN_CARD_GROUP)) {
                cardgroup.setComponentError(new ErrorMessage() {
                    @Override
                    public ErrorLevel getErrorLevel() {
                        return ErrorLevel.ERROR;
                    }

                    @Override
                    public String getFormattedHtmlMessage() {
                        return "Группа не была найдена на сервере. Укажите другую группу";
                    }

                });
                Notification.show("Не все поля заполнены корректно",
                        Notification.Type.WARNING_MESSAGE);
                return;
            }

            // The ids are copied from the selected objects before accept. A null client clears
            // idclient, and the UNKNOWN_CLIENT marker leaves idclient as it was. A bonus group
            // while cardService is not in bonus mode stops the save without calling the handler.
            // The UNKNOWN_CARD_GROUP marker keeps the old idcardgroup, and a group with no
            // cardmode clears it.
            if (closeEventHandler != null) {
                try {
                    if (card.getClient() == null) {
                        card.setIdclient(null);
                    } else if (card.getClient() != VOClient.UNKNOWN_CLIENT) {
                        card.setIdclient(card.getClient().getIdClient());
                    }
                    if (card.getCardgroup() != null && card.getCardgroup().getCardmode() != null) {
                        if (card.getCardgroup().getCardmode() == CardGroupTypes.BONUS.getNumber() && !cardService.isBonusMode()) {
                            // Ошибка не отображается
                            return;
                        }
                        if (card.getCardgroup() != VOCardGroup.UNKNOWN_CARD_GROUP) {
                            card.setIdcardgroup(card.getCardgroup().getIdCardGroup());
                        }
                    } else {
                        card.setIdcardgroup(null);
                    }

                    closeEventHandler.accept(card);
                } catch (ServiceLoyaltyException e) {
                    number.setComponentError(new ErrorMessage() {
                        @Override
                        public ErrorLevel getErrorLevel() {
                            return ErrorLevel.ERROR;
                        }

                        @Override
                        public String getFormattedHtmlMessage() {
                            return "Карта с таким номером, возможно, уже существует. Измените номер";
                        }
                    });
                    Notification.show(e.getMessage(), Notification.Type.WARNING_MESSAGE);
                    log.warn("Cash server has rejected card save request. {}", e.getMessage());
                }
            }
        });

        // The card passed to reject already carries any valid edits, because a binder set with
        // setBean writes field changes straight into the bean.
        cancelButton.addClickListener(event -> {
            if (closeEventHandler != null) {
                closeEventHandler.reject(card);
            }
        });

        // In create-new mode the handler opens the client table panel with the current client
        // preselected, wrapped in a freshly built template. The OK and Cancel listeners therefore
        // attach to new buttons each time and do not pile up. Otherwise the handler opens the
        // client editor for the selected client.
        client.setValueChangeHandler(property -> {
            if (property.isCreateNew()) {
                if (!cardApiChecker.isApiAccessible(true)
                        || !clientApiChecker.isApiAccessible(true)) {
                    return;
                }
                final SlidePanelService.Location location = getClientTableLocation();
                slidePanelService.setExpanded(location, true);
                final Panel pan = slidePanelService.getTargetPanel(location);
                VOClient oldBean = (VOClient) property.getValue();
                getClientTableController().getClientGrid().asSingleSelect().setValue(oldBean);
                Component formRoot = Clara.create(ClaraTemplatesPlaceholder.class.getResourceAsStream("cards--card-client-table-form.xml"));
                ((Panel) Clara.findComponentById(formRoot, "contentPanel")).setContent(getClientTableController().getClientTableRoot());
                pan.setContent(formRoot);

                getClientTableController().checkVisibleOrganization();
                ((Button) Clara.findComponentById(formRoot, "cancelBtn")).addClickListener((Button.ClickListener) clickEvent ->
                        slidePanelService.setExpanded(location, false));
                ((Button) Clara.findComponentById(formRoot, "okBtn")).addClickListener((Button.ClickListener) clickEvent -> {
                    if (!clientApiChecker.isApiAccessible(true)) {
                        return;
                    }
                    VOClient voClient = (VOClient) getClientTableController().getClientGrid().asSingleSelect().getValue();
                    if (voClient == null) {
                        Notification.show("Не выбран владелец карты в списке.");
                        return;
                    }
                    Client client;
                    try {
                        client = restCampaignDataApi.getClient(loyaltyUser, voClient.getIdClient());
                    } catch (ServiceLoyaltyException e) {
                        Notification.show("", "Не удалось выполнить запрос к серверу при получении карты.", Notification.Type.WARNING_MESSAGE);
                        log.warn("Cash server has rejected card retrieve request. {}", e.getMessage());
                        return;
                    }
                    if (client == null) {
                        Notification.show("Клиент '" + voClient.getName() + "' не найден на сервере. Возможно был удален.", Notification.Type.WARNING_MESSAGE);
                        return;
                    }
                    VOClient selectedClient = mapper.map(client, VOClient.class);
                    property.setValue(selectedClient);
                    property.submit();
                    slidePanelService.setExpanded(location, false);
                });
            } else {
                // The checks run in order: an empty value, then API access for both cards and
                // clients, then the UNKNOWN_CLIENT marker. Each failure returns before the panel
                // is expanded.
                if (property.getValue() == null) {
                    Notification.show(unableToEditEmptyClientField);
                    return;
                }
                if (!cardApiChecker.isApiAccessible(true)
                        || !clientApiChecker.isApiAccessible(true)) {
                    return;
                }
                if (property.getValue().equals(VOClient.UNKNOWN_CLIENT)) {
                    Notification.show(unableToEditRemoveClientField);
                    return;
                }
                // The editor panel is expanded before the client is fetched. A null result
                // collapses it again and shows the removed-client message.
                final SlidePanelService.Location location = getClientLocation();
                slidePanelService.setExpanded(location, true);
                final Panel pan = slidePanelService.getTargetPanel(location);
                pan.setContent(getClientController().getClientEditorRoot());
                Client cached;
                try {
                    cached = restCampaignDataApi.getClient(loyaltyUser, ((VOClient) property.getValue()).getIdClient());
                } catch (ServiceLoyaltyException e) {
                    Notification.show("", "Не удалось выполнить запрос к серверу при получении карты.", Notification.Type.WARNING_MESSAGE);
                    log.warn("Cash server has rejected card retrieve request. {}", e.getMessage());
                    return;
                }
                if (cached == null) {
                    slidePanelService.setExpanded(location, false);
                    Notification.show(unableToEditRemoveClientField, Notification.Type.WARNING_MESSAGE);
                    return;
                }
                // The editor receives a mapped copy of the fetched client and the current card,
                // while the fetched Client object is kept as cached. That cached object is later
                // compared with the edited one.
                getClientController().openEdit(
                        mapper.map(cached, VOClient.class),
                        new AbstractClientEditController.CloseEventHandler() {

                            @Override
                            public void accept(VOClient client, List<VOCard> list) {
                                property.setValue(client);
                                property.submit();
                                try {
                                    getClientController().saveCardClient(client, list);
                                } catch (ServiceLoyaltyException e) {
                                    Notification.show("", "Не удалось выполнить запрос к серверу при сохранении клиента.", Notification.Type.WARNING_MESSAGE);
                                    log.warn("Cash server has rejected client save request. {}", e.getMessage());
                                }
                                csClientChecker.doIfObjectNotAltered(mapper.map(client, Client.class), cached, new CSObjectChecker.ObjectExistCallback<Client>() {

                                    @Override
                                    public void onObjectTheSame(Client objectFromCs, Client objectToSave) {
                                        saveAnyway(objectFromCs, objectToSave);
                                    }

                                    @Override
                                    public void onObjectIsChanged(Client objectFromCs, Client objectToSave) {
                                        saveAnyway(objectFromCs, objectToSave);
                                    }

                                    @Override
                                    public void onObjectIsRemoved(Client objectToSave) {
                                        throw new UnsupportedOperationException("Not supported yet.");
                                    }

                                    public void saveAnyway(Client objectFromCs, Client objectToSave) {
                                        try {
                                            restCampaignDataApi.postClient(loyaltyUser, objectToSave);
                                            slidePanelService.setExpanded(location, false);
                                        } catch (ServiceLoyaltyException e) {
                                            Notification.show("", "Не удалось выполнить запрос к серверу при сохранении клиента.", Notification.Type.WARNING_MESSAGE);
                                            log.warn("Cash server has rejected client save request. {}", e.getMessage());
                                        }
                                    }

                                });
                            }

                            @Override
                            public void reject() {
                                slidePanelService.setExpanded(location, false);
                            }
                        },
                        card);
            }
        });

        // Only create-new is handled, by opening the card group table in a slide panel. Any other
        // request is logged as a warning and ignored.
        cardgroup.setValueChangeHandler(property -> {
            if (property.isCreateNew()) {
                if (!cardApiChecker.isApiAccessible(true)
                        || !cardGroupApiChecker.isApiAccessible(true)) {
                    return;
                }
                final SlidePanelService.Location location = getCardGroupTableLocation();
                slidePanelService.setExpanded(location, true);
                final Panel pan = slidePanelService.getTargetPanel(location);
                // The table is preselected with the current group and its fields reset before it
                // is placed in the new template. loadingCardGroup is called after the buttons are
                // wired.
                getCardGroupTableController().getCardGroupTable().setValue(property.getValue());
                getCardGroupTableController().resetFields();
                Component formRoot = Clara.create(ClaraTemplatesPlaceholder.class.getResourceAsStream("cards--card-group-table-form.xml"));
                ((Panel) Clara.findComponentById(formRoot, "contentPanel")).setContent(getCardGroupTableController().getCardGroupTableRoot());
                pan.setContent(formRoot);
                ((Button) Clara.findComponentById(formRoot, "cancelBtn")).addClickListener((Button.ClickListener) clickEvent ->
                        slidePanelService.setExpanded(location, false));
                ((Button) Clara.findComponentById(formRoot, "okBtn")).addClickListener((Button.ClickListener) clickEvent -> {
                    if (!cardGroupApiChecker.isApiAccessible(true)) {
                        return;
                    }
                    final VOCardGroup voCardGroup = (VOCardGroup) getCardGroupTableController().getCardGroupTable().getValue();
                    if (voCardGroup == null) {
                        Notification.show("Не выбрана группа карт в списке.");
                        return;
                    }
                    CardGroup cardGroup;
                    try {
                        // The group is refetched using the selected row's id as a string, so the
                        // row must carry a non-null id.
                        cardGroup = restCampaignDataApi.getCardGroup(loyaltyUser, voCardGroup.getIdCardGroup().toString());
                    } catch (ServiceLoyaltyException e) {
                        Notification.show("", "Не удалось выполнить запрос к серверу при получении группы карт.", Notification.Type.WARNING_MESSAGE);
                        log.warn("Cash server has rejected card group retrieve request. {}", e.getMessage());
                        return;
                    }
                    if (cardGroup == null) {
                        Notification.show("Группа карт '" + voCardGroup.getIdCardGroup() + "' не найдена на сервере. Возможно была удалена.",
                                Notification.Type.WARNING_MESSAGE);
                        return;
                    }
                    // A fetched group without a cardmode is rejected here too, matching the binder
                    // rule that every accepted group has a mode.
                    if (cardGroup.getCardmode() == null) {
                        Notification.show("Отсутствует тип группы карт", Notification.Type.WARNING_MESSAGE);
                        return;
                    }
                    property.setValue(mapper.map(cardGroup, VOCardGroup.class));
                    property.submit();
                    slidePanelService.setExpanded(location, false);
                });
                getCardGroupTableController().loadingCardGroup();
            } else {
                log.warn("Editing of card group is unsupported!");
            }
        });

        // Switching to a bonus group enables the status field and validates it at once, so a
        // missing status is flagged immediately. Any other group clears the status and its error
        // so no stale bonus state remains on the card.
        cardgroup.addValueChangeListener(event -> {
            if (isBonusCard()) {
                binderCardStatus.validate();
                bonusState.setEnabled(true);
            } else {
                bonusState.setEnabled(false);
                bonusState.setSelectedItem(null);
                bonusState.setComponentError(null);
            }
        });

        // The form's target panel is set before open is called with the current card, and the
        // panel is expanded last.
        bindAccountBtn.addClickListener(click -> {
            final Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.BIND_ACCOUNT_FROM);
            bindAccountForm.setTargetComponent(pan);
            bindAccountForm.open(card);
            slidePanelService.setExpanded(SlidePanelService.Location.BIND_ACCOUNT_FROM, true);
        });

        // Runs after all bindings exist. It applies component style properties to the whole
        // editor, sets the collapse titles, and fills bonusState with every StatusEnum value, each
        // captioned by getDescription.
        styleHandler.handleComponentStyleProperties(cardEditorRoot);
        collapseableBoxCard.setTitleOpen("Открыть доп поля");
        collapseableBoxCard.setTitleClose("Закрыть доп поля");
        bonusState.setItems(BonusCard.StatusEnum.values());
        bonusState.setItemCaptionGenerator((ItemCaptionGenerator<BonusCard.StatusEnum>) BonusCard.StatusEnum::getDescription);
    }

    // Reads the selector rather than the bean, so it follows the user's current choice before the
    // OK listener runs. It returns false for a null group or a null mode, and true only when the
    // mode equals the BONUS number.
    private boolean isBonusCard() {
        VOCardGroup voCardGroup = (VOCardGroup) cardgroup.getValue();
        return voCardGroup != null && voCardGroup.getCardmode() != null
                && voCardGroup.getCardmode() == CardGroupTypes.BONUS.getNumber();
    }

    // openEdit sets EDIT mode, makes the number read-only and runs applyRules. The lines after it
    // then switch to ADD mode, make the number writable and run applyRules a second time. The
    // bind-account button is hidden for new cards even when the initialized bean has a bonus
    // group.
    public void openCreate(CloseEventHandler closeEventHandler) {
        VOCard emptyCard = new VOCard();
        try {
            BeanInitializer.initializeBean(emptyCard);
            emptyCard.setIdcard(null);
        } catch (Exception e) {
            Notification.show("Не удалось создать экземпляр карты");
        }
        openEdit(emptyCard, closeEventHandler);
        setModeForm(ModeForm.Mode.ADD);
        number.setComponentError(null);
        number.setReadOnly(false);
        applyRules();
        bindAccountBtn.setVisible(false);
    }

    /**
     * Метод для запуска редактирования карты
     */
    public void openEdit(VOCard card, CloseEventHandler closeEventHandler) {
        // restoreFields runs first so that date fields disabled for a previous card start enabled.
        // The read-only and disabled component lists are taken from StoreFieldService before
        // rebinding and passed back to it after the checkbox setup below.
        this.card = card;
        restoreFields();
        boolean isBonusCard = card.getCardgroup() != null &&
                Objects.equals(CardGroupTypes.BONUS.getNumber(), card.getCardgroup().getCardmode());
        bindAccountBtn.setVisible(isBonusCard);
        List<Component> readOnlyComponents = StoreFieldService.storeReadOnlyFields(cardEditorRoot);
        List<Component> disabledComponents = StoreFieldService.storeDisabledFields(cardEditorRoot);

        // Each binder drops its old bean before taking the new card. Binding then copies the
        // card's values into the fields, which the date checks below rely on.
        binder.removeBean();
        binderCardGroup.removeBean();
        binderCardStatus.removeBean();
        binder.setBean(this.card);
        binderCardStatus.setBean(this.card);
        binderCardGroup.setBean(this.card);

        // The Enabled checkbox is checked when the date is null, and the date field is then
        // disabled. For example, a card with no end date gets validitydateendEnabled checked and
        // validitydateend disabled, while a card with an end date gets it unchecked.
        if (validitydatebeg.getValue() != null) {
            validitydatebegEnabled.setValue(false);
        } else {
            validitydatebegEnabled.setValue(true);
            validitydatebeg.setEnabled(false);
        }
        if (validitydateend.getValue() != null) {
            validitydateendEnabled.setValue(false);
        } else {
            validitydateendEnabled.setValue(true);
            validitydateend.setEnabled(false);
        }

        if (multiplicatorbeg.getValue() != null) {
            multiplicatorbegEnabled.setValue(false);
        } else {
            multiplicatorbegEnabled.setValue(true);
            multiplicatorbeg.setEnabled(false);
        }
        if (multiplicatorend.getValue() != null) {
            multiplicatorendEnabled.setValue(false);
        } else {
            multiplicatorendEnabled.setValue(true);
            multiplicatorend.setEnabled(false);
        }


        StoreFieldService.applyDisabledField(disabledComponents);
        StoreFieldService.applyReadOnlyFields(readOnlyComponents);
        // Any leftover duplicate-number error is cleared. The number is read-only when editing,
        // and the status field is enabled only for bonus groups.
        number.setComponentError(null);
        number.setReadOnly(true);
        bonusState.setEnabled(isBonusCard);
        // Stored only after binding, so the OK and Cancel listeners see the new handler together
        // with the new card.
        this.closeEventHandler = closeEventHandler;
        setModeForm(ModeForm.Mode.EDIT);
        applyRules();
    }

    // Re-enables all four date fields; openEdit then disables those whose value is null.
    private void restoreFields() {
        validitydatebeg.setEnabled(true);
        validitydateend.setEnabled(true);
        multiplicatorbeg.setEnabled(true);
        multiplicatorend.setEnabled(true);
    }


    // The title and both button captions come from ModeForm for the given mode with the CARD
    // entity.
    private void setModeForm(ModeForm.Mode mode) {
        titleLbl.setValue(ModeForm.getTitle(mode, ModeForm.Entity.CARD));
        cancelButton.setCaption(ModeForm.getTextCancel(mode, ModeForm.Entity.CARD));
        okButton.setCaption(ModeForm.getTextSave(mode, ModeForm.Entity.CARD));
    }

    // Subclasses decide which slide panel locations and which client and card group controllers
    // this editor uses.
    protected abstract SlidePanelService.Location getCurrentLocation();

    protected abstract AbstractClientEditController getClientController();

    protected abstract SlidePanelService.Location getClientLocation();

    protected abstract AbstractClientTableController getClientTableController();

    protected abstract SlidePanelService.Location getClientTableLocation();

    protected abstract AbstractCardGroupTableController getCardGroupTableController();

    protected abstract SlidePanelService.Location getCardGroupTableLocation();

    /**
     * Ребинд полей с учетом прав.
     */
    protected abstract void applyRules();

    public VerticalLayout getCardEditorRoot() {
        return cardEditorRoot;
    }

    public Button getOkButton() {
        return okButton;
    }

    public ObjectSelectComposite getClient() {
        return client;
    }

    public ObjectSelectComposite getCardgroup() {
        return cardgroup;
    }

    public SlidePanelService getSlidePanelService() {
        return slidePanelService;
    }


    // accept may throw ServiceLoyaltyException, which the OK listener turns into an error on the
    // number field instead of closing. reject receives the card when Cancel is pressed.
    public interface CloseEventHandler extends Serializable {
        void accept(VOCard card) throws ServiceLoyaltyException;

        void reject(VOCard card);
    }
}
