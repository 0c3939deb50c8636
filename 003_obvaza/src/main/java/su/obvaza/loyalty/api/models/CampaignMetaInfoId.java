/*
 * Holds a single campaignId; Lombok @Data builds equals and hashCode from it.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;

/**
 * Ключ метаинформации акции.
 */
@Data
public class CampaignMetaInfoId implements Serializable {

    private String campaignId;
}
