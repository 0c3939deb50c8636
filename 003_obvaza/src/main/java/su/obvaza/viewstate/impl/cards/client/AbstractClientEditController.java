/*
 * Drives a Vaadin form that creates or edits a loyalty client together with the list of cards
 * linked to that client. After the template fields are wired, claraReadyPhase builds the combo
 * items, both binders, every listener and the card table. openEdit or openCreate must then be
 * called to load a client: it fills the binders, fetches the client's cards in a background
 * request and stores the close handler. Card links are changed only in local lists (cardContainer
 * and removedCards) until OK hands them to the handler, which may then call saveCardClient. Nested
 * editors open in slide panels supplied by subclasses, and most server calls are first gated by an
 * API checker.
 */
package su.obvaza.viewstate.impl.cards.client;

import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.event.FieldEvents;
import com.vaadin.server.ErrorMessage;
import com.vaadin.server.Setter;
import com.vaadin.shared.ui.ErrorLevel;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.CheckBoxGroup;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.fieldgroup.BeanFieldGroup;
import com.vaadin.v7.data.fieldgroup.FieldGroup;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.vaadin.teemu.clara.Clara;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.CustomCheckBoxGroupValues.CustomCheckboxGroupValues;
import su.obvaza.binding.BitMaskToSetConverter;
import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.CardGroup;
import su.obvaza.loyalty.api.models.cards.CardGroupTypes;
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.loyalty.api.models.cards.Organization;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCardExtended;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.loyalty.vaadin.clara.ClaraTemplatesPlaceholder;
import su.obvaza.loyalty.vaadin.ui.components.CollapseableBox;
import su.obvaza.loyalty.vaadin.ui.composite.v8.ObjectSelectComposite;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableManager;
import su.obvaza.viewstate.impl.ConfirmDialog;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.StoreFieldService;
import su.obvaza.viewstate.impl.cards.BeanInitializer;
import su.obvaza.viewstate.impl.cards.CSObjectChecker;
import su.obvaza.viewstate.impl.cards.StyleHandler;
import su.obvaza.viewstate.impl.cards.VaadinComponentTraverser;
import su.obvaza.viewstate.impl.cards.card.BonusApiChecker;
import su.obvaza.viewstate.impl.cards.card.CSCardChecker;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.cards.card.assets.CardAssetsController;
import su.obvaza.viewstate.impl.cards.card.edit.AbstractCardEditController;
import su.obvaza.viewstate.impl.cards.card.table.AbstractCardTableController;
import su.obvaza.viewstate.impl.cards.card.tableext.AbstractCardTableExtController;
import su.obvaza.viewstate.impl.cards.organization.AbstractOrganizationTableController;
import su.obvaza.viewstate.impl.cards.organization.OrganizationApiChecker;
import su.obvaza.viewstate.impl.cards.organization.VOOrganization;
import su.obvaza.viewstate.impl.cards.vo.VOCard;
import su.obvaza.viewstate.impl.cards.vo.VOCardGroup;
import su.obvaza.viewstate.impl.cards.vo.VOClient;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;
import su.obvaza.viewstate.impl.utils.CurrencyUtil;
import su.obvaza.viewstate.impl.validator.WhiteSpaceValidator;

/**
 * Listeners registered once in claraReadyPhase share the mutable state below, so each openEdit
 * call must reset it (the card container, removedCards, the opening flag and the handler) before
 * the user acts.
 */
@ClaraWired(templates = "cards--client-editor-form.xml")
public abstract class AbstractClientEditController implements ClaraWireCallback {

    private static final Logger log = LoggerFactory.getLogger(AbstractClientEditController.class);

    /**
     * Shown by the assets button when a ServiceLoyaltyException message contains "UNAUTHORIZED";
     * other request failures get a generic warning instead.
     */
    private static final String CAN_NOT_AUTHORIZED = "Не удалось авторизоваться на бонусном сервере";

    /**
     * Rows the card table shows before it scrolls; its own search and paging controls are hidden,
     * so all of a client's cards sit in one scrolling list.
     */
    private static final Integer PAGE_LENGTH = 6;

    /**
     * Property key read through propertiesApi in both claraReadyPhase and openEdit; the value goes
     * through Boolean.valueOf, so only "true" in any case shows the organization field, and a
     * missing value (null) hides it.
     */
    public static final String CARDS_ORGANIZATION_SHOW_PROPERTY = "cards.organization.show";

    /**
     * Text shown when the buffered commit fails on OK; it is static, so every instance shows
     * whatever text the most recent init loaded.
     */
    private static String clientFormUpdateValidationService;

    private final SlidePanelService slidePanelService;
    private final IFreemarkerService freemarkerService;
    private final StyleHandler styleHandler;
    private final ICampaignDataApi restCampaignDataApi;
    private final DozerBeanMapper dozerBeanMapper;
    private final CardApiChecker cardApiChecker;
    private final ClientApiChecker clientApiChecker;
    private final BonusApiChecker bonusApiChecker;
    private final OrganizationApiChecker organizationApiChecker;
    private final CSCardChecker csCardChecker;
    private final IBonusDataApi bonusDataApi;
    private final CardService cardService;
    private final LongRequestService longRequestService;
    private final ICardDataApi cardDataApi;

    /**
     * Client bean currently shown; openEdit replaces it, OK passes it to the handler, and newly
     * added or edited cards get it as their client.
     */
    private VOClient client;
    /**
     * Null until the synchronized block in openEdit finishes; OK and Cancel do nothing while it is
     * null.
     */
    private CloseEventHandler closeEventHandler;
    /**
     * Vaadin 7 buffered field group for the member text, date and combo fields; values reach the
     * client bean only when OK commits it.
     */
    private BeanFieldGroup bfg;
    /**
     * True while openEdit writes the date checkboxes, so the checkbox listeners neither clear nor
     * prefill the dates loaded from the bean.
     */
    private boolean opening;
    /**
     * Session user taken in claraReadyPhase and passed to every cash-server call made by this
     * form.
     */
    private LoyaltyUser loyaltyUser;
    /**
     * Rebuilt on each OK as the current table cards followed by the removed cards.
     */
    private List<VOCard> cards;
    /**
     * Cards to be unlinked when the form is saved; filled by the remove button and by openEdit for
     * fetched cards whose owner differs, and emptied of a card again when a card with the same
     * number is re-added.
     */
    private List<VOCard> removedCards;
    /**
     * Data source of cardTable; its item ids are the VOCard objects themselves, so containsId,
     * removeItem and table selection all work with card instances.
     */
    private Container cardContainer;
    /**
     * Card passed to openEdit (null from openCreate); edit and remove refuse any table card with
     * the same idcard.
     */
    private VOCard cardEdit;
    /**
     * Mode set by setModeForm; saveCardClient reads it to decide what happens to cards whose
     * idclient is null.
     */
    private ModeForm.Mode modeForm;

    /**
     * Vaadin 8 binder that maps the organization composite to the client's voOrganization
     * property; OK calls validate on it before checking the organization.
     */
    private Binder<VOClient> binderOrganization;

    /**
     * Vaadin 8 binder for subscriptionadj, options and communications; openEdit attaches the bean
     * with setBean, so valid changes are written straight into the client, unlike the buffered bfg
     * fields.
     */
    private Binder<VOClient> binder;

    /**
     * Not editable inline; its value changes go through the handler set in claraReadyPhase, which
     * opens an organization picker.
     */
    @UiField @Permission
    private ObjectSelectComposite organizationCompositeFld;

    /**
     * Assigned by the constructor, not by field injection.
     */
    @Lazy
    private IPropertiesApi propertiesApi;

    //Fields
    @UiField
    private TextArea userId;

    @UiField
    private TextField name;

    @UiField
    private TextField lastname;

    @UiField
    private TextField patronymic;

    @UiField
    private TextArea text;

    @UiField
    private ComboBox sex;

    @UiField
    private DateField birthday;

    @UiField
    private CheckBox birthdayEnabled;

    @UiField
    private DateField specialDate1;

    @UiField
    private CheckBox specialDate1Enabled;

    @UiField
    private DateField specialDate2;

    @UiField
    private CheckBox specialDate2Enabled;

    @UiField
    private DateField specialDate3;

    @UiField
    private CheckBox specialDate3Enabled;

    @UiField("specialDate1VL") @Permission
    private VerticalLayout specialDate1VL;

    @UiField @Permission
    private VerticalLayout specialDate2VL;

    @UiField @Permission
    private VerticalLayout specialDate3VL;

    @UiField @Permission
    private TextField specialDate1Name;

    @UiField @Permission
    private TextField specialDate2Name;

    @UiField @Permission
    private TextField specialDate3Name;

    @UiField
    private TextField zipCode;

    @UiField
    private TextField address;

    @UiField
    private TextField email;

    @UiField
    private TextField webPage;

    @UiField
    private TextField phoneNumber;

    @UiField
    private TextField inn;

    @UiField
    private TextField document;

    @UiField
    private TextField okpo;

    @UiField
    private TextField okpd;

    @UiField
    private TextField occupation;

    @UiField
    private TextField childrenCount;

    @UiField @Permission
    private TextArea extendedOptions;

    @UiField
    private TextField codeWord;

    @UiField("okBtn") @Permission
    private Button okButton;

    @UiField("cancelBtn")
    private Button cancelButton;

    @UiField
    private VerticalLayout clientEditorRoot;

    @UiField
    private Label titleLbl;

    @UiField @Permission
    private VerticalLayout baseFields;

    @UiField @Permission
    private VerticalLayout moreFields;

    @UiField @Permission
    private Panel collapseableFields;

    @UiField("collapseableBox")
    private CollapseableBox collapseableBox;

    @UiField("cardPanelTable")
    private Panel cardPanelTable;

    /**
     * Not from the template: taken from the card table controller in claraReadyPhase and placed
     * into cardPanelTable.
     */
    private Table cardTable;

    @UiField @Permission
    private Button addCardBtn;

    @UiField @Permission
    private Button editCardBtn;

    @UiField @Permission
    private Button removeBtn;

    @UiField("assetsBtn") @Permission
    private Button assetsBtn;

    @UiField("controlCard")
    private HorizontalLayout controlCard;

    @UiField @Permission
    private Button updateBonusStateBtn;

    @UiField
    private CheckBox subscriptionadj;

    @UiField
    private CheckBoxGroup options;

    @UiField
    private CheckBoxGroup communications;

    /**
     * Kept from claraReadyPhase and refreshed in openEdit, which returns early when no UI is
     * current.
     */
    private UI ui;

    @Autowired
    public AbstractClientEditController(SlidePanelService slidePanelService,
                                        IFreemarkerService freemarkerService,
                                        StyleHandler styleHandler,
                                        @Lazy ICampaignDataApi restCampaignDataApi,
                                        @Lazy DozerBeanMapper dozerBeanMapper,
                                        @Lazy CardApiChecker cardApiChecker,
                                        @Lazy ClientApiChecker clientApiChecker,
                                        @Lazy BonusApiChecker bonusApiChecker,
                                        @Lazy CSCardChecker csCardChecker,
                                        @Lazy IBonusDataApi bonusDataApi,
                                        CardService cardService,
                                        IPropertiesApi propertiesApi,
                                        @Lazy OrganizationApiChecker organizationApiChecker,
                                        LongRequestService longRequestService,
                                        ICardDataApi cardDataApi) {
        this.slidePanelService = slidePanelService;
        this.freemarkerService = freemarkerService;
        this.styleHandler = styleHandler;
        this.restCampaignDataApi = restCampaignDataApi;
        this.dozerBeanMapper = dozerBeanMapper;
        this.cardApiChecker = cardApiChecker;
        this.clientApiChecker = clientApiChecker;
        this.bonusApiChecker = bonusApiChecker;
        this.csCardChecker = csCardChecker;
        this.bonusDataApi = bonusDataApi;
        this.cardService = cardService;
        this.propertiesApi = propertiesApi;
        this.organizationApiChecker = organizationApiChecker;
        this.longRequestService = longRequestService;
        this.cardDataApi = cardDataApi;
    }

    /**
     * Subclasses supply the slide-panel locations and nested controllers this editor opens: the
     * card editor, the card picker table, card assets, the organization table, and the table that
     * shows this client's cards.
     */
    protected abstract SlidePanelService.Location getCurrentLocation();

    protected abstract AbstractCardEditController getCardEdit();

    protected abstract SlidePanelService.Location getCardLocation();

    protected abstract AbstractCardTableExtController getCardTable();

    protected abstract SlidePanelService.Location getCardTableLocation();

    protected abstract CardAssetsController getCardAssetsController();

    protected abstract SlidePanelService.Location getCardAssetsLocation();

    protected abstract SlidePanelService.Location getOrganizationTableLocation();

    protected abstract AbstractOrganizationTableController getOrganizationTableController();

    protected abstract AbstractCardTableController getCardTableController();

    /**
     * Called last by openEdit and openCreate, after the mode and title are set, so subclass rules
     * act on the fully loaded form.
     */
    protected abstract void applyRules();

    /**
     * Runs once after injection and loads the commit-failure message from a template; a
     * FreemarkerException here propagates out of bean initialization.
     */
    @PostConstruct
    private void init() throws FreemarkerException {
        clientFormUpdateValidationService = freemarkerService.singleVariableCall("cardFormUpdateValidationService", "messages.ftl");
    }

    /**
     * Builds everything the open methods rely on (binder, bfg, cardContainer, removedCards,
     * listeners), so it must run before openEdit or openCreate.
     */
    @Override
    public void claraReadyPhase() {

        binder = new Binder<>(VOClient.class);

        // The user is read once here; later server calls reuse it for the life of this controller.
        loyaltyUser = SessionService.getUser();

        //sex items
        sex.addItem(2);
        sex.setItemCaption(2, "Не указан");
        sex.setNullSelectionItemId(2);

        sex.addItem(0);
        sex.setItemCaption(0, "Мужской");
        sex.addItem(1);
        sex.setItemCaption(1, "Женский");

        collapseableBox.setTitleOpen("Открыть доп поля");
        collapseableBox.setTitleClose("Закрыть доп поля");

        // Validation of the name is enforced by bfg.commit on OK, which throws when this validator
        // fails.
        name.addValidator(new WhiteSpaceValidator("Поле имени заполнено некорректно."));

        // The same value lists are handed to the BitMaskToSetConverter instances bound at the end
        // of this method, so items and conversion stay in step.
        options.setItems(CustomCheckboxGroupValues.OPTIONS);
        communications.setItems(CustomCheckboxGroupValues.COMMUNICATIONS);

        // Each v7 field shows its validation error only after its own value first changes; OK
        // turns this on for all fields and openEdit turns it off again.
        VaadinComponentTraverser.traverseComponentTree(clientEditorRoot, component -> {
            if (component instanceof AbstractField) {

                ((AbstractField) component).addValueChangeListener((Property.ValueChangeListener) event -> ((AbstractField) component).setValidationVisible(true));
            }
        });

        // Cancel only notifies the handler; closing the panel is left to whoever supplied it.
        cancelButton.addClickListener((Button.ClickListener) event -> {
                if (closeEventHandler != null) {
                    closeEventHandler.reject();
                }
            }
        );

        // OK collects the edits: commit the buffered fields, check the organization, assemble the
        // card list, then call accept.
        okButton.addClickListener((Button.ClickListener) event -> {

                // Errors on untouched fields become visible here too, so the user sees why the
                // commit fails.
                VaadinComponentTraverser.traverseComponentTree(clientEditorRoot, component -> {
                    if (component instanceof AbstractField) {
                        ((AbstractField) component).setValidationVisible(true);
                    }
                });

                if (closeEventHandler != null) {
                    try {

                        // Writes the buffered fields into the client or throws CommitException
                        // when a validator fails; the catch below shows a warning and the form
                        // stays open with nothing passed on.
                        bfg.commit();
                        binderOrganization.validate();

                        // Accepts no organization (null) or any real one; only the marker set by
                        // openEdit for an organization the server could not return blocks the
                        // save.
                        if (organizationCompositeFld.getValue() == null || !organizationCompositeFld.getValue().equals(VOOrganization.UNKNOWN_ORGANIZATION)) {

                            // Item ids are VOCard instances, so the cast copies the current cards;
                            // removed cards are appended after them.
                            cards = new ArrayList<>();
                            cards.addAll((Collection<VOCard>) cardContainer.getItemIds());

                            // Clearing client and idclient marks these cards for unlinking:
                            // saveCardClient clears the server owner of cards whose idclient is
                            // null in EDIT mode.
                            for (VOCard card: removedCards) {

                                card.setClient(null);
                                card.setIdclient(null);

                            }

                            cards.addAll(removedCards);

                            VOOrganization voOrganization = (VOOrganization) organizationCompositeFld.getValue();
                            // Only the organization code is stored on the client; a null composite
                            // value clears it.
                            client.setOrganizationCode((voOrganization != null) ? voOrganization.getCode() : null);

                            closeEventHandler.accept(client, cards);
                        } else {
                            // Marks the field itself so the user must pick another organization
                            // before OK can succeed.
                            organizationCompositeFld.setComponentError(new ErrorMessage() {
                                @Override
                                public ErrorLevel getErrorLevel() {
                                    return ErrorLevel.ERROR;
                                }

                                @Override
                                public String getFormattedHtmlMessage() {
                                    return "Организация не была найдена на сервере. Укажите другую организацию";
                                }
                            });
                        }
                    } catch (FieldGroup.CommitException e) {
                        Notification.show(clientFormUpdateValidationService, Notification.Type.WARNING_MESSAGE);
                    }
                }
            }
        );

        // A checked box means "no date": checking disables and clears the date, unchecking enables
        // it. The opening guard stops openEdit's own writes to the box from clearing loaded
        // values.
        birthdayEnabled.addValueChangeListener((HasValue.ValueChangeListener) event -> {
            if (!opening) {
                if (!birthdayEnabled.getValue()) {
                    birthday.setEnabled(true);
                } else {
                    birthday.setEnabled(false);
                    birthday.setValue(null);
                }
            }
        });

        // The same rule as for the birthday, applied to the first special date and repeated below
        // for the other two.
        specialDate1Enabled.addValueChangeListener((HasValue.ValueChangeListener) event -> {
            if (!opening) {
                if (!specialDate1Enabled.getValue()) {
                    specialDate1.setEnabled(true);
                } else {
                    specialDate1.setEnabled(false);
                    specialDate1.setValue(null);
                }
            }
        });

        specialDate2Enabled.addValueChangeListener((HasValue.ValueChangeListener) event -> {
            if (!opening) {
                if (!specialDate2Enabled.getValue()) {
                    specialDate2.setEnabled(true);
                } else {
                    specialDate2.setEnabled(false);
                    specialDate2.setValue(null);
                }
            }
        });

        specialDate3Enabled.addValueChangeListener((HasValue.ValueChangeListener) event -> {
            if (!opening) {
                if (!specialDate3Enabled.getValue()) {
                    specialDate3.setEnabled(true);
                } else {
                    specialDate3.setEnabled(false);
                    specialDate3.setValue(null);
                }
            }
        });

        // Init Card Table
        cardTable = getCardTableController().getCardTable();

        // Six rows stay visible at once; see PAGE_LENGTH.
        cardTable.setPageLength(PAGE_LENGTH);

        cardPanelTable.setContent(cardTable);

        // Hide card table composite toolbar
        getCardTableController().getCardSearch().setVisible(false);
        // The table controller's paging bar is hidden as well as its search, so this list is never
        // paged from here.
        getCardTableController().getPageControlLayout().setVisible(false);

        // Ties the table to a container for VOCard beans; every card operation in this form goes
        // through the returned container.
        cardContainer = VaadinTableManager.processTableAndBeanType(cardTable, VOCard.class);

        // Created once here and cleared by each openEdit, so listeners keep referring to the same
        // list.
        removedCards = new ArrayList<>();

        // Opens the card picker in a slide panel; the chosen card is added only to the local
        // table, and the link is written later by saveCardClient.
        addCardBtn.addClickListener((Button.ClickListener) event -> {

                if (!clientApiChecker.isApiAccessible(true)) {
                    return;
                }

                SlidePanelService.Location location = getCardTableLocation();

                slidePanelService.setExpanded(location, true);
                Panel pan = slidePanelService.getTargetPanel(location);
                pan.setContent(getCardTable().getRootPanel());

                // The callback runs when the picker closes; cardClient is the picker's row, which
                // is what gets added below.
                getCardTable().open(new AbstractCardTableExtController.Callback() {
                    @Override
                    public void ok(VOCard cardClient) {

                        if (!clientApiChecker.isApiAccessible(true)) {
                            return;
                        }

                        // Requires a selected row in the picker's own table even though a card was
                        // passed in.
                        if (getCardTable().getCardTable().getValue() == null) {
                            Notification.show("Не выбрана карта из списка карт.", Notification.Type.WARNING_MESSAGE);
                            return;
                        }

                        Card newCard;

                        try {

                            // Fetches the card by id from the cash server to make sure it still
                            // exists; a failed request and a null result end in the same warning.
                            newCard = cardDataApi.getCard(loyaltyUser, cardClient.getIdcard());

                        } catch (ServiceLoyaltyException e) {
                            Notification.show("Карта не найдена на сервере.", Notification.Type.WARNING_MESSAGE);
                            return;
                        }

                        if (newCard == null) {
                            Notification.show("Карта не найдена на сервере.", Notification.Type.WARNING_MESSAGE);
                            return;
                        }

                        VOCard newVOCard = dozerBeanMapper.map(newCard, VOCard.class);
                        newVOCard.setClient(client);

                        //Проверка на существование карты
                        for (Object card : cardContainer.getItemIds()) {
                            // Duplicates are detected by card number, not by id or instance, so a
                            // card whose number is already listed is refused.
                            if (((VOCard) card).getNumber().equals(newVOCard.getNumber())) {
                                Notification.show("Карта уже прикреплена к клиенту.", Notification.Type.WARNING_MESSAGE);
                                return;
                            }
                        }

                        //если у карты заполнено поле владельца - выводим окно
                        if (cardClient.getIdclient() != null) {

                            // The card already has an owner, so the user must confirm moving it;
                            // nothing changes unless they confirm.
                            ConfirmDialog confirmForm = new ConfirmDialog((Button.ClickListener) event1 -> {

                                // The picked card now points at this client locally; its idclient
                                // is left non-null, which saveCardClient needs to assign the new
                                // owner.
                                cardClient.setClient(client);

                                cardContainer.addItem(cardClient);

                                // If the card was unlinked earlier in this session, it must leave
                                // removedCards or OK would pass it both as linked and as removed;
                                // the break also stops iteration right after the removal, avoiding
                                // a ConcurrentModificationException.
                                for (VOCard card: removedCards) {

                                    if (card.getNumber().equals(cardClient.getNumber())) {

                                        removedCards.remove(card);
                                        break;
                                    }
                                }

                                // The picker closes only on confirm; declining leaves it open for
                                // another choice.
                                slidePanelService.setExpanded(getCardTableLocation(), false);
                                },
                                "Внимание",
                                "Карта принадлежит другому клиенту.",
                                "Изменить владельца?"
                            );

                            confirmForm.showWidow();

                        //иначе добавляем заглушку, чтобы карта привязалась на аппрувнутии клиента
                        } else {

                            //заглушка, но не пустое поле
                            cardClient.setIdclient("111");

                            // The idclient written just above must be non-null: saveCardClient
                            // assigns the edited client's id only to cards whose idclient is set,
                            // and in EDIT mode clears the owner of cards where it is null.
                            cardContainer.addItem(cardClient);

                            // Same removal as in the confirm path, for the same reasons.
                            for (VOCard card: removedCards) {

                                if (card.getNumber().equals(cardClient.getNumber())) {

                                    removedCards.remove(card);
                                    break;
                                }
                            }

                            slidePanelService.setExpanded(getCardTableLocation(), false);
                        }
                    }

                    @Override
                    public void cancel() {

                        // Cancel only collapses the picker panel; the card list is untouched.
                        slidePanelService.setExpanded(getCardTableLocation(), false);
                    }
                });
            }
        );

        // A double click reuses the edit button's click listener, so the same checks apply.
        cardTable.addItemClickListener((ItemClickEvent.ItemClickListener) itemClickEvent -> {
            if (itemClickEvent.isDoubleClick()) {
                editCardBtn.click();
            }
        });

        editCardBtn.addClickListener((Button.ClickListener) event -> {

            editCard();
        });

        // Removing only moves the card from the table to removedCards after confirmation; the
        // server is updated later by saveCardClient.
        removeBtn.addClickListener((Button.ClickListener) event -> {

                VOCard card = (VOCard) cardTable.getValue();

                // Covers an empty list, no selection and a selection that is no longer in the
                // container.
                if (cardContainer.getItemIds().isEmpty() || cardTable.getValue() == null || !cardContainer.containsId(cardTable.getValue())) {
                    Notification.show("Не выбрана карта для удаления.", Notification.Type.WARNING_MESSAGE);

                } else if (cardEdit != null && card.getIdcard().equals(cardEdit.getIdcard())) {
                    // Compared by idcard with the card this form was opened from, so the user
                    // cannot unlink that card while it is open.
                    Notification.show("Карта уже открыта на редактирование! Удаление невозможно.", Notification.Type.WARNING_MESSAGE);

                } else {

                    if (!clientApiChecker.isApiAccessible(true)) {
                        return;
                    }

                    // Null when the card has no group or the lookup failed (a warning was already
                    // shown); a null group does not block removal.
                    CardGroup domainCardGroup = getCardGroup(card);

                    // A card whose group is in bonus mode cannot be removed while the card service
                    // is not in bonus mode; the button then silently does nothing.
                    if (domainCardGroup != null
                            && domainCardGroup.getCardmode() == CardGroupTypes.BONUS.getNumber()
                                && !cardService.isBonusMode()) {
                        return;
                    }

                    if (cardContainer.size() > 0 && cardTable.getValue() != null) {

                        // The dialog's listener performs the removal; the selection is cleared
                        // because the removed card is no longer an item.
                        ConfirmDialog confirmForm = new ConfirmDialog((Button.ClickListener) clickEvent -> {
                            cardContainer.removeItem(card);
                            cardTable.setValue(null);
                            removedCards.add(card);
                            },
                            "Удаление карты",
                            "Вы действительно хотите отвязать карту?",
                            card.getNumber()
                        );

                        confirmForm.showWidow();
                    }
                }
            }
        );

        // Shows the bonus operations of the selected card after checking it against both the cash
        // and the bonus servers.
        assetsBtn.addClickListener((Button.ClickListener) event -> {

            if (!bonusApiChecker.isApiAccessible(true)) {
                return;
            }

            if (!cardApiChecker.isApiAccessible(true)) {
                return;
            }

            // Same selection checks as for removal, with a warning if they fail.
            if (cardContainer.getItemIds().isEmpty() || cardTable.getValue() == null || !cardContainer.containsId(cardTable.getValue())) {
                Notification.show("", "Карта для просмотра операций не выбрана в списке карт", Notification.Type.WARNING_MESSAGE);

            } else  if (!cardService.isAuthorized()) {

                // Authorization is left to the card service; when it reports failure the button
                // does nothing more.
                return;

            } else {

                // Card as stored in the table; the server copies fetched below are used only for
                // checks.
                VOCard viewCard = (VOCard) cardTable.getValue();
                BonusCardExtended viewBonusCard = null;

                if (viewCard != null) {

                    try {
                        //Обновление номеров карт по кассовому серверу
                        Card domainCard = cardDataApi.getCard(loyaltyUser, viewCard.getIdcard());

                        // The card may have been deleted on the server by someone else since the
                        // list was loaded.
                        if (domainCard == null) {
                            Notification.show("Выбранная карта не найдена на кассовом сервере. Возможно она уже удалена.",
                                    Notification.Type.WARNING_MESSAGE);
                            return;
                        }

                        //Обновить бонусные счета по бонусному серверу
                        CardGroup domainCardGroup = getCardGroup(viewCard);

                        // Same bonus-mode rule as for removal.
                        if (domainCardGroup != null
                                && domainCardGroup.getCardmode() == CardGroupTypes.BONUS.getNumber()
                                    && !cardService.isBonusMode()) {
                            return;
                        }

                        // Looked up by number, so the bonus server must know the card under its
                        // current number.
                        viewBonusCard = bonusDataApi.getBonusCard(viewCard.getNumber());

                        if (viewBonusCard == null) {
                            Notification.show("Выбранная карта не найдена на бонусном сервере.", Notification.Type.WARNING_MESSAGE);
                            return;
                        }

                        // A different number on the cash server means the table copy is stale;
                        // assets are not shown for it.
                        if (!domainCard.getNumber().equals(viewCard.getNumber())) {
                            Notification.show("Номер карты был изменен. Обновите список карт", Notification.Type.ERROR_MESSAGE);
                            return;
                        }

                    } catch (ServiceLoyaltyException ex) {
                        {
                            // Authorization failures are told apart only by the exception message
                            // text; every failure is logged and stops here.
                            if (ex.getMessage().contains("UNAUTHORIZED")) {
                                Notification.show(CAN_NOT_AUTHORIZED, Notification.Type.WARNING_MESSAGE);
                            } else {
                                Notification.show("", "Не удалось выполнить запрос к серверу", Notification.Type.WARNING_MESSAGE);
                            }
                            log.error("", ex);
                            return;
                        }
                    }
                }

                // Reached only when all checks passed, so viewBonusCard is a non-null bonus card.
                SlidePanelService.Location assetsLocation = getCardAssetsLocation();

                slidePanelService.setExpanded(assetsLocation, true);
                Panel pan = slidePanelService.getTargetPanel(assetsLocation);
                pan.setContent(getCardAssetsController().getAssetsRoot());

                // The callback collapses the same panel when the assets view closes.
                getCardAssetsController().open(viewBonusCard, () -> slidePanelService.setExpanded(assetsLocation, false));
            }
        });

        // Refreshes balance, account and bonus state of every listed card from the bonus server.
        updateBonusStateBtn.addClickListener((Button.ClickListener) clickEvent -> {
            requireBSState();
        });

        // A second listener on the same checkbox; both run on each change. This one also fills a
        // default when the date is enabled: 24 * 3600 * 1000 = 86,400,000 ms, so the birthday
        // becomes one day before now, and the int product fits without overflow.
        birthdayEnabled.addValueChangeListener((HasValue.ValueChangeListener) event -> {
            if (!opening) {
                if (!birthdayEnabled.getValue()) {
                    birthday.setEnabled(true);
                    birthday.setValue(new Date(System.currentTimeMillis() - 24 * 3600 * 1000));
                } else {
                    birthday.setEnabled(false);
                    birthday.setValue(null);
                }
            }
        });

        // The second listeners for the special dates fill the current moment instead of the
        // previous day.
        specialDate1Enabled.addValueChangeListener((HasValue.ValueChangeListener) event -> {
            if (!opening) {
                if (!specialDate1Enabled.getValue()) {
                    specialDate1.setEnabled(true);
                    specialDate1.setValue(new Date());
                } else {
                    specialDate1.setEnabled(false);
                    specialDate1.setValue(null);
                }
            }
        });

        specialDate2Enabled.addValueChangeListener((HasValue.ValueChangeListener) event -> {
            if (!opening) {
                if (!specialDate2Enabled.getValue()) {
                    specialDate2.setEnabled(true);
                    specialDate2.setValue(new Date());
                } else {
                    specialDate2.setEnabled(false);
                    specialDate2.setValue(null);
                }
            }
        });

        specialDate3Enabled.addValueChangeListener((HasValue.ValueChangeListener) event -> {
            if (!opening) {
                if (!specialDate3Enabled.getValue()) {
                    specialDate3.setEnabled(true);
                    specialDate3.setValue(new Date());
                } else {
                    specialDate3.setEnabled(false);
                    specialDate3.setValue(null);
                }
            }
        });

        //VOOrganization in Client
        binderOrganization = new Binder<>(VOClient.class);
        // The cast in the setter is needed because the composite's value type is Object; the
        // intersection cast makes the lambda serializable for the session.
        binderOrganization.forField(organizationCompositeFld)
                .bind(
                        VOClient::getVoOrganization,
                        (Setter<VOClient, Object> & Serializable) (bean, fieldValue) -> bean.setVoOrganization((VOOrganization) fieldValue));

        //Organization field show property
        organizationCompositeFld.setVisible(
                Boolean.valueOf(
                        propertiesApi.getProperties(CARDS_ORGANIZATION_SHOW_PROPERTY).get(CARDS_ORGANIZATION_SHOW_PROPERTY)
                )
        );

        // The user cannot type an organization; changes arrive only through the value change
        // handler below.
        organizationCompositeFld.setEditable(false);

        // Style properties are applied to the whole form tree once, after all listeners are
        // attached.
        styleHandler.handleComponentStyleProperties(clientEditorRoot);

        // Created after the components exist, because binding by member fields reads this
        // controller's field instances.
        bfg = new BeanFieldGroup<>(VOClient.class);
        // Binds the v7 fields of this controller to VOClient properties by field name; openEdit
        // supplies the bean later through setItemDataSource.
        bfg.bindMemberFields(this);

        // Kept for later code; openEdit reads UI.getCurrent again on every call.
        ui = UI.getCurrent();

        // Organization custom logic for OrganizationCompositeField
        organizationCompositeFld.setValueChangeHandler(property -> {

            // Only "create new" opens a picker; any other change is just logged.
            if (property.isCreateNew()) {

                if (!organizationApiChecker.isApiAccessible(true)) {
                    return;
                }

                // The organization table is refreshed and its filters reset each time, so the
                // picker shows current server data.
                SlidePanelService.Location location = getOrganizationTableLocation();

                slidePanelService.setExpanded(location, true);
                Panel pan = slidePanelService.getTargetPanel(location);

                getOrganizationTableController().getOrganizationGrid().getDataProvider().refreshAll();

                getOrganizationTableController().resetFields();

                // A new form is built from the template on every click, so the listeners added to
                // its buttons below never pile up.
                Component formRoot = Clara.create(
                        ClaraTemplatesPlaceholder.class.getResourceAsStream("cards--organization-table-form.xml")
                );

                // The template's content panel hosts the shared organization table root, moved
                // here from wherever it was last shown.
                Panel panel = (Panel) Clara.findComponentById(formRoot, "contentPanel");

                panel.setContent(getOrganizationTableController().getOrganizationTableRoot());

                pan.setContent(formRoot);

                Button cancelButton = (Button) Clara.findComponentById(formRoot, "cancelBtn");
                // This local button shadows the form's own cancel button field and only collapses
                // the picker.
                cancelButton.addClickListener((Button.ClickListener) event -> slidePanelService.setExpanded(location, false));

                Button okButton = (Button) Clara.findComponentById(formRoot, "okBtn");
                okButton.addClickListener((Button.ClickListener) event -> {

                        // The API is checked again on OK because time may have passed since the
                        // picker opened.
                        if (!organizationApiChecker.isApiAccessible(true)) {
                            return;
                        }

                        VOOrganization voOrganization = getOrganizationTableController().getSelectedItem();

                        if (voOrganization == null) {

                            Notification.show("Не выбрана организация в списке.");

                        } else {

                            Organization domainOrganization;

                            try {

                                // The selection is refetched by code so the value set on the
                                // composite reflects the server, not the table row.
                                domainOrganization = restCampaignDataApi.getOrganization(loyaltyUser, voOrganization.getCode());

                            } catch (ServiceLoyaltyException e) {

                                log.debug("Get organization", e);
                                Notification.show("", "Не удалось выполнить запрос к серверу при получении организации.",
                                        Notification.Type.WARNING_MESSAGE);
                                log.warn("Cash server has rejected organization retrieve request", e);

                                return;
                            }

                            // Null means the organization was deleted after the list loaded; the
                            // picker stays open.
                            if (domainOrganization == null) {

                                Notification.show("Организация '" + voOrganization.getCode() + "' не найдена на сервере. " +
                                        "Возможно была удалена.", Notification.Type.WARNING_MESSAGE);

                                return;
                            }

                            // submit pushes the chosen value into the composite, which the
                            // organization binder maps to voOrganization.
                            property.setValue(dozerBeanMapper.map(domainOrganization, VOOrganization.class));
                            property.submit();
                            slidePanelService.setExpanded(location, false);
                        }
                    }
                );
            } else {

                log.warn("Editing of organization is unsupported!");
            }
        });

        //code client field
        userId.addBlurListener((FieldEvents.BlurListener) event -> {
            // Trims the code only while it is editable; openEdit makes it read-only and openCreate
            // makes it editable again.
            if (!userId.isReadOnly()) {
                if (userId.getValue() != null) {
                    userId.setValue(userId.getValue().trim());
                }
            }
        });

        // Each text field is trimmed when it loses focus, so saved values carry no surrounding
        // spaces.
        name.addBlurListener((FieldEvents.BlurListener) event -> trimValue(name));

        lastname.addBlurListener((FieldEvents.BlurListener) event -> trimValue(lastname));

        patronymic.addBlurListener((FieldEvents.BlurListener) event -> trimValue(patronymic));

        phoneNumber.addBlurListener((FieldEvents.BlurListener) event -> trimValue(phoneNumber));

        email.addBlurListener((FieldEvents.BlurListener) event -> trimValue(email));

        address.addBlurListener((FieldEvents.BlurListener) event -> trimValue(address));

        zipCode.addBlurListener((FieldEvents.BlurListener) event -> trimValue(zipCode));

        webPage.addBlurListener((FieldEvents.BlurListener) event -> trimValue(webPage));

        codeWord.addBlurListener((FieldEvents.BlurListener) event -> trimValue(codeWord));

        document.addBlurListener((FieldEvents.BlurListener) event -> trimValue(document));

        inn.addBlurListener((FieldEvents.BlurListener) event -> trimValue(inn));

        okpo.addBlurListener((FieldEvents.BlurListener) event -> trimValue(okpo));

        okpd.addBlurListener((FieldEvents.BlurListener) event -> trimValue(okpd));

        // Maps the integer flag to the checkbox: null, 0 and any value other than 1 read as false,
        // 1 as true. The setter writes 1 or 0 from the checkbox itself, so a stored 5 saves back
        // as 0 once written.
        binder.forField(subscriptionadj).bind((ValueProvider<VOClient, Boolean>) bean -> {

            if (bean.getSubscriptionadj() == null) {
                return false;
            }

            switch (bean.getSubscriptionadj()) {
                case 0:
                    return false;
                case 1:
                    return true;
                default:
                    return false;
            }
        }, (Setter<VOClient, Boolean> & Serializable) (bean, fieldValue) -> bean.setSubscriptionadj(subscriptionadj.getValue() ? 1 : 0));

        // The checkbox selection is converted by BitMaskToSetConverter to and from the bean's
        // options property, using the same value list as the items.
        binder.forField(options).withConverter(new BitMaskToSetConverter(CustomCheckboxGroupValues.OPTIONS))
                .bind("options");

        binder.forField(communications).withConverter(new BitMaskToSetConverter(CustomCheckboxGroupValues.COMMUNICATIONS))
                .bind("communications");
    }

    /**
     * Removes leading and trailing whitespace; a null value is left alone, so "  abc " becomes
     * "abc" while null stays null.
     */
    private static void trimValue(TextField textField) {

        if (textField.getValue() != null) {
            textField.setValue(textField.getValue().trim());
        }
    }

    /**
     * Returns the card's group from the cash server, or null when the card has no group id or the
     * request fails; on failure the user is warned here, so callers need not warn again.
     */
    private CardGroup getCardGroup(VOCard viewCard) {

        CardGroup domainCardGroup = null;

        if (viewCard.getIdcardgroup() != null) {

            try {

                // The numeric group id is sent as its string form.
                domainCardGroup = restCampaignDataApi.getCardGroup(loyaltyUser, String.valueOf(viewCard.getIdcardgroup()));

            } catch (ServiceLoyaltyException e) {

                Notification.show("", "Не удалось выполнить запрос к серверу при получении группы карты.",
                        Notification.Type.WARNING_MESSAGE);
                log.warn("Cash server has rejected card retrieve request", e);

                return null;
            }
        }

        return domainCardGroup;
    }

    /**
     * Opens the card editor for the selected card after refreshing it, its owner and its group
     * from the servers; on save the edited card replaces the old one in the table.
     */
    private void editCard() {

        // Unlike removal, this does not check that the selection is still in the container.
        if (cardContainer.getItemIds().isEmpty() || cardTable.getValue() == null) {
            Notification.show("Не выбрана карта для редактирования.", Notification.Type.WARNING_MESSAGE);
            return;
        }

        if (!clientApiChecker.isApiAccessible(true)) {
            return;
        }

        if (!cardApiChecker.isApiAccessible(true)) {
            return;
        }

        VOCard viewCard = (VOCard) cardTable.getValue();

        // Compared by idcard with the card this form was opened from, which is already open in an
        // editor.
        if (cardEdit != null && viewCard.getIdcard().equals(cardEdit.getIdcard())) {

            Notification.show("Карта уже открыта на редактирование! Редактирование невозможно.", Notification.Type.WARNING_MESSAGE);

        } else {

            if (viewCard != null) {

                //Обновление номеров карт по кассовому серверу
                Card domainCard;

                try {

                    // The card is reloaded so the editor starts from the server state, not the
                    // table copy.
                    domainCard = cardDataApi.getCard(loyaltyUser, viewCard.getIdcard());
                } catch (ServiceLoyaltyException e) {

                    log.warn("", e);
                    Notification.show("", "Не удалось выполнить запрос к серверу при получении карты",
                            Notification.Type.WARNING_MESSAGE);

                    return;
                }

                if (domainCard == null) {
                    Notification.show("Карта не найдена на сервере.", Notification.Type.WARNING_MESSAGE);
                    return;
                }

                // From here viewCard is a fresh mapped copy; the table still holds the old
                // instance until updateUI swaps them.
                viewCard = dozerBeanMapper.map(domainCard, VOCard.class);

                if (viewCard.getIdclient() != null) {

                    Client domainClient;

                    try {

                        // Loads the owner for display; if the server returns null the card simply
                        // has no client object.
                        domainClient = restCampaignDataApi.getClient(loyaltyUser, viewCard.getIdclient());
                    } catch (ServiceLoyaltyException e) {

                        Notification.show("", "Не удалось выполнить запрос к серверу при получении карты клиента. ",
                                Notification.Type.WARNING_MESSAGE);
                        log.warn("Cash server has rejected card retrieve request.", e);
                        return;
                    }

                    if (domainClient != null) {

                        VOClient viewClient = dozerBeanMapper.map(domainClient, VOClient.class);
                        viewCard.setClient(viewClient);
                    }
                }

                if (viewCard.getIdcardgroup() != null) {

                    // A failed group lookup leaves the card without a group; the bonus-mode rule
                    // then cannot apply.
                    CardGroup domainCardGroup = getCardGroup(viewCard);

                    VOCardGroup viewCardGroup = null;

                    if (domainCardGroup != null) {
                        viewCardGroup = dozerBeanMapper.map(domainCardGroup, VOCardGroup.class);
                        viewCard.setCardgroup(viewCardGroup);
                    }

                    // Bonus cards cannot be edited while the card service is not in bonus mode;
                    // the editor is not opened.
                    if (viewCardGroup != null
                            && viewCardGroup.getCardmode() == CardGroupTypes.BONUS.getNumber()
                                && !cardService.isBonusMode()) {
                        return;
                    }
                }
            }

            if (viewCard == null) {
                return;
            }

            // For bonus cards the current status and account number are copied from the bonus
            // server; a failure is only logged and the editor still opens.
            if (viewCard.getCardgroup() != null && viewCard.getCardgroup().getCardmode() != null
                    && CardGroupTypes.BONUS.getNumber() == viewCard.getCardgroup().getCardmode()
                    && bonusApiChecker.isApiAccessible(true)) {

                try {

                    BonusCard bonusCard = bonusDataApi.getBonusCard(viewCard.getNumber());

                    if (bonusCard != null && bonusCard.getStatus() != null) {
                        viewCard.setBonusState(bonusCard.getStatus());
                        viewCard.setAccountNumber(bonusCard.getAccountNumber());
                    }
                } catch (ServiceLoyaltyException e) {

                    log.warn("Bonus server has rejected card retrieve request", e);
                }
            }

            // The editor panel is expanded and filled before the editor is opened with data.
            SlidePanelService.Location location = getCardLocation();

            slidePanelService.setExpanded(location, true);
            Panel pan = slidePanelService.getTargetPanel(location);
            pan.setContent(getCardEdit().getCardEditorRoot());

            // Snapshot of the card as opened; the checker compares it with the server on save to
            // see whether another user changed or deleted the card meanwhile.
            Card cached = dozerBeanMapper.map(viewCard, Card.class);

            log.debug("Edit card: {}", viewCard);

            getCardEdit().openEdit(viewCard, new AbstractCardEditController.CloseEventHandler() {
                @Override
                public void accept(VOCard voCard) {

                    if (!cardApiChecker.isApiAccessible(true)) {
                        return;
                    }

                    Card cardToSave = dozerBeanMapper.map(voCard, Card.class);

                    // Both the unchanged and the changed outcomes save with putCard; only a card
                    // deleted on the server takes the create path with postCard.
                    csCardChecker.doIfObjectNotAltered(cardToSave, cached, new CSObjectChecker.ObjectExistCallback<Card>() {

                        @Override
                        public void onObjectTheSame(Card cardFromCs, Card cardToSave) {
                            saveAnyway(cardFromCs, cardToSave);
                        }

                        @Override
                        public void onObjectIsChanged(Card objectFromCs, Card objectToSave) {
                            saveAnyway(objectFromCs, objectToSave);
                        }

                        @Override
                        public void onObjectIsRemoved(Card objectToSave) {
                            saveRemoved(objectToSave);
                        }

                        // The table is updated before the request is sent; the panel collapses
                        // only after both calls succeed.
                        public void saveAnyway(Card objectFromCs, Card objectToSave) {

                            try {

                                updateUI();

                                cardDataApi.putCard(loyaltyUser, objectToSave);

                                // Links the card to a bonus account; the text given is the message
                                // for a linking failure, which the card service reports.
                                cardService.createBonusCardAndAccount(objectToSave, voCard,
                                        "Карта отредактирована, но во время привязки карты к счету " +
                                                "произошла ошибка. Обратитесь к администратору");

                                slidePanelService.setExpanded(getCardLocation(), false);

                            } catch (ServiceLoyaltyException e) {
                                Notification.show("",
                                        "Не удалось выполнить запрос к серверу при сохранении карты. " +
                                                "Возможно карта была удалена.",
                                        Notification.Type.WARNING_MESSAGE);
                                log.warn("Cash server has rejected card update request", e);
                            }
                        }

                        // Re-creates a card that was deleted on the server meanwhile; failure most
                        // often means its number already exists.
                        public void saveRemoved(Card objectToSave) {

                            try {

                                updateUI();

                                cardDataApi.postCard(loyaltyUser, objectToSave);

                                cardService.createBonusCardAndAccount(objectToSave, voCard,
                                        "Карта создана, но во время привязки карты к счету " +
                                                "произошла ошибка. Обратитесь к администратору");

                                slidePanelService.setExpanded(getCardLocation(), false);

                            } catch (ServiceLoyaltyException e) {
                                Notification.show("",
                                        "Не удалось выполнить запрос к серверу при сохранении карты. " +
                                                "Возможно номер карты уже есть в базе данных.",
                                        Notification.Type.WARNING_MESSAGE);
                                log.warn("Cash server has rejected card update request", e);
                            }
                        }

                        // Swaps the edited card into the table at the old card's position and
                        // reselects it. The container must be rebuilt because item ids are the
                        // card instances and the edited card is a new instance.
                        private void updateUI() {

                            for (Object o : cardContainer.getItemIds()) {

                                VOCard cardId = (VOCard) o;

                                if (!Objects.equals(cardId.getIdcard(), voCard.getIdcard())) {
                                    continue;
                                }

                                // The edited card is bound to this client, so a later OK links it
                                // through saveCardClient.
                                voCard.setClient(client);
                                voCard.setIdclient(client.getIdClient());

                                List<VOCard> cards = new ArrayList<>();
                                cards.addAll((Collection<VOCard>) cardContainer.getItemIds());

                                // Keeps the order: with items [A, B, C] and B edited into B',
                                // removing index 1 and inserting B' there gives [A, B', C].
                                int indexOfOldVOCard = cards.indexOf(cardId);
                                cards.remove(indexOfOldVOCard);
                                cards.add(indexOfOldVOCard, voCard);

                                // The selection is cleared first so it never points at an item
                                // that is about to be removed.
                                cardTable.setValue(null);

                                cardContainer.removeAllItems();

                                for (Object cardObject : cards) {
                                    cardContainer.addItem(cardObject);
                                }

                                // Reselecting the new instance keeps the edited card highlighted.
                                cardTable.setValue(voCard);

                                break;
                            }
                        }
                    });
                }

                // Closing without saving leaves the table untouched.
                @Override
                public void reject(VOCard voCard) {
                    slidePanelService.setExpanded(getCardLocation(), false);
                }
            });
        }
    }

    /**
     * Refreshes every listed card from the bonus server only when the bonus API is reachable,
     * bonus mode is on and the service is authorized; otherwise it returns quietly.
     */
    private void requireBSState() {

        if (!bonusApiChecker.isApiAccessible(true)) {
            return;
        }

        if (!cardService.isBonusMode()) {
            return;
        }

        if (!cardService.isAuthorized()) {
            return;
        }

        // Works on the table's current data source, which holds the same card instances as
        // cardContainer.
        Container container = cardTable.getContainerDataSource();

        for (Object id : container.getItemIds()) {

            VOCard voCard = (VOCard) id;

            try {

                // A missing card or a failed request skips only that card; the loop continues with
                // the rest.
                BonusCardExtended bce = bonusDataApi.getBonusCard(voCard.getNumber());

                if (bce == null) {
                    log.debug("Card {} was not found on BS", voCard.getNumber());
                    continue;
                }

                String sBalance;

                // The balance from the bonus server is stored as formatted text by CurrencyUtil.
                sBalance = CurrencyUtil.addTrailingZeroesLong(bce.getBalance());

                voCard.setAccountNumber(bce.getAccountNumber());
                voCard.setBalance(sBalance);
                voCard.setBonusState(bce.getStatus());

            } catch (ServiceLoyaltyException e) {

                log.debug("Card {} was not found on BS", voCard.getNumber(), e);
            }
        }

        // Re-applies the table setup to the same container so the updated card values are shown.
        VaadinTableManager.decorateExistingContainer(cardTable, container, VOCard.class);
    }

    /**
     * Re-enables all four date fields before openEdit decides from the loaded values which ones to
     * disable.
     */
    private void resetFields() {

        specialDate1.setEnabled(true);
        specialDate2.setEnabled(true);
        specialDate3.setEnabled(true);
        birthday.setEnabled(true);
    }

    /**
     * Opens the form for a new client: a fresh bean is passed through openEdit, and ADD mode is
     * set afterwards so it replaces the EDIT mode openEdit sets.
     */
    public void openCreate(CloseEventHandler closeEventHandler) {

        client = new VOClient();
        try {
            // Initializes the bean's properties, then clears sex, id and code so the form starts
            // without them.
            BeanInitializer.initializeBean(client);
            client.setSex(null);
            client.setIdClient(null);
            client.setUserId(null);
        } catch (Exception e) {
            Notification.show("Не удалось создать экземпляр клиента");
        }

        // With a null id, openEdit skips loading cards; a null card means no card is protected
        // from editing or removal.
        openEdit(client, closeEventHandler, null);
        setModeForm(ModeForm.Mode.ADD, ModeForm.Entity.CLIENT);

        applyRules();
        // Cleared again after applyRules so a new client starts without an organization.
        organizationCompositeFld.setValue(null);
        name.setValidationVisible(false);
        // Undoes the read-only state openEdit sets, so the code can be typed for a new client.
        userId.setReadOnly(false);
    }

    /**
     * Loads voClient into the form: binds both binders, resolves the organization, resets the card
     * lists and starts fetching the cards, sets the date checkboxes from the loaded values and
     * stores the handler. Card is the one the editor protects, or null.
     */
    public void openEdit(VOClient voClient, CloseEventHandler closeEventHandler, VOCard card) {

        cardEdit = card;

        ui = UI.getCurrent();

        // Without a current UI (for example on a background thread) nothing is loaded and the form
        // keeps its previous state.
        if (ObjectUtils.isEmpty(ui)) {
            log.error("UI is null. This method is running in the thread");
            return;
        }

        // All form updates run under the UI lock; only the card search below leaves it and comes
        // back later.
        ui.accessSynchronously(() -> {

            // The previous bean is detached first so the new bean's values are read into the
            // fields.
            binder.removeBean();
            binder.setBean(voClient);

            organizationCompositeFld.setVisible(Boolean.valueOf(
                    propertiesApi.getProperties(CARDS_ORGANIZATION_SHOW_PROPERTY)
                            .get(CARDS_ORGANIZATION_SHOW_PROPERTY)));


            //Organization logic
            organizationCompositeFld.setValue(null);

            // An organization that cannot be loaded, whether deleted or failing, becomes the
            // unknown marker, which blocks OK until another is chosen.
            if (voClient.getOrganizationCode() != null
                    && !voClient.getOrganizationCode().isEmpty()) {

                Organization domainOrganization = null;

                try {

                    domainOrganization = restCampaignDataApi.getOrganization(loyaltyUser, voClient.getOrganizationCode());
                } catch (ServiceLoyaltyException e) {

                    log.warn("An error occurred while loading the client organization by code: '{}'", voClient.getOrganizationCode(), e);
                }

                VOOrganization voOrganization;

                if (domainOrganization == null) {

                    voClient.setVoOrganization(VOOrganization.UNKNOWN_ORGANIZATION);
                    voOrganization = VOOrganization.UNKNOWN_ORGANIZATION;

                } else {

                    voOrganization = dozerBeanMapper.map(domainOrganization, VOOrganization.class);
                }

                organizationCompositeFld.setValue(voOrganization);
            }

            // Errors are hidden on open and reappear as fields change or when OK is pressed.
            VaadinComponentTraverser.traverseComponentTree(clientEditorRoot, component -> {
                if (component instanceof AbstractField) {
                    ((AbstractField) component).setValidationVisible(false);
                }
            });

            // Cards and pending removals from the previous client are dropped before the new cards
            // arrive.
            cardContainer.removeAllItems();

            removedCards.clear();

            List<VOCard> cards = new ArrayList<>();

            // isNoneEmpty with one argument is true only for a non-null, non-empty id, so new
            // clients skip the card search.
            if (StringUtils.isNoneEmpty(voClient.getIdClient())) {

                //Получение карт клиента
                longRequestService.run(UI.getCurrent(), "Поиск карт клиента", (currentUI, longOperation) -> {

                        // Runs in the long-request worker; when the card API is unreachable the
                        // table stays empty.
                        if (!cardApiChecker.isApiAccessible(true)) {
                            return;
                        }

                        List<Card> clientCards;

                        try {
                            // The client's id is the last argument, so the server returns that
                            // client's cards; a failure is logged and treated as no cards.
                            clientCards = cardDataApi.findCard(loyaltyUser, "", 0, 500, null, false, null, voClient.getIdClient());
                        } catch (ServiceLoyaltyException e1) {
                            log.error("Ошибка получения карт клиента: {}", voClient);
                            clientCards = new ArrayList<>();
                        }

                        // Server cards are mapped to view objects on the worker, before the UI is
                        // touched.
                        cards.addAll(clientCards.stream().map(oldCard -> dozerBeanMapper.map(oldCard, VOCard.class)).collect(Collectors.toList()));

                        // access queues the table update onto the UI session, so the cards may
                        // appear after openEdit has returned.
                        currentUI.access(() -> {

                                if (!CollectionUtils.isEmpty(cards)) {

                                    //заполнение данных
                                    cards.forEach(voCard -> {
                                        // Cards that do not carry this client's id are put into
                                        // removedCards, so saving the client unlinks them.
                                        if (voCard.getIdclient() != null && voClient.getIdClient().equals(voCard.getIdclient())) {
                                            cardContainer.addItem(voCard);
                                        } else {
                                            removedCards.add(voCard);
                                        }
                                    });
                                }

                                // Clears a selection left from the previous client that is not
                                // among the new cards.
                                if (!cardContainer.containsId(cardTable.getValue())) {
                                    cardTable.setValue(null);
                                }
                            }
                        );
                    }
                );
            }

            // reset fields
            opening = true;
            // opening was just set to true, so the checkbox writes below do not fire the date
            // listeners.
            resetFields();

            // Set before binding so OK and the card callbacks use this bean.
            client = voClient;
            // Read-only and disabled states are recorded before rebinding, because a field group
            // resets those states on bound fields; they are re-applied at the end.
            List<Component> readOnlyComponents = StoreFieldService.storeReadOnlyFields(clientEditorRoot);
            List<Component> disabledComponents = StoreFieldService.storeDisabledFields(clientEditorRoot);
            // Loads the bean into the buffered fields; their values then drive the date checkboxes
            // below.
            bfg.setItemDataSource(voClient);

            // Example: a null birthday sets the checkbox to true and disables the date, while a
            // present birthday unchecks it and leaves it editable.
            if (birthday.getValue() != null) {
                birthdayEnabled.setValue(false);
            } else {
                birthdayEnabled.setValue(true);
                birthday.setEnabled(false);
            }

            if (specialDate1.getValue() != null) {
                specialDate1Enabled.setValue(false);
            } else {
                specialDate1Enabled.setValue(true);
                specialDate1.setEnabled(false);
            }

            if (specialDate2.getValue() != null) {
                specialDate2Enabled.setValue(false);
            } else {
                specialDate2Enabled.setValue(true);
                specialDate2.setEnabled(false);
            }

            if (specialDate3.getValue() != null) {
                specialDate3Enabled.setValue(false);
            } else {
                specialDate3Enabled.setValue(true);
                specialDate3.setEnabled(false);
            }

            // Values loaded from the server are trimmed only when the bean holds them, so null
            // fields are left as they are.
            if (voClient.getName() != null) {
                trimValue(name);
            }

            if (voClient.getPhoneNumber() != null) {
                trimValue(phoneNumber);
            }

            if (voClient.getEmail() != null) {
                trimValue(email);
            }

            if (voClient.getAddress() != null) {
                trimValue(address);
            }

            if (voClient.getZipCode() != null) {
                trimValue(zipCode);
            }

            if (voClient.getWebPage() != null) {
                trimValue(webPage);
            }

            if (voClient.getCodeWord() != null) {
                trimValue(codeWord);
            }

            if (voClient.getDocument() != null) {
                trimValue(document);
            }

            if (voClient.getInn() != null) {
                trimValue(inn);
            }

            if (voClient.getOkpo() != null) {
                trimValue(okpo);
            }

            if (voClient.getOkpd() != null) {
                trimValue(okpd);
            }

            // Restores the states recorded before binding.
            StoreFieldService.applyReadOnlyFields(readOnlyComponents);
            StoreFieldService.applyDisabledField(disabledComponents);

            // The handler is stored last, so OK and Cancel do nothing until loading has finished.
            this.closeEventHandler = closeEventHandler;
            opening = false;
        });

        // Runs outside the synchronized block; openCreate undoes it after this call returns.
        userId.setReadOnly(true);

        // Always EDIT here; openCreate switches to ADD afterwards.
        setModeForm(ModeForm.Mode.EDIT, ModeForm.Entity.CLIENT);

        applyRules();
    }

    /**
     * Sets the title and button captions from ModeForm for the given mode and entity, and records
     * the mode for saveCardClient.
     */
    private void setModeForm(ModeForm.Mode mode, ModeForm.Entity form) {

        modeForm = mode;
        titleLbl.setValue(ModeForm.getTitle(mode, form));
        cancelButton.setCaption(ModeForm.getTextCancel(mode, form));
        okButton.setCaption(ModeForm.getTextSave(mode, form));
    }

    public VerticalLayout getClientEditorRoot() {
        return clientEditorRoot;
    }

    public TextField getName() {
        return name;
    }

    public TextArea getText() {
        return text;
    }

    public TextField getAddress() {
        return address;
    }

    public TextField getDocument() {
        return document;
    }

    public Button getOkButton() { return okButton; }

    public Button getCancelButton() { return cancelButton; }

    public Label getTitleLbl() {
        return titleLbl;
    }

    /**
     * Writes the client id to each card on the cash server, meant to be called with the list from
     * the accept handler. Cards with a set idclient are linked; a null idclient links in ADD mode
     * and unlinks otherwise.
     */
    public void saveCardClient(VOClient client, List<VOCard> cards) throws ServiceLoyaltyException {

        // A null list or an unreachable API returns without writing anything or warning.
        if (cards == null) {
            return;
        }

        if (!cardApiChecker.isApiAccessible(true)) {
            return;
        }

        // Records whether any card was deleted or taken by another client since the form loaded,
        // so the user can be told once after the loop.
        boolean backgroundAltered = false;
        for (VOCard card: cards) {

            try {

                // Each card is reloaded so only the owner field changes; other server-side fields
                // are kept as the server has them.
                Card dCard = cardDataApi.getCard(loyaltyUser, card.getIdcard());

                if (dCard == null) {
                    backgroundAltered = true;
                    continue;
                }

                // Example: a picked card with idclient "X" whose server copy already belongs to
                // "Y" sets the flag, then is assigned to this client anyway; a server copy with no
                // owner is assigned without setting the flag.
                if (card.getIdclient() != null) {

                    if (dCard.getIdclient() != null && !Objects.equals(card.getIdclient(), dCard.getIdclient())) {
                        backgroundAltered = true;
                    }
                    dCard.setIdclient(client.getIdClient());

                } else if (modeForm == ModeForm.Mode.ADD) {

                    dCard.setIdclient(client.getIdClient());
                } else {
                    dCard.setIdclient(null);
                }

                // The card is saved, then linked to a bonus account through the card service.
                cardDataApi.putCard(loyaltyUser, dCard);

                cardService.createBonusCardAndAccount(dCard, card, "Карта отредактирована, но во время привязки карты к счету " +
                        "произошла ошибка. Обратитесь к администратору");

            } catch (ServiceLoyaltyException e) {
                // The first failure stops the loop: cards already processed stay saved, later ones
                // are not written, and the background-change notice is skipped.
                log.warn("", e);
                Notification.show("", "Не удалось выполнить запрос к серверу при сохранении карты",
                        Notification.Type.WARNING_MESSAGE);
                return;
            }
        }

        // Shown after all cards are written, telling the user that the cards they chose are the
        // ones linked.
        if (backgroundAltered) {
            Notification.show("Некоторые карты клиента были удалены либо изменены во время редактирования клиента другим пользователем. " +
                    "К клиенту привязаны карты, выбранные вами.");
        }
    }

    public Button getUpdateBonusStateBtn() {
        return updateBonusStateBtn;
    }

    public Button getAddCardBtn() {
        return addCardBtn;
    }

    public Button getEditCardBtn() {
        return editCardBtn;
    }

    public Button getRemoveBtn() {
        return removeBtn;
    }

    public Button getAssetsBtn() {
        return assetsBtn;
    }

    public ObjectSelectComposite getOrganizationCompositeFld() {
        return organizationCompositeFld;
    }

    /**
     * Implemented by the host: accept gets the committed client and the card list (current cards,
     * then removed cards with cleared client); reject is called by Cancel. It is Serializable so
     * it can be kept in the session with the form.
     */
    public interface CloseEventHandler extends Serializable {
        void accept(VOClient client, List<VOCard> cards);
        void reject();
    }
}
