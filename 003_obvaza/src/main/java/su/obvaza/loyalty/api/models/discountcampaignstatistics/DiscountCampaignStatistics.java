package su.obvaza.loyalty.api.models.discountcampaignstatistics;

import java.io.Serializable;
import java.math.BigDecimal;

import lombok.Data;

/**
 * Статистика применения скидочной акции за период.
 */
@Data
public class DiscountCampaignStatistics implements Serializable {

    /** всего чеков */
    private Long documentAmount;
    /** среднее количество чеков в день */
    private BigDecimal averageDocumentAmount;
    /** средний чек, руб. */
    private BigDecimal averageDocumentSum;
    /** доля чеков с акцией, % */
    private BigDecimal documentSharePercent;
    /** всего сумма скидки, руб. */
    private BigDecimal totalDiscountSum;
    /** средняя сумма скидки на чек, руб. */
    private BigDecimal documentDiscountSum;
}
