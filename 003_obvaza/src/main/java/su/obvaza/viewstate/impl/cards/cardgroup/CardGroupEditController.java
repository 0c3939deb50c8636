/*
 * Runs a per-session form for creating or editing one card group bean (VOCardGroup) and its list
 * of verification methods. The components come from a Clara template, and claraReadyPhase then
 * sets up captions, listeners and two bindings: a BeanFieldGroup bound to the member fields by
 * name, and a Binder for the search rule, input mask and card mode selectors. openCreate or
 * openEdit loads a bean into both bindings and copies its verifications into the grid's backing
 * list. OK commits the field group, writes that list back onto the bean and hands the bean to the
 * CloseEventHandler; Cancel calls reject. claraReadyPhase must run before either open method,
 * because bfg and cardGroupBinder are only created there.
 */
package su.obvaza.viewstate.impl.cards.cardgroup;

import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.event.selection.SelectionListener;
import com.vaadin.server.Setter;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBoxGroup;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.fieldgroup.BeanFieldGroup;
import com.vaadin.v7.data.fieldgroup.FieldGroup;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.dialogs.ConfirmDialog;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.CustomCheckBoxGroupValues.CustomCheckboxGroupValues;
import su.obvaza.binding.BitMaskToSetConverter;
import su.obvaza.gwt.components.tableextensions.MaskedInputExtension;
import su.obvaza.loyalty.api.models.cards.CardGroupTypes;
import su.obvaza.loyalty.api.models.cards.CardGroupVerification;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.loyalty.functionalinterfaces.SaveEvent;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.StoreFieldService;
import su.obvaza.viewstate.impl.cards.BeanInitializer;
import su.obvaza.viewstate.impl.cards.StyleHandler;
import su.obvaza.viewstate.impl.cards.VaadinComponentTraverser;
import su.obvaza.viewstate.impl.cards.cardgroup.verification.AttributeVerification;
import su.obvaza.viewstate.impl.cards.cardgroup.verification.CardGroupVerificationEditView;
import su.obvaza.viewstate.impl.cards.cardgroup.verification.CardGroupVerificationVO;
import su.obvaza.viewstate.impl.cards.cardgroup.verification.CardVerificationToVoObjectConverter;
import su.obvaza.viewstate.impl.cards.cardgroup.verification.InputSourceVerification;
import su.obvaza.viewstate.impl.cards.vo.VOCardGroup;

/**
 * Session scope keeps one instance per user session, so the bean, handler, extension and
 * verification list below carry over between opens until openCreate or openEdit resets them.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "cards--card-group-editor-form.xml")
public class CardGroupEditController implements ClaraWireCallback {

    /**
     * Matches the empty string, or an optional plus sign followed by one to nine digits. For
     * example "" and "+123" match, while "1234567890" (ten digits) does not. openCreate passes the
     * same pattern inline to the masked input extension.
     */
    public static final String ID_GROUP_REGEX = "^(\\+?[0-9]{1,9})?$";
    /**
     * Warning text shown when the field group commit fails. It is loaded in init and kept in a
     * static field, so all instances share the value loaded last.
     */
    private static String cardGroupFormUpdateValidationService;

    @UiField
    private VerticalLayout cardGroupEditorRoot;

    @UiField
    private TextField idCardGroup;

    @UiField
    private TextField name;

    @UiField
    private ComboBox<CardGroupTypes> cardMode;

    @UiField
    private TextField regexpattern;

    @UiField
    private TextField regExRule;

    @UiField
    private CheckBox showInfo;

    @UiField
    private CheckBox notAddEmptyCard;

    @UiField
    private CheckBox printInfo;

    @UiField
    private TextField discountValue;

    @UiField
    private Button cancelBtn;

    @UiField
    @Permission
    private Button okBtn;

    @UiField
    private Label titleLbl;

    @UiField
    private CheckBoxGroup inputmask;

    @UiField
    private ComboBox<SearchRule> searchRule;

    @UiField
    @Permission
    private Panel cardGroupEditPanel;

    @UiField
    private Grid<CardGroupVerificationVO> gridCardGroupVerifications;

    /**
     * Backing list for the verification grid. The ListDataProvider built in claraReadyPhase wraps
     * this exact instance, so the code only clears and refills it, then calls refreshAll. A list
     * passed to the setter is not seen by that provider.
     */
    private List<CardGroupVerificationVO> cardGroupVerificationData = new ArrayList<>();

    @Autowired
    private CardVerificationToVoObjectConverter converterToVoVerification;

    @Autowired
    @Lazy
    private CardGroupVerificationEditView cardGroupVerificationEditView;

    @UiField
    private Button addVerificationBtn;

    @UiField
    private Button removeVerificationBtn;

    private StyleHandler styleHandler;

    /**
     * Bean shown in the form. Both bindings write into this object, and the add-verification
     * callback reads its id.
     */
    private VOCardGroup cardGroup;
    private CloseEventHandler closeEventHandler;
    private BeanFieldGroup bfg;
    /**
     * Input mask on the id field. It is only attached in create mode and is removed again by the
     * next openEdit.
     */
    private MaskedInputExtension extension;
    private SlidePanelService slidePanelService;
    private IFreemarkerService freemarkerService;
    private Binder<VOCardGroup> cardGroupBinder;

    @Autowired
    public CardGroupEditController(@Lazy SlidePanelService slidePanelService, @Lazy IFreemarkerService freemarkerService,
                                   @Lazy StyleHandler styleHandler) {
        this.slidePanelService = slidePanelService;
        this.freemarkerService = freemarkerService;
        this.styleHandler = styleHandler;
    }

    /**
     * Runs once after injection. A FreemarkerException from the template call propagates and fails
     * the bean's creation.
     */
    @PostConstruct
    private void init() throws FreemarkerException {
        cardGroupFormUpdateValidationService = freemarkerService.singleVariableCall("multiCardFormValidationService", "messages.ftl");
    }

    @Override
    public void claraReadyPhase() {
        // The intersection cast makes the lambda Serializable, so it can live in a serialized
        // session. The same pattern is used for the other listeners and providers.
        cardMode.setItemCaptionGenerator((ItemCaptionGenerator<CardGroupTypes> & Serializable) type -> type.getName());
        cardMode.setDataProvider(DataProvider.ofItems(CardGroupTypes.values()));
        cardMode.setEmptySelectionAllowed(false);

        inputmask.setItems(CustomCheckboxGroupValues.INPUT_CARD_MODE);

        // Each field shows its validation errors only after its first value change, so a freshly
        // opened form is not shown as invalid. openEdit hides the errors again on every open.
        VaadinComponentTraverser.traverseComponentTree(cardGroupEditorRoot, component -> {
            if (component instanceof AbstractField) {
                ((AbstractField) component).addValueChangeListener((Property.ValueChangeListener & Serializable) event -> ((AbstractField) component).setValidationVisible(true));
            }
        });

        // Binder bindings from setBean write valid changes straight into the bean. The bean passed
        // to reject can therefore already carry search rule, input mask or card mode edits, while
        // fields of the buffered field group are not committed.
        cancelBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            if (closeEventHandler != null) {
                closeEventHandler.reject(cardGroup);
            }
        });

        // Error display is forced on for every field first, so untouched invalid fields also show
        // their errors after OK.
        okBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            VaadinComponentTraverser.traverseComponentTree(cardGroupEditorRoot, component -> {
                if (component instanceof AbstractField) {
                    ((AbstractField) component).setValidationVisible(true);
                }
            });
            // Without a handler, OK only shows the validation state and nothing is committed.
            if (closeEventHandler != null) {
                try {
                    // If commit throws, the two lines after it are skipped. The bean then keeps
                    // its old verifications and the handler is not called; only the warning is
                    // shown.
                    bfg.commit();
                    // The verification rows, including checkbox edits, reach the bean only here,
                    // converted back from the grid's view objects.
                    cardGroup.setCardGroupVerifications(converterToVoVerification.convertVoToObject(cardGroupVerificationData));
                    closeEventHandler.accept(cardGroup);
                } catch (FieldGroup.CommitException e) {
                    Notification.show(cardGroupFormUpdateValidationService, Notification.Type.WARNING_MESSAGE);
                }
            }
        });

        styleHandler.handleComponentStyleProperties(cardGroupEditorRoot);

        searchRule.setItemCaptionGenerator(SearchRule::getCaption);
        searchRule.setDataProvider(DataProvider.ofItems(SearchRule.values()));

        cardGroupBinder = new Binder<>(VOCardGroup.class);

        // The bean stores the search rule as an Integer, mapped to and from the enum. Null maps to
        // null in both directions, and a stored number with no matching constant shows as an empty
        // selection.
        cardGroupBinder.forField(searchRule)
                .bind((ValueProvider<VOCardGroup, SearchRule> & Serializable) bean -> SearchRule.getSearchRule(bean.getSearchrule()),
                        (Setter<VOCardGroup, SearchRule> & Serializable) (bean, value) -> bean.setSearchrule(value != null ? value.getValue() : null));

        // The set of checked boxes is converted into the bean's bit mask property, bound by the
        // property name "inputmask".
        cardGroupBinder.forField(inputmask)
                .withConverter(new BitMaskToSetConverter(CustomCheckboxGroupValues.INPUT_CARD_MODE))
                .bind("inputmask");

        // The card mode is stored as a number. getCardGroupType maps it to the enum and getNumber
        // maps it back, with null passed through unchanged.
        cardGroupBinder.forField(cardMode)
                .bind((ValueProvider<VOCardGroup, CardGroupTypes> & Serializable) bean -> CardGroupTypes.getCardGroupType(bean.getCardmode()),
                        (Setter<VOCardGroup, CardGroupTypes> & Serializable) (bean, value) -> bean.setCardmode(value != null ? value.getNumber() : null));

        // bindMemberFields binds the legacy field components whose names match bean properties.
        // The newer ComboBox and CheckBoxGroup components are not of that field type, so they stay
        // with cardGroupBinder.
        bfg = new BeanFieldGroup(VOCardGroup.class);
        bfg.bindMemberFields(this);

        ListDataProvider<CardGroupVerificationVO> listDataProvider = new ListDataProvider<>(cardGroupVerificationData);
        gridCardGroupVerifications.setDataProvider(listDataProvider);

        gridCardGroupVerifications.addColumn(CardGroupVerificationVO::getName)
                .setId("name")
                .setCaption("Описание");

        gridCardGroupVerifications.addColumn(CardGroupVerificationVO::getType)
                .setId("type")
                .setCaption("Тип");

        // The stored attribute value is shown through its description lookup, not as the raw
        // value.
        gridCardGroupVerifications.addColumn((ValueProvider<CardGroupVerificationVO, String> & Serializable) rowValue -> {
            return AttributeVerification.getDescriptionByValue(rowValue.getAttribute());
        })
                .setId("attribute").setCaption("Признак верификации");

        gridCardGroupVerifications.addColumn((ValueProvider<CardGroupVerificationVO, String> & Serializable) rowValue -> {
            CardGroupVerificationVO vo =  rowValue;
            // A row with no input source shows an empty cell instead of calling the lookup with
            // null.
            return vo.getInputSource() == null ? "" : InputSourceVerification.getInputMaskByValue(vo.getInputSource()).getDescription();
        })
                .setId("inputSource")
                .setCaption("Способ ввода");

        // Each rendered row gets its own checkbox. A change finds the equal row in the backing
        // list, sets its extra-verification flag and refreshes only that row. Nothing reaches the
        // bean until OK.
        gridCardGroupVerifications.addComponentColumn((ValueProvider<CardGroupVerificationVO, com.vaadin.ui.Component> & Serializable) rowValue -> {
            CardGroupVerificationVO item =  rowValue;
            com.vaadin.ui.CheckBox checkBox = new com.vaadin.ui.CheckBox();
            checkBox.setValue(BooleanUtils.isTrue(item.getExtraVerification()));
            checkBox.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) changeEvent -> {
                cardGroupVerificationData.stream().filter(item::equals).findAny().get().setExtraVerification(changeEvent.getValue());
                gridCardGroupVerifications.getDataCommunicator().refresh(item);
            });
            checkBox.addStyleName("tiny");
            return checkBox;
        })
                .setId("extraVerification")
                .setCaption("Доп. верификация");

        // Callback given to the add dialog. A picked verification is dropped when a row already
        // has the same input source and verification id. For example, with a row (input source 2,
        // id 5), picking (2, 5) again does nothing while (2, 6) is added. New rows get the current
        // bean's group id, which is still null for a new group because the buffered id field is
        // committed only on OK.
        SaveEvent<su.obvaza.loyalty.api.models.cards.CardGroupVerification> saveEvent = (selectedCardGroupVerification) -> {
            boolean isVerificationAlreadyAdded = cardGroupVerificationData.stream()
                    .anyMatch(existCardGroupVerification ->
                            Objects.equals(existCardGroupVerification.getInputSource(), selectedCardGroupVerification.getPk().getInputSource()) &&
                                    Objects.equals(existCardGroupVerification.getIdVerification(), selectedCardGroupVerification.getPk().getIdVerification()));
            if (!isVerificationAlreadyAdded) {
                selectedCardGroupVerification.getPk().setIdCardGroup(cardGroup.getIdCardGroup());
                cardGroupVerificationData.addAll(converterToVoVerification.convert(Arrays.asList(selectedCardGroupVerification)));
                gridCardGroupVerifications.getDataProvider().refreshAll();
                // Clearing the selection and disabling Remove keeps the button state in step with
                // the grid after the rows change.
                gridCardGroupVerifications.deselectAll();
                removeVerificationBtn.setEnabled(false);
            }
        };

        addVerificationBtn.addClickListener((Button.ClickListener & Serializable) click ->
                cardGroupVerificationEditView.openToAdd(saveEvent));

        // Remove is enabled only while a row is selected, and every code path that clears the
        // selection also disables it.
        gridCardGroupVerifications.addSelectionListener((SelectionListener<CardGroupVerificationVO> & Serializable) selectionEvent ->
                removeVerificationBtn.setEnabled(selectionEvent.getFirstSelectedItem().isPresent()));

        // The selected row is removed only after the dialog is confirmed. asSingleSelect relies on
        // the grid's single-selection mode.
        removeVerificationBtn.addClickListener((Button.ClickListener & Serializable) click ->
                ConfirmDialog.show(UI.getCurrent(),
                        "Подтверждение удаления",
                        "Удалить указанный способ верификации?",
                        "Да",
                        "Нет",
                        (ConfirmDialog.Listener & Serializable) confirmEvent -> {
                            if (confirmEvent.isConfirmed()) {
                                cardGroupVerificationData.remove(gridCardGroupVerifications.asSingleSelect().getValue());
                                gridCardGroupVerifications.getDataProvider().refreshAll();
                                removeVerificationBtn.setEnabled(false);
                            }
                        }).setWidth("300px"));
    }

    public VerticalLayout getCardGroupEditorRoot() {
        return cardGroupEditorRoot;
    }

    /**
     * Builds a fresh bean with defaults from BeanInitializer. It then clears the id and the search
     * rule, so the user has to fill them in. If initialization throws, only a notification is
     * shown and the form still opens on the partly set bean.
     */
    public void openCreate(CloseEventHandler closeEventHandler) {
        cardGroup = new VOCardGroup();
        try {
            BeanInitializer.initializeBean(cardGroup);
            cardGroup.setIdCardGroup(null);
            cardGroup.setSearchrule(null);
        } catch (Exception e) {
            Notification.show("Не удалось создать экземпляр группы карт");
        }
        // openEdit titles the form as an edit, makes the id read-only and removes any mask. The
        // next three steps must therefore come after it to switch to add mode.
        openEdit(cardGroup, closeEventHandler);
        setModeForm(ModeForm.Mode.ADD, ModeForm.Entity.CARD_GROUP);
        idCardGroup.setReadOnly(false);
        extension = new MaskedInputExtension(idCardGroup, "'Regex', {regex: '^(\\+?[0-9]{1,9})?$'}");
    }

    /**
     * Rebinds the form to the given bean and handler, hides validation errors, locks the id field,
     * clears the grid selection and reloads the verification rows from the bean.
     */
    public void openEdit(VOCardGroup cardGroup, CloseEventHandler closeEventHandler) {
        this.cardGroup = cardGroup;

        // The read-only states captured before rebinding are reapplied afterwards, so loading a
        // new data source does not change which components are read-only.
        List<com.vaadin.ui.Component> readOnlyComponents = StoreFieldService.storeReadOnlyFields(cardGroupEditorRoot);
        bfg.setItemDataSource(cardGroup);
        cardGroupBinder.setBean(cardGroup);
        StoreFieldService.applyReadOnlyFields(readOnlyComponents);

        this.closeEventHandler = closeEventHandler;
        setModeForm(ModeForm.Mode.EDIT, ModeForm.Entity.CARD_GROUP);
        VaadinComponentTraverser.traverseComponentTree(cardGroupEditorRoot, component -> {
            if (component instanceof AbstractField) {
                ((AbstractField) component).setValidationVisible(false);
            }
        });
        idCardGroup.setReadOnly(true);
        if (extension != null) {
            idCardGroup.removeExtension(extension);
            extension = null;
        }
        gridCardGroupVerifications.deselectAll();
        removeVerificationBtn.setEnabled(false);
        loadVerificationData();
    }

    /**
     * A null verification collection counts as empty. The list is cleared and refilled in place,
     * not replaced, because the grid's provider holds this instance.
     */
    private void loadVerificationData() {
        List<CardGroupVerification> cardGroupVerifications = cardGroup.getCardGroupVerifications() == null ? Collections.emptyList() : new ArrayList<>(cardGroup.getCardGroupVerifications());
        cardGroupVerificationData.clear();
        cardGroupVerificationData.addAll(converterToVoVerification.convert(cardGroupVerifications));
        gridCardGroupVerifications.getDataProvider().refreshAll();
    }

    /**
     * The title and both button captions come from ModeForm for the given mode and entity, so add
     * and edit differ only in text here.
     */
    protected void setModeForm(ModeForm.Mode mode, ModeForm.Entity form) {
        titleLbl.setValue(ModeForm.getTitle(mode, form));
        cancelBtn.setCaption(ModeForm.getTextCancel(mode, form));
        okBtn.setCaption(ModeForm.getTextSave(mode, form));
    }

    /**
     * Plain accessors follow. Setters only swap references and do not rewire the listeners,
     * bindings or data provider built in claraReadyPhase.
     */
    public TextField getIdCardGroup() {
        return idCardGroup;
    }

    public TextField getName() {
        return name;
    }

    public ComboBox<CardGroupTypes> getCardMode() {
        return cardMode;
    }

    public TextField getRegexpattern() {
        return regexpattern;
    }

    public TextField getRegExRule() {
        return regExRule;
    }

    public CheckBox getShowInfo() {
        return showInfo;
    }

    public CheckBox getNotAddEmptyCard() {
        return notAddEmptyCard;
    }

    public CheckBox getPrintInfo() {
        return printInfo;
    }

    public TextField getDiscountValue() {
        return discountValue;
    }

    public Button getCancelBtn() {
        return cancelBtn;
    }

    public Button getOkBtn() {
        return okBtn;
    }

    public Label getTitleLbl() {
        return titleLbl;
    }

    public CheckBoxGroup getInputmask() {
        return inputmask;
    }

    public ComboBox<SearchRule> getSearchRule() {
        return searchRule;
    }

    public Panel getCardGroupEditPanel() {
        return cardGroupEditPanel;
    }

    public Grid<CardGroupVerificationVO> getGridCardGroupVerifications() {
        return gridCardGroupVerifications;
    }

    public List<CardGroupVerificationVO> getCardGroupVerificationData() {
        return cardGroupVerificationData;
    }

    public CardVerificationToVoObjectConverter getConverterToVoVerification() {
        return converterToVoVerification;
    }

    public CardGroupVerificationEditView getCardGroupVerificationEditView() {
        return cardGroupVerificationEditView;
    }

    public Button getAddVerificationBtn() {
        return addVerificationBtn;
    }

    public Button getRemoveVerificationBtn() {
        return removeVerificationBtn;
    }

    public StyleHandler getStyleHandler() {
        return styleHandler;
    }

    public VOCardGroup getCardGroup() {
        return cardGroup;
    }

    public CardGroupEditController.CloseEventHandler getCloseEventHandler() {
        return closeEventHandler;
    }

    public BeanFieldGroup getBfg() {
        return bfg;
    }

    public MaskedInputExtension getExtension() {
        return extension;
    }

    public SlidePanelService getSlidePanelService() {
        return slidePanelService;
    }

    public IFreemarkerService getFreemarkerService() {
        return freemarkerService;
    }

    public Binder<VOCardGroup> getCardGroupBinder() {
        return cardGroupBinder;
    }


    public void setCardGroupEditorRoot(VerticalLayout cardGroupEditorRoot) {
        this.cardGroupEditorRoot = cardGroupEditorRoot;
    }

    public void setIdCardGroup(TextField idCardGroup) {
        this.idCardGroup = idCardGroup;
    }

    public void setName(TextField name) {
        this.name = name;
    }

    public void setCardMode(ComboBox<CardGroupTypes> cardMode) {
        this.cardMode = cardMode;
    }

    public void setRegexpattern(TextField regexpattern) {
        this.regexpattern = regexpattern;
    }

    public void setRegExRule(TextField regExRule) {
        this.regExRule = regExRule;
    }

    public void setShowInfo(CheckBox showInfo) {
        this.showInfo = showInfo;
    }

    public void setNotAddEmptyCard(CheckBox notAddEmptyCard) {
        this.notAddEmptyCard = notAddEmptyCard;
    }

    public void setPrintInfo(CheckBox printInfo) {
        this.printInfo = printInfo;
    }

    public void setDiscountValue(TextField discountValue) {
        this.discountValue = discountValue;
    }

    public void setCancelBtn(Button cancelBtn) {
        this.cancelBtn = cancelBtn;
    }

    public void setOkBtn(Button okBtn) {
        this.okBtn = okBtn;
    }

    public void setTitleLbl(Label titleLbl) {
        this.titleLbl = titleLbl;
    }

    public void setInputmask(CheckBoxGroup inputmask) {
        this.inputmask = inputmask;
    }

    public void setSearchRule(ComboBox<SearchRule> searchRule) {
        this.searchRule = searchRule;
    }

    public void setCardGroupEditPanel(Panel cardGroupEditPanel) {
        this.cardGroupEditPanel = cardGroupEditPanel;
    }

    public void setGridCardGroupVerifications(Grid<CardGroupVerificationVO> gridCardGroupVerifications) {
        this.gridCardGroupVerifications = gridCardGroupVerifications;
    }

    public void setCardGroupVerificationData(List<CardGroupVerificationVO> cardGroupVerificationData) {
        this.cardGroupVerificationData = cardGroupVerificationData;
    }

    public void setConverterToVoVerification(CardVerificationToVoObjectConverter converterToVoVerification) {
        this.converterToVoVerification = converterToVoVerification;
    }

    public void setCardGroupVerificationEditView(CardGroupVerificationEditView cardGroupVerificationEditView) {
        this.cardGroupVerificationEditView = cardGroupVerificationEditView;
    }

    public void setAddVerificationBtn(Button addVerificationBtn) {
        this.addVerificationBtn = addVerificationBtn;
    }

    public void setRemoveVerificationBtn(Button removeVerificationBtn) {
        this.removeVerificationBtn = removeVerificationBtn;
    }

    public void setStyleHandler(StyleHandler styleHandler) {
        this.styleHandler = styleHandler;
    }

    public void setCardGroup(VOCardGroup cardGroup) {
        this.cardGroup = cardGroup;
    }

    public void setCloseEventHandler(CardGroupEditController.CloseEventHandler closeEventHandler) {
        this.closeEventHandler = closeEventHandler;
    }

    public void setBfg(BeanFieldGroup bfg) {
        this.bfg = bfg;
    }

    public void setExtension(MaskedInputExtension extension) {
        this.extension = extension;
    }

    public void setSlidePanelService(SlidePanelService slidePanelService) {
        this.slidePanelService = slidePanelService;
    }

    public void setFreemarkerService(IFreemarkerService freemarkerService) {
        this.freemarkerService = freemarkerService;
    }

    public void setCardGroupBinder(Binder<VOCardGroup> cardGroupBinder) {
        this.cardGroupBinder = cardGroupBinder;
    }

    /**
     * Receives the bean when the form closes. accept is called only after a successful commit with
     * the verifications written back; reject is called on Cancel. It extends Serializable so it
     * can be held by the session-scoped controller.
     */
    public interface CloseEventHandler extends Serializable {
        void accept(VOCardGroup cardGroup);

        void reject(VOCardGroup cardGroup);
    }

    /**
     * Numeric codes stored in the bean's search rule, paired with the captions shown in the combo
     * box. The codes are 0, 1 and 3, so a stored 2 has no constant and maps to null.
     */
    public enum SearchRule {

        LOCAL_WITH_CARD_NUMBER(0, "По номеру карты"),

        LOCAL_WITH_PHONE_NUMBER(1, "По номеру телефона"),

        HASH_SEARCH_WITH_CARD_NUMBER(3, "По хешу номера карты");

        SearchRule(Integer value, String caption) {
            this.value = value;
            this.caption = caption;
        }

        private Integer value;
        private String caption;

        /**
         * Returns null for a null value. Otherwise it returns the first constant whose code
         * matches, or null when none does. For example, 1 skips the card-number constant and stops
         * at the phone-number one, after which later constants are not compared.
         */
        public static SearchRule getSearchRule(Integer value) {
            // The reference serves as a mutable holder the forEach lambda can write to, since a
            // lambda can only capture effectively final locals.
            AtomicReference<SearchRule> searchRule = new AtomicReference<>();
            if (value == null) {
                return null;
            }
            Arrays.asList(SearchRule.values()).forEach((search) -> {
                if (searchRule.get() == null) {
                    searchRule.set(search.getValue() == value ? search : null);
                }
            });
            return searchRule.get();
        }

        public Integer getValue() {
            return value;
        }

        public String getCaption() {
            return caption;
        }
    }
}
