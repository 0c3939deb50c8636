/*
 * Session-scoped Vaadin controller for a two-grid screen: a grid of certificate groups, filtered
 * by a name text, and a grid of the certificates in one group or found by number. Enter in either
 * panel fires that panel's search button. Clicking a group points the certificate provider at the
 * group's prefix or number range. The certificate search checks the server, the mode and the input
 * before picking a full, in-group or whole-group query. The optional UpdateInfoCallBack hears
 * every group and certificate change, and currentSelectedGroup stops a repeat click on the same
 * group from reloading the certificates.
 */
package su.obvaza.viewstate.impl.certificate;

import com.vaadin.data.Binder;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ConfigurableFilterDataProvider;
import com.vaadin.data.validator.StringLengthValidator;
import com.vaadin.event.Action;
import com.vaadin.event.FieldEvents;
import com.vaadin.event.ShortcutAction;
import com.vaadin.server.Setter;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.grid.ItemClickListener;
import com.vaadin.ui.components.grid.SingleSelectionModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.vaadin.ui.components.ExtendedGrid;
import su.obvaza.viewstate.impl.CustomSingleSelectionModelImpl;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificate;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificateGroup;
import su.obvaza.viewstate.impl.validator.v8.ValidationUtil;

@Component
@ClaraWired(templates = "certificate-group-grid.xml")
@Scope(proxyMode = ScopedProxyMode.NO, value = org.springframework.web.context.WebApplicationContext.SCOPE_SESSION)
public class CertificateGroupGridController implements ClaraWireCallback {

    /**
     * Group from the last group-grid click, or null after a search. It is compared by equals only
     * to skip reconfiguring the certificate provider.
     */
    private VOCertificateGroup currentSelectedGroup;
    /**
     * Listener for group and certificate changes. Setting it is optional, but some paths below
     * call it without a null check.
     */
    private UpdateInfoCallBack updateInfoCallBack;

    /**
     * Wraps groupProvider with a String filter taken from certificateGroupFilter. It is null until
     * claraReadyPhase runs.
     */
    private ConfigurableFilterDataProvider<VOCertificateGroup, Void, String> filterDataProvider;

    @UiField
    private ExtendedGrid<VOCertificateGroup> groupGrid;

    @UiField
    private ExtendedGrid<VOCertificate> certificateGrid;

    @UiField
    private VerticalLayout certificateGroupGridRoot;

    @UiField
    private Button searchGroupButton;

    @UiField
    private Button searchCertificateBtn;

    @UiField
    private TextField certificateGroupFilter;

    @UiField
    private Panel namePanel;

    @UiField
    private Panel numberPanel;

    @UiField
    private TextField certificateNumberFilter;

    @UiField
    private CheckBox fullSearch;

    private final CertificateGroupDataProvider groupProvider;
    private final CertificateDataProvider certificateProvider;
    private final ICertificateDataApi certificateDataApi;
    private final CertificateService certificateService;

    private Binder<TextField> certificateFilterBinder;

    /**
     * Text that must sit between a group prefix and the rest of a certificate number, as in
     * "AB-123" with the default "-".
     */
    private final String prefixSeparator;

    public CertificateGroupGridController(@Lazy CertificateGroupDataProvider groupProvider,
                                          @Lazy CertificateDataProvider certificateProvider,
                                          @Lazy ICertificateDataApi certificateDataApi,
                                          @Lazy CertificateService certificateService,
                                          @Value("${certificate.prefix.separator:-}") String prefixSeparator) {
        // An empty or whitespace value fails bean creation here, so later code can count on a
        // non-blank separator.
        if (StringUtils.isBlank(prefixSeparator)) {
            throw new IllegalArgumentException("Property certificate.prefix.separator can`t be empty");
        }
        this.groupProvider = groupProvider;
        this.certificateProvider = certificateProvider;
        this.certificateDataApi = certificateDataApi;
        this.certificateService = certificateService;
        this.prefixSeparator = prefixSeparator;
    }


    @Override
    public void claraReadyPhase() {
        // Настройка валидаторов

        certificateFilterBinder = new Binder<>(TextField.class);
        // The binder's bean is the TextField itself, read and written through these lambdas, and
        // it is only used via validate(). The length must be 1 to 255.
        certificateFilterBinder.forField(certificateNumberFilter).withNullRepresentation("").
                withValidator(new StringLengthValidator(ValidationUtil.getLengthErrorMessage("Превышено количество символов в строке", 1, 255), 1, 255)).
                bind((ValueProvider & Serializable) field -> ((TextField) field).getValue(),
                        (Setter & Serializable) (field, value) -> ((TextField) field).setValue((String)value));

        // Removes the validation error marker from the number field when it loses focus.
        certificateNumberFilter.addBlurListener((FieldEvents.BlurListener & Serializable) event -> {
            ValidationUtil.clearErrorsFiled(certificateNumberFilter);
        });
        // Настройка вью, грида групп
        filterDataProvider = groupProvider.withConfigurableFilter();
        // Starts each wiring with no group remembered and full search off.
        currentSelectedGroup = null;
        fullSearch.setValue(false);
        groupGrid.setSizeFull();
        // getSelectedGroup casts this model to SingleSelectionModel, so the cast works only if
        // this model implements that interface.
        groupGrid.setSelectionModel(new CustomSingleSelectionModelImpl<VOCertificateGroup>());
        groupGrid.setDataProvider(filterDataProvider);
        groupGrid.addColumn(VOCertificateGroup::getCode).setCaption("Код группы").setHidable(false);
        groupGrid.addColumn(VOCertificateGroup::getName).setCaption("Название группы").setHidable(false);
        groupGrid.addColumn(VOCertificateGroup::getRangefrom).setCaption("Начало диапазона номеров").setHidable(true);
        groupGrid.addColumn(VOCertificateGroup::getRangeto).setCaption("Окончание диапазона номеров").setHidable(true);
        groupGrid.addColumn(VOCertificateGroup::getPrefix).setCaption("Префикс").setHidable(true);
        groupGrid.addColumn(VOCertificateGroup::getSum).setCaption("Номинал").setHidable(true);
        // Group clicks set the certificate grid's source, as handled in ChooseGroupClickListener.
        groupGrid.addItemClickListener(new ChooseGroupClickListener());

        // Настройка вью, грида сертификатов


        certificateGrid.setSizeFull();

        certificateGrid.setDataProvider(certificateProvider);
        // getSelectedCertificate casts this model to SingleSelectionModel, like the group grid.
        certificateGrid.setSelectionModel(new CustomSingleSelectionModelImpl<VOCertificate>());

        // The casts and intersection types keep the lambdas Serializable so they can be stored in
        // the session.
        certificateGrid.addColumn((ValueProvider & Serializable) item -> ((VOCertificate) item).getDisplayedNumber()).setCaption("Номер сертификата").setHidable(false);
        certificateGrid.addColumn((ValueProvider & Serializable) item -> ((VOCertificate) item).getDisplayedBalance()).setCaption("Баланс").setHidable(true);
        certificateGrid.addItemClickListener(new ChooseCertificateClickListener());

        // Enter inside the name panel is sent to the group search button, so keyboard and mouse
        // share one code path.
        namePanel.addActionHandler(new Action.Handler() {
            @Override
            public Action[] getActions(Object target, Object sender) {
                final ShortcutAction enter = new ShortcutAction("Enter",
                        ShortcutAction.KeyCode.ENTER, null);
                return new ShortcutAction[] { enter };
            }

            @Override
            public void handleAction(Action action, Object sender, Object target) {
                searchGroupButton.click();
            }
        });
        // Enter inside the number panel clicks the certificate search button in the same way.
        numberPanel.addActionHandler(new Action.Handler() {
            @Override
            public Action[] getActions(Object target, Object sender) {
                final ShortcutAction enter = new ShortcutAction("Enter",
                        ShortcutAction.KeyCode.ENTER, null);
                return new ShortcutAction[] { enter };
            }

            @Override
            public void handleAction(Action action, Object sender, Object target) {
                searchCertificateBtn.click();
            }
        });
        // A new group search clears the group choice and the certificate grid and tells the
        // callback that neither is chosen.
        searchGroupButton.addClickListener((Button.ClickListener & Serializable)
                clickEvent -> {
                    filterDataProvider.setFilter(certificateGroupFilter.getValue());
                    groupGrid.deselectAll(); // deselect current group
                    currentSelectedGroup = null;
                    resetRangeToDefault();
                    certificateGrid.deselectAll(); // deselect current certificate
                    certificateProvider.refreshAll(); // reset certificates grid
                    if(updateInfoCallBack!=null){
                        // The cast chooses the single-group overload, since a bare null would
                        // match both updateGroupInfo methods.
                        updateInfoCallBack.updateGroupInfo((VOCertificateGroup) null);
                        updateInfoCallBack.updateCertificateInfo(null);
                    }
                });

        // The checks run in order: server reachable, certificate mode, input valid, a number if
        // full search is on. Only a non-certificate mode returns with no message.
        searchCertificateBtn.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            if (!certificateDataApi.isAccessServer()) {
                Notification.show("Сервер сертификатов недоступен!", Notification.Type.WARNING_MESSAGE);
                return;
            }
            if (!certificateService.isCertificateMode()) {
                return;
            }
            if (!certificateFilterBinder.validate().isOk()) {
                Notification.show("Чтобы выполнить поиск, введите корректное значение", Notification.Type.WARNING_MESSAGE);
                return;
            }
            String searchNumber = certificateNumberFilter.getValue();
            // Full search needs a non-blank number, because with no group there is nothing else to
            // narrow the query.
            if (fullSearch.getValue() && searchNumber.trim().isEmpty()) {
                Notification.show("Введите номер сертификата для поиска", Notification.Type.WARNING_MESSAGE);
                return;
            }
            VOCertificateGroup group = getSelectedGroup();
            // Full search runs across all certificates and drops any group choice, so the grids no
            // longer show a group that may not hold the results.
            if (fullSearch.getValue()) {
                certificateProvider.useSearch(searchNumber);
                groupGrid.deselectAll();
                currentSelectedGroup = null;
                certificateGrid.deselectAll();
            } else if (group == null) {
                Notification.show("Для поиска внутри группы сертификатов необходимо выбрать группу.\n" +
                                " Либо воспользуйтесь настройкой \"Искать по всем сертификатам\"",
                        Notification.Type.WARNING_MESSAGE);
            } else if (StringUtils.isNotEmpty(searchNumber)) {
                if (!validateSearch(group, searchNumber)) {
                    return;
                }
                certificateProvider.useSearch(searchNumber);
                certificateGrid.deselectAll();
            } else if (!useProvider(group)) {
                certificateGrid.deselectAll();
                certificateProvider.resetRangeToDefault();
                certificateProvider.refreshAll();
                updateInfoCallBack.updateCertificateInfo(null);
                return;
            } else {
                useProvider(group);
            }
            // Reached by the full search, in-group and whole-group paths and by the no-group
            // warning branch; it pushes the current choices to the callback and reloads.
            updateInfoCallBack.updateGroupInfo(getSelectedGroup());
            updateInfoCallBack.updateCertificateInfo(getSelectedCertificate());
            certificateProvider.refreshAll();
        });
    }

    /**
     * The prefix check wins when a group has a prefix. With prefix "AB" and separator "-", "AB-7"
     * passes and "AB7" fails. Without a prefix the number must parse as a BigDecimal and lie in
     * the inclusive range: 1000 to 1999 accepts "1500" and rejects "2000" or "12a". A null bound
     * rejects any number.
     */
    private boolean validateSearch(VOCertificateGroup group, String search) {
        if (group.getPrefix() != null) {
            if (!search.startsWith(group.getPrefix() + prefixSeparator)) {
                Notification.show("Данная строка не содержит префикс группы",
                        Notification.Type.WARNING_MESSAGE);
                return false;
            }
            return true;
        }
        BigDecimal range;
        try {
            range = new BigDecimal(search);
        } catch (Exception e) {
            Notification.show("Введенное значение не является числом",
                    Notification.Type.WARNING_MESSAGE);
            return false;
        }
        if (group.getRangefrom() == null || group.getRangeto() == null ||
                group.getRangefrom().compareTo(range) > 0
                || group.getRangeto().compareTo(range) < 0) {
            Notification.show("Данный номер не входит в диапазон номеров группы",
                    Notification.Type.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Prefix groups always return true. Range groups return whatever useRange reports, which
     * callers read as whether the range could be applied.
     */
    public boolean useProvider(VOCertificateGroup group) {
        if (group.getPrefix() != null) {
            certificateProvider.usePrefix(group.getPrefix());
            return true;
        }
        return certificateProvider.useRange(group.getRangefrom(), group.getRangeto());
    }

    /**
     * Reads the selection from the grid model, not currentSelectedGroup, so the two can differ
     * after a certificate click selects a group.
     */
    public VOCertificateGroup getSelectedGroup() {
        return ((SingleSelectionModel<VOCertificateGroup>) groupGrid.getSelectionModel()).getSelectedItem().orElse(null);
    }

    public void setCurrentSelectedGroup(VOCertificateGroup currentSelectedGroup) {
        this.currentSelectedGroup = currentSelectedGroup;
    }

    public VOCertificate getSelectedCertificate() {
        return ((SingleSelectionModel<VOCertificate>) certificateGrid.getSelectionModel()).getSelectedItem().orElse(null);
    }

    public VerticalLayout getCertificateGroupGridRoot() {
        return certificateGroupGridRoot;
    }

    public ExtendedGrid<VOCertificateGroup> getGroupGrid() {
        return groupGrid;
    }

    public ExtendedGrid<VOCertificate> getCertificateGrid() {
        return certificateGrid;
    }

    /**
     * Delegates to the certificate provider; the search and group-click handlers use it to drop a
     * group range.
     */
    public void resetRangeToDefault() {
        certificateProvider.resetRangeToDefault();
    }

    /**
     * Numbers of digits only look up groups by range. Anything else uses the text before the first
     * separator as a prefix, so "AB-0042" with "-" looks up "AB". A string with no separator, an
     * empty one included, gives index -1, and substring then throws
     * StringIndexOutOfBoundsException.
     */
    private List<VOCertificateGroup> getCertGroupsByCertNum(String certificateNumber) {
        if (certificateNumber.matches("\\d+")) {
            return groupProvider.findCertificateGroupsByRange(certificateNumber);
        } else {
            int endPrefix = certificateNumber.indexOf(prefixSeparator);
            return groupProvider.findCertificateGroupsByPrefix(certificateNumber.substring(0, endPrefix));
        }
    }

    public UpdateInfoCallBack getUpdateInfoCallBack() {
        return updateInfoCallBack;
    }

    public void setUpdateInfoCallBack(UpdateInfoCallBack updateInfoCallBack) {
        this.updateInfoCallBack = updateInfoCallBack;
    }

    /**
     * Has two updateGroupInfo overloads: one for a single group and one for the list of groups
     * that may hold a certificate found by full search.
     */
    public interface UpdateInfoCallBack {
        void updateGroupInfo(VOCertificateGroup group);

        void updateGroupInfo(List<VOCertificateGroup> group);

        void updateCertificateInfo(VOCertificate certificate);
    }

    /**
     * Handles a certificate click. Only in full-search mode does it work out the owning groups,
     * since otherwise a group is already chosen.
     */
    private class ChooseCertificateClickListener implements ItemClickListener<VOCertificate> {

        @Override
        public void itemClick(Grid.ItemClick<VOCertificate> event) {

            VOCertificate certificate = event.getItem();
            if (updateInfoCallBack != null) {
                // Boolean.TRUE.equals treats a null checkbox value as false.
                if (Boolean.TRUE.equals(fullSearch.getValue())) {
                    List<VOCertificateGroup> certGroupByCertNum = getCertGroupsByCertNum(certificate.getNumber());
                    // Exactly one matching group is selected in the group grid. With none or
                    // several, an already selected group is kept if there is one, else the whole
                    // list goes to the callback.
                    if (certGroupByCertNum.size() == 1) {
                        groupGrid.getSelectionModel().select(certGroupByCertNum.get(0));
                        updateInfoCallBack.updateGroupInfo(certGroupByCertNum);
                    } else if (getSelectedGroup() != null) {
                        updateInfoCallBack.updateGroupInfo(getSelectedGroup());
                    } else {
                        updateInfoCallBack.updateGroupInfo(certGroupByCertNum);
                    }
                }
            }
            // Runs whether or not full search is on, so the certificate panel always follows the
            // click.
            updateInfoCallBack.updateCertificateInfo(certificate);

        }
    }

    /**
     * Handles a group click. It sets the certificate source only when the group differs from the
     * last one clicked.
     */
    private class ChooseGroupClickListener implements ItemClickListener<VOCertificateGroup> {

        @Override
        public void itemClick(Grid.ItemClick<VOCertificateGroup> event) {
            VOCertificateGroup group = event.getItem();
            if (group != null) {
                // Clicking the same group again leaves the provider, the selection and the loaded
                // rows as they are.
                if (currentSelectedGroup == null || !currentSelectedGroup.equals(group)) {
                    // A false result from useProvider resets the provider, so the grid shows the
                    // default set and not a range that failed to apply.
                    if (!useProvider(group)) {
                        resetRangeToDefault();
                    }
                    certificateGrid.deselectAll();
                    certificateProvider.refreshAll();
                }
            } else {
                // A click with no item resets the certificate grid just like a new group search.
                resetRangeToDefault();
                certificateGrid.deselectAll();
                certificateProvider.refreshAll();
            }
            if(updateInfoCallBack != null) {
                updateInfoCallBack.updateGroupInfo(group);
                // After a new group this usually reports null, as the certificate selection was
                // just cleared.
                updateInfoCallBack.updateCertificateInfo(getSelectedCertificate());
            }
            // Stored after the callback so the next click compares against this one.
            currentSelectedGroup = group;


        }
    }
}
