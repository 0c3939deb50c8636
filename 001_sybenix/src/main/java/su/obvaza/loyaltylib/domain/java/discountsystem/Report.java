package su.obvaza.loyaltylib.domain.java.discountsystem;

import lombok.Data;

/**
 * Cash report line a discount prints.
 */
@Data
public class Report {

    private String type;
    private String value;
}
