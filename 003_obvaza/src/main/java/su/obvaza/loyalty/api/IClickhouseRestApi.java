/*
 * Fetches discount campaign statistics for one campaign code over a from–to date range.
 */
package su.obvaza.loyalty.api;

import java.time.LocalDate;

import su.obvaza.loyalty.api.models.discountcampaignstatistics.DiscountCampaignStatistics;

/**
 * Клиент статистики ClickHouse.
 */
public interface IClickhouseRestApi extends ServerAccessibilityChecker {
    DiscountCampaignStatistics getDiscountCampaignStatistics(String campaignCode, LocalDate from, LocalDate to);
}
