/*
 * Stored in the campaignLock collection with campaignId as the document id, so each campaign has
 * at most one lock record. The record holds the uid of the locking user and the lock details.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Блокировка акции пользователем на время редактирования.
 */
@Data
@Document(collection = "campaignLock")
public class CampaignLock implements Serializable {

    @Id
    private String campaignId;
    private String userUid;
    private CampaignLockInfo campaignLockInfo;
}
