package su.obvaza.loyalty.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for building filter for batches removal
 */
public class BatchRemovalFilter {

    Map<String, List<String>> filterMap;

    public BatchRemovalFilter() {
        init();
    }

    private void init() {
        filterMap = new HashMap<>();
        filterMap.put("state", new ArrayList<>());
        filterMap.put("_id", new ArrayList<>());
        filterMap.put("finishDate", new ArrayList<>());
        filterMap.put("collectionNames", new ArrayList<>());
    }
    /**
     * Filter by campaign state
     * @param states
     */
    public void filterByCampaignState(List<String> states) {
        filterMap.get("state").addAll(states);
    }
    /**
     * Filter by campaign id
     * @param ids
     */
    public void filterByCampaignId(List<String> ids) {
        filterMap.get("_id").addAll(ids);
    }
    /**
     * Filter by campaign finish date BEFORE the given date
     * @param date
     */
    public void filterByCampaignFinishDateBefore(String date) {
        filterMap.get("finishDate").addAll(Arrays.asList(date));
    }
    /**
     * Filter by collection names that depends from filtered campaigns.
     * @param collectionNames
     */
    public void filterByCollectionName(List<String> collectionNames) {
        filterMap.get("collectionNames").addAll(collectionNames);
    }


    public Map<String, List<String>> getFilterMap() {
        return filterMap;
    }
}
