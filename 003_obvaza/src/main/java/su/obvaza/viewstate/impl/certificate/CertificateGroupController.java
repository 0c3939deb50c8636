/*
 * Drives the certificate group screen, a session-scoped view state that wires buttons from a Clara
 * XML template to commands that add, edit, remove and inspect certificate groups and their
 * certificates. Data flows from the group and certificate grids, through REST calls to campaign
 * and certificate APIs, and is mapped between domain models and view objects with Dozer. After
 * each server change the grids are refreshed, the selection is restored and the properties panel
 * is re-rendered. claraReadyPhase must run before activateViewState, because it loads the session
 * user, installs the listeners and resolves the target panel that activation writes into.
 */
package su.obvaza.viewstate.impl.certificate;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.util.StringUtils;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.Certificate;
import su.obvaza.loyalty.api.models.CertificateGroup;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.viewstate.IHeaderViewStateBuilder;
import su.obvaza.viewstate.LoyaltyLocationAware;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.events.SubscribeBean;
import su.obvaza.viewstate.impl.ConfirmDialog;
import su.obvaza.viewstate.impl.ModeForm;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.CSObjectChecker;
import su.obvaza.viewstate.impl.cards.card.assets.CertificateAssetsController;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificate;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificateGroup;
import su.obvaza.viewstate.impl.group.asset.CertificateGroupAssetViewStateBuilder;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
@ClaraWired(templates = "certificate-group-form-ui.xml")
@SubscribeBean
public class CertificateGroupController implements SingleComponentViewStateBuilder, LoyaltyLocationAware {
    private static final Logger log = LoggerFactory.getLogger(CertificateGroupController.class);
    /**
     * Slide panel that hosts the single-certificate operations form opened by
     * certificateAssetsCommand.
     */
    private static final SlidePanelService.Location assetLocation = SlidePanelService.Location.CERTIFICATE_ASSETS_FORM;
    /**
     * Location this view state reports from getViewLocation and uses to find and expand its own
     * panel.
     */
    private static final SlidePanelService.Location currentLocation = SlidePanelService.Location.CERTIFICATE_GROUP_TABLE;

    /**
     * Panel the grid root is placed into on activation; resolved at the end of claraReadyPhase or
     * replaced through setTargetComponent.
     */
    private SingleComponentContainer target;
    /**
     * Session user read once in claraReadyPhase and passed to every campaign API call; it stays
     * null until that phase has run.
     */
    private LoyaltyUser loyaltyUser;

    /**
     * Buttons bound from the template by id; each gets its click listener in claraReadyPhase.
     */
    @UiField("addCertificateGroupBtn")
    @Permission
    private Button addCertificateGroupBtn;
    @UiField("editCertificateGroupBtn")
    @Permission
    private Button editCertificateGroupBtn;
    @UiField("removeCertificateGroupBtn")
    @Permission
    private Button removeCertificateGroupBtn;
    @UiField("generateCertificateBtn")
    @Permission
    private Button generateCertificateBtn;

    /**
     * Root layout of the whole screen, set as the target panel's content each time the view state
     * is activated.
     */
    @UiField
    @Permission
    private VerticalLayout certificateGroupGridRoot;
    /**
     * Receives the properties root of certificateGroupPropertiesController, where group and
     * certificate details are rendered.
     */
    @UiField
    private Panel propertiesPanel;

    @UiField
    @Permission
    private Button certificateAssetsBtn;
    @UiField
    @Permission
    private Button certificateGroupAssetsBtn;
    @UiField
    @Permission
    private Button certificateListAssetsBtn;

    /**
     * Receives the grid root of certificateGroupGridController, which holds both the group grid
     * and the certificate grid.
     */
    @UiField
    private Panel certificateGridsHolder;

    /**
     * Collaborators are fixed at construction; the grid controller is the shared source of the
     * current group and certificate selection used by every command.
     */
    private final CertificateGroupApiChecker certificateGroupApiChecker;
    private final ICampaignDataApi restCampaignDataApi;
    private final DozerBeanMapper dozerBeanMapper;
    private final CSCertificateGroupChecker csCertificateGroupChecker;
    private final ICertificateDataApi certificateDataApi;
    private final CertificateService certificateService;
    private final AssetsCertificateGroupView assetsCertificateGroupView;

    private final SessionService sessionService;
    private final SlidePanelService slidePanelService;
    private final IHeaderViewStateBuilder headerViewStateBuilder;

    private final CertificateGroupGridController certificateGroupGridController;
    private final CertificateGroupPropertiesController certificateGroupPropertiesController;
    private final CertificateGroupEditController certificateGroupEditController;
    private final GenerateCertificateView generateCertificateView;
    private final CertificateAssetsController certificateAssetsController;
    private final CertificateApiChecker certificateApiChecker;
    private final CertificateGroupAssetViewStateBuilder certificateGroupAssetViewStateBuilder;

    /**
     * Every dependency is injected as a Spring lazy proxy, so the real bean is looked up on first
     * method call rather than while this session bean is being built.
     */
    @Autowired
    public CertificateGroupController(@Lazy CertificateGroupApiChecker certificateGroupApiChecker,
                                      @Lazy ICampaignDataApi restCampaignDataApi,
                                      @Lazy DozerBeanMapper dozerBeanMapper,
                                      @Lazy CSCertificateGroupChecker csCertificateGroupChecker,
                                      @Lazy ICertificateDataApi certificateDataApi,
                                      @Lazy CertificateService certificateService,
                                      @Lazy AssetsCertificateGroupView assetsCertificateGroupView,
                                      @Lazy SessionService sessionService,
                                      @Lazy SlidePanelService slidePanelService,
                                      @Lazy IHeaderViewStateBuilder headerViewStateBuilder,
                                      @Lazy CertificateGroupGridController certificateGroupGridController,
                                      @Lazy CertificateGroupPropertiesController certificateGroupPropertiesController,
                                      @Lazy CertificateGroupEditController certificateGroupEditController,
                                      @Lazy GenerateCertificateView generateCertificateView,
                                      @Lazy CertificateAssetsController certificateAssetsController,
                                      @Lazy CertificateApiChecker certificateApiChecker,
                                      @Lazy CertificateGroupAssetViewStateBuilder certificateGroupAssetViewStateBuilder) {
        this.certificateGroupApiChecker = certificateGroupApiChecker;
        this.restCampaignDataApi = restCampaignDataApi;
        this.dozerBeanMapper = dozerBeanMapper;
        this.csCertificateGroupChecker = csCertificateGroupChecker;
        this.certificateDataApi = certificateDataApi;
        this.certificateService = certificateService;
        this.assetsCertificateGroupView = assetsCertificateGroupView;
        this.sessionService = sessionService;
        this.slidePanelService = slidePanelService;
        this.headerViewStateBuilder = headerViewStateBuilder;
        this.certificateGroupGridController = certificateGroupGridController;
        this.certificateGroupPropertiesController = certificateGroupPropertiesController;
        this.certificateGroupEditController = certificateGroupEditController;
        this.generateCertificateView = generateCertificateView;
        this.certificateAssetsController = certificateAssetsController;
        this.certificateApiChecker = certificateApiChecker;
        this.certificateGroupAssetViewStateBuilder = certificateGroupAssetViewStateBuilder;
    }

    @Override
    public void claraReadyPhase() {
        // Cached here because the commands and editor callbacks below all reuse this user for
        // server requests.
        loyaltyUser = sessionService.getUser();

        // The grids and the properties view come from separate controllers and are only mounted
        // into this template's panels here.
        certificateGridsHolder.setContent(certificateGroupGridController.getCertificateGroupGridRoot());
        propertiesPanel.setContent(certificateGroupPropertiesController.getMainCertificateGroupPropertiesRoot());

        // The grid controller calls back through this object when its selection changes, so every
        // selection update ends in the properties renderers of this class.
        certificateGroupGridController.setUpdateInfoCallBack(new CertificateGroupGridController.UpdateInfoCallBack() {
            @Override
            public void updateGroupInfo(VOCertificateGroup voCertificateGroup) {
                // A single group is wrapped in a one-element list so that single and multiple
                // selections share one rendering path; a null argument yields a list holding one
                // null.
                updateGroupInfo(
                        Stream.of(voCertificateGroup)
                          .collect(Collectors.toList())
                );
            }

            @Override
            public void updateGroupInfo(List<VOCertificateGroup> voCertificateGroupList) {
                renderGroupProperties(voCertificateGroupList);
            }

            @Override
            public void updateCertificateInfo(VOCertificate voCertificate) {
                renderCertificateProperties(voCertificate);
            }
        });

        // The intersection cast makes each lambda serializable, so the listener can be kept with
        // the session-scoped component.
        addCertificateGroupBtn.addClickListener((Button.ClickListener & Serializable) event -> addCertificateGroupCommand());
        editCertificateGroupBtn.addClickListener((Button.ClickListener & Serializable) event -> editCertificateGroupCommand());
        removeCertificateGroupBtn.addClickListener((Button.ClickListener & Serializable) event -> removeCertificateGroupCommand());
        generateCertificateBtn.addClickListener((Button.ClickListener & Serializable) event -> generateCertificateCommand());

        // Group operations need a selected group and certificate mode; without a selection a
        // warning is shown, while a false mode check returns silently.
        certificateGroupAssetsBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            VOCertificateGroup group = certificateGroupGridController.getSelectedGroup();

            if (group == null) {
                Notification.show("Группа сертификатов для просмотра операций не выбрана в списке",
                  Notification.Type.WARNING_MESSAGE);
                return;
            }

            if (!certificateService.isCertificateMode()) {
                return;
            }

            certificateGroupAssetsCommand(group);
        });
        // Certificate operations need a selected certificate that is not marked fake; a fake entry
        // also clears the certificate shown in the properties panel before warning.
        certificateAssetsBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            VOCertificate certificate = certificateGroupGridController.getSelectedCertificate();

            if (certificate == null) {
                Notification.show("Сертификат для просмотра операций не выбран в списке сертификатов",
                  Notification.Type.WARNING_MESSAGE);
                return;
            }

            if (!certificateService.isCertificateMode()) {
                return;
            }

            if (certificate.isEntityIsFake()) {
                certificateGroupPropertiesController.setCertificate(null);
                Notification.show("Сертификат не был найден",
                  Notification.Type.WARNING_MESSAGE);
                return;
            }

            certificateAssetsCommand(certificate);
        });

        // Opens the operations view for a certificate list only when the certificate API is
        // reachable and the server reports the right mode; a failed mode check is logged and
        // nothing opens.
        certificateListAssetsBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            if (!certificateApiChecker.isApiAccessible(true)) {
                return;
            }

            try {
                if (!certificateDataApi.isServerCorrectMode()) {
                    return;
                }
            } catch (ServiceLoyaltyException e) {
                log.error("Failed to check availability server", e);
                return;
            }

            // The callback refreshes the certificate grid so that changes made in that view show
            // up when it reports back.
            certificateGroupAssetViewStateBuilder.setCallBack(
              () -> certificateGroupGridController.getCertificateGrid()
                .getDataProvider()
                .refreshAll()
            );
            certificateGroupAssetViewStateBuilder.activateViewState();
        });

        // Done last so the target panel is known before activateViewState sets content into it.
        target = slidePanelService.getTargetPanel(getViewLocation());
    }

    @Override
    public void activateViewState() {
        // Activation resets the screen to a clean state: panel expanded, grid range back to
        // default, no group or certificate selected and empty properties.
        slidePanelService.setExpanded(getViewLocation(), true);

        target.setContent(certificateGroupGridRoot);

        headerViewStateBuilder.setSectionLabel(SlidePanelService.Location.CERTIFICATE_GROUP_TABLE);

        // Range is reset before the selections are cleared and the certificate grid is refreshed,
        // so the refresh uses the default range.
        certificateGroupGridController.resetRangeToDefault();
        certificateGroupGridController.getGroupGrid().deselectAll();
        certificateGroupGridController.getCertificateGrid().deselectAll();
        // Clears the controller's own record of the selected group, which deselecting the grid
        // does not do on its own.
        certificateGroupGridController.setCurrentSelectedGroup(null);
        certificateGroupGridController.getCertificateGrid().getDataProvider().refreshAll();
        // Calling the installed callback with null renders empty certificate properties through
        // renderCertificateProperties.
        certificateGroupGridController.getUpdateInfoCallBack().updateCertificateInfo(null);
        // The cast picks the single-group overload, since a bare null would match both it and the
        // list overload; the group properties are then rendered from a list holding one null.
        certificateGroupGridController.getUpdateInfoCallBack().updateGroupInfo((VOCertificateGroup)null);
    }

    /**
     * Opens the editor in ADD mode with no group; the API check runs both before opening and again
     * on accept, as the server may become unreachable while the form is open.
     */
    private void addCertificateGroupCommand() {
        if (!certificateGroupApiChecker.isApiAccessible(true)) {
            return;
        }

        // The editor root is moved into the add panel each time, since the same editor serves both
        // add and edit.
        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CERTIFICATE_GROUP_ADD);
        pan.setContent(certificateGroupEditController.getCertificateGroupEditorRoot());
        certificateGroupEditController.open(null, new CertificateGroupEditController.CloseEventHandler() {
            @Override
            public void accept(VOCertificateGroup certificateGroup) {
                if (!certificateGroupApiChecker.isApiAccessible(true)) {
                    return;
                }

                try {
                    // The edited view object is mapped to the domain model before posting; the
                    // panel collapses and the group grid refreshes only after the post succeeds,
                    // so a rejected save leaves the form open.
                    restCampaignDataApi.postCertificateGroup(loyaltyUser, dozerBeanMapper.map(certificateGroup, CertificateGroup.class));
                    slidePanelService.setExpanded(SlidePanelService.Location.CERTIFICATE_GROUP_ADD, false);
                    certificateGroupGridController.getGroupGrid().getDataProvider().refreshAll();
                } catch (ServiceLoyaltyException e) {
                    Notification.show("","Не удалось выполнить запрос к серверу при сохранении группы сертификатов.",
                      Notification.Type.WARNING_MESSAGE);
                    log.warn("Cash server has rejected certificate group save request. {}", e.getMessage());
                }
            }

            @Override
            public void reject(VOCertificateGroup certificateGroup) {
                // Cancelling only collapses the add panel; nothing is sent to the server.
                slidePanelService.setExpanded(SlidePanelService.Location.CERTIFICATE_GROUP_ADD, false);
            }
        }, ModeForm.Mode.ADD);
        // Expanded after open has been given the handler, so the form is filled before it becomes
        // visible.
        slidePanelService.setExpanded(SlidePanelService.Location.CERTIFICATE_GROUP_ADD, true);
    }

    /**
     * Removal goes through a confirmation dialog; the delete itself runs in
     * RemoveCertificateGroupOk when the user confirms.
     */
    private void removeCertificateGroupCommand() {
        VOCertificateGroup selectedItem = certificateGroupGridController.getSelectedGroup();

        if (selectedItem == null) {
            Notification.show("Не выбрана группа сертификатов для удаления.",
              Notification.Type.WARNING_MESSAGE);
            return;
        }

        // The selected group's name is passed to the dialog as its detail text.
        ConfirmDialog dialog = new ConfirmDialog(new RemoveCertificateGroupOk(), "Удаление группы сертификатов",
          "Действительно хотите удалить группу сертификатов?",
          selectedItem.getName());

        dialog.showWidow();
    }

    /**
     * Editing always starts from a fresh server copy of the group rather than the grid row, and
     * that copy is kept as the baseline for the change check on save.
     */
    private void editCertificateGroupCommand() {
        VOCertificateGroup voGroup = certificateGroupGridController.getSelectedGroup();

        if (voGroup == null) {
            Notification.show("Не выбрана группа сертификатов для редактирования.",
              Notification.Type.WARNING_MESSAGE);
            return;
        }

        // Both stay null if the API check fails, in which case nothing opens and no message is
        // shown.
        VOCertificateGroup editVOGroup = null;
        CertificateGroup domainGroup = null;

        if (certificateGroupApiChecker.isApiAccessible(true)) {
            try {
                // A group without a code cannot be looked up, so the edit stops with a warning
                // before any request.
                if (voGroup.getCode() == null) {
                    Notification.show("Нет кода у группы сертификатов",
                      Notification.Type.WARNING_MESSAGE);
                    return;
                }

                // A null result means the group no longer exists on the server; the user is warned
                // and the editor is not opened.
                domainGroup = restCampaignDataApi.getCertificateGroup(loyaltyUser, voGroup.getCode());
                if (domainGroup == null) {
                    Notification.show("Группа сертификатов не найдена на сервере",
                      Notification.Type.WARNING_MESSAGE);
                    return;
                } else {
                    editVOGroup = dozerBeanMapper.map(domainGroup, VOCertificateGroup.class);
                }

            } catch (ServiceLoyaltyException e) {
                Notification.show("Не удалось выполнить запрос к серверу при получении группы сертификатов.",
                  Notification.Type.WARNING_MESSAGE);
                log.warn("Cash server has rejected card retrieve request. {}", e.getMessage());
                return;
            }

            if (editVOGroup == null) {
                return;
            }
            // Effectively final copy of the fetched domain group, so the anonymous handler can
            // compare the edited object with it.
            CertificateGroup cached = domainGroup;
            Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.CERTIFICATE_GROUP_ADD);
            pan.setContent(certificateGroupEditController.getCertificateGroupEditorRoot());
            // Opened in EDIT mode with the server copy mapped to a view object, so the form shows
            // current server values.
            certificateGroupEditController.open(editVOGroup, new CertificateGroupEditController.CloseEventHandler() {
                @Override
                public void accept(VOCertificateGroup certificateGroup) {
                    if (!certificateGroupApiChecker.isApiAccessible(true)) {
                        return;
                    }

                    // The checker compares the edited group with the cached server copy; each of
                    // its three outcomes calls saveAnyway, so the save happens whatever the result
                    // of the check.
                    csCertificateGroupChecker.doIfObjectNotAltered(dozerBeanMapper.map(certificateGroup, CertificateGroup.class),
                      cached, new CSObjectChecker.ObjectExistCallback<CertificateGroup>() {
                        @Override
                        public void onObjectTheSame(CertificateGroup objectFromCs, CertificateGroup objectToSave) {
                            saveAnyway(objectToSave);
                        }

                        @Override
                        public void onObjectIsChanged(CertificateGroup objectFromCs, CertificateGroup objectToSave) {
                            saveAnyway(objectToSave);
                        }

                        @Override
                        public void onObjectIsRemoved(CertificateGroup objectToSave) {
                            saveAnyway(objectToSave);
                        }

                        // Posts the group, then rebuilds the selection around the saved object so
                        // the grids and properties reflect what was sent.
                        public void saveAnyway(CertificateGroup objectToSave) {
                            try {
                                restCampaignDataApi.postCertificateGroup(loyaltyUser, objectToSave);
                                certificateGroupGridController.getGroupGrid().getDataProvider().refreshAll();
                                // The saved domain object is mapped back to a view object and made
                                // the current selection, then the certificate grid is switched to
                                // it through useProvider.
                                VOCertificateGroup group = dozerBeanMapper.map(objectToSave, VOCertificateGroup.class);
                                certificateGroupGridController.setCurrentSelectedGroup(group);
                                certificateGroupGridController.getGroupGrid().select(group);
                                certificateGroupGridController.useProvider(group);

                                // The selected certificate is read before the certificate grid
                                // refresh and selected again afterwards, so a refresh that drops
                                // the selection does not lose it.
                                VOCertificate certificate = certificateGroupGridController.getSelectedCertificate();
                                certificateGroupGridController.getCertificateGrid().getDataProvider().refreshAll();

                                if (certificate != null) {
                                    certificateGroupGridController.getCertificateGrid().select(certificate);
                                }

                                // Renders from what the grid controller now holds as selected,
                                // after the re-selection above.
                                renderProperties(certificateGroupGridController.getSelectedGroup(), certificateGroupGridController.getSelectedCertificate());
                                slidePanelService.setExpanded(SlidePanelService.Location.CERTIFICATE_GROUP_ADD, false);
                            } catch (ServiceLoyaltyException e) {
                                Notification.show("", "Не удалось выполнить запрос к серверу при сохранении группы сертификатов.",
                                  Notification.Type.WARNING_MESSAGE);
                                log.warn("Cash server has rejected certificate group save request. {}",
                                  e.getMessage());
                            }
                        }
                    });
                }

                @Override
                public void reject(VOCertificateGroup card) {
                    slidePanelService.setExpanded(SlidePanelService.Location.CERTIFICATE_GROUP_ADD, false);
                }
            }, ModeForm.Mode.EDIT);
            slidePanelService.setExpanded(SlidePanelService.Location.CERTIFICATE_GROUP_ADD, true);
        }
    }

    /**
     * The groups are stored on the properties controller before rendering, since
     * renderGroupProperties takes no arguments; a template error is logged and the panel is left
     * as the renderer leaves it.
     */
    private void renderGroupProperties(List<VOCertificateGroup> voCertificateGroups) {
        certificateGroupPropertiesController.setCertificateGroups(voCertificateGroups);
        try {
            certificateGroupPropertiesController.renderGroupProperties();
        } catch (FreemarkerException e) {
            log.error("Unable to render certificateGroup template. Seems like template syntax error. {0}", e);
        }
    }

    /**
     * Same pattern for a single certificate; a null certificate is passed through to the
     * properties controller unchanged.
     */
    private void renderCertificateProperties(VOCertificate voCertificate) {
        certificateGroupPropertiesController.setCertificate(voCertificate);
        try {
            certificateGroupPropertiesController.renderCertificateProperties();
        } catch (FreemarkerException e) {
            log.error("Unable to render certificate template. Seems like template syntax error. {0}", e);
        }
    }

    /**
     * Renders both parts in turn; remove passes null for both to clear the panel.
     */
    private void renderProperties(VOCertificateGroup voCertificateGroup, VOCertificate voCertificate) {
        renderGroupProperties(Stream.of(voCertificateGroup)
          .collect(Collectors.toList())
        );
        renderCertificateProperties(voCertificate);
    }

    /**
     * Generation needs a selected group without a prefix, API access and certificate mode, and
     * uses the server's current version of the group.
     */
    private void generateCertificateCommand() {
        VOCertificateGroup joinCertificate = certificateGroupGridController.getSelectedGroup();

        if (joinCertificate == null) {
            Notification.show("Не выбрана группа сертификатов для создания сертификатов.",
              Notification.Type.WARNING_MESSAGE);
            return;
        }

        // StringUtils.isEmpty treats both null and an empty string as no prefix, so only groups
        // with a non-empty prefix are refused.
        if (!StringUtils.isEmpty(joinCertificate.getPrefix())) {
            Notification.show("Генерация для групп с префиксом не поддерживается",
              Notification.Type.WARNING_MESSAGE);
            return;
        }

        VOCertificateGroup viewCertificateGroup = null;

        // If the API is not accessible the method ends with no message, leaving the check to
        // report the problem.
        if (certificateGroupApiChecker.isApiAccessible(true)) {
            if (!certificateService.isCertificateMode()) {
                return;
            }

            // A group with no code is not looked up, so the generate view is then opened with a
            // null group.
            if (joinCertificate.getCode() != null) {
                viewCertificateGroup = dozerBeanMapper.map(joinCertificate, VOCertificateGroup.class);
            }

            if (viewCertificateGroup != null) {
                try {
                    // Replaces the local copy with the server version; a missing group or a failed
                    // request stops generation with a warning.
                    CertificateGroup domainCertificateGroup = restCampaignDataApi.getCertificateGroup(loyaltyUser, viewCertificateGroup.getCode());

                    if (domainCertificateGroup == null) {
                        Notification.show("Группа сертификатов не найдена на сервере",
                          Notification.Type.WARNING_MESSAGE);
                        return;
                    } else {
                        viewCertificateGroup = dozerBeanMapper.map(domainCertificateGroup, VOCertificateGroup.class);
                    }
                } catch (ServiceLoyaltyException e) {
                    Notification.show("Не удалось выполнить запрос к серверу при получении группы сертификатов.",
                      Notification.Type.WARNING_MESSAGE);
                    log.warn("Cash server has rejected card retrieve request. {}", e.getMessage());
                    return;
                }
            }

            // A second check for the certificate server, separate from the campaign API check
            // above, made just before the generate view opens.
            if (!certificateDataApi.isAccessServer()) {
                Notification.show("Нет связи с сервером сертификатов",
                  Notification.Type.ERROR_MESSAGE);
                return;
            }

            // The callback runs after generation and restores the selection, since refreshing the
            // grid data may clear it.
            generateCertificateView.open(viewCertificateGroup, () -> {
                // Both selections are captured before any refresh; the certificate properties are
                // re-rendered only if a certificate was selected.
                VOCertificate certificate = certificateGroupGridController.getSelectedCertificate();
                VOCertificateGroup group = certificateGroupGridController.getSelectedGroup();

                certificateGroupGridController.getGroupGrid().getDataProvider().refreshAll();
                certificateGroupGridController.getGroupGrid().select(group);
                certificateGroupGridController.getCertificateGrid().getDataProvider().refreshAll();

                if (certificate != null) {
                    certificateGroupGridController.getCertificateGrid().select(certificate);
                    renderCertificateProperties(certificate);
                }
            });
        }
    }

    /**
     * Validates the chosen certificate against the certificate server before opening its
     * operations form, so the form always starts from the server copy.
     */
    private void certificateAssetsCommand(VOCertificate voCertificate) {
        if (!certificateGroupApiChecker.isApiAccessible(true)) {
            return;
        }

        Certificate domainCertificate = null;

        if (voCertificate != null) {
            try {
                // A certificate without a number is never requested, leaving the result null and
                // ending in the not-found warning.
                if (voCertificate.getNumber() != null) {
                    domainCertificate = certificateDataApi.getCertificate(voCertificate.getNumber());
                }

                // A null result means the certificate is gone; a result whose number differs from
                // the selected one means it was renumbered, and the user must search again.
                if (domainCertificate == null) {
                    Notification.show("Выбранный сертификат не найден на сервере сертификатов." +
                        " Возможно он уже удален.",
                      Notification.Type.WARNING_MESSAGE);
                    return;
                } else if (!domainCertificate.getNumber().equals(voCertificate.getNumber())) {
                    Notification.show("Номер сертификата был изменен. Повторите поиск сертификата.",
                      Notification.Type.ERROR_MESSAGE);
                    return;
                }
            } catch (ServiceLoyaltyException ex) {
                // The exception message is searched for UNAUTHORIZED to tell a failed login apart
                // from other request failures; both end the command.
                if (ex.getMessage().contains("UNAUTHORIZED")) {
                    Notification.show("Не удалось авторизоваться на сервере сертификатов",
                      Notification.Type.WARNING_MESSAGE);
                } else {
                    Notification.show("Не удалось выполнить запрос к серверу сертификатов",
                      Notification.Type.WARNING_MESSAGE);
                }

                return;
            }
        }
        // The shared assets panel gets this controller's root before open, in the same way the
        // editor is mounted for add and edit.
        Panel pan = slidePanelService.getTargetPanel(assetLocation);
        pan.setContent(certificateAssetsController.getAssetsRoot());
        // On close the callback reloads the selected certificate, refreshes and re-selects it in
        // the grid, re-renders its properties and collapses the panel.
        certificateAssetsController.open(domainCertificate, () -> {
            VOCertificate certificate = certificateGroupGridController.getSelectedCertificate();

            // If the reload throws, the warning is logged and the earlier view object is kept and
            // shown.
            if (certificate != null) {
                try {
                    // operations may change the certificate, so reload it from the server
                    certificate = dozerBeanMapper.map(certificateDataApi.getCertificate(certificate.getNumber()), VOCertificate.class);
                } catch (ServiceLoyaltyException e) {
                    log.warn("After operations, the certificate wasn't found");
                }

                certificateGroupGridController.getCertificateGrid().getDataProvider().refreshAll();
                certificateGroupGridController.getCertificateGrid().select(certificate);
                renderCertificateProperties(certificate);
            }
            // Collapsing happens even when no certificate is selected.
            slidePanelService.setExpanded(assetLocation, false);
        });
        // Properties are rendered for the current selection before the panel expands, so the panel
        // and the form show the same certificate.
        renderCertificateProperties(certificateGroupGridController.getSelectedCertificate());
        slidePanelService.setExpanded(assetLocation, true);
    }

    /**
     * Validates the group on the server before opening group operations, checking server access
     * first.
     */
    private void certificateGroupAssetsCommand(VOCertificateGroup voGroup) {
        // Access is checked before any lookup; without it the command stops with a warning.
        if (!certificateDataApi.isAccessServer()) {
            Notification.show("Не удалось выполнить запрос к серверу сертификатов",
              Notification.Type.WARNING_MESSAGE);
            return;
        }

        CertificateGroup domainCertificate = null;

        if (voGroup != null) {
            try {
                if (voGroup.getCode() != null) {
                    domainCertificate = restCampaignDataApi.getCertificateGroup(loyaltyUser,
                      voGroup.getCode());
                }

                if (domainCertificate == null) {
                    Notification.show("Выбранная группа сертификатов не найдена на сервере." +
                        " Возможно она уже удалена.",
                      Notification.Type.WARNING_MESSAGE);
                    return;
                }

                // Any non-null prefix, including an empty one, refuses group operations here.
                if (domainCertificate.getPrefix() != null) {
                    Notification.show("Выбранная группа сертификатов не поддерживает групповые операции.",
                      Notification.Type.WARNING_MESSAGE);
                    return;
                }

                // A code that differs from the selected one means the group was changed on the
                // server, so the user must search again.
                if (!domainCertificate.getCode().equals(voGroup.getCode())) {
                    Notification.show("Код группы сертификатов был изменен. Повторите поиск группы сертификатов.",
                      Notification.Type.ERROR_MESSAGE);
                    return;
                }
            } catch (ServiceLoyaltyException ex) {
                if (ex.getMessage().contains("UNAUTHORIZED")) {
                    Notification.show("Не удалось авторизоваться на сервере сертификатов",
                      Notification.Type.WARNING_MESSAGE);
                } else {
                    Notification.show("Не удалось выполнить запрос к серверу",
                      Notification.Type.WARNING_MESSAGE);
                }
                return;
            }
        }
        // The validated server copy, not the grid row, is what the group operations view receives.
        VOCertificateGroup voCertificateGroup = dozerBeanMapper.map(domainCertificate, VOCertificateGroup.class);

        // The callback must be set before open; it refreshes the certificate grid, reloads the
        // selected certificate from the server and renders its properties, rendering null when
        // nothing was selected.
        assetsCertificateGroupView.setCallback(() -> {
            VOCertificate certificate = certificateGroupGridController.getSelectedCertificate();

            certificateGroupGridController.getCertificateGrid().getDataProvider().refreshAll();

            if (certificate != null) {
                try {
                    // group operations may change the certificate, so reload it from the server
                    certificate = dozerBeanMapper.map(certificateDataApi.getCertificate(certificate.getNumber()), VOCertificate.class);
                } catch (ServiceLoyaltyException e) {
                    log.warn("After the group operation, the certificate wasn't found");
                }

                certificateGroupGridController.getCertificateGrid().select(certificate);
            }
            renderCertificateProperties(certificate);
        });
        // Opens the group operations view with the server copy of the group.
        assetsCertificateGroupView.open(voCertificateGroup);
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return null;
    }

    /**
     * Replaces the panel that activateViewState writes into; claraReadyPhase assigns this field as
     * its final step, so a value set earlier is overwritten then.
     */
    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.target = component;
    }

    /**
     * Always the certificate group table location, used both to expand and to look up this view's
     * panel.
     */
    @Override
    public SlidePanelService.Location getViewLocation() {
        return currentLocation;
    }

    /**
     * Confirm action of the removal dialog; it works on the selection at click time, which may
     * differ from the one named in the dialog.
     */
    private class RemoveCertificateGroupOk implements Button.ClickListener {

        @Override
        public void buttonClick(Button.ClickEvent event) {
            // Selection is read again because the grid may have changed while the dialog was open.
            VOCertificateGroup selectedItem = certificateGroupGridController.getSelectedGroup();

            if (selectedItem == null) {
                Notification.show("Группа сертификатов не выбрана в списке.",
                  Notification.Type.WARNING_MESSAGE);
                return;
            }

            // API access is checked only after a selection exists, so an empty selection warns
            // even when the server is down.
            if (!certificateGroupApiChecker.isApiAccessible(true)) {
                return;
            }

            String idCertificateGroup = selectedItem.getCode();

            try {
                // The group is fetched before deleting so a group already removed on the server
                // gives a clear warning rather than a delete call.
                CertificateGroup certificateGroupToDelete =
                  restCampaignDataApi.getCertificateGroup(loyaltyUser, idCertificateGroup);

                if (certificateGroupToDelete == null) {
                    Notification.show("Группа сертификатов не найдена на сервере",
                      Notification.Type.WARNING_MESSAGE);
                    return;
                }

                // The UI is updated only after a successful delete; on failure the method returns
                // with the grids and properties unchanged.
                restCampaignDataApi.deleteCertificateGroup(loyaltyUser, idCertificateGroup);
            } catch (ServiceLoyaltyException e) {
                Notification.show("", "Не удалось выполнить запрос к серверу при удалении группы сертификатов",
                  Notification.Type.WARNING_MESSAGE);
                return;
            }

            // Clears both property views, then refreshes both grids and resets the range, since
            // the deleted group's certificates must no longer be listed.
            renderProperties(null, null);
            certificateGroupGridController.getGroupGrid().getDataProvider().refreshAll();
            certificateGroupGridController.getCertificateGrid().getDataProvider().refreshAll();
            certificateGroupGridController.resetRangeToDefault();
        }
    }
}
