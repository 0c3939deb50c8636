package su.obvaza.loyaltylib.domain.java.discountsystem;

import lombok.Data;

/**
 * How the cash shows a discounted position.
 */
@Data
public class PositionMark {

    private String text;
    private String textColor;
    private String backgroundColor;
}
