/*
 * Session-scoped date range filter whose Clara-injected layout is embedded by its caller.
 * claraReadyPhase binds the two date fields to a DateFilterFormVO through a BeanFieldGroup, and
 * wires the buttons and cross-field validators. An open method then supplies the bean and a
 * callback. OK commits the fields into the bean and passes it on; remove clears both dates and
 * passes the same bean. Because bfg is created in claraReadyPhase, that phase must run before any
 * open call.
 */
package su.obvaza.viewstate.impl.audit.form;

import com.vaadin.ui.Button;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.Notification;
import com.vaadin.v7.data.Validator;
import com.vaadin.v7.data.fieldgroup.BeanFieldGroup;
import com.vaadin.v7.data.fieldgroup.FieldGroup;
import com.vaadin.v7.ui.DateField;

import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.FormCallback;
import su.obvaza.viewstate.impl.FormCanOpenWithCallback;
import su.obvaza.viewstate.impl.audit.service.UserAuditPagingService;
import su.obvaza.viewstate.impl.audit.vo.DateFilterFormVO;

/**
 * Окно фильтра по дате действий в лог аудите. Если дата не задана, ограничений по дате нет.
 */
@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "user-audit-form-date-filter-window.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class UserAuditFormDateFilterWindow implements ClaraWireCallback, FormCanOpenWithCallback<DateFilterFormVO> {

    //---------------------------------------------
    // Dom's
    //---------------------------------------------
    @UiField
    private DateField beginDateField;
    /**
     * Checked against beginDateField by the validators, and the reverse.
     */
    @UiField
    private DateField endDateField;
    @UiField
    private Button okBtn;
    @UiField
    private Button removeFilter;
    @UiField("UserAuditRootDateFilter")
    private CssLayout userAuditRootDateFilter;

    //---------------------------------------------
    // Beans
    //---------------------------------------------
    @Autowired
    private UserAuditPagingService userAuditPagingService;

    //---------------------------------------------
    // Fields
    //---------------------------------------------
    private BeanFieldGroup<DateFilterFormVO> bfg;
    /**
     * Currently bound bean; open(callback) reuses it across calls, so dates entered earlier are
     * kept.
     */
    private DateFilterFormVO bean;
    /**
     * Receives the bean after a commit or reset; when null, both buttons only update the bean.
     */
    private FormCallback<DateFilterFormVO> callback;

    @Override
    public void claraReadyPhase() {
        // bindMemberFields pairs member fields with bean properties by name, so beginDateField and
        // endDateField rely on matching DateFilterFormVO properties.
        bfg = new BeanFieldGroup<>(DateFilterFormVO.class);
        bfg.bindMemberFields(this);

        okBtn.addClickListener(new Button.ClickListener() {

            public void buttonClick(Button.ClickEvent event) {
                try {
                    // Commit runs the validators; on failure it throws CommitException, so the
                    // callback is skipped and a notification is shown.
                    bfg.commit();
                    if (callback != null)
                        callback.accept(bean);
                } catch (FieldGroup.CommitException e) {
                    Notification.show("Неправильно заполнен фильтр");
                }
            }
        });

        removeFilter.addClickListener(new Button.ClickListener() {

            public void buttonClick(Button.ClickEvent event) {
                // Clears both dates in the bean, then rebinds it so the fields show empty, without
                // running validation.
                bean.setBeginDateField(null);
                bean.setEndDateField(null);
                bfg.setItemDataSource(bean);
                if (callback != null)
                    callback.accept(bean);
            }
        });

        // Rejects a begin date later than the end date; equal dates pass, and an empty field on
        // either side skips the check. Example: begin on the 10th with end on the 5th fails.
        beginDateField.addValidator(new Validator() {

            @Override
            public void validate(Object value) throws Validator.InvalidValueException {
                if (endDateField.getValue() != null) {
                    if (value != null && endDateField.getValue().before((Date) value)) {
                        throw new Validator.InvalidValueException("Дата окончания меньше, чем дата начала.");
                    }
                }
            }
        });
        // The same check from the end field's side, so the field holding the bad value is the one
        // flagged.
        endDateField.addValidator(new Validator() {

            @Override
            public void validate(Object value) throws Validator.InvalidValueException {
                if (beginDateField.getValue() != null) {
                    if (value != null && beginDateField.getValue().after((Date) value)) {
                        throw new Validator.InvalidValueException("Дата начала больше, чем дата окончания.");
                    }
                }
            }
        });
    }

    /**
     * Binds a bean supplied by the caller, replacing the stored one.
     */
    @Override
    public void open(DateFilterFormVO dateFilterFormVO, FormCallback<DateFilterFormVO> callback) {
        bindAndOpen(dateFilterFormVO, callback);
    }

    @Override
    public void open(FormCallback<DateFilterFormVO> callback) {
        // Creates a bean only on first use; later calls rebind the same bean with its earlier
        // dates.
        if (bean == null) {
            bean = new DateFilterFormVO();
        }
        bindAndOpen(bean, callback);
    }

    /**
     * Stores the callback and bean and rebinds the fields; nothing is shown here, because the
     * layout is displayed by whoever embeds getUserAuditRootDateFilter.
     */
    private void bindAndOpen(DateFilterFormVO formBean, FormCallback<DateFilterFormVO> callback) {
        this.callback = callback;
        bean = formBean;
        bfg.setItemDataSource(formBean);
    }

    @Override
    public FormCallback getCallback() {
        return this.callback;
    }

    @Override
    public void setCallback(FormCallback<DateFilterFormVO> callback) {
        this.callback = callback;
    }

    /**
     * Exposes the root layout so another form can place this filter inside its own container.
     */
    public CssLayout getUserAuditRootDateFilter() {
        return userAuditRootDateFilter;
    }

}
