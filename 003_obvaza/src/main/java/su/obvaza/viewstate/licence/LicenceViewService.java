/*
 * Asks the licence API to validate the licence and responds in the current Vaadin UI.
 * isValidLicence reports the result as a boolean and shows an error notification, while
 * validateLicence opens a LicenceInfoDialog wired to the same API's hardware-id, upload and
 * online-licence calls. Each public call sends a new validation request.
 */
package su.obvaza.viewstate.licence;

import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;

import lombok.RequiredArgsConstructor;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.licence.LicenceResponsesApi;
import su.obvaza.loyalty.api.models.licence.LicenceResponse;
import su.obvaza.loyalty.api.models.licence.LoyaltyLicenceError;

@Service
@RequiredArgsConstructor
public class LicenceViewService {

    private static final Logger log = LoggerFactory.getLogger(LicenceViewService.class);

    private final LicenceResponsesApi licenceResponsesApi;

    /**
     * @return true, if licence is valid
     */
    public boolean isValidLicence() {
        LicenceResponse licenceResponse = validate();
        // A notification is shown only when a UI is bound to the current thread; without one the
        // method still returns false. The final true lets the description contain HTML.
        if (licenceResponse.getCode() != LoyaltyLicenceError.OK && UI.getCurrent() != null) {
            Notification notification = new Notification("Ошибка лицензирования", licenceResponse.getMessage(), Notification.Type.ERROR_MESSAGE, true);
            notification.show(UI.getCurrent().getPage());
        }
        return licenceResponse.getCode() == LoyaltyLicenceError.OK;
    }


    /**
     * Checks the licence and opens the licence dialog if it is invalid or the response carries a message
     */
    public void validateLicence() {
        LicenceResponse licenceResponse = validate();
        // The dialog also opens when the code is OK but a message is present, so a valid licence
        // that carries a message still shows it.
        if (licenceResponse.getCode() != LoyaltyLicenceError.OK || StringUtils.isNotEmpty(licenceResponse.getMessage())) {
            showGetLicenceWindow(licenceResponse.getMessage());
        }
    }

    private LicenceResponse validate() {
        return licenceResponsesApi.validateLicence();
    }

    private void showGetLicenceWindow(String content) {
        // Every open window is closed first, so the licence dialog is the only one left. This
        // needs UI.getCurrent() to be non-null.
        UI.getCurrent().getWindows().forEach(Window::close);
        // The dialog is created with new on each call, and its three callbacks call the API bean
        // directly.
        final LicenceInfoDialog licenceDialog = new LicenceInfoDialog(licenceResponsesApi::getHardwareId,
                licenceResponsesApi::uploadLicence, licenceResponsesApi::getOnlineLicence);
        // A null or empty message leaves the dialog's status label blank.
        if (StringUtils.isNotEmpty(content)) {
            licenceDialog.setHtmlContent(content);
        }
        UI.getCurrent().addWindow(licenceDialog);
    }
}
