package su.obvaza.loyalty.api.licence;

import su.obvaza.loyalty.api.models.licence.LicenceResponse;

/**
 * Проверка и получение лицензии.
 */
public interface LicenceResponsesApi {
    LicenceResponse validateLicence();

    String getHardwareId();

    /**
     * @param licence текст файла ключа (*.li4)
     */
    LicenceResponse uploadLicence(String licence);

    /**
     * Получает ключ с сервера лицензий.
     */
    LicenceResponse getOnlineLicence(String contragentId);
}
