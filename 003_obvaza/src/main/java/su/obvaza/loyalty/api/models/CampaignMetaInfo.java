/*
 * Stored in the campaignMetaInfo collection under a composite CampaignMetaInfoId. Builder.Default
 * keeps counters as an empty list when the builder is used without setting counters; without it
 * the builder would leave the field null.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Метаинформация акции, ожидающей выгрузки: её статус и счётчики для выгрузки на сервер счётчиков.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "campaignMetaInfo")
public class CampaignMetaInfo implements Serializable {

    @Id
    private CampaignMetaInfoId id;
    private CampaignState state;
    @Builder.Default
    private List<CounterToUnload> counters = new ArrayList<>();
}
