package su.obvaza.stubs.licence;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Stand-in for the licence logic and the licence server ({@code LicenceResponsesApi}, {@code LicenceManagementService}):
 * there is no licence key, so every check, upload and online request is refused.
 */
@Configuration
public class LicenceStandIn {

    @Bean
    public NoLicence licence() {
        return new NoLicence();
    }
}
