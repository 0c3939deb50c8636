/*
 * Edits one certificate group inside a session-scoped Vaadin form whose components Clara injects
 * from a template, with a Binder linking each text field and checkbox to a VOCertificateGroup
 * bean. claraReadyPhase builds the bindings and button listeners once; open then binds a bean,
 * sets the input-method checkboxes from its bitmask and renders a summary of the group's
 * certificate lifetime. OK validates the whole binder and passes the bean to the caller's
 * CloseEventHandler; Cancel collapses the slide panel and rejects. The lifetime is kept on the
 * bean as a campaign string, which getLifeLimit parses into a LifeLimit for a modal editor and
 * getLifeLimitAsString writes back.
 */
package su.obvaza.viewstate.impl.certificate;

import com.vaadin.data.Binder;
import com.vaadin.data.BinderValidationStatus;
import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.ValueContext;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.converter.StringToBigDecimalConverter;
import com.vaadin.data.converter.StringToIntegerConverter;
import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.data.validator.RegexpValidator;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.server.Setter;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.ui.themes.ValoTheme;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.time.ZoneId;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.BonusCampaign;
import su.obvaza.loyalty.api.models.converter.DiscountToStringConverter;
import su.obvaza.loyalty.api.models.lifelimit.BeginCondition;
import su.obvaza.loyalty.api.models.lifelimit.EndCondition;
import su.obvaza.loyalty.api.models.lifelimit.IntervalMetric;
import su.obvaza.loyalty.api.models.lifelimit.LifeLimit;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.loyalty.utils.DateLocalizator;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountCampaign;
import su.obvaza.viewstate.ILifeLimitViewStateBuilder;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.StoreFieldService;
import su.obvaza.viewstate.impl.cards.StyleHandler;
import su.obvaza.viewstate.impl.certificate.validator.RangeFromValidator;
import su.obvaza.viewstate.impl.certificate.validator.RangeToValidator;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificateGroup;
import su.obvaza.viewstate.impl.converter.StringToBigDecimalConverterExtended;
import su.obvaza.viewstate.impl.role.ActivatePermissionService;
import su.obvaza.viewstate.impl.validator.v8.ValidationUtil;

/**
 * Session scope gives one controller per HTTP session, so the bean, handler, binder and window
 * fields carry over from one open call to the next. claraReadyPhase must run before open, because
 * open calls setBean on the binder it creates.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "certificate-group-editor-form.xml")
public class CertificateGroupEditController implements ClaraWireCallback {

    /**
     * Validation message shared by the range fields and every numeric converter below.
     */
    private static final String ERROR_MESSAGE_WRONG_FORMAT = "Неправильный формат введенного значения";
    /**
     * Format suffix appended to the wrong-format message; its %d is filled with Integer.MAX_VALUE
     * at each use.
     */
    private static final String ERROR_MESSAGE_INTEGER_FORMAT = ". Необходимо ввести целое число от 0 до %d";
    private final static String ERROR_MESSAGE_WRONG_LENGTH = "Минимальное количество символов: 1, максимальное: 20";

    /**
     * Short lifetime error, shown inline in the labels area and in the notification after a failed
     * save in the lifetime editor.
     */
    private static final String ERROR_MESSAGE_LIFE_LIMIT = "Ошибка сроков действия сертификатов";
    /**
     * Longer form of the lifetime error, used in warning notifications when the stored lifetime
     * cannot be read or fails the builder's check.
     */
    private static final String ERROR_MESSAGE_LIFE_LIMIT_FULL = ERROR_MESSAGE_LIFE_LIMIT + ". Обратитесь к администратору";

    private static final Logger log = LoggerFactory.getLogger(CertificateGroupEditController.class);
    /**
     * Bean currently bound to the form: a fresh object in ADD mode, otherwise the caller's own
     * instance, so binder edits land on that object directly.
     */
    private VOCertificateGroup certificateGroup;
    /**
     * Receives accept after a successful OK or reject on Cancel; when it is null, OK does nothing
     * at all.
     */
    private CloseEventHandler closeEventHandler;
    /**
     * Created in claraReadyPhase and reused for every bean given to open.
     */
    private Binder<VOCertificateGroup> certificateGroupBinder;
    /**
     * Bitmask rebuilt from the five input-method checkboxes on each OK click: manual 1, scanner 2,
     * card reader 4, terminal 8, remote 16.
     */
    private Integer inputmask;
    /**
     * Modal window for the lifetime editor, replaced by a new instance each time showLifeLimit
     * runs.
     */
    private Window editWindow;

    @UiField
    @Permission
    private VerticalLayout inputMethodSelect;

    /**
     * Container that initDataControlsBonusLimit clears and refills with the lifetime summary
     * labels.
     */
    @UiField("LiveLimitLabels")
    private VerticalLayout liveLimitLabels;

    /**
     * Root layout of the template; it is scanned for read-only components in open and passed to
     * the style handler.
     */
    @UiField
    private VerticalLayout certificateGroupEditorRoot;

    @UiField
    @Permission
    private TextField code;

    @UiField
    @Permission
    private TextField name;

    @UiField
    @Permission
    private TextField rangefrom;

    @UiField
    @Permission
    private TextField rangeto;

    @UiField
    @Permission
    private TextField prefix;

    @UiField
    @Permission
    private TextField sum;

    @UiField
    @Permission
    private TextField minsum;

    @UiField
    @Permission
    private TextField maxsum;

    @UiField
    @Permission
    private TextField multiplesum;

    @UiField
    @Permission
    private TextField deptcode;

    @UiField
    @Permission
    private TextField tmccode;

    @UiField
    private Button cancelBtn;

    @UiField
    private Label titleLbl;

    @UiField
    @Permission
    private Button okBtn;

    @UiField
    @Permission
    private Button addHeaderLiveLimitBtn;

    /**
     * The five input-method checkboxes are not bound to the bean; initInputmaskFields sets them
     * and the OK handler reads them.
     */
    @UiField
    private CheckBox manual;

    @UiField
    private CheckBox barCodeScaner;

    @UiField
    private CheckBox cardReader;

    @UiField
    private CheckBox terminal;

    @UiField
    private CheckBox remote;

    /**
     * Bound through BooleanToIntegerConverter, so the bean stores this flag as an Integer rather
     * than a Boolean.
     */
    @UiField
    @Permission
    private CheckBox fullySpendCheck;

    @UiField
    @Permission
    private CheckBox skipLastSymbolCheck;

    @UiField
    @Permission
    private TextField vatcode;

    @UiField
    @Permission
    private TextField paymentobject;

    private final ActivatePermissionService activatePermissionService;
    @Lazy
    private final SlidePanelService slidePanelService;
    @Lazy
    private final IFreemarkerService freemarkerService;
    @Lazy
    private final StyleHandler styleHandler;
    private final ILifeLimitViewStateBuilder lifeLimitViewStateBuilder;

    /**
     * The lifetime builder is injected lazily; the other services are used as given.
     */
    @Autowired
    public CertificateGroupEditController(SlidePanelService slidePanelService,
                                          IFreemarkerService freemarkerService,
                                          StyleHandler styleHandler,
                                          ActivatePermissionService activatePermissionService,
                                          @Lazy ILifeLimitViewStateBuilder lifeLimitViewStateBuilder) {
        this.slidePanelService = slidePanelService;
        this.freemarkerService = freemarkerService;
        this.styleHandler = styleHandler;
        this.activatePermissionService = activatePermissionService;
        this.lifeLimitViewStateBuilder = lifeLimitViewStateBuilder;
    }

    /**
     * Runs after the template components have been injected, and builds every binding in the order
     * the field chains below are written. In each chain, withNullRepresentation("") turns a blank
     * text field into null before the later validators and converters see it, so blank optional
     * fields pass.
     */
    @Override
    public void claraReadyPhase() {
        certificateGroupBinder = new Binder<>();
        // Code field: letters, digits, underscore and hyphen only, up to 100 characters. The field
        // is editable only in ADD mode, as set in open.
        certificateGroupBinder.forField(code)
                .withNullRepresentation("")
                .withValidator(
                        new RegexpValidator("Поле может состоять только из цифр (0-9), латинских букв (a-zA-Z), знака подчеркивания (_)\n" +
                                "\t\tили дефис (-)",
                                "^(?! )[A-Za-z0-9-_]*(?<! )$"))
                .withValidator(new StringLengthValidator(
                        "Максимальная длина 100 символов",
                        1, 100))
                .bind((ValueProvider<VOCertificateGroup, String> & Serializable) item -> item.getCode(),
                        (Setter<VOCertificateGroup, String> & Serializable) (item, value) -> item.setCode(value));

        // Name field: text made only of spaces is rejected; the field also shows the required
        // marker.
        certificateGroupBinder.forField(name)
                .withNullRepresentation("")
                .withValidator(
                        (SerializablePredicate<String> & Serializable) value -> !value.trim().isEmpty(),
                        "Название не может быть пустым")
                .withValidator(new StringLengthValidator(
                        "Максимальная длина строки 100 символов",
                        1, 100))
                .bind((ValueProvider<VOCertificateGroup, String> & Serializable) item -> item.getName(),
                        (Setter<VOCertificateGroup, String> & Serializable) (item, value) -> item.setName(value));

        // Range start: up to 20 characters with no minus sign, period or comma, so only
        // non-negative whole numbers reach the BigDecimal converter. It is rejected while a prefix
        // is entered, and after conversion RangeFromValidator checks it against the rangeto field.
        certificateGroupBinder.forField(rangefrom)
                .withNullRepresentation("")
                .withValidator(new StringLengthValidator(
                        ERROR_MESSAGE_WRONG_LENGTH,
                        1, 20))
                .withValidator(
                        (SerializablePredicate<String> & Serializable) value -> !StringUtils.containsAny(value, "-.,"),
                        ERROR_MESSAGE_WRONG_FORMAT)
                .withValidator((value, context) -> validateRangeWithPrefix(value, context))
                .withConverter(new StringToBigDecimalConverterExtended(ERROR_MESSAGE_WRONG_FORMAT))
                .withValidator(new RangeFromValidator(rangeto))
                .bind((ValueProvider<VOCertificateGroup, BigDecimal> & Serializable) item -> item.getRangefrom(),
                        (Setter<VOCertificateGroup, BigDecimal> & Serializable) (item, value) -> item.setRangefrom(value));

        // Range end mirrors the range start: the same string checks, the same prefix conflict
        // rule, then RangeToValidator compares the converted value with the rangefrom field.
        certificateGroupBinder.forField(rangeto)
                .withNullRepresentation("")
                .withValidator(new StringLengthValidator(
                        ERROR_MESSAGE_WRONG_LENGTH,
                        1, 20))
                .withValidator(
                        (SerializablePredicate<String> & Serializable) value -> !StringUtils.containsAny(value, "-.,"),
                        ERROR_MESSAGE_WRONG_FORMAT)
                .withValidator((value, context) -> validateRangeWithPrefix(value, context))
                .withConverter(new StringToBigDecimalConverterExtended(ERROR_MESSAGE_WRONG_FORMAT))
                .withValidator(new RangeToValidator(rangefrom))
                .bind((ValueProvider<VOCertificateGroup, BigDecimal> & Serializable) item -> item.getRangeto(),
                        (Setter<VOCertificateGroup, BigDecimal> & Serializable) (item, value) -> item.setRangeto(value));

        // Prefix field: up to 100 characters, and it may not be combined with a number range. For
        // example, prefix "AB" together with range start "100" fails here and in both range
        // validators.
        certificateGroupBinder.forField(prefix)
                .withNullRepresentation("")
                .withValidator(new StringLengthValidator(
                        "Максимальная длина строки 100 символов",
                        1, 100))
                .withValidator((value, context) -> validatePrefixWithRange(value, context))
                .bind((ValueProvider<VOCertificateGroup, String> & Serializable) item -> item.getPrefix(),
                        (Setter<VOCertificateGroup, String> & Serializable) (item, value) -> item.setPrefix(value));

        // The four amount fields use the plain BigDecimal converter with no range or sign check.
        certificateGroupBinder.forField(sum)
                .withNullRepresentation("")
                .withConverter(new StringToBigDecimalConverter(ERROR_MESSAGE_WRONG_FORMAT))
                .bind((ValueProvider<VOCertificateGroup, BigDecimal> & Serializable) item -> item.getSum(),
                        (Setter<VOCertificateGroup, BigDecimal> & Serializable) (item, value) -> item.setSum(value));

        certificateGroupBinder.forField(minsum)
                .withNullRepresentation("")
                .withConverter(new StringToBigDecimalConverter(ERROR_MESSAGE_WRONG_FORMAT))
                .bind((ValueProvider<VOCertificateGroup, BigDecimal> & Serializable) item -> item.getMinsum(),
                        (Setter<VOCertificateGroup, BigDecimal> & Serializable) (item, value) -> item.setMinsum(value));

        certificateGroupBinder.forField(maxsum)
                .withNullRepresentation("")
                .withConverter(new StringToBigDecimalConverter(ERROR_MESSAGE_WRONG_FORMAT))
                .bind((ValueProvider<VOCertificateGroup, BigDecimal> & Serializable) item -> item.getMaxsum(),
                        (Setter<VOCertificateGroup, BigDecimal> & Serializable) (item, value) -> item.setMaxsum(value));

        certificateGroupBinder.forField(multiplesum)
                .withNullRepresentation("")
                .withConverter(new StringToBigDecimalConverter(ERROR_MESSAGE_WRONG_FORMAT))
                .bind((ValueProvider<VOCertificateGroup, BigDecimal> & Serializable) item -> item.getMultiplesum(),
                        (Setter<VOCertificateGroup, BigDecimal> & Serializable) (item, value) -> item.setMultiplesum(value));

        // Department code accepts any Integer, negatives included, because no range validator
        // follows the converter.
        certificateGroupBinder.forField(deptcode)
                .withNullRepresentation("")
                .withConverter(new StringToIntegerConverter(String.format(ERROR_MESSAGE_WRONG_FORMAT+ERROR_MESSAGE_INTEGER_FORMAT, Integer.MAX_VALUE)))
                .bind((ValueProvider<VOCertificateGroup, Integer> & Serializable) item -> item.getDeptcode(),
                        (Setter<VOCertificateGroup, Integer> & Serializable) (item, value) -> item.setDeptcode(value));

        // Binds as plain text, with a blank field stored as null.
        certificateGroupBinder.forField(tmccode)
                .withNullRepresentation("")
                .bind(VOCertificateGroup::getTmccode, VOCertificateGroup::setTmccode);

        // Converter first, then null representation 0. A checked box gives 1. An unchecked box
        // gives 0, which the null step turns into null in the bean. A null in the bean is shown as
        // 0, which converts to unchecked.
        certificateGroupBinder.forField(fullySpendCheck)
                .withConverter(new BooleanToIntegerConverter())
                .withNullRepresentation(0)
                .bind(VOCertificateGroup::getFullyspend, VOCertificateGroup::setFullyspend);

        certificateGroupBinder.forField(skipLastSymbolCheck)
                .withConverter(new BooleanToIntegerConverter())
                .withNullRepresentation(0)
                .bind(VOCertificateGroup::getSkiplastsymbol, VOCertificateGroup::setSkiplastsymbol);

        // VAT code: the integer converter, then a 0..Integer.MAX_VALUE range check, so a negative
        // number is rejected after it parses.
        certificateGroupBinder.forField(vatcode)
                .withNullRepresentation("")
                .withConverter(new StringToIntegerConverter(String.format(ERROR_MESSAGE_WRONG_FORMAT+ERROR_MESSAGE_INTEGER_FORMAT, Integer.MAX_VALUE)))
                .withValidator(new IntegerRangeValidator(ValidationUtil.getRangeErrorMessage("Значение может состоять только из цифр", 0, Integer.MAX_VALUE), 0, Integer.MAX_VALUE))
                .bind((ValueProvider<VOCertificateGroup, Integer> & Serializable) item -> item.getVatcode(),
                        (Setter<VOCertificateGroup, Integer> & Serializable) (item, value) -> item.setVatcode(value));


        // Payment object uses the same integer conversion and the same non-negative range rule as
        // the VAT code.
        certificateGroupBinder.forField(paymentobject)
                .withNullRepresentation("")
                .withConverter(new StringToIntegerConverter(String.format(ERROR_MESSAGE_WRONG_FORMAT+ERROR_MESSAGE_INTEGER_FORMAT, Integer.MAX_VALUE)))
                .withValidator(new IntegerRangeValidator(ValidationUtil.getRangeErrorMessage("Значение может состоять только из цифр", 0, Integer.MAX_VALUE), 0, Integer.MAX_VALUE))
                .bind((ValueProvider<VOCertificateGroup, Integer> & Serializable) item -> item.getPaymentobject(),
                        (Setter<VOCertificateGroup, Integer> & Serializable) (item, value) -> item.setPaymentobject(value));


        name.setRequiredIndicatorVisible(true);

        // Cancel collapses the slide panel before notifying the handler. The bean may already hold
        // edits, because setBean writes valid field changes straight through.
        cancelBtn.addClickListener((Button.ClickListener & Serializable) event ->
        {
            slidePanelService.setExpanded(SlidePanelService.Location.CERTIFICATE_GROUP_ADD, false);
            if (closeEventHandler != null) {
                closeEventHandler.reject(certificateGroup);
            }
        });

        // OK builds the input-method mask first and validates afterwards. If validation fails, the
        // mask field changes but the bean does not, and the handler is not called.
        okBtn.addClickListener((Button.ClickListener & Serializable) event ->
        {
            if (closeEventHandler != null) {
                // Example: manual and terminal checked gives 1 + 8 = 9.
                inputmask = 0;
                if (Boolean.TRUE.equals(manual.getValue())) inputmask += 1;
                if (Boolean.TRUE.equals(barCodeScaner.getValue())) inputmask += 2;
                if (Boolean.TRUE.equals(cardReader.getValue())) inputmask += 4;
                if (Boolean.TRUE.equals(terminal.getValue())) inputmask += 8;
                if (Boolean.TRUE.equals(remote.getValue())) inputmask += 16;

                // Runs every binder validator across all fields and shows one warning if any field
                // fails.
                BinderValidationStatus<VOCertificateGroup> binderValidationStatus = certificateGroupBinder.validate();
                if (!binderValidationStatus.isOk()) {
                    Notification.show("Не все поля заполнены корректно", Notification.Type.WARNING_MESSAGE);
                    return;
                }
                // Only reached when all fields are valid; the mask is stored on the bean just
                // before the handler gets it.
                certificateGroup.setInputmask(inputmask);
                closeEventHandler.accept(certificateGroup);
            }
        });

        // The style handler receives the template root once here, after the bindings are built.
        styleHandler.handleComponentStyleProperties(certificateGroupEditorRoot);

        // Opens the lifetime editor window for the current bean.
        addHeaderLiveLimitBtn.addClickListener((Button.ClickListener & Serializable) event -> showLifeLimit());
    }

    /**
     * Builds a fixed-size modal window for the lifetime builder. It fills the builder from the
     * bean's campaign string, or starts it empty, and adds the window to the current UI only if
     * that string parses and passes the builder's validity check.
     */
    private void showLifeLimit() {
        editWindow = new Window();
        editWindow.setModal(true);
        editWindow.setWidth("430px");
        editWindow.setHeight("530px");
        editWindow.setResizable(false);
        editWindow.center();

        // The builder is told to draw itself into this window, using its simple mode.
        lifeLimitViewStateBuilder.setSimpleMode(true);
        lifeLimitViewStateBuilder.setTargetComponent(editWindow);
        // EDIT mode is chosen only when the bean has a non-empty campaign string; otherwise the
        // builder opens in ADD mode with no lifetime set here.
        if (certificateGroup != null && StringUtils.isNoneEmpty(certificateGroup.getDiscountcampaign())) {
            try {
                // A parse error or an unknown enum name ends up in this catch, and the window is
                // then never shown.
                lifeLimitViewStateBuilder.setLifeLimit(getLifeLimit());
            } catch (Exception e) {
                log.error("Mapper can't convert yaml to object. Yaml: {}", certificateGroup.getDiscountcampaign(), e);
                Notification.show(ERROR_MESSAGE_LIFE_LIMIT_FULL, Notification.Type.WARNING_MESSAGE);
                return;
            }

            // The builder checks the lifetime it was just given; a failed check also stops the
            // window from opening.
            if (!lifeLimitViewStateBuilder.isLifeLimitValid()) {
                log.error("Yaml content a trash: {}", certificateGroup.getDiscountcampaign());
                Notification.show(ERROR_MESSAGE_LIFE_LIMIT_FULL, Notification.Type.WARNING_MESSAGE);
                return;
            }

            lifeLimitViewStateBuilder.setMode(ModeForm.Mode.EDIT);
        } else {
            lifeLimitViewStateBuilder.setMode(ModeForm.Mode.ADD);
        }

        // Save serialises the edited lifetime back to a campaign string on the bean, refreshes the
        // summary labels and closes the window. If serialising fails, the window stays open and
        // the bean is unchanged.
        lifeLimitViewStateBuilder.setCallback(new ILifeLimitViewStateBuilder.FormCallback() {
            @Override
            public void save(LifeLimit lifeLimit) {
                String yaml;
                try {
                    yaml = getLifeLimitAsString(lifeLimit);
                } catch (Exception e) {
                    log.error("Can't convert object to yaml. DiscountCampaign: {}", certificateGroup.getDiscountcampaign(), e);
                    Notification.show(ERROR_MESSAGE_LIFE_LIMIT, Notification.Type.WARNING_MESSAGE);
                    return;
                }
                certificateGroup.setDiscountcampaign(yaml);
                initDataControlsBonusLimit();
                editWindow.close();
            }

            @Override
            public void cancel() {
                editWindow.close();
            }
        });
        // The builder is activated first, so its content is in the window before the window is
        // added to the UI.
        lifeLimitViewStateBuilder.activateViewState();
        UI.getCurrent().addWindow(editWindow);
    }

    /**
     * Parses the bean's campaign string into a LifeLimit, returning null when the string is null
     * or empty. Dates pass through the system default zone to LocalDate, and each stored name is
     * upper-cased before Enum.valueOf. For example, a stored "through" becomes THROUGH.
     */
    private LifeLimit getLifeLimit() throws IOException {
        String discountCampaign = certificateGroup.getDiscountcampaign();
        if (StringUtils.isEmpty(discountCampaign))
            return null;

        LifeLimit lifeLimit = new LifeLimit();

        // Parsing is delegated to DiscountToStringConverter; its IOException propagates to the
        // caller.
        DiscountCampaign campaign = DiscountToStringConverter.convertStringToDiscountCampaign(discountCampaign);
        // A numeric campaign id is kept as text, so getLifeLimitAsString can parse it back to the
        // same id.
        lifeLimit.setId(campaign.getId() != null ? String.valueOf(campaign.getId()) : null);
        // The weight is always set to the FIRST value, whatever the string holds.
        lifeLimit.setWeight(BonusCampaign.BonusWight.FIRST.getValue());
        lifeLimit.setBeginRangeDate(campaign.getBeginRangeDate() != null ? campaign.getBeginRangeDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate() : null);
        lifeLimit.setEndRangeDate(campaign.getEndRangeDate() != null ? campaign.getEndRangeDate().toInstant().atZone(ZoneId.systemDefault()).toLocalDate() : null);
        try {
            // An empty or missing name leaves the field null. A name that matches no enum constant
            // throws IllegalArgumentException, which is rethrown below with a generic message and
            // no cause.
            lifeLimit.setBeginIntervalCondition(StringUtils.isNoneEmpty(campaign.getBeginBonusesIntervalCondition()) ? BeginCondition.valueOf(campaign.getBeginBonusesIntervalCondition().toUpperCase()) : null);
            lifeLimit.setBeginIntervalValue(campaign.getBeginBonusesIntervalValue());
            lifeLimit.setBeginIntervalMetric(StringUtils.isNoneEmpty(campaign.getBeginBonusesIntervalMetric()) ? IntervalMetric.valueOf(campaign.getBeginBonusesIntervalMetric().toUpperCase()) : null);
            lifeLimit.setBeginDateWithBeginNextMetric(StringUtils.isNoneEmpty(campaign.getBeginDateWithBeginNextMetric()) ? IntervalMetric.valueOf(campaign.getBeginDateWithBeginNextMetric().toUpperCase()) : null);
            lifeLimit.setBeginDateWithBeginCurrentMetric(StringUtils.isNoneEmpty(campaign.getBeginDateWithBeginCurrentMetric()) ? IntervalMetric.valueOf(campaign.getBeginDateWithBeginCurrentMetric().toUpperCase()) : null);
            lifeLimit.setBeginDateCalculate(campaign.getBeginBonusesDateCalculate());
            lifeLimit.setEndIntervalCondition(StringUtils.isNoneEmpty(campaign.getEndBonusesIntervalCondition()) ? EndCondition.valueOf(campaign.getEndBonusesIntervalCondition().toUpperCase()) : null);
            lifeLimit.setEndIntervalValue(campaign.getEndBonusesIntervalValue());
            lifeLimit.setEndIntervalMetric(StringUtils.isNoneEmpty(campaign.getEndBonusesIntervalMetric()) ? IntervalMetric.valueOf(campaign.getEndBonusesIntervalMetric().toUpperCase()) : null);
            lifeLimit.setEndDateCalculate(campaign.getEndBonusesDateCalculate());
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("Error convert lifeLimit any metric");
        }

        return lifeLimit;
    }

    /**
     * Reverse of getLifeLimit: builds a DiscountCampaign from the LifeLimit, writing enum names in
     * lower case and dates as the start of that day in the system default zone, then converts it
     * to a string.
     */
    private static String getLifeLimitAsString(LifeLimit lifeLimit) {
        DiscountCampaign campaign = new DiscountCampaign();
        // A non-numeric or missing id, as a lifetime built in ADD mode may have, is replaced by
        // System.nanoTime() so the campaign still gets a Long id.
        campaign.setId(StringUtils.isNumeric(lifeLimit.getId()) ? Long.valueOf(lifeLimit.getId()) : System.nanoTime());
        campaign.setBeginRangeDate(lifeLimit.getBeginRangeDate() != null ? Date.from(lifeLimit.getBeginRangeDate().atStartOfDay(ZoneId.systemDefault()).toInstant()) : null);
        campaign.setEndRangeDate(lifeLimit.getEndRangeDate() != null ? Date.from(lifeLimit.getEndRangeDate().atStartOfDay(ZoneId.systemDefault()).toInstant()) : null);
        // The weight is marked as set and fixed to FIRST, matching what getLifeLimit reads back.
        campaign.setWeightNotSet(false);
        campaign.setWeight(BonusCampaign.BonusWight.FIRST.getValue());
        try {
            // String.valueOf on an enum gives its name, which is then lower-cased; null stays
            // null.
            campaign.setBeginBonusesIntervalCondition(lifeLimit.getBeginIntervalCondition() != null ? String.valueOf(lifeLimit.getBeginIntervalCondition()).toLowerCase() : null);
            campaign.setBeginBonusesIntervalValue(lifeLimit.getBeginIntervalValue());
            campaign.setBeginBonusesIntervalMetric(lifeLimit.getBeginIntervalMetric() != null ? String.valueOf(lifeLimit.getBeginIntervalMetric()).toLowerCase() : null);
            campaign.setBeginDateWithBeginNextMetric(lifeLimit.getBeginDateWithBeginNextMetric() != null ? String.valueOf(lifeLimit.getBeginDateWithBeginNextMetric()).toLowerCase() : null);
            campaign.setBeginDateWithBeginCurrentMetric(lifeLimit.getBeginDateWithBeginCurrentMetric() != null ? String.valueOf(lifeLimit.getBeginDateWithBeginCurrentMetric()).toLowerCase() : null);
            campaign.setBeginBonusesDateCalculate(lifeLimit.getBeginDateCalculate());
            campaign.setEndBonusesIntervalCondition(lifeLimit.getEndIntervalCondition() != null ? String.valueOf(lifeLimit.getEndIntervalCondition()).toLowerCase() : null);
            campaign.setEndBonusesIntervalValue(lifeLimit.getEndIntervalValue());
            campaign.setEndBonusesIntervalMetric(lifeLimit.getEndIntervalMetric() != null ? String.valueOf(lifeLimit.getEndIntervalMetric()).toLowerCase() : null);
            campaign.setEndBonusesDateCalculate(lifeLimit.getEndDateCalculate());
        } catch (IllegalArgumentException e) {
            log.error("Error convert lifeLimit any metric");
            throw new IllegalArgumentException("Error convert lifeLimit any metric");
        }

        // The caller catches any exception from this conversion and keeps the previous campaign
        // string.
        return DiscountToStringConverter.convertDiscountCampaignToString(campaign);
    }

    /**
     * Binds a bean and prepares the form. In ADD mode the passed object is ignored and a new
     * VOCertificateGroup is bound. The mask checkboxes, code-field state, captions and lifetime
     * summary are all set before permissions are applied.
     */
    public void open(VOCertificateGroup certificateGroup, CloseEventHandler closeEventHandler, ModeForm.Mode mode) {
        this.closeEventHandler = closeEventHandler;
        if (mode == ModeForm.Mode.ADD) {
            this.certificateGroup = new VOCertificateGroup();
        } else {
            this.certificateGroup = certificateGroup;
        }
        // The read-only state of components under the root is recorded before setBean and
        // reapplied afterwards, so binding the bean leaves that state as it was.
        List<com.vaadin.ui.Component> readOnlyComponents = StoreFieldService.storeReadOnlyFields(certificateGroupEditorRoot);
        certificateGroupBinder.setBean(this.certificateGroup);
        StoreFieldService.applyReadOnlyFields(readOnlyComponents);

        // The checkboxes are set from the bean's stored mask; they are not part of the binder.
        initInputmaskFields(this.certificateGroup.getInputmask());

        // The code can be entered only for a new group and stays disabled when editing an existing
        // one.
        code.setEnabled(mode == ModeForm.Mode.ADD);
        setModeForm(mode, ModeForm.Entity.CERTIFICATE_GROUP);
        initDataControlsBonusLimit();
        // Permission activation runs last, after the fields and captions hold this bean's values.
        activatePermissionService.activate(this);
    }

    /**
     * Rebuilds the lifetime summary in liveLimitLabels. It shows either one message (no limit, or
     * the lifetime error) or a start label and an end label that describe the begin and end
     * conditions.
     */
    private void initDataControlsBonusLimit() {
        // Clearing first keeps repeated calls, from open and after each save, from stacking
        // labels.
        liveLimitLabels.removeAllComponents();
        Label bonusStart = new Label();
        bonusStart.addStyleName(ValoTheme.LABEL_SMALL);
        Label bonusEnd = new Label();
        bonusEnd.addStyleName(ValoTheme.LABEL_SMALL);
        Label bonusWeight = new Label();
        bonusWeight.addStyleName(ValoTheme.LABEL_SMALL);

        LifeLimit lifeLimit;

        // Parse failures show the short error inline plus the longer notification; the labels are
        // not built.
        try {
            lifeLimit = getLifeLimit();
        } catch (Exception e) {
            log.error("Mapper can't convert yaml to object. Yaml: {}", certificateGroup.getDiscountcampaign(), e);
            liveLimitLabels.addComponent(new Label(ERROR_MESSAGE_LIFE_LIMIT));
            Notification.show(ERROR_MESSAGE_LIFE_LIMIT_FULL, Notification.Type.WARNING_MESSAGE);
            return;
        }

        // A null result means the bean has no campaign string, which is shown as no limit.
        if (lifeLimit == null) {
            liveLimitLabels.addComponent(new Label("Срок действия сертификатов - без ограничений"));
            return;
        }

        // Uses the builder's overload that checks the given lifetime, not the one held in the
        // builder.
        if (!lifeLimitViewStateBuilder.isLifeLimitValid(lifeLimit)) {
            liveLimitLabels.addComponent(new Label(ERROR_MESSAGE_LIFE_LIMIT));
            Notification.show(ERROR_MESSAGE_LIFE_LIMIT_FULL, Notification.Type.WARNING_MESSAGE);
            return;
        }

        // Both conditions NOT_SET counts as unlimited, the same as having no string at all.
        if (lifeLimit.getBeginIntervalCondition() == BeginCondition.NOT_SET
                && lifeLimit.getEndIntervalCondition() == EndCondition.NOT_SET) {
            liveLimitLabels.addComponent(new Label("Срок действия сертификатов - без ограничений"));
        } else {
            // Both labels are added first; a switch case removes its label when that side is
            // NOT_SET. For example, begin THROUGH with end NOT_SET leaves only the start label.
            liveLimitLabels.addComponent(bonusStart);
            liveLimitLabels.addComponent(bonusEnd);

            switch (lifeLimit.getBeginIntervalCondition()) {
                case NOT_SET:
                    liveLimitLabels.removeComponent(bonusStart);
                    break;
                case THROUGH:
                    // THROUGH joins the interval value with the metric's display name, for example
                    // 3 and the name of the metric.
                    bonusStart.setValue("Начало действия сертификатов - через " + lifeLimit.getBeginIntervalValue() + " " + lifeLimit.getBeginIntervalMetric().getName());
                    break;
                case DATE:
                    bonusStart.setValue("Начало действия сертификатов - " + DateLocalizator.getRusDate(lifeLimit.getBeginRangeDate()));
                    break;
                case BEGIN_CURRENT:
                    bonusStart.setValue("Начало действия сертификатов - с начала текущ. " + lifeLimit.getBeginDateWithBeginCurrentMetric().getName());
                    break;
                case BEGIN_NEXT:
                    bonusStart.setValue("Начало действия сертификатов - начиная со след. " + lifeLimit.getBeginDateWithBeginNextMetric().getName());
                    break;
                default:
                    bonusStart.setValue("Ошибка. Обратитесь к администратору.");
                    break;
            }

            // The end switch handles only NOT_SET, THROUGH and DATE; any other EndCondition gets
            // the error text through default.
            switch (lifeLimit.getEndIntervalCondition()) {
                case NOT_SET:
                    liveLimitLabels.removeComponent(bonusEnd);
                    break;
                case THROUGH:
                    bonusEnd.setValue("Окончание действия сертификатов - через " + lifeLimit.getEndIntervalValue() + " " + lifeLimit.getEndIntervalMetric().getName());
                    break;
                case DATE:
                    bonusEnd.setValue("Окончание действия сертификатов - " + DateLocalizator.getRusDate(lifeLimit.getEndRangeDate()));
                    break;
                default:
                    bonusEnd.setValue("Ошибка. Обратитесь к администратору.");
                    break;
            }
        }
    }

    /**
     * Title and button captions come from ModeForm for the given mode and entity.
     */
    private void setModeForm(ModeForm.Mode mode, ModeForm.Entity form) {
        titleLbl.setValue(ModeForm.getTitle(mode, form));
        cancelBtn.setCaption(ModeForm.getTextCancel(mode, form));
        okBtn.setCaption(ModeForm.getTextSave(mode, form));
    }

    /**
     * Clears all five checkboxes and then sets each from one bit of the mask; null or 0 leaves
     * them all cleared.
     */
    private void initInputmaskFields(Integer mask) {
        manual.setValue(false);
        barCodeScaner.setValue(false);
        cardReader.setValue(false);
        terminal.setValue(false);
        remote.setValue(false);
        if (mask == null || mask == 0) return;

        // Bit 0 is manual, 1 scanner, 2 card reader, 3 terminal, 4 remote. Example: mask 9 (binary
        // 1001) checks manual and terminal only.
        BigInteger bigMask = BigInteger.valueOf(mask);
        this.remote.setValue(bigMask.testBit(4));
        this.terminal.setValue(bigMask.testBit(3));
        this.cardReader.setValue(bigMask.testBit(2));
        this.barCodeScaner.setValue(bigMask.testBit(1));
        this.manual.setValue(bigMask.testBit(0));
    }

    /**
     * Used by both range fields. It reads the prefix field's current text rather than the bean, so
     * the check follows what is typed into the prefix box.
     */
    private ValidationResult validateRangeWithPrefix(String value, ValueContext context) {
        if (StringUtils.isNotEmpty(prefix.getValue()) && StringUtils.isNotEmpty(value)) {
            return ValidationResult.error("Диапазон номеров не может быть задан, если установлен префикс");
        }

        return ValidationResult.ok();
    }

    /**
     * Passes when the prefix is blank or both range fields are blank. It fails only when a prefix
     * and at least one range bound are both present.
     */
    private ValidationResult validatePrefixWithRange(String value, ValueContext context) {
        if ((!StringUtils.isNotEmpty(rangefrom.getValue()) && !StringUtils.isNotEmpty(rangeto.getValue())) || !StringUtils.isNotEmpty(value)) {
            return ValidationResult.ok();
        }

        return ValidationResult.error("Префикс не может быть задан, если установлен диапазон номеров");
    }

    /**
     * Callback given to open: accept receives the validated bean after OK, reject receives the
     * current bean after Cancel.
     */
    public interface CloseEventHandler {
        void accept(VOCertificateGroup certificateGroup);
        void reject(VOCertificateGroup certificateGroup);
    }

    /**
     * Exposes the template root.
     */
    public VerticalLayout getCertificateGroupEditorRoot() {
        return certificateGroupEditorRoot;
    }

    /**
     * Replacing the root changes which layout open scans for read-only components.
     */
    public void setCertificateGroupEditorRoot(VerticalLayout certificateGroupEditorRoot) {
        this.certificateGroupEditorRoot = certificateGroupEditorRoot;
    }


    /**
     * Internal converter class implementation for converting between {@link Integer} and {@link Boolean} values.
     */
    private static class BooleanToIntegerConverter implements Converter<Boolean, Integer> {

        /**
         * true becomes 1, false becomes 0, and null stays null.
         */
        @Override
        public Result<Integer> convertToModel(Boolean value, ValueContext context) {
            return value == null ? Result.ok(null) : Result.ok(value ? 1 : 0);
        }

        /**
         * A null model value shows as unchecked, and any non-zero value shows as checked, for
         * example 2.
         */
        @Override
        public Boolean convertToPresentation(Integer value, ValueContext context) {
            return value == null ? Boolean.FALSE : value != 0;
        }
    }
}
