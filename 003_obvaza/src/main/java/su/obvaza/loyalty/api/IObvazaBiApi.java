/*
 * Segments are fetched in two steps: getSegmentGroups lists the groups, then each group is
 * expanded through getSegmentsIntoGroup. Both declared exceptions extend RuntimeException, so
 * callers are not forced to catch them.
 */
package su.obvaza.loyalty.api;

import java.util.Collection;

import su.obvaza.loyalty.api.exceptions.RestMethodCallException;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.bi.Segment;
import su.obvaza.loyalty.api.models.bi.SegmentGroup;

/**
 * Клиент BI сервера (сегменты покупателей).
 */
public interface IObvazaBiApi extends ServerAccessibilityChecker {
    Collection<SegmentGroup> getSegmentGroups() throws ServiceLoyaltyException, RestMethodCallException;

    Collection<Segment> getSegmentsIntoGroup(SegmentGroup segmentGroup);
}
