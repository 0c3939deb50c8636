/*
 * Shows the loyalty back end's settings and saves each edit at once. Clara first injects the
 * @UiField widgets from "settings-form.xml", and claraReadyPhase then attaches validators, value
 * listeners and the connection panels. setTargetComponent must come before activateViewState,
 * which places settingRoot in that container and copies the stored properties into the widgets.
 * The init flag is shared by the loader and the listeners so that this copying is not written
 * back. Each saving listener calls setProperty, which stores one key and then saves the whole
 * "default" profile. The unload schedule is a Quartz cron string, picked from presets or typed by
 * hand, and the next fire time is shown beside it.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.server.Setter;
import com.vaadin.ui.AbstractTextField;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.text.ParseException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.quartz.CronExpression;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignMetaInfoApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.IQuartzSchedulingConfigurerApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignMetaInfo;
import su.obvaza.loyalty.api.models.CampaignMetaInfoId;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.ISettiingForm;
import su.obvaza.viewstate.impl.campaignuseswindow.MinPriceIgnoredCampaignUsesWindow;
import su.obvaza.viewstate.impl.connections.ObvazaBiConnectionSettings;
import su.obvaza.viewstate.impl.connections.BonusServerConnectionSettings;
import su.obvaza.viewstate.impl.connections.CashServerConnectionSettings;
import su.obvaza.viewstate.impl.connections.CertificateServerConnectionSettings;
import su.obvaza.viewstate.impl.connections.ClickhouseRestConnectionSettings;
import su.obvaza.viewstate.impl.connections.CounterServerConnectionSettings;
import su.obvaza.viewstate.impl.connections.CouponServerConnectionSettings;
import su.obvaza.viewstate.impl.connections.DeliveryConnectionSettings;
import su.obvaza.viewstate.impl.connections.NpsConnectionSetting;
import su.obvaza.viewstate.impl.connections.SaleRendererConnectionSettings;
import su.obvaza.viewstate.impl.connections.ValidateConnectionUtils;
import su.obvaza.viewstate.impl.connections.VposConnectionSettings;
import su.obvaza.viewstate.impl.validator.CronValidator;
import su.obvaza.viewstate.impl.validator.IntValidator;
import su.obvaza.viewstate.impl.validator.WhiteSpaceValidator;

/**
 * Форма настроек
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "settings-form.xml")
public class SettingsForm implements ISettiingForm {

    private static final Logger log = LoggerFactory.getLogger(SettingsForm.class);
    /**
     * Profile name that setProperty passes to saveProperties after every single write.
     */
    private static final String CURRENT_PROFILE = "default";

    /**
     * Container that activateViewState fills with settingRoot. It stays null until
     * setTargetComponent is called, so activation must come after that call.
     */
    private SingleComponentContainer target;
    @UiField("SettingRoot")
    private VerticalLayout settingRoot;
    @UiField("roundBonusSettingsText")
    private TextField roundBonusSettingsText;
    @UiField("roundDiscountSettingsText")
    private TextField roundDiscountSettingsText;
    @UiField("service.username")
    private TextField serviceUsername;
    @UiField("service.password")
    private TextField servicePassword;
    @UiField("api.username")
    private TextField apiUsername;
    @UiField("api.password")
    private TextField apiPassword;
    /**
     * True means "Выгрузка по магазинам" and false means "Выгрузка в общий магазин". The choice is
     * stored as the string "true" or "false" under "unloadDiscountByShops".
     */
    @UiField("typeUnload")
    private ComboBox<Boolean> typeUnload;
    @UiField("timeQuartz")
    private TextField timeQuartz;
    @UiField("nextTimeLabel")
    private Label nextTimeLabel;
    @UiField("updateNextTimeBtn")
    private Button updateNextTimeBtn;
    /**
     * Legacy combo holding Minutes constants. Picking one rewrites or reveals timeQuartz.
     */
    @UiField("chooseTime")
    private com.vaadin.v7.ui.ComboBox chooseTime;
    @UiField("composite.hide")
    private CheckBox compositeHide;
    /**
     * Reads and writes the property "cards.organization.show".
     */
    @UiField("cards.organization.show")
    private com.vaadin.ui.CheckBox organizationHide;
    @UiField("loyalty.checker.enable")
    private com.vaadin.ui.CheckBox loyaltyCheckerEnable;
    @UiField("nps.service.enable")
    private com.vaadin.ui.CheckBox npsServiceEnable;
    @UiField("statistics.enable")
    private com.vaadin.ui.CheckBox statisticsEnable;
    @UiField("coupon.oldFormat")
    private CheckBox couponOld;
    @UiField("values.counter.calculateImpact")
    private CheckBox calculateImpact;
    @UiField("exportDiscountYaml")
    private Button exportDiscountYaml;
    @UiField("exportBonusYaml")
    private Button exportBonusYaml;
    @UiField
    private TextField cashCode;
    @UiField("scheme.seconddiscount")
    private CheckBox secondDiscount;
    @UiField("discount.hideminpriceignored")
    private CheckBox hideminpriceignored;
    /**
     * Auto-wired connection panels, which claraReadyPhase adds to the connections layout.
     */
    @Autowired
    private ObvazaBiConnectionSettings tabBiConnection;
    @Autowired
    private CounterServerConnectionSettings tabCounterServerConnection;
    @Autowired
    private CouponServerConnectionSettings tabCouponServerConnection;
    @Autowired
    private BonusServerConnectionSettings tabBonusServerConnection;
    @Autowired
    private CertificateServerConnectionSettings tabCertificateServerConnection;
    @Autowired
    private CashServerConnectionSettings tabCashServerConnection;
    @Autowired
    private VposConnectionSettings tabVposConnection;
    @Autowired
    private NpsConnectionSetting tabNpsConnectionSetting;
    @Autowired
    private SaleRendererConnectionSettings tabSaleRendererConnection;
    @Autowired
    private DeliveryConnectionSettings tabDeliveryConnection;
    @Autowired
    private ClickhouseRestConnectionSettings clickhouseRestConnectionSettings;
    @UiField
    private com.vaadin.ui.TextField spelForCalculateClientStatus;
    @UiField
    private com.vaadin.ui.VerticalLayout connections;
    @UiField
    private com.vaadin.ui.TextField deliveryHost;
    @UiField
    private com.vaadin.ui.TextField deliveryPort;
    @UiField
    private HorizontalLayout deliveryNewAddress;
    @UiField
    private com.vaadin.ui.TextField deliveryUsername;
    @UiField
    private com.vaadin.ui.TextField deliveryPassword;

    private IQuartzSchedulingConfigurerApi quartzSchedulingConfigurerApi;
    private IPropertiesApi propertiesApi;
    private ICampaignMetaInfoApi campaignMetaInfoApi;
    private IDiscountCampaignMongoBaseApi discountCampaignMongoApi;
    private MinPriceIgnoredCampaignUsesWindow minPriceIgnoredCampaignUsesWindow;
    /**
     * Set to true while activateViewState copies stored values into widgets. Listeners that check
     * it skip saving, so loading does not write every property straight back.
     */
    private boolean init = false;
    /**
     * Decides whether the two YAML export buttons are visible. It is applied on every activation
     * and by setSuperMode.
     */
    private boolean superMode = false;
    /**
     * A wrapper Boolean, compared with Boolean.TRUE.equals, so the check works even if the value
     * were null.
     */
    @Value("${enableBiFeature:false}")
    private Boolean biToggle;
    @Value("${delivery.new.enable:false}")
    private boolean deliveryNewEnable;

    /**
     * Only stores the injected services. The widgets are not ready yet, so all wiring waits for
     * claraReadyPhase.
     */
    @Autowired
    public SettingsForm(IQuartzSchedulingConfigurerApi quartzSchedulingConfigurerApi,
                        IPropertiesApi propertiesApi,
                        ICampaignMetaInfoApi campaignMetaInfoApi,
                        IDiscountCampaignMongoBaseApi discountCampaignMongoApi,
                        MinPriceIgnoredCampaignUsesWindow minPriceIgnoredCampaignUsesWindow) {
        this.quartzSchedulingConfigurerApi = quartzSchedulingConfigurerApi;
        this.propertiesApi = propertiesApi;
        this.campaignMetaInfoApi = campaignMetaInfoApi;
        this.discountCampaignMongoApi = discountCampaignMongoApi;
        this.minPriceIgnoredCampaignUsesWindow = minPriceIgnoredCampaignUsesWindow;
    }

    @Override
    public void claraReadyPhase() {

        // One validator instance is shared by the four credential fields.
        WhiteSpaceValidator whiteSpaceValidator = new WhiteSpaceValidator("Заполните поле");
        serviceUsername.addValidator(whiteSpaceValidator);
        servicePassword.addValidator(whiteSpaceValidator);
        apiUsername.addValidator(whiteSpaceValidator);
        apiPassword.addValidator(whiteSpaceValidator);
        roundBonusSettingsText.addValidator(new IntValidator());
        roundDiscountSettingsText.addValidator(new IntValidator());
        cashCode.addValidator(new IntValidator());
        // Offers only true and false, with empty selection disallowed. It starts on false until
        // activateViewState applies the stored flag.
        typeUnload.setItems(true, false);
        typeUnload.setItemCaptionGenerator((ItemCaptionGenerator<Boolean> & Serializable) item -> BooleanUtils.isTrue(item) ?
                "Выгрузка по магазинам" : "Выгрузка в общий магазин");
        typeUnload.setEmptySelectionAllowed(false);
        typeUnload.setSelectedItem(false);
        // Acts only on user changes, so the programmatic selection in activateViewState neither
        // deletes metadata nor saves. On a user change, all campaign meta info is deleted before
        // the new flag is saved.
        typeUnload.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) event -> {
            if (event.isUserOriginated()) {
                campaignMetaInfoApi.deleteAllCampaignsMetaInfo();
                // getValue is never null here, because empty selection is disallowed.
                setProperty("unloadDiscountByShops", typeUnload.getValue().toString());
            }
        });
        for (Minutes minutes : Minutes.values())
        {
            chooseTime.addItem(minutes);
            chooseTime.setItemCaption(minutes, minutes.getValue());
        }

        chooseTime.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
                // The value is null when the selection is cleared, so nothing changes then.
                if (event.getProperty().getValue()!=null) {
                    switch (((Minutes)event.getProperty().getValue()))
                    {
                        case TWO:
                            timeQuartz.setValue("0 */2 * * * ?");
                            timeQuartz.setVisible(false);
                            break;
                        case FIVE:
                            timeQuartz.setValue("0 */5 * * * ?");
                            timeQuartz.setVisible(false);
                            break;
                        case TEN:
                            timeQuartz.setValue("0 */10 * * * ?");
                            timeQuartz.setVisible(false);
                            break;
                        case CUSTOM:
                            timeQuartz.setVisible(true);
                            break;
                    }
                }
        });

        // Same pattern for the text fields below: a value is saved only if its validator passes
        // and no load is in progress. Invalid text stays in the field but is never persisted.
        roundBonusSettingsText.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
            if (roundBonusSettingsText.isValid() && !init) {
                setProperty("values.bonus.round", valueChangeEvent.getProperty().getValue().toString());

            }
        });
        roundDiscountSettingsText.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
            if (roundDiscountSettingsText.isValid() && !init) {
                setProperty("values.discount.round", valueChangeEvent.getProperty().getValue().toString());
            }
        });
        serviceUsername.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
            if (serviceUsername.isValid() && !init) {
                setProperty("service.username", valueChangeEvent.getProperty().getValue().toString());
            }
        });
        servicePassword.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
            if (servicePassword.isValid() && !init) {
                setProperty("service.password", valueChangeEvent.getProperty().getValue().toString());
            }
        });
        apiUsername.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
            if (apiUsername.isValid() && !init) {
                setProperty("api.username", valueChangeEvent.getProperty().getValue().toString());
            }
        });
        apiPassword.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
            if (apiPassword.isValid() && !init) {
                setProperty("api.password", valueChangeEvent.getProperty().getValue().toString());
            }
        });
        updateNextTimeBtn.addClickListener((Button.ClickListener & Serializable) event -> updateNextTime());
        timeQuartz.addValidator(new CronValidator());
        // Order matters here: the cron property is saved first, then the scheduler is asked to
        // reread it, and then the label shows the next fire time from the new string.
        timeQuartz.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            if (timeQuartz.isValid() && !init) {
                setProperty("quartz.cronUnload", event.getProperty().getValue().toString());
                quartzSchedulingConfigurerApi.updateCronUnloadExpression();
                updateNextTime();
            }
        });
        compositeHide.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
            if (!init) {
                setProperty("composite.hide", valueChangeEvent.getProperty().getValue().toString());
            }
        });
        organizationHide.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) valueChangeEvent -> {
                if (!init) {
                    setProperty("cards.organization.show", valueChangeEvent.getValue().toString());
                }
        });
        loyaltyCheckerEnable.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) valueChangeEvent -> {
                if (!init) {
                    setProperty("loyalty.checker.enable", valueChangeEvent.getValue().toString());
                }
        });
        npsServiceEnable.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) valueChangeEvent -> {
            if (!init) {
                setProperty("nps.service.enable", valueChangeEvent.getValue().toString());
            }
        });
        statisticsEnable.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) valueChangeEvent -> {
            if (!init) {
                setProperty("statistics.enable", valueChangeEvent.getValue().toString());
            }
        });
        couponOld.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
            if (!init) {
                setProperty("coupon.oldFormat", valueChangeEvent.getProperty().getValue().toString());
            }
        });
        // Besides saving the flag, each change in either direction adds a new ACTIVE
        // CampaignMetaInfo with a fresh CampaignMetaInfoId.
        calculateImpact.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            if (!init) {
                // The lowercase key "values.counter.calculateimpact" is the same key
                // activateViewState reads back.
                setProperty("values.counter.calculateimpact", event.getProperty().getValue().toString());
                campaignMetaInfoApi.addCampaignMetaInfo(CampaignMetaInfo.builder()
                        .state(CampaignState.ACTIVE).id(new CampaignMetaInfoId()).build());
            }
        });
        cashCode.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
            if (cashCode.isValid() && !init) {
                setProperty("cash.code", valueChangeEvent.getProperty().getValue().toString());
            }
        });
        secondDiscount.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            if (!init) {
                setProperty("scheme.seconddiscount", event.getProperty().getValue().toString());
            }
        });
        // Turning this on first fetches the campaigns and the templates that ignore the minimum
        // price, and opens a window listing them if either list is non-empty. The property is
        // saved whether or not the window opens. Turning it off only saves.
        hideminpriceignored.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            if (!init) {
                // The value is converted through toString, so a Boolean true yields "true" and
                // Boolean.valueOf gives true.
                if (Boolean.valueOf(event.getProperty().getValue().toString())) {
                    List<Campaign> campaignsMinPriceIgnored = discountCampaignMongoApi.getCampaignsMinPriceMinPriceIgnored();
                    List<Campaign> templatesMinPriceIgnored = discountCampaignMongoApi.getCampaignTemplatesMinPriceIgnored();

                    if (!campaignsMinPriceIgnored.isEmpty() || !templatesMinPriceIgnored.isEmpty()) {
                        minPriceIgnoredCampaignUsesWindow.open(campaignsMinPriceIgnored, templatesMinPriceIgnored);
                    }
                }

                setProperty("discount.hideminpriceignored", event.getProperty().getValue().toString());
            }
        });
        // This listener does not check init, so any change is saved, including the one
        // activateViewState makes.
        spelForCalculateClientStatus.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) valueChangeEvent -> {
            setProperty("client.status.spel", spelForCalculateClientStatus.getValue());
        });
        // The four delivery listeners save raw strings. Host and port are also checked by the
        // Binder below, but these listeners save without consulting that result.
        deliveryHost.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) valueChangeEvent -> {
            if (!init) setProperty("delivery.service.host", valueChangeEvent.getValue());
        });
        deliveryPort.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) valueChangeEvent -> {
            if (!init) setProperty("delivery.service.port", valueChangeEvent.getValue());
        });
        deliveryUsername.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) valueChangeEvent -> {
            if (!init) setProperty("delivery.service.username", valueChangeEvent.getValue());
        });
        deliveryPassword.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) valueChangeEvent -> {
            if (!init) setProperty("delivery.service.password", valueChangeEvent.getValue());
        });

        // The Binder's bean type is the text field itself, and its getter and setter are the
        // field's own getValue and setValue. A null value is shown as "", and each field gets an
        // empty-string check followed by a host or port check.
        Binder<com.vaadin.ui.TextField> binder = new Binder<>(com.vaadin.ui.TextField.class);
        binder.forField(deliveryHost)
                .withNullRepresentation("")
                .withValidator(ValidateConnectionUtils::emptyStringValidator)
                .withValidator(ValidateConnectionUtils::hostValidator)
                .bind((ValueProvider<com.vaadin.ui.TextField, String> & Serializable) AbstractTextField::getValue,
                        (Setter<com.vaadin.ui.TextField, String> & Serializable) AbstractTextField::setValue);
        binder.forField(deliveryPort)
                .withNullRepresentation("")
                .withValidator(ValidateConnectionUtils::emptyStringValidator)
                .withValidator(ValidateConnectionUtils::portValidator)
                .bind((ValueProvider<com.vaadin.ui.TextField, String> & Serializable) AbstractTextField::getValue,
                        (Setter<com.vaadin.ui.TextField, String> & Serializable) AbstractTextField::setValue);

        // Panels appear in the order they are added. The BI panel comes last and only when
        // enableBiFeature is true.
        connections.addComponent(tabCashServerConnection);
        connections.addComponent(tabBonusServerConnection);
        connections.addComponent(tabCertificateServerConnection);
        connections.addComponent(tabCouponServerConnection);
        connections.addComponent(tabCounterServerConnection);
        connections.addComponent(tabSaleRendererConnection);
        connections.addComponent(tabVposConnection);
        connections.addComponent(tabDeliveryConnection);
        connections.addComponent(tabNpsConnectionSetting);
        connections.addComponent(clickhouseRestConnectionSettings);
        if (Boolean.TRUE.equals(biToggle)) {
            connections.addComponent(tabBiConnection);
        }

        // The new delivery address block is shown only when delivery.new.enable is true.
        deliveryNewAddress.setVisible(deliveryNewEnable);
    }

    /**
     * Computes the next fire time of the cron text after the current instant, in the system time
     * zone, and writes it to nextTimeLabel.
     */
    private void updateNextTime() {
        String nextExecution = "Не задано";
        try {
            // Null or empty text keeps "Не задано".
            if (StringUtils.isNotEmpty(timeQuartz.getValue())) {
                nextExecution = DateTimeFormatter.ofPattern("dd-MM-yyyy HH:mm:ss")
                        .format(new CronExpression(timeQuartz.getValue())
                                .getNextValidTimeAfter(Date.from(Instant.now())).toInstant().atZone(ZoneId.systemDefault()));
            }
        } catch (ParseException e) {
            // Text that CronExpression cannot parse shows "Неверное значение" and is logged at
            // warn level.
            nextExecution = "Неверное значение";
            log.warn("Can't get next execution date: {}", e.getMessage());
        }
        nextTimeLabel.setValue(nextExecution);
    }

    /**
     * Shows settingRoot in the target container, then fills every widget from the stored
     * properties. It runs on each activation, so stored values replace any unsaved edits.
     */
    @Override
    public void activateViewState() {
        log.info("Activate setting view");
        target.setContent(settingRoot);
        // Must be set before any setValue call below, or the guarded listeners would save what was
        // just loaded.
        init = true;
        // A missing key gives null, and each setter below handles that case differently.
        Map<String, String> properties = propertiesApi.getAllProperties();
        roundBonusSettingsText.setValue(properties.get("values.bonus.round"));
        roundDiscountSettingsText.setValue(properties.get("values.discount.round"));
        serviceUsername.setValue(properties.get("service.username"));
        servicePassword.setValue(properties.get("service.password"));
        apiUsername.setValue(properties.get("api.username"));
        apiPassword.setValue(properties.get("api.password"));
        // BooleanUtils.toBoolean treats null or anything other than a true-like string as false.
        typeUnload.setSelectedItem(BooleanUtils.toBoolean(properties.get("unloadDiscountByShops")));

        final String timeCronUnload = properties.get("quartz.cronUnload");
        timeQuartz.setValue(timeCronUnload);
        // With no stored cron, neither chooseTime nor the visibility of timeQuartz is changed.
        if(timeCronUnload!=null) {
            // Only the three exact preset strings map to presets. Example: "0 0 * * * ?" falls to
            // CUSTOM and shows the field. Because init is still true, the chooseTime listener's
            // rewrite of timeQuartz saves nothing.
            switch (timeCronUnload) {
                case "0 */2 * * * ?":
                    chooseTime.select(Minutes.TWO);
                    timeQuartz.setVisible(false);
                    break;
                case "0 */5 * * * ?":
                    chooseTime.select(Minutes.FIVE);
                    timeQuartz.setVisible(false);
                    break;
                case "0 */10 * * * ?":
                    chooseTime.select(Minutes.TEN);
                    timeQuartz.setVisible(false);
                    break;
                default:
                    chooseTime.select(Minutes.CUSTOM);
                    timeQuartz.setVisible(true);
            }
        }
        // The label is refreshed here because the timeQuartz listener is suppressed while init is
        // true.
        updateNextTime();
        // Boolean.valueOf returns false for null or any text other than "true", ignoring case.
        compositeHide.setValue(Boolean.valueOf(properties.get("composite.hide")));
        couponOld.setValue(Boolean.valueOf(properties.get("coupon.oldFormat")));
        calculateImpact.setValue(Boolean.valueOf(properties.get("values.counter.calculateimpact")));
        cashCode.setValue(properties.get("cash.code"));
        secondDiscount.setValue(Boolean.valueOf(properties.get("scheme.seconddiscount")));
        hideminpriceignored.setValue(Boolean.valueOf(properties.get("discount.hideminpriceignored")));
        organizationHide.setValue(Boolean.valueOf(properties.get("cards.organization.show")));
        loyaltyCheckerEnable.setValue(Boolean.valueOf(properties.get("loyalty.checker.enable")));
        npsServiceEnable.setValue(Boolean.valueOf(properties.get("nps.service.enable")));
        statisticsEnable.setValue(Boolean.valueOf(properties.get("statistics.enable")));

        // Cleared before the remaining setters, so each of them that changes a field's value fires
        // that field's listener and writes the same value back.
        init = false;
        exportDiscountYaml.setVisible(superMode);
        exportBonusYaml.setVisible(superMode);

        // defaultString turns a missing property into "", which fits the Vaadin 8 fields.
        spelForCalculateClientStatus.setValue(StringUtils.defaultString(properties.get("client.status.spel")));
        deliveryHost.setValue(StringUtils.defaultString(properties.get("delivery.service.host")));
        deliveryPort.setValue(StringUtils.defaultString(properties.get("delivery.service.port")));
        deliveryUsername.setValue(StringUtils.defaultString(properties.get("delivery.service.username")));
        deliveryPassword.setValue(StringUtils.defaultString(properties.get("delivery.service.password")));
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        target = component;
    }

    /**
     * Writes a single key and then saves the whole "default" profile, so every edit is persisted
     * immediately rather than in a batch.
     */
    private void setProperty(String property, String value) {
        // only the key is logged: some values are passwords
        log.debug("Save {}", property);
        propertiesApi.setProperty(property, value);
        propertiesApi.saveProperties(CURRENT_PROFILE);
    }

    /**
     * Stores the flag for later activations and also applies it to the buttons right away.
     */
    public void setSuperMode(boolean superMode) {
        this.superMode = superMode;
        exportDiscountYaml.setVisible(superMode);
        exportBonusYaml.setVisible(superMode);
    }

    /**
     * Preset choices for chooseTime. Each value is the caption shown, and the cron string for each
     * preset is set in claraReadyPhase and matched in activateViewState.
     */
    public enum Minutes {
        TWO("Каждые 2 минуты"),
        FIVE("Каждые 5 минут"),
        TEN("Каждые 10 минут"),
        CUSTOM("Вручную");

        private String value;

        Minutes(String value)
        {
            this.value=value;
        }

        public String getValue()
        {
            return value;
        }

    }
}
