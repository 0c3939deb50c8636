/*
 * Lists the sessions returned by SessionService in a table, one row per session with user, IP,
 * browser, OS and start time. claraReadyPhase builds the bean container and column setup.
 * updateTable replaces the rows whenever the view is activated or the refresh button is clicked.
 * convertSession maps each session to a VOStateUser, taking the IP from SessionService's map when
 * present and naming the browser and OS by the first matching check.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.server.VaadinSession;
import com.vaadin.server.WebBrowser;
import com.vaadin.ui.Button;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "lm-state-users-form.xml")
public class LmStateUsersForm implements SingleComponentViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(LmStateUsersForm.class);

    private SingleComponentContainer target;
    /**
     * Backing store for stateUsersTable. It is created in claraReadyPhase, so calling updateTable
     * before that throws NullPointerException.
     */
    private BeanItemContainer<VOStateUser> container;

    @UiField("usersPanel")
    private VerticalLayout root;

    @UiField
    private Table stateUsersTable;

    @UiField
    private Button updateStateUsers;

    @Autowired
    private SessionService sessionService;

    @Override
    public void claraReadyPhase() {
        // Visible column ids must match VOStateUser bean properties, and the header calls below
        // use the same ids.
        container = new BeanItemContainer<>(VOStateUser.class);
        stateUsersTable.setContainerDataSource(container);
        stateUsersTable.setVisibleColumns("loyaltyUser", "ipAdress", "browserApplication", "startDateSession", "os");
        stateUsersTable.setColumnHeader("loyaltyUser", "Пользователь");
        stateUsersTable.setColumnHeader("ipAdress", "Ip-адрес");
        stateUsersTable.setColumnHeader("browserApplication", "Браузер");
        stateUsersTable.setColumnHeader("startDateSession", "Время входа");
        stateUsersTable.setColumnHeader("os", "ОС");

        // Overrides the loyaltyUser property column with a label of the user's name. In a
        // BeanItemContainer the item id is the bean itself, which is why itemId can be cast to
        // VOStateUser.
        stateUsersTable.addGeneratedColumn("loyaltyUser", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            VOStateUser stateUser = (VOStateUser) itemId;
            return new Label(stateUser.getLoyaltyUser().getUserName());
        });
        // Three rows are shown at a time; further sessions scroll.
        stateUsersTable.setPageLength(3);
        updateStateUsers.addClickListener((Button.ClickListener & Serializable) event -> updateTable());
    }

    private void updateTable() {
        List<VaadinSession> sessions = sessionService.getVaadinSessionList();
        List<VOStateUser> stateUsers = convertSession(sessions);
        // Clearing before adding makes the table show only the current snapshot, with no rows left
        // from a previous refresh.
        container.removeAllItems();
        container.addAll(stateUsers);
    }

    @Override
    public void activateViewState() {
        log.info("Activate state view LmStateUsersForm");
        // Refreshes on every activation, so the list is current whenever the dashboard is opened.
        target.setContent(root);
        updateTable();
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.target = component;
    }


    private List<VOStateUser> convertSession(List<VaadinSession> vaadinSessions) {
        // The map is fetched once per conversion, not once per session. A session missing from the
        // map falls back to the address its browser reported.
        Map<VaadinSession, String> usersIpBySessions = sessionService.getRealIpsBySessions();
        List<VOStateUser> voStateUsers = new ArrayList<>();
        for (VaadinSession session : vaadinSessions) {
            VOStateUser voStateUser = new VOStateUser();
            WebBrowser browser = session.getBrowser();
            voStateUser.setIpAdress(usersIpBySessions.getOrDefault(session, browser.getAddress()));
            String browserName = "unknown";
            // The first true check wins, so an agent matching several checks gets the earliest
            // name in this order. If none match, the name stays unknown.
            if (browser.isOpera()) {
                browserName = "Opera";
            } else if (browser.isSafari()) {
                browserName = "Apple Safari";
            } else if (browser.isChrome()) {
                browserName = "Google Chrome";
            } else if (browser.isIE()) {
                browserName = "Internet Explorer";
            } else if (browser.isFirefox()) {
                browserName = "Mozilla Firefox";
            } else if (browser.isEdge()) {
                browserName = "Microsoft Edge";
            }
            // The version is joined as major.minor after the name; for example, major 5 and minor
            // 2 on an Opera agent give Opera 5.2.
            String browserVersion = browser.getBrowserMajorVersion() + "." + browser.getBrowserMinorVersion();
            voStateUser.setBrowserApplication(browserName + " " + browserVersion);

            String os = "unknown";
            // First match wins here too; Linux is tested before Android, so an agent reporting
            // both is listed as Linux.
            if (browser.isLinux()) {
                os = "Linux";
            } else if (browser.isAndroid()) {
                os = "Android";
            } else if (browser.isIOS()) {
                os = "IOS";
            } else if (browser.isMacOSX()) {
                os = "MacOSX";
            } else if (browser.isWindows()) {
                os = "Windows";
            }
            voStateUser.setOs(os);
            LoyaltyUser loyaltyUser = SessionService.getUser(session);
            voStateUser.setLoyaltyUser(loyaltyUser);

            // Creation time of the wrapped session in milliseconds since the epoch, turned into a
            // Date for the start column.
            long startTime = session.getSession().getCreationTime();
            Date startDate = new Date(startTime);

            voStateUser.setStartDateSession(startDate);

            voStateUsers.add(voStateUser);
        }

        return voStateUsers;
    }
}
