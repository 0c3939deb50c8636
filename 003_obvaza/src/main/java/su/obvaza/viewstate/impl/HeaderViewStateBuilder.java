package su.obvaza.viewstate.impl;

import com.vaadin.event.LayoutEvents;
import com.vaadin.server.FontAwesome;
import com.vaadin.server.Sizeable;
import com.vaadin.server.VaadinSession;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.shared.ui.label.ContentMode;
import com.vaadin.v7.ui.HorizontalLayout;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.web.bind.annotation.SessionAttributes;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IDiscountUnloadApi;
import su.obvaza.loyalty.api.models.utils.UnloadStatus;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.boot.webapp.VersionInfoBean;
import su.obvaza.loyalty.licence.service.LicenceManagementService;
import su.obvaza.viewstate.IHeaderViewStateBuilder;

/**
 * <p>Вьюшка тут - "Header" - отвечающая за блок шапки.</p>
 */
@SpringComponent
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@SessionAttributes("header")
@ClaraWired(templates = { "header.xml" })
public class HeaderViewStateBuilder implements IHeaderViewStateBuilder, DisposableBean {

    private static final Logger log = LoggerFactory.getLogger(HeaderViewStateBuilder.class);

    // Locations from which a logo click may switch to the main form; when any other location is
    // expanded, the click shows a refusal notice instead. Filled once in the static block and only
    // read afterwards, so every session instance shares it.
    private static final List<SlidePanelService.Location> goToMainAllowed = new ArrayList<>();

    static {
        goToMainAllowed.add(SlidePanelService.Location.MAIN);
        goToMainAllowed.add(SlidePanelService.Location.DISCOUNT_TABLE);
        goToMainAllowed.add(SlidePanelService.Location.BONUS_TABLE);
        goToMainAllowed.add(SlidePanelService.Location.LIMIT_TABLE);
        goToMainAllowed.add(SlidePanelService.Location.ADVERTISING_TABLE);
        goToMainAllowed.add(SlidePanelService.Location.COUPON_TABLE);
        goToMainAllowed.add(SlidePanelService.Location.CARDS_MAIN_FORM);
        goToMainAllowed.add(SlidePanelService.Location.CERTIFICATE_GROUP_TABLE);
        goToMainAllowed.add(SlidePanelService.Location.BONUS_AUTO_ACCRUE_TABLE);
        goToMainAllowed.add(SlidePanelService.Location.DELIVERY_TABLE);
        goToMainAllowed.add(SlidePanelService.Location.BONUS_IMPACT_SCHEDULE_TABLE);
        goToMainAllowed.add(SlidePanelService.Location.ADMINISTRATION);
        goToMainAllowed.add(SlidePanelService.Location.LOYALTY_CHECKER_TABLE);
    }

    // Lets activateViewState install the slide panel and open the main form only on its first call
    // for this session instance.
    private boolean init = false;

    /**
     * <p>Список слушателей перехода на главную вкладку</p>
     */
    private final List<NavigateToMainViewListener> mainNavigationListeners = new ArrayList<>();

    @UiField(value = "RootBlock")
    private VerticalLayout rootBlock;

    @UiField(value = "RootSlidePanel")
    private Panel slidePanelRootBlock;

    @UiField
    private Label logoLbl;

    @UiField
    private HorizontalLayout logoBlock;

    @UiField
    private HorizontalLayout versionBlock;

    @UiField
    private Label buildVersion;

    @UiField
    private Label calendarLabel;

    @UiField
    private Label currentUserIcon;

    // Visible only while the last discount unload reported errors, with the status description as
    // its tooltip; the scheduled poll updates both.
    @UiField
    private Label failIcon;

    @UiField
    private Label sectionLabel;

    @UiField
    private HorizontalLayout infoSectionBlock;

    @UiField
    private Button logoutBtn;

    @UiField
    private Label userNameLbl;

    @UiField
    private Label textCopyRight;

    // @Lazy makes Spring inject a proxy that resolves the bean on first use rather than when this
    // component is created.
    @Autowired
    @Lazy
    private HttpSession httpSession;

    @Autowired
    @Lazy
    private SlidePanelService slidePanelService;

    @Autowired
    private VersionInfoBean applicationInfo;

    @Autowired
    @Lazy
    private LoyaltyMainViewStateBuilder loyaltyMainViewStateBuilder;

    @Autowired
    private SessionService sessionService;

    @Autowired
    private IDiscountUnloadApi discountUnloadApi;

    @Autowired
    private LicenceManagementService licenceManagementService;

    // Seconds between the end of one unload status poll and the start of the next; the default of
    // 300 means a poll every five minutes.
    @Value("${loyaltymanagement.discount.unload.status.delay: 300}")
    private Integer discountUnloadStatusDelay;

    // Single background thread for the unload status poll; stopped both on logout and when the
    // bean is destroyed.
    private final ScheduledExecutorService executorService = Executors.newSingleThreadScheduledExecutor();

    @Override
    public void destroy() {
        // shutdownNow cancels the pending poll so the thread does not outlive the bean; calling it
        // a second time after logout has no further effect.
        executorService.shutdownNow();
    }

    @Override
    public void claraReadyPhase() {
        // HTML content mode is needed for the icon markup set on the next line to render as an
        // icon rather than as literal text.
        calendarLabel.setContentMode(ContentMode.HTML);
        calendarLabel.setValue(FontAwesome.CALENDAR.getHtml());

        // Logout order: the session service logs out first, then the poll stops, then the HTTP
        // session is invalidated and every UI of this Vaadin session reloads its page inside
        // ui.access, so each reload runs under that UI's lock.
        logoutBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            log.info("Call logout from button");

            sessionService.logout(VaadinSession.getCurrent());

            executorService.shutdownNow();

            httpSession.invalidate();
            for (UI ui : UI.getCurrent().getSession().getUIs()) {
                ui.access(() -> ui.getPage().reload());
            }
        });
        // Expects a logged-in user; if SessionService.getUser() returned null, this line would
        // throw and the rest of the setup would not run.
        userNameLbl.setValue(SessionService.getUser().getUserName());

        logoBlock.addLayoutClickListener((LayoutEvents.LayoutClickListener & Serializable) event -> {
            // Three cases: with nothing expanded, MAIN is opened and the main view activated,
            // returning before the listeners run; with an allowed location, it is collapsed, the
            // main view activated and its own location expanded; any other location only shows a
            // notice. The listeners run after the second and third cases.
            if (slidePanelService.getCurrentExpanded() == null) {
                log.debug("Go to main from, slidePanelService.getCurrentExpanded() == null");
                slidePanelService.setExpanded(SlidePanelService.Location.MAIN, true);
                loyaltyMainViewStateBuilder.activateViewState();
                return;
            } else if (goToMainAllowed.contains(slidePanelService.getCurrentExpanded())) {
                SlidePanelService.Location oldLocation = slidePanelService.getCurrentExpanded();
                log.info("{}: Go to main form.", oldLocation);

                // Закрываем текущую вкладку
                slidePanelService.setExpanded(oldLocation, false);
                // Убираем корневой контент и добавляем на его место главную форму
                loyaltyMainViewStateBuilder.activateViewState();
                // Открываем вкладку главной формы
                slidePanelService.setExpanded(loyaltyMainViewStateBuilder.getViewLocation(), true);
            } else {
                log.debug("Try to go Main from forbidden view: {}", slidePanelService.getCurrentExpanded());
                Notification.show("Нельзя перейти на главную форму в режиме добавления/редактирования.");
            }
            for (NavigateToMainViewListener listener : mainNavigationListeners) {
                listener.navigate();
            }
        });
        logoLbl.addStyleName("with-hand");

        // Uses the same version value that the popup below shows first.
        buildVersion.setValue("версия: " + applicationInfo.getVersion());

        versionBlock.addLayoutClickListener((LayoutEvents.LayoutClickListener & Serializable) layoutClickEvent -> {

            // A new window is built on each click, so the version and licence values are read
            // fresh each time; it is modal and fixed at 300 by 210 pixels.
            Window window = new Window();
            VerticalLayout layout = new VerticalLayout();
            layout.setMargin(true);

            layout.addComponent(new Label("Version: " + applicationInfo.getVersion()));
            layout.addComponent(new Label("Revision: " + applicationInfo.getRevision()));
            layout.addComponent(new Label("DateTime: " + applicationInfo.getDate()));
            layout.addComponent(new com.vaadin.ui.Label("Build number: " + applicationInfo.getBuildNumber()));
            layout.addComponent(new com.vaadin.ui.Label("Build state: " + applicationInfo.getBuildState()));
            layout.addComponent(new com.vaadin.ui.Label("Build branch: " + applicationInfo.getBranchName()));
            layout.addComponent(new com.vaadin.ui.Label("HardwareID: " + licenceManagementService.getHardwareId()));
            layout.addComponent(new com.vaadin.ui.Label("Licensed until: " + licenceManagementService.getExprirationDate()));

            window.setContent(layout);
            window.center();
            window.setCaption("Информация о приложении");
            window.setDraggable(true);
            window.setResizable(false);
            window.setClosable(true);
            window.setHeight(210.0f, Sizeable.Unit.PIXELS);
            window.setWidth(300.0f, Sizeable.Unit.PIXELS);
            window.setModal(true);

            UI.getCurrent().addWindow(window);
        });

        String buildYear = applicationInfo.getBuildYear();
        if (StringUtils.isNotEmpty(buildYear)) {
            textCopyRight.setValue(textCopyRight.getValue() + ", " + buildYear);
        }

        // Captured here on the request thread because UI.getCurrent() is thread-bound and gives no
        // UI inside the executor; it is the fallback when failIcon is not attached.
        UI currentUi = UI.getCurrent();
        // Runs at once (initial delay 0), then discountUnloadStatusDelay seconds after each run
        // ends. The API call happens on the executor thread, and only the component updates go
        // through ui.access. Every exception is caught here because an exception escaping a
        // scheduleWithFixedDelay task cancels all later runs.
        executorService.scheduleWithFixedDelay(() -> {
            try {
                if (failIcon != null) {
                    UnloadStatus unloadStatus = discountUnloadApi.getLastUnloadStatus();
                    // Prefers the UI that failIcon is attached to; otherwise it falls back to the
                    // UI that was current during setup.
                    UI ui = failIcon.getUI() != null ? failIcon.getUI() : currentUi;
                    ui.access(() -> {
                        failIcon.setVisible(unloadStatus.isHaveErrors());
                        failIcon.setDescription(unloadStatus.getDescription());
                    });
                }
            } catch (Exception e) {
                log.error("Failed to update discount unload status", e);
            }
        }, 0, discountUnloadStatusDelay, TimeUnit.SECONDS);
    }

    @Override
    public void activateViewState() {
        if (!init) {
            // Puts the slide panel composite into the root panel, expands MAIN, and hands the main
            // builder the MAIN panel as its target before activating it, so the main form renders
            // inside that panel.
            slidePanelRootBlock.setContent(slidePanelService.getSlidePanelComposite());
            Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.MAIN);
            slidePanelService.setExpanded(SlidePanelService.Location.MAIN, true);
            loyaltyMainViewStateBuilder.setTargetComponent(pan);
            loyaltyMainViewStateBuilder.activateViewState();
        }
        // Set after the block as well as on later calls, so only the first call takes effect.
        init = true;
    }

    @Override
    public Component getRootBlock() {
        return rootBlock;
    }

    @Override
    public void setSectionLabel(SlidePanelService.Location location) {

        // getStyleName returns all style names separated by spaces, and removeStyleName accepts
        // such a list, so this clears the previous section's logo style before a new one is added.
        infoSectionBlock.removeStyleName(infoSectionBlock.getStyleName());

        // location must not be null, since switching on a null enum throws. Each case sets the
        // caption and a logo style; DELIVERY_TABLE sets the caption only, and locations without a
        // case, such as MAIN, get an empty caption and no style.
        switch (location) {
            case DISCOUNT_TABLE:
                sectionLabel.setValue("Скидки");
                infoSectionBlock.addStyleName("discount-logo");
                break;
            case BONUS_TABLE:
                sectionLabel.setValue("Начисление бонусов");
                infoSectionBlock.addStyleName("bonus-logo");
                break;
            case BONUS_AUTO_ACCRUE_TABLE:
                sectionLabel.setValue("Автоначисление бонусов");
                infoSectionBlock.addStyleName("bonusAutoAccrue-logo");
                break;
            case LIMIT_TABLE:
                sectionLabel.setValue("Списание бонусов");
                infoSectionBlock.addStyleName("limit-logo");
                break;
            case ADVERTISING_TABLE:
                sectionLabel.setValue("Реклама");
                infoSectionBlock.addStyleName("advert-logo");
                break;
            case COUPON_TABLE:
                sectionLabel.setValue("Купоны");
                infoSectionBlock.addStyleName("coupon-logo");
                break;
            case CARDS_MAIN_FORM:
                sectionLabel.setValue("Карты и клиенты");
                infoSectionBlock.addStyleName("card-logo");
                break;
            case CERTIFICATE_GROUP_TABLE:
                sectionLabel.setValue("Сертификаты");
                infoSectionBlock.addStyleName("certificateGroup-logo");
                break;
            case ADMINISTRATION:
                sectionLabel.setValue("Управление");
                infoSectionBlock.addStyleName("administration-logo");
                break;
            case DELIVERY_TABLE:
                sectionLabel.setValue("Рассылки");
                infoSectionBlock.addStyleName("");
                break;
            case LOYALTY_CHECKER_TABLE:
                sectionLabel.setValue("Проверка акций");
                infoSectionBlock.addStyleName("loyalty-checker-logo");
                break;
            default:
                sectionLabel.setValue("");
                break;
        }
    }

    // Listeners are called in the order they were added, on each logo click that is not the
    // nothing-expanded case; a listener added twice is called twice.
    public void addNavigateToMainViewListener(NavigateToMainViewListener listener) {
        mainNavigationListeners.add(listener);
    }

    public void removeNavigateToMainViewListener(NavigateToMainViewListener listener) {
        // ArrayList.remove drops only the first matching entry, so a listener added twice needs
        // two removals.
        mainNavigationListeners.remove(listener);
    }

}
