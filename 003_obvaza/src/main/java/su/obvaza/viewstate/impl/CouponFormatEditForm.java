/*
 * Edits one coupon print format (id, name and format text) and hands the result back through a
 * CloseFormCallback. The caller sets target, mode, current and callback, then calls
 * activateViewState, which loads current into the fields and puts root into target. Pressing OK
 * trims the inputs and checks them in a fixed order, stopping with a warning at the first failing
 * check; otherwise it writes the values into current and calls save. Cancel only calls cancel.
 * Without a callback, OK still checks the inputs and fills current, but no caller is told.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.server.ErrorMessage;
import com.vaadin.shared.ui.ErrorLevel;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.validator.AbstractStringValidator;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICouponFormatApi;
import su.obvaza.loyalty.api.models.CouponFormat;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.impl.validator.WhiteSpaceValidator;

/**
 * Дочерний форма редактирования формата печати купона.
 *
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
@ClaraWired(templates = "coupon-format-edit-form.xml")
public class CouponFormatEditForm implements ClaraWireCallback, SingleComponentViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(CouponFormatEditForm.class);
    /**
     * Used both as the fontStyles validator message and as the warning text shown by OK.
     */
    private static final String COUPON_FORMAT_ERROR = "Формат печати купона должен содержать поля ${couponNumber} "
            + "и ${barcodeFormat}, либо не содержать ни одного из них.";

    /**
     * Container supplied by the caller; it must be set before activateViewState, which places root
     * into it.
     */
    private SingleComponentContainer target;

    private CloseFormCallback closeFormCallback;

    /**
     * The format being edited. Null means OK creates a new CouponFormat; a non-null object is
     * changed in place on OK, before save is called.
     */
    private CouponFormat current;

    /**
     * ADD turns on the duplicate-id check, and EDIT makes the id field read-only. Any other value,
     * including null, does neither.
     */
    private ModeForm.Mode modeForm;

    @UiField
    private TextField couponFormatId;

    @UiField
    private TextField name;

    @UiField
    private Button okBtn;

    @UiField
    private Button cancelBtn;

    @UiField
    private VerticalLayout root;

    @UiField
    private TextArea fontStyles;

    @Autowired
    @Lazy
    private ICouponFormatApi couponFormatApi;

    @Override
    public void claraReadyPhase() {

        couponFormatId.addValidator(new WhiteSpaceValidator("Поле ввода идентификатора формата печати заполнено "
                + "некорректно."));
        name.addValidator(new WhiteSpaceValidator("Поле ввода названия формата печати заполнено некорректно."));

        // Typing a new id clears the duplicate-id error that the OK handler sets, so the marker
        // goes away once the user edits the id.
        couponFormatId.addValueChangeListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                couponFormatId.setComponentError(null);
            }
        });

        fontStyles.addValidator(new AbstractStringValidator(COUPON_FORMAT_ERROR) {
            @Override
            protected boolean isValidValue(String value) {
                // Formats without any barcode element pass at once.
                if (!value.contains("op=\"barcode\"")) {
                    return true;
                }

                // Splitting on '<' gives roughly one piece per tag plus the text after it. Each
                // piece is checked alone, so both placeholders must appear before the next '<'.
                List<String> parts = Arrays.asList(value.split("<"));
                for (String string : parts) {
                    // A barcode piece fails only when it holds exactly one of the two
                    // placeholders. For example 'x op="barcode">${couponNumber}' fails, while a
                    // piece with both placeholders or with neither passes.
                    if (string.contains("op=\"barcode\"")
                            && (!string.contains("${couponNumber}") || !string.contains("${barcodeFormat}"))
                            && (string.contains("${couponNumber}") || string.contains("${barcodeFormat}"))) {
                        return false;
                    }
                }

                return true;
            }
        });

        okBtn.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Validation markers are hidden by activateViewState and are shown only once the
                // user presses OK.
                couponFormatId.setValidationVisible(true);
                name.setValidationVisible(true);
                fontStyles.setValidationVisible(true);
                // Trimming first means a value made only of spaces becomes empty and is caught by
                // the emptiness checks below.
                couponFormatId.setValue(couponFormatId.getValue().trim());
                name.setValue(name.getValue().trim());
                fontStyles.setValue(fontStyles.getValue().trim());
                couponFormatId.commit();
                name.commit();
                fontStyles.commit();

                // An empty id stops the save and shows the field's required-error text as a
                // warning. Each check below also returns at its first failure, so each click shows
                // at most one warning.
                if (couponFormatId.getValue() != null && couponFormatId.getValue().isEmpty()) {
                    Notification.show(couponFormatId.getRequiredError(), Notification.Type.WARNING_MESSAGE);
                    return;
                }
                // The id is looked up through the API only in ADD mode; a match shows a warning
                // and marks the field.
                if (ModeForm.Mode.ADD.equals(modeForm)
                        && couponFormatApi.isCouponFormatExist(couponFormatId.getValue())) {
                    Notification.show("Невозможно добавить формат с идентификатором '" + couponFormatId.getValue()
                                    + "'. Формат с таким идентификатором уже существует",
                            Notification.Type.WARNING_MESSAGE);
                    // This warning-level component error stays until the id value changes or
                    // activateViewState clears it.
                    couponFormatId.setComponentError(new ErrorMessage() {
                        @Override
                        public ErrorLevel getErrorLevel() {
                            return ErrorLevel.WARNING;
                        }

                        @Override
                        public String getFormattedHtmlMessage() {
                            return "Формат с таким идентификатором уже существует. Измените идентификатор";
                        }
                    });
                    return;
                }
                if (name.getValue() != null && name.getValue().isEmpty()) {
                    Notification.show(name.getRequiredError(), Notification.Type.WARNING_MESSAGE);
                    return;
                }
                if (fontStyles.getValue() != null && fontStyles.getValue().isEmpty()) {
                    Notification.show(fontStyles.getRequiredError(), Notification.Type.WARNING_MESSAGE);
                    return;
                }
                // Checked after the emptiness test, so an empty format gets its own message before
                // the barcode placeholder rule is applied.
                if (!fontStyles.isValid()) {
                    Notification.show(COUPON_FORMAT_ERROR, Notification.Type.WARNING_MESSAGE);
                    return;
                }

                if (current == null) {
                    current = new CouponFormat();
                }
                // The id is always taken from the field; in EDIT mode it still equals the loaded
                // id, because the field is read-only.
                current.setId(couponFormatId.getValue());
                current.setName(name.getValue());
                current.setFormat(fontStyles.getValue());

                // The callback receives current itself, not a copy.
                if (closeFormCallback != null) {
                    closeFormCallback.save(current);
                }
            }
        });

        // Cancel leaves current and the field values untouched.
        cancelBtn.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                if (closeFormCallback != null) {
                    closeFormCallback.cancel();
                }
            }
        });
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.target = component;
    }

    @Override
    public void activateViewState() {
        // Clears the duplicate-id error and hides the validation markers, so a reopened form
        // starts without old warnings.
        couponFormatId.setComponentError(null);
        couponFormatId.setValidationVisible(false);
        name.setValidationVisible(false);
        fontStyles.setValidationVisible(false);
        // When current is null, the fields keep whatever values they held before.
        if (current != null) {
            // Read-only is lifted first because Vaadin rejects setValue on a read-only field. It
            // is then set again in EDIT mode so the id of an existing format cannot be changed.
            couponFormatId.setReadOnly(false);
            couponFormatId.setValue(current.getId());
            couponFormatId.setReadOnly(ModeForm.Mode.EDIT.equals(modeForm));
            name.setValue(current.getName());
            fontStyles.setValue(current.getFormat());
        }
        // Fails unless target was set through setTargetComponent beforehand.
        target.setContent(root);
    }

    /**
     * Must be called before activateViewState so that the read-only state of the id field matches
     * the mode.
     */
    public void setModeForm(ModeForm.Mode mode) {
        this.modeForm = mode;
    }

    public CloseFormCallback getCloseFormCallback() {
        return closeFormCallback;
    }

    public void setCloseFormCallback(CloseFormCallback closeFormCallback) {
        this.closeFormCallback = closeFormCallback;
    }

    /**
     * Passing null prepares the form for a new format.
     */
    public void setCurrent(CouponFormat current) {
        this.current = current;
    }

    /**
     * Implemented by the caller to receive the outcome of the form. save gets the filled
     * CouponFormat only after every check passes.
     */
    public interface CloseFormCallback {

        /**
         * Метод обработки события нажатия на кнопку сохранения формы.
         *
         * @param couponFormat объект, пришедший из формы
         */
        void save(CouponFormat couponFormat);

        /**
         * Метод обработки события нажатия на кнопку отмены формы.
         */
        void cancel();
    }
}
