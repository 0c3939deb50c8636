package su.obvaza.loyaltylib.domain.java.discountsystem;

import lombok.Data;

/**
 * Value asked for by a condition template.
 */
@Data
public class TemplateValue {

    private String label;
    private String type;
    private String defaultValue;
}
