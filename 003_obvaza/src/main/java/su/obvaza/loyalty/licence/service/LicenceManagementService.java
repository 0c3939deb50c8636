package su.obvaza.loyalty.licence.service;

import java.time.LocalDate;

/**
 * The licence of this installation, as the licence logic knows it
 */
public interface LicenceManagementService {

    /**
     * @return hardware id the licence key is bound to
     */
    String getHardwareId();

    /**
     * @return last day the licence is valid, or null when there is no valid licence
     */
    LocalDate getExprirationDate();
}
