/*
 * Discount campaign stored in discountCampaigns, with optional manual activation and a list of
 * string labels.
 */
package su.obvaza.loyalty.api.models;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Дисконтная акция.
 */
@Getter
@Setter
@ToString(callSuper = true)
@Document(collection = "discountCampaigns")
public class DiscountCampaign extends Campaign {

    private Integer priority;
    /** акция активируется кассиром вручную */
    private Boolean manualActivate = false;
    /** метки акции (например, запрет начисления или списания бонусов) */
    private List<String> labels = new ArrayList<>();

    @Override
    public CampaignType getCampaignType() {
        return CampaignType.DISCOUNT;
    }

    /**
     * Recreates the list if it was set to null and skips duplicates, so adding the same label
     * twice keeps one entry.
     */
    public void addLabel(String label) {
        if (labels == null) {
            labels = new ArrayList<>();
        }
        if (!labels.contains(label)) {
            labels.add(label);
        }
    }

    /**
     * A null list is left null. List.remove drops only the first equal entry.
     */
    public void removeLabel(String label) {
        if (labels != null) {
            labels.remove(label);
        }
    }
}
