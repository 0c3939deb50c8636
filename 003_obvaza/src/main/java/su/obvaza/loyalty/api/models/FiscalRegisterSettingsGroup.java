/*
 * Holds only an id, so @Data makes equality and hashing depend on it alone.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;

/**
 * Группа настроек фискальных регистраторов.
 */
@Data
public class FiscalRegisterSettingsGroup implements Serializable {

    private String id;
}
