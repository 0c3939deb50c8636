/*
 * Session-scoped form, built from a Clara XML template, for adding or editing one verification
 * method. claraReadyPhase fills the type and attribute combo boxes and then binds the fields to a
 * Verification through a Binder. The add and edit preparations set the title, the cancel caption
 * and whether the id can be changed, then attach the bean. checkBeforeSave only passes when every
 * binding validates. When adding, the proposed id is the backend's maximum plus one, and the inner
 * validator checks each id against the backend.
 */
package su.obvaza.viewstate.impl.cards.cardgroup.verification;

import com.vaadin.data.Binder;
import com.vaadin.data.ValidationResult;
import com.vaadin.data.Validator;
import com.vaadin.data.ValueContext;
import com.vaadin.data.converter.StringToIntegerConverter;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;

import java.util.Objects;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.IVerificationsControllerApi;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.loyalty.api.models.cards.Verification;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.BaseEditForm;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "cards--verification-edit-controller.xml")
public class VerificationEditView extends BaseEditForm<Verification> {

    //tag::injection[]

    private static final String ADD_TITLE = "Добавление способа верификации";
    private static final String EDIT_TITLE = "Редактирование способа верификации";
    private static final String ADD_CANCEL_BTN_CAPTION = "Не добавлять способ верификации";
    private static final String EDIT_CANCEL_BTN_CAPTION = "Не сохранять способ верификации";

    @UiField
    private VerticalLayout verificationEditViewRoot;
    @UiField
    private TextField idverification;
    @UiField
    private TextField name;
    @UiField
    private ComboBox<TypeVerification> type;
    @UiField
    private ComboBox<AttributeVerification> attribute;
    @UiField
    private ComboBox<ShopInfo> ownerStoreId;

    @Autowired
    private ShopToIdConverter shopToIdConverter;
    @Autowired
    private IVerificationsControllerApi verificationsControllerApi;
    @Autowired
    private IShopsControllerApi shopsControllerApi;

    @UiField
    private Label titleLbl;
    @UiField
    private Button cancelBtn;

    // end::injection[]

    private Binder<Verification> binder = new Binder<>(Verification.class);

    //tag::BaseEditForm[]

    @Override
    public void claraReadyPhase() {
        // The combo boxes get their items and defaults before binding, and setBean in the prepare
        // methods later loads the bean's values over these defaults.
        configureAttributeField();
        configureTypeField();
        bind();
    }

    @Override
    protected com.vaadin.ui.Component getRootComponent() {
        return verificationEditViewRoot;
    }

    @Override
    protected SlidePanelService.Location getSlideLocation() {
        return SlidePanelService.Location.CARDS_EDIT_VERIFICATION_VIEW;
    }

    @Override
    protected void prepareFormBeforeAdding() {
        // The id is editable only for a new record.
        idverification.setReadOnly(false);
        titleLbl.setValue(ADD_TITLE);
        cancelBtn.setCaption(ADD_CANCEL_BTN_CAPTION);
        currentObject = new Verification();
        // Proposes the next free id from the backend maximum, e.g. a maximum of 7 gives 8. The
        // user can still overwrite it, and the uniqueness validator checks the result.
        currentObject.setIdverification(verificationsControllerApi
                .getMaxId(SessionService.getUser()).intValue() + 1);
        // setBean loads the new record into the fields, and valid edits are written back to it at
        // once.
        binder.setBean((Verification) currentObject);
    }

    @Override
    protected void prepareFormBeforeEditing(Verification verification) {
        // The id of an existing record is locked so its key cannot change while editing.
        idverification.setReadOnly(true);
        titleLbl.setValue(EDIT_TITLE);
        cancelBtn.setCaption(EDIT_CANCEL_BTN_CAPTION);
        binder.setBean((Verification) currentObject);
    }

    @Override
    protected boolean checkBeforeSave(Verification savingObject) {
        // Runs every converter and validator, including the backend uniqueness lookup, so a save
        // goes ahead only if all fields are valid.
        return binder.validate().isOk();
    }

    // end::BaseEditForm[]

    //tag::Binder[]
    private void bind() {
        // The text is first converted to Integer, so "12a" fails with the conversion message
        // before UniqueKeyValidator runs, and the validator only ever sees a number or null.
        this.binder.forField(idverification)
                .withConverter(new StringToIntegerConverter("Идентификатор должен быть целым числом"))
                .asRequired()
                .withValidator(new UniqueKeyValidator())
                .bind("idverification");

        // A null name shows as an empty field, and the length must be 0 to 30, so 31 characters
        // are rejected.
        this.binder.forField(this.name)
                .asRequired("Обязательное поле")
                .withNullRepresentation("")
                .withValidator(new StringLengthValidator("Максимальная длина составляет 30 символов", 0, 30))
                .bind("name");

        // The type is required, and the chosen enum value goes through TypeVerificationConverter
        // on its way to and from the bean's type property.
        this.binder.forField(this.type)
                .asRequired("Обязательное поле")
                .withConverter(new TypeVerificationConverter())
                .bind("type");

        // The attribute has no required check, but its combo box does not allow an empty
        // selection.
        this.binder.forField(this.attribute)
                .withConverter(new AttributeVerificationConverter())
                .bind("attribute");
    }
    // end::Binder[]

    private void configureTypeField() {
        // All enum values are offered, with NONE preselected, and an empty choice is not allowed.
        type.setItems(TypeVerification.values());
        type.setItemCaptionGenerator(TypeVerification::toString);
        type.setEmptySelectionAllowed(false);
        type.setValue(TypeVerification.NONE);
    }

    private void configureAttributeField() {
        // The list shows each attribute's description, with UNCONDITIONAL as the default.
        attribute.setItems(AttributeVerification.values());
        attribute.setItemCaptionGenerator(AttributeVerification::getDescription);
        attribute.setEmptySelectionAllowed(false);
        attribute.setValue(AttributeVerification.UNCONDITIONAL);
    }

    /**
     * Checks the id against the record being edited and against the backend.
     */
    private class UniqueKeyValidator implements Validator<Integer> {
        @Override
        public ValidationResult apply(Integer id, ValueContext valueContext) {
            // When editing, an id equal to the original record's id passes without a backend call.
            // When adding, originalObject is null, so this step is skipped.
            if (originalObject != null && Objects.equals(originalObject.getIdverification(), id)) {
                return ValidationResult.ok();
            }
            if (id == null) {
                return ValidationResult.error("Это обязательное поле");
            }
            // Zero and negative ids are rejected, e.g. 0 or -3.
            if (id <= 0) {
                return ValidationResult.error("Значение должно быть больше нуля");
            }
            // Asks the backend, for the current user, whether the id is already taken. This call
            // happens every time validation runs.
            if (verificationsControllerApi.exist(id, SessionService.getUser())) {
                return ValidationResult.error("Идентификатор должен быть уникальным");
            }
            return ValidationResult.ok();
        }
    }
}
