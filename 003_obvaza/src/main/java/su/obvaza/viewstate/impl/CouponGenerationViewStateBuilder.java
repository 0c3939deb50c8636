/*
 * Runs a session-scoped form for editing coupon settings: its components come from a template and
 * are bound to a CouponSettings bean through a Vaadin Binder. claraReadyPhase configures combo
 * boxes, validators, bindings and listeners once; the caller then supplies the settings, target
 * container and callback, and activateViewState loads the active print formats, attaches the bean
 * and sets ADD or EDIT captions. How the number and prefix are checked depends on the online
 * checkbox and the chosen number format. Saving revalidates, rechecks the chosen print format
 * against the API, gives new settings an id, passes them to the callback and collapses the slide
 * panel.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.Binder;
import com.vaadin.data.ErrorMessageProvider;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.server.Setter;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.RandomStringUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICouponFormatApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.models.CouponFormat;
import su.obvaza.loyalty.api.models.CouponNumberFormat;
import su.obvaza.loyalty.api.models.CouponSettings;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.ICouponGenerationViewStateBuilder;

/**
 * One instance exists per session with no proxy, so the fields below keep their values between
 * activations of the form within that session.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = {"coupon-generation-form.xml"})
public class CouponGenerationViewStateBuilder implements ICouponGenerationViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(CouponGenerationViewStateBuilder.class);

    private final SlidePanelService slidePanelService;
    private final ICouponFormatApi couponFormatApi;
    private final IPropertiesApi propertiesApi;

    // Wraps couponFormatList itself, so clearing or refilling that list and then calling
    // refreshAll changes what the template combo box offers.
    private ListDataProvider<CouponFormat> formatsDataProvider;
    private List<CouponFormat> couponFormatList;
    // The bean being edited; it must be set through setCouponSettings before activateViewState,
    // which binds it and decides ADD or EDIT from its id.
    private CouponSettings couponSettings;
    // Recomputed at the end of each activation from couponSettings, so a value given to setMode
    // lasts only until the next activation.
    private ModeForm.Mode formMode;
    // Receives the settings on a successful save; it may be null, in which case saving only closes
    // the panel.
    private FormCallback callback;
    // Container that receives the form's root layout on activation; it must be set before
    // activateViewState.
    private SingleComponentContainer target;

    @UiField("CouponGenerationForm")
    private AbsoluteLayout main;
    @UiField("couponGenerationTitleLbl")
    private Label headerLabel;


    @UiField("couponNameText")
    private TextField couponNameText;
    @UiField
    private TextField couponNumberText;
    @UiField
    private TextField couponPrefixText;
    @UiField
    private ComboBox<CouponNumberFormat> couponNumberFormat;
    @UiField
    private TextArea couponTextArea;
    @UiField
    private CheckBox printWithouBarcode;
    @UiField("couponTemplate")
    private ComboBox<CouponFormat> couponTemplateComboBox;
    @UiField("saveCouponBtn")
    private Button save;
    @UiField("cancelCouponBtn")
    private Button cancel;
    @UiField("CouponGenerationContent")
    private VerticalLayout couponGenerationContent;
    @UiField
    private Button randomPrefix;
    @UiField
    private CheckBox typeCoupon;
    // Created in claraReadyPhase; in bean mode it writes each valid field change straight into
    // couponSettings.
    private Binder<CouponSettings> settingsBinder;

    // The dependencies are injected lazily, so none of them is touched until a method of this form
    // actually calls it.
    @Autowired
    public CouponGenerationViewStateBuilder(
            @Lazy final SlidePanelService slidePanelService,
            @Lazy final ICouponFormatApi couponFormatApi,
            @Lazy final IPropertiesApi propertiesApi
    ) {
        this.slidePanelService = slidePanelService;
        this.couponFormatApi = couponFormatApi;
        this.propertiesApi = propertiesApi;
    }

    // Must run before activateViewState, and only after the @UiField components are set, because
    // it dereferences them and creates the binder, the format list and the data provider that
    // activation uses.
    @SuppressWarnings("unchecked")
    @Override
    public void claraReadyPhase() {
        settingsBinder = new Binder<>(CouponSettings.class);
        couponNumberFormat.setItems(CouponNumberFormat.values());
        couponNumberFormat.setEmptySelectionAllowed(false);
        // The number format combo box shows each enum constant by its getValue text; the
        // intersection casts make the lambdas serializable so the session-scoped form can be
        // serialized.
        couponNumberFormat.setItemCaptionGenerator((ItemCaptionGenerator<CouponNumberFormat> & Serializable) CouponNumberFormat::getValue);

        // The list starts empty and is filled on each activation with active formats only.
        couponFormatList = new ArrayList<>();
        formatsDataProvider = new ListDataProvider<>(couponFormatList);
        couponTemplateComboBox.setDataProvider(formatsDataProvider);
        couponTemplateComboBox.setItemCaptionGenerator((ItemCaptionGenerator<CouponFormat> & Serializable) CouponFormat::getName);
        couponTemplateComboBox.setEmptySelectionAllowed(false);
        couponTemplateComboBox.setScrollToSelectedItem(true);

        // An empty name passes; a non-empty name fails if it holds any of < > & ' " # or a tab.
        settingsBinder.forField(couponNameText)
                .withValidator((SerializablePredicate<String> & Serializable) s -> StringUtils.isEmpty(s) || Pattern.matches("^[^<>&'\"\t#]+$", s),
                        (ErrorMessageProvider & Serializable) context -> "Присутствуют запрещенные символы '<', '>', '&', ''', '\"', '#' или табуляция")
                .bind((ValueProvider<CouponSettings, String> & Serializable) CouponSettings::getName, (Setter<CouponSettings, String> & Serializable) CouponSettings::setName);

        // Holds the message of the last check made by the number and prefix validators
        AtomicReference<String> errorMessage = new AtomicReference<>("123");

        // asRequired rejects an empty number before the custom check runs, so the check below sees
        // non-empty text.
        settingsBinder.forField(couponNumberText)
                .asRequired("Это обязательное поле для ввода")
                .withValidator((SerializablePredicate<String> & Serializable) s -> {
                            // Without a selected format the switch below has nothing to go on, so
                            // the number is rejected with its own message.
                            if (!couponNumberFormat.getSelectedItem().isPresent()) {
                                errorMessage.set("Ошибка валидации маски купона. В списке форматов не выбран ни один формат");
                                log.warn("Error validation coupon number: coupon number format hasn't been selected");
                                return false;
                            }
                            // When the online checkbox is ticked the field holds a mask, which is
                            // checked for forbidden characters, Cyrillic letters and length
                            // instead of the barcode rules.
                            if (typeCoupon.getValue()) {
                                // The character class also excludes a space, so "ABC 1" fails here
                                // while "ABC1" goes on.
                                if (StringUtils.isNotEmpty(s) && !Pattern.matches("^[^<>&'\"#\\u0020]+$", s)) {
                                    errorMessage.set("Присутствуют запрещенные символы '<', '>', '&', ''', '\"', '#'");
                                    return false;
                                }
                                // Any Cyrillic letter fails; for example "Купон1" is rejected at
                                // this step.
                                if (StringUtils.isNotEmpty(s) && !Pattern.matches("^[^А-Яа-яЁё]+$", s)) {
                                    errorMessage.set("Не допускается использование русских символов");
                                    return false;
                                }
                                // The length message is stored before the check so it is ready if
                                // the length is out of range; "A" passes, while 256 characters
                                // fail.
                                errorMessage.set("Допускается от 1 до 255 символов");
                                return (s != null && s.length() > 0 && s.length() < 256);
                            }
                            // Offline numbers follow the rules of the selected barcode format; a
                            // format with no case below leaves result false and fails validation.
                            boolean result = false;
                            switch (couponNumberFormat.getSelectedItem().get()) {
                                case EAN13:
                                    errorMessage.set("Маска купона в формате EAN-13 может содержать только цифры.\n" +
                                            "Количество цифр должно быть равно 12.");
                                    // Exactly twelve digits are needed: "123456789012" passes,
                                    // "12345" fails.
                                    result = Pattern.matches("^[0-9]{12}?$", s);
                                    break;
                                case CODE128:
                                    errorMessage.set("Количество символов от 1 до 103 (цифры от «0» до «9», буквы от «A» до «Z» и от «a» до «z») и символы FNC 1-4");
                                    // One to 103 characters, each either one of four extra listed
                                    // characters or an ASCII character from '!' through code 0x7F.
                                    result = Pattern.matches("^([\\u00e5\\u00fc\\u00c7\\u00e4]|[\\u0021-\\u007f]){1,103}$", s);
                                    break;
                                case CODE128A:
                                    errorMessage.set("Количество символов от 1 до 103 (цифры от «0» до «9» и буквы от «A» до «Z») и символы FNC 1-4");
                                    // Only digits and upper-case Latin letters or the four extra
                                    // characters are accepted, so "abc" fails while "ABC123"
                                    // passes.
                                    result = Pattern.matches("^([\\u00e5\\u00fc\\u00c7\\u00e4]|[\\u0030-\\u0039\\u0041-\\u005A]){1,103}$", s);
                                    break;
                                case CODE128B:
                                    errorMessage.set("Количество символов от 1 до 103 (цифры от «0» до «9», буквы от «A» до «Z» и от «a» до «z») и символы FNC 1-4");
                                    result = Pattern.matches("^([\\u00e5\\u00fc\\u00c7\\u00e4]|[\\u0030-\\u0039\\u0041-\\u005A\\u0061-\\u007A]){1,103}$", s);
                                    break;
                                case CODE128C:
                                    errorMessage.set("Количество символов от 1 до 103 (цифры от «0» до «9» и буквы от «A» до «Z») и символ FNC 1");
                                    // Only one extra character is accepted besides digits and
                                    // upper-case Latin letters.
                                    result = Pattern.matches("^([\\u00e5]|[\\u0030-\\u0039\\u0041-\\u005A]){1,103}$", s);
                                    break;
                                case QR:
                                    errorMessage.set("Допускаются любые 100 символов");
                                    // Any one to 100 characters; since '.' does not match line
                                    // terminators, a value containing a line break fails.
                                    result = Pattern.matches("^.{1,100}$", s);
                                    break;
                                default:
                                    errorMessage.set("Ошибка. Для данного типа купона тсутствует валидатор. Обратитесь к администратору");
                                    log.warn("Error validation coupon number: there is no validator for the selected format");
                            }
                            return result;
                        }
                        , (ErrorMessageProvider & Serializable) context -> errorMessage.get())
                .bind("number");


        // No validator is added here; a missing format is caught by the number and prefix checks.
        settingsBinder.forField(couponNumberFormat)
                .bind((ValueProvider<CouponSettings, CouponNumberFormat> & Serializable) CouponSettings::getCouponNumberFormat,
                        (Setter<CouponSettings, CouponNumberFormat> & Serializable) CouponSettings::setCouponNumberFormat);

        // The first check makes the prefix required only for online coupons; for offline coupons
        // any value passes it.
        settingsBinder.forField(couponPrefixText)
                .withValidator((SerializablePredicate<String> & Serializable) s -> !typeCoupon.getValue() || !StringUtils.isEmpty(s),
                        "Необходимо заполнить префикс купона")
                .withValidator((SerializablePredicate<String> & Serializable) s -> {
                            // As for the number, a missing number format fails the prefix with a
                            // format-specific message.
                            if (!couponNumberFormat.getSelectedItem().isPresent()) {
                                errorMessage.set("Ошибка валидации префикса. В списке форматов не выбран ни один формат");
                                log.warn("Error validation coupon number: coupon number format hasn't been selected");
                                return false;
                            }

                            // The prefix rules mirror the number rules with shorter limits,
                            // leaving room in the total length.
                            boolean result = false;
                            switch (couponNumberFormat.getSelectedItem().get()) {
                                case EAN13:
                                    errorMessage.set("Префикс купона в формате EAN-13 может содержать только цифры.\n" +
                                            "Количество цифр должно быть не более 3х.");
                                    // One to three digits: "12" passes, "1234" fails.
                                    result = Pattern.matches("^[0-9]{1,3}?$", s);
                                    break;
                                case CODE128:
                                    errorMessage.set("Количество символов от 1 до 94 (цифры от «0» до «9», буквы от «A» до «Z» и от «a» до «z») и символы FNC 1-4");
                                    result = Pattern.matches("^([\\u00e5\\u00fc\\u00c7\\u00e4]|[\\u0021-\\u007f]){1,94}$", s);
                                    break;
                                case CODE128A:
                                    errorMessage.set("Количество символов от 1 до 94 (цифры от «0» до «9» и буквы от «A» до «Z») и символы FNC 1-4");
                                    result = Pattern.matches("^([\\u00e5\\u00fc\\u00c7\\u00e4]|[\\u0030-\\u0039\\u0041-\\u005A]){1,94}$", s);
                                    break;
                                case CODE128B:
                                    errorMessage.set("Количество символов от 1 до 94 (цифры от «0» до «9», буквы от «A» до «Z» и от «a» до «z») и символы FNC 1-4");
                                    result = Pattern.matches("^([\\u00e5\\u00fc\\u00c7\\u00e4]|[\\u0030-\\u0039\\u0041-\\u005A\\u0061-\\u007A]){1,94}$", s);
                                    break;
                                case CODE128C:
                                    errorMessage.set("Количество символов от 1 до 94 (цифры от «0» до «9» и буквы от «A» до «Z») и символ FNC 1");
                                    result = Pattern.matches("^([\\u00e5]|[\\u0030-\\u0039\\u0041-\\u005A]){1,94}$", s);
                                    break;
                                case QR:
                                    errorMessage.set("Допускаются любые 100 символов");
                                    result = Pattern.matches("^.{1,100}$", s);
                                    break;
                                default:
                                    errorMessage.set("Ошибка. Для данного типа купона тсутствует валидатор. Обратитесь к администратору");
                                    log.warn("Error validation coupon prefix: there is no validator for the selected format");
                                    break;
                            }
                            // The format result only counts for online coupons; offline, the
                            // prefix passes whatever the switch decided.
                            return !typeCoupon.getValue() || result;
                        }
                        , (ErrorMessageProvider & Serializable) context -> errorMessage.get())
                .bind("prefix");

        // The getter looks the bean's xmlTemplateId up among the loaded active formats and yields
        // null when it is not there, so a settings object pointing at an inactive or unknown
        // format shows no selection and fails the required-selection check.
        settingsBinder.forField(couponTemplateComboBox)
                .withValidator((SerializablePredicate<CouponFormat> & Serializable) value -> couponTemplateComboBox.getSelectedItem().isPresent(),
                        (ErrorMessageProvider & Serializable) context -> "Необходимо выбрать формат печати купона")
                .bind((ValueProvider<CouponSettings, CouponFormat> & Serializable) settings -> formatsDataProvider.getItems().stream()
                                .filter(couponFormat -> StringUtils.equals(couponFormat.getId(), settings.getXmlTemplateId()))
                                .findFirst()
                                .orElse(null),
                        (Setter<CouponSettings, CouponFormat> & Serializable) (settings, value) -> settings.setXmlTemplateId(value.getId()));

        // The checkbox maps to the coupon type: ticked means ONLINE; unticked or null writes
        // OFFLINE.
        settingsBinder.forField(typeCoupon)
                .bind((ValueProvider<CouponSettings, Boolean> & Serializable) settings -> settings.getCouponType() == CouponSettings.CouponType.ONLINE,
                        (Setter<CouponSettings, Boolean> & Serializable) (settings, value) -> settings.setCouponType(value != null && value ? CouponSettings.CouponType.ONLINE : CouponSettings.CouponType.OFFLINE));

        // The coupon text follows the same forbidden-character rule as the name, with an empty
        // text allowed.
        settingsBinder.forField(couponTextArea)
                .withValidator((SerializablePredicate<String> & Serializable) value -> StringUtils.isEmpty(value) || Pattern.matches("^[^<>&'\"\t#]+$", value), (ErrorMessageProvider & Serializable) context -> "Присутствуют запрещенные символы '<', '>', '&', ''', '\"', '#' или табуляция")
                .bind((ValueProvider<CouponSettings, String> & Serializable) CouponSettings::getText,
                        (Setter<CouponSettings, String> & Serializable) CouponSettings::setText);

        settingsBinder.forField(printWithouBarcode)
                .bind((ValueProvider<CouponSettings, Boolean> & Serializable) CouponSettings::getPrintWithoutBarcode,
                        (Setter<CouponSettings, Boolean> & Serializable) CouponSettings::setPrintWithoutBarcode);

        // The buttons and listeners are registered once here, so repeated activations do not add
        // duplicate handlers.
        save.addClickListener((Button.ClickListener & Serializable) event -> saveCoupon());
        cancel.addClickListener((Button.ClickListener & Serializable) event -> cancelCoupon());
        // Switching the coupon type changes the number field's wording and revalidates the number
        // at once, because online masks and offline numbers follow different rules.
        typeCoupon.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            setDescriptionForMaskOrNumberCouponField(event.getValue());
            // get() is called without a presence check; the binding named "number" is created
            // above in this method.
            settingsBinder.getBinding("number").get().validate();
            // An online coupon needs a prefix, so the field is enabled and, if the bean has no
            // prefix yet, filled from the properties API.
            if (event.getValue()) {
                couponPrefixText.setEnabled(true);
                couponPrefixText.setRequiredIndicatorVisible(true);
                if (StringUtils.isEmpty(couponSettings.getPrefix())) {
                    initPrefix();
                }
            } else {
                // Leaving online mode clears and disables the prefix and drops any error mark
                // still shown on it, since offline coupons ignore the prefix.
                couponPrefixText.clear();
                couponPrefixText.setEnabled(false);
                couponPrefixText.setRequiredIndicatorVisible(false);
                couponPrefixText.setComponentError(null);
            }
        });
        // A new number format changes which rules apply, so already entered values are checked
        // again against it.
        couponNumberFormat.addValueChangeListener((HasValue.ValueChangeListener<CouponNumberFormat> & Serializable) event -> {
                    String number = couponNumberText.getValue();
                    // Blank fields are skipped so that changing the format does not flag empty
                    // inputs as errors.
                    if (number != null && !number.trim().isEmpty()) {
                        settingsBinder.getBinding("number").ifPresent(Binder.Binding::validate);
                    }
                    String prefix = couponPrefixText.getValue();
                    if (typeCoupon.getValue() && prefix != null && !prefix.trim().isEmpty()) {
                        settingsBinder.getBinding("prefix").ifPresent(Binder.Binding::validate);
                    }
                }
        );
        // The randomPrefix button fills the number field, not the prefix, with twelve random
        // digits, which is exactly the length the EAN-13 rule accepts.
        randomPrefix.addClickListener((Button.ClickListener & Serializable) event -> couponNumberText.setValue(RandomStringUtils.randomNumeric(12)));
    }

    // Requires claraReadyPhase to have run and a target and settings to be set; the log line shows
    // the mode left from before, since formMode is recomputed at the end.
    @Override
    public void activateViewState() {
        log.info("Coupon generation form is activated ({})", formMode);

        // The root layout is placed in the target before data is loaded, so the form shows even if
        // no formats are found.
        target.setContent(main);
        List<CouponFormat> couponFormats = couponFormatApi.findAll();
        couponFormatList.clear();
        if (CollectionUtils.isNotEmpty(couponFormats)) {
            // Only active formats become selectable; inactive ones are dropped here.
            couponFormatList.addAll(couponFormats.stream().filter(CouponFormat::isActive).collect(Collectors.toList()));
        }
        formatsDataProvider.refreshAll();
        // The old bean is detached before the new one is set, so the binder stops writing field
        // changes into the previously edited settings before the fields are refilled.
        settingsBinder.removeBean();
        settingsBinder.setBean(couponSettings);
        // Read after setBean so the prefix field's enabled state follows the loaded coupon type.
        couponPrefixText.setEnabled(typeCoupon.getValue());
        // The error notice appears only when the API returned formats but none are active; an
        // empty or null result shows nothing.
        if (CollectionUtils.isNotEmpty(couponFormats)) {
            if (CollectionUtils.isEmpty(couponFormatList)) {
                log.warn("Coupon formats is empty");
                Notification.show("Отсутствуют активные шаблоны формата печати купона.", "Для создания/редактирования купона необходим формат печати. Добавить его можно в секции 'Управление' во вкладке 'Форматы печати купонов'", Notification.Type.ERROR_MESSAGE);
            } else {
                // New settings (no id yet) get the first active format and EAN-13 preselected,
                // which the binder writes into the bean.
                if (couponSettings != null && couponSettings.getId() == null) {
                    couponTemplateComboBox.setSelectedItem(couponFormatList.get(0));
                    couponNumberFormat.setSelectedItem(CouponNumberFormat.EAN13);
                }
            }
        }

        // An online coupon without a prefix gets the default one from the properties.
        if (couponSettings != null && couponSettings.getCouponType() == CouponSettings.CouponType.ONLINE && StringUtils.isEmpty(couponSettings.getPrefix())) {
            initPrefix();
        }

        // New settings without an id mean ADD; existing settings, and null settings, mean EDIT.
        this.formMode = (couponSettings != null && couponSettings.getId() == null)
                ? ModeForm.Mode.ADD
                : ModeForm.Mode.EDIT;

        headerLabel.setValue(ModeForm.getTitle(this.formMode, ModeForm.Entity.COUPON));
        cancel.setCaption(ModeForm.getTextCancel(this.formMode, ModeForm.Entity.COUPON));
        save.setCaption(ModeForm.getTextSave(this.formMode, ModeForm.Entity.COUPON));
    }

    // Reads the "cash.code" property and puts it in the prefix field; when it is empty or missing,
    // a loading-error text is put there instead.
    private void initPrefix() {
        String prefix = (String) propertiesApi.getProperties(new String[]{"cash.code"}).get("cash.code");
        couponPrefixText.setValue(StringUtils.isNotEmpty(prefix) ? prefix : "ошибка загрузки префикса");
    }

    @Override
    public void setCouponSettings(CouponSettings settings) {
        couponSettings = settings;
    }

    @Override
    public ModeForm.Mode getMode() {
        return formMode;
    }

    @Override
    public void setMode(ModeForm.Mode mode) {
        this.formMode = mode;
    }

    @Override
    public void setCallback(FormCallback callback) {
        this.callback = callback;
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.target = component;
    }

    // Validates every binding first; any failure shows a warning and stops the save without
    // touching the settings.
    private void saveCoupon() {
        if (!settingsBinder.validate().isOk()) {
            Notification.show("Не все поля заполнены корректно", Notification.Type.WARNING_MESSAGE);
            return;
        }
        // The chosen format is fetched again by id because it may have been deleted or switched
        // off since the list was loaded.
        CouponFormat selectFormat = couponFormatApi.findOne(couponTemplateComboBox.getValue().getId());

        if (selectFormat == null) {
            Notification.show("Выбран удаленный формат печати купона.", Notification.Type.WARNING_MESSAGE);
            return;
        } else if (!selectFormat.isActive()) {
            Notification.show("Нельзя выбрать выключенный формат печати купона.", Notification.Type.WARNING_MESSAGE);
            return;
        }

        // Only new settings get a random UUID as id, so the callback can tell a stored record by
        // its id.
        if (couponSettings.getId() == null) {
            couponSettings.setId(UUID.randomUUID().toString());
        }

        // Field values have already been written into couponSettings by the binder, so the
        // callback receives the edited object itself.
        if (callback != null) {
            callback.exec(couponSettings);
        }

        log.info("Save coupon generation settings with new values: {}", couponSettings);
        // Collapsing the coupon generation panel closes the form after a successful save.
        slidePanelService.setExpanded(SlidePanelService.Location.COUPON_GENERATION, false);
    }

    // Closes the panel without validating or saving; edits already written into the bound bean by
    // the binder stay in it.
    private void cancelCoupon() {
        log.debug("Cancel coupon generation form");
        slidePanelService.setExpanded(SlidePanelService.Location.COUPON_GENERATION, false);
    }

    // Null is treated as an offline coupon, so the field is labelled as a coupon number rather
    // than a mask.
    private void setDescriptionForMaskOrNumberCouponField(Boolean isOnlineCoupon) {
        if (isOnlineCoupon != null && isOnlineCoupon) {
            couponNumberText.setCaption("Маска купона:");
            couponNumberText.setPlaceholder("Введите маску купона");
            couponNumberText.setDescription("Маска используется для связи акций на выдачу и на гашение купона");
            randomPrefix.setDescription("Сгенерировать случайную маску купона");
        } else {
            couponNumberText.setCaption("Номер купона:");
            couponNumberText.setPlaceholder("Введите номер купона");
            couponNumberText.setDescription("Номер купона");
            randomPrefix.setDescription("Сгенерировать случайный номер купона");
        }
    }
}
