/*
 * A Spring service that asks LicenceViewService whether the licence is valid. When it is not, it
 * logs a warning and logs out all sessions through SessionService, passing the same message.
 */
package su.obvaza.viewstate.licence;

import lombok.AllArgsConstructor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;

import su.obvaza.viewstate.impl.SessionService;

@Service
@AllArgsConstructor
public class LicenceCheckScheduler {
    private static final Logger log = LoggerFactory.getLogger(LicenceCheckScheduler.class);
    private static final String ERROR_MESSAGE = "Лицензия недействительна. Работа с сервисом приостановлена. \n" +
            "Пожалуйста, свяжитесь с вашим менеджером или напишите нам на support@vendor.example";

    private final LicenceViewService licenceViewService;
    private final SessionService sessionService;

    /**
     * 5*60*1000 ms is five minutes, counted from the end of the previous run because this is a
     * fixed delay, not a fixed rate.
     */
    @Scheduled(fixedDelay = 5*60*1000)
    public void checkLicenceAndLogoutIfInvalid() {
        try {
            final boolean isValid = licenceViewService.isValidLicence();
            if (!isValid) {
                log.warn(ERROR_MESSAGE);
                sessionService.logoutAll(ERROR_MESSAGE);
            }
        } catch (Exception e) {
            log.error("Ошибка при проверке лицензии: ", e);
        }
    }
}
