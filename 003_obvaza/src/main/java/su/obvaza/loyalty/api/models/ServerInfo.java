package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;

/**
 * Сведения о кассовом сервере.
 */
@Data
public class ServerInfo implements Serializable {

    private String version;
    private String buildNumber;
    private String buildDate;
    /** LIGHT_MODE (купоны) или FULL_MODE (бонусы, сертификаты) */
    private String serverMode;
    private Integer versionRest = 0;
    private Integer restRevision = 0;
}
