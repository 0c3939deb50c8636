package su.obvaza.viewstate.impl.campaignview;

import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ICampaignDataApi;

/**
 * Checks that the cash server can be reached before a campaign result is added or edited
 */
@Component
public class CashServerChecker {

    private static final Logger log = LoggerFactory.getLogger(CashServerChecker.class);
    private static final String TEXT_NOTIFICATION_NO_CS = "Нет связи с кассовым сервером. Обратитесь к администратору.";

    private final ICampaignDataApi restCampaignDataApi;

    @Autowired
    public CashServerChecker(ICampaignDataApi restCampaignDataApi) {
        this.restCampaignDataApi = restCampaignDataApi;
    }

    /**
     * @return true, if the cash server is accessible; otherwise shows a notification and returns false
     */
    public boolean isCashServerAccessible() {
        if (restCampaignDataApi.isAccessServer()) {
            return true;
        }
        log.warn("Cash server is not accessible");
        if (UI.getCurrent() != null) {
            Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
        }
        return false;
    }
}
