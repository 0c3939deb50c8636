/*
 * Drives a template-built form that creates or edits one organization record. claraReadyPhase has
 * to run first: it builds the Binder that links the text fields to VOOrganization properties and
 * wires the OK and Cancel buttons. A caller then opens the form with openToCreate or openToEdit
 * and passes a CloseEventHandler. OK validates the binder and hands the bound object to accept;
 * Cancel calls reject. Closing collapses the organization slide panel through SlidePanelService,
 * and setModeForm switches the title and captions between add and edit wording.
 */
package su.obvaza.viewstate.impl.cards.organization;

import com.vaadin.data.Binder;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SlidePanelService;

/**
 * There is one instance per session, and the ClaraWired annotation names the XML template whose
 * components fill the UiField fields.
 */
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "cards--organization-editor-form.xml")
public class OrganizationEditController implements ClaraWireCallback {

    /**
     * Set by openToEdit, openToCreate or setCloseEventHandler. While it is null, OK does no more
     * than validate, and Cancel only collapses the panel.
     */
    private CloseEventHandler closeEventHandler;
    /**
     * The object bound to the form. openToEdit uses setBean, so each valid field edit is written
     * straight into this instance, and accept receives it with the changes applied.
     */
    private VOOrganization voOrganization;
    /**
     * Created in claraReadyPhase and null before that, so openToEdit must not be called earlier.
     */
    private Binder<VOOrganization> binder;

    /**
     * Set from the Clara template, not by this class's constructor.
     */
    @UiField
    private VerticalLayout organizationEditorRoot;
    @UiField
    private TextField code;
    @UiField
    private TextField name;
    @UiField
    private TextField registeredAddress;
    @UiField
    private TextField correspondenceAddress;
    @UiField
    private TextField ogrn;
    @UiField
    private TextField inn;
    @UiField
    private TextField kpp;
    @UiField
    private TextField okpo;
    @UiField
    private TextField operatingAccount;
    @UiField
    private TextField bank;
    @UiField
    private TextField correspondingAccount;
    @UiField
    private TextField bik;
    @UiField
    private TextField receiver;
    @UiField
    private TextField customer;
    @UiField
    private TextField payer;
    @UiField
    private TextField deliveryAddress;
    @UiField
    private Label titleLbl;
    @UiField
    @Permission
    private Button okBtn;
    @UiField
    private Button cancelBtn;
    @UiField
    @Permission
    private Panel organizationEditPanel;

    @Lazy
    private SlidePanelService slidePanelService;
    @Lazy
    private IFreemarkerService freemarkerService;

    /**
     * Only the two services are injected here; the UI fields stay null until the template is
     * wired.
     */
    @Autowired
    public OrganizationEditController(SlidePanelService slidePanelService, IFreemarkerService freemarkerService) {
        this.slidePanelService = slidePanelService;
        this.freemarkerService = freemarkerService;
    }

    /**
     * Every binding uses withNullRepresentation(""), so an empty box maps to and from a null
     * property. The fields with a non-blank validator are the required ones.
     */
    @Override
    public void claraReadyPhase() {
        binder = new Binder<>(VOOrganization.class);

        binder.forField(code)
              .withNullRepresentation("")
              .bind(VOOrganization::getCode, VOOrganization::setCode);
        // trim() makes whitespace-only input count as empty, so "   " fails just like "". The
        // value is never null here because of the null representation.
        binder.forField(name)
              .withNullRepresentation("")
              .withValidator(s -> !s.trim().isEmpty(), "Значение не может быть пустым")
              .bind(VOOrganization::getName, VOOrganization::setName);
        binder.forField(registeredAddress)
              .withNullRepresentation("")
              .withValidator(s -> !s.trim().isEmpty(), "Значение не может быть пустым")
              .bind(VOOrganization::getRegisteredAddress, VOOrganization::setRegisteredAddress);
        binder.forField(correspondenceAddress)
              .withNullRepresentation("")
              .bind(VOOrganization::getCorrespondenceAddress, VOOrganization::setCorrespondenceAddress);
        binder.forField(ogrn)
              .withNullRepresentation("")
              .bind(VOOrganization::getOgrn, VOOrganization::setOgrn);
        binder.forField(inn)
              .withNullRepresentation("")
              .withValidator(s -> !s.trim().isEmpty(), "Значение не может быть пустым")
              .bind(VOOrganization::getInn, VOOrganization::setInn);
        binder.forField(kpp)
              .withNullRepresentation("")
              .withValidator(s -> !s.trim().isEmpty(), "Значение не может быть пустым")
              .bind(VOOrganization::getKpp, VOOrganization::setKpp);
        binder.forField(okpo)
              .withNullRepresentation("")
              .bind(VOOrganization::getOkpo, VOOrganization::setOkpo);
        binder.forField(operatingAccount)
              .withNullRepresentation("")
              .withValidator(s -> !s.trim().isEmpty(), "Значение не может быть пустым")
              .bind(VOOrganization::getOperatingAccount, VOOrganization::setOperatingAccount);
        binder.forField(bank)
              .withNullRepresentation("")
              .withValidator(s -> !s.trim().isEmpty(), "Значение не может быть пустым")
              .bind(VOOrganization::getBank, VOOrganization::setBank);
        binder.forField(correspondingAccount)
              .withNullRepresentation("")
              .withValidator(s -> !s.trim().isEmpty(), "Значение не может быть пустым")
              .bind(VOOrganization::getCorrespondingAccount, VOOrganization::setCorrespondingAccount);
        binder.forField(bik)
              .withNullRepresentation("")
              .withValidator(s -> !s.trim().isEmpty(), "Значение не может быть пустым")
              .bind(VOOrganization::getBik, VOOrganization::setBik);
        binder.forField(receiver)
              .withNullRepresentation("")
              .bind(VOOrganization::getReceiver, VOOrganization::setReceiver);
        binder.forField(customer)
              .withNullRepresentation("")
              .bind(VOOrganization::getCustomer, VOOrganization::setCustomer);
        binder.forField(receiver)
              .withNullRepresentation("")
              .bind(VOOrganization::getReceiver, VOOrganization::setReceiver);
        binder.forField(payer)
              .withNullRepresentation("")
              .bind(VOOrganization::getPayer, VOOrganization::setPayer);
        binder.forField(deliveryAddress)
              .withNullRepresentation("")
              .bind(VOOrganization::getDeliveryAddress, VOOrganization::setDeliveryAddress);

        // validate() runs every field validator and marks the failing fields. On failure the form
        // stays open, and the bean keeps whatever valid values setBean has already written.
        okBtn.addClickListener(event -> {
            if (!binder.validate().isOk()) {
                Notification.show("Не все поля заполнены корректно", Notification.Type.WARNING_MESSAGE);
                return;
            }
            // The panel collapses only when a handler is set, and it collapses before accept runs.
            if (closeEventHandler != null) {
                slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_ORGANIZATION_FORM, false);
                closeEventHandler.accept(voOrganization);
            }
        });

        // Cancel collapses the panel even without a handler. Edits already written into the bean
        // by setBean are not undone here.
        cancelBtn.addClickListener(event -> {
            slidePanelService.setExpanded(SlidePanelService.Location.CARDS_ADD_ORGANIZATION_FORM, false);
            if (closeEventHandler != null) {
                closeEventHandler.reject();
            }
        });
    }

    /**
     * Binds a fresh object through openToEdit, then switches the captions to ADD. setModeForm must
     * follow openToEdit, because openToEdit sets EDIT mode.
     */
    public void openToCreate(CloseEventHandler closeEventHandler) {
        voOrganization = new VOOrganization();
        openToEdit(voOrganization, closeEventHandler);
        // openToEdit shows the code field, a new organization has no code yet
        code.setVisible(false);

        setModeForm(ModeForm.Mode.ADD, ModeForm.Entity.ORGANIZATION);
    }

    /**
     * Requires claraReadyPhase to have run. setBean fills the fields from the object and then
     * writes each valid edit back into it, so the caller's instance changes even if the user later
     * cancels.
     */
    public void openToEdit(VOOrganization voOrganization, CloseEventHandler closeEventHandler) {
        this.voOrganization = voOrganization;
        this.closeEventHandler = closeEventHandler;
        code.setVisible(true);
        binder.setBean(voOrganization);

        setModeForm(ModeForm.Mode.EDIT, ModeForm.Entity.ORGANIZATION);
    }

    /**
     * The title, the Cancel caption and the OK caption all come from ModeForm for the given mode
     * and entity pair.
     */
    protected void setModeForm(ModeForm.Mode mode, ModeForm.Entity form) {
        titleLbl.setValue(ModeForm.getTitle(mode, form));
        cancelBtn.setCaption(ModeForm.getTextCancel(mode, form));
        okBtn.setCaption(ModeForm.getTextSave(mode, form));
    }

    /**
     * Returns the handler of the current opening, or null before the first open.
     */
    public CloseEventHandler getCloseEventHandler() {
        return closeEventHandler;
    }

    public VOOrganization getVoOrganization() {
        return voOrganization;
    }

    public Binder<VOOrganization> getBinder() {
        return binder;
    }

    public VerticalLayout getOrganizationEditorRoot() {
        return organizationEditorRoot;
    }

    public TextField getCode() {
        return code;
    }

    public TextField getName() {
        return name;
    }

    public TextField getRegisteredAddress() {
        return registeredAddress;
    }

    public TextField getCorrespondenceAddress() {
        return correspondenceAddress;
    }

    public TextField getOgrn() {
        return ogrn;
    }

    public TextField getInn() {
        return inn;
    }

    public TextField getKpp() {
        return kpp;
    }

    public TextField getOkpo() {
        return okpo;
    }

    public TextField getOperatingAccount() {
        return operatingAccount;
    }

    public TextField getBank() {
        return bank;
    }

    public TextField getCorrespondingAccount() {
        return correspondingAccount;
    }

    public TextField getBik() {
        return bik;
    }

    public TextField getReceiver() {
        return receiver;
    }

    public TextField getCustomer() {
        return customer;
    }

    public TextField getPayer() {
        return payer;
    }

    public TextField getDeliveryAddress() {
        return deliveryAddress;
    }

    public Label getTitleLbl() {
        return titleLbl;
    }

    public Button getOkBtn() {
        return okBtn;
    }

    public Button getCancelBtn() {
        return cancelBtn;
    }

    public Panel getOrganizationEditPanel() {
        return organizationEditPanel;
    }

    public SlidePanelService getSlidePanelService() {
        return slidePanelService;
    }

    public IFreemarkerService getFreemarkerService() {
        return freemarkerService;
    }

    public void setCloseEventHandler(CloseEventHandler closeEventHandler) {
        this.closeEventHandler = closeEventHandler;
    }

    /**
     * Replaces only this field, so the binder stays attached to the bean set earlier, while OK
     * passes this new object to accept.
     */
    public void setVoOrganization(VOOrganization voOrganization) {
        this.voOrganization = voOrganization;
    }

    /**
     * The button listeners read the binder field when clicked, so OK validates a binder set here.
     * That binder has none of the bindings made in claraReadyPhase unless the caller adds them.
     */
    public void setBinder(Binder<VOOrganization> binder) {
        this.binder = binder;
    }

    public void setOrganizationEditorRoot(VerticalLayout organizationEditorRoot) {
        this.organizationEditorRoot = organizationEditorRoot;
    }

    /**
     * Like the other component setters, this does not move an existing binding: after
     * claraReadyPhase the binder keeps working with the old component.
     */
    public void setCode(TextField code) {
        this.code = code;
    }

    public void setName(TextField name) {
        this.name = name;
    }

    public void setRegisteredAddress(TextField registeredAddress) {
        this.registeredAddress = registeredAddress;
    }

    public void setCorrespondenceAddress(TextField correspondenceAddress) {
        this.correspondenceAddress = correspondenceAddress;
    }

    public void setOgrn(TextField ogrn) {
        this.ogrn = ogrn;
    }

    public void setInn(TextField inn) {
        this.inn = inn;
    }

    public void setKpp(TextField kpp) {
        this.kpp = kpp;
    }

    public void setOkpo(TextField okpo) {
        this.okpo = okpo;
    }

    public void setOperatingAccount(TextField operatingAccount) {
        this.operatingAccount = operatingAccount;
    }

    public void setBank(TextField bank) {
        this.bank = bank;
    }

    public void setCorrespondingAccount(TextField correspondingAccount) {
        this.correspondingAccount = correspondingAccount;
    }

    public void setBik(TextField bik) {
        this.bik = bik;
    }

    public void setReceiver(TextField receiver) {
        this.receiver = receiver;
    }

    public void setCustomer(TextField customer) {
        this.customer = customer;
    }

    public void setPayer(TextField payer) {
        this.payer = payer;
    }

    public void setDeliveryAddress(TextField deliveryAddress) {
        this.deliveryAddress = deliveryAddress;
    }

    public void setTitleLbl(Label titleLbl) {
        this.titleLbl = titleLbl;
    }

    public void setOkBtn(Button okBtn) {
        this.okBtn = okBtn;
    }

    public void setCancelBtn(Button cancelBtn) {
        this.cancelBtn = cancelBtn;
    }

    public void setOrganizationEditPanel(Panel organizationEditPanel) {
        this.organizationEditPanel = organizationEditPanel;
    }

    /**
     * The listeners read slidePanelService at click time, so later clicks use a service set here.
     */
    public void setSlidePanelService(SlidePanelService slidePanelService) {
        this.slidePanelService = slidePanelService;
    }

    public void setFreemarkerService(IFreemarkerService freemarkerService) {
        this.freemarkerService = freemarkerService;
    }

    /**
     * OK calls accept with the bound object once validation passes; Cancel calls reject. Neither
     * is called when validation fails.
     */
    public interface CloseEventHandler {

        void accept(VOOrganization voOrganization);

        void reject();
    }
}
