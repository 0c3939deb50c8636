package su.obvaza.loyalty.api.models.loyaltychecker;

import java.io.Serializable;

import lombok.Data;

/**
 * Акция, сработавшая на позиции чека при расчёте виртуальной кассой.
 */
@Data
public abstract class VPosCampaign implements Serializable {

    private String campaignCode;
    private String campaignName;
}
