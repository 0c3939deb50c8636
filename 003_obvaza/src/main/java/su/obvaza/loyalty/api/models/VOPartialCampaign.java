/*
 * Short campaign record used for batch deletion, holding id, name, state, date range and catalogs.
 * campaignType holds a collection name rather than a CampaignType, and campaignCatalogs defaults
 * to an empty list.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lombok.Data;

import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

/**
 * Краткие сведения об акции для пакетного удаления.
 */
@Data
public class VOPartialCampaign implements Serializable {

    private String id;
    private String name;
    /** коллекция, в которой хранится акция */
    private LoyaltyConstants.CollectionName campaignType;
    private CampaignState state;
    private Date begin;
    private Date end;
    private List<Catalog> campaignCatalogs = new ArrayList<>();
}
