/*
 * Checks through the certificate data API whether the server runs in certificate-server mode, and
 * reports problems to the user with Vaadin error notifications. The no-argument overload delegates
 * with notifications turned on. The boolean overload returns true only when the API confirms the
 * mode.
 */
package su.obvaza.viewstate.impl.certificate;

import com.vaadin.ui.Notification;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

/**
 * Сервис проверки режима работы сервера сертификатов.
 */
@Service
public class CertificateService {
    private static final Logger log = LoggerFactory.getLogger(CertificateService.class);

    @Autowired
    private ICertificateDataApi certificateDataApi;

    public boolean isCertificateMode() {
        return this.isCertificateMode(true); // по умолчанию с показом нотификации
    }

    /**
     * The flag suppresses only the wrong-mode notification. If the API throws
     * ServiceLoyaltyException, the error notification is shown and the exception is logged
     * regardless of showNotification, and the method then falls through to return false.
     */
    public boolean isCertificateMode(boolean showNotification) {
        try {
            if(certificateDataApi.isServerCorrectMode()) {
                return true; // сервер работает в нужном режиме
            } else {
                if(showNotification)
                    Notification.show("Сервер работает НЕ в режиме сервера сертификатов! Обратитесь к администратору.", Notification.Type.ERROR_MESSAGE);
                return false;
            }
        } catch (ServiceLoyaltyException ex) {
            Notification.show("Ошибка при проверке режима работы сервера. Возможно, отсутствует связь.", Notification.Type.ERROR_MESSAGE);
            log.error("Certificate server mode check for {} error.", LoyaltyConstants.ServerMode.FULL_MODE, ex);
        }
        return false;
    }
}
