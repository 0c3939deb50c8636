package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import su.obvaza.loyalty.api.models.delivery.DeliveryState;

/**
 * Роль пользователя: в какие статусы можно переводить акции и рассылки, что можно создавать,
 * редактировать и удалять.
 */
@Data
public class LoyaltyUserRole implements Serializable {

    private String name;
    private boolean canCreate;
    /** статус акции -> статусы, в которые её можно перевести */
    private Map<CampaignState, List<CampaignState>> state = new HashMap<>();
    private List<CampaignState> canEditStates = new ArrayList<>();
    private List<CampaignState> canRemoveStates = new ArrayList<>();
    /** статус рассылки -> статусы, в которые её можно перевести */
    private Map<DeliveryState, List<DeliveryState>> stateDelivery = new HashMap<>();
    private List<DeliveryState> canEditDeliveryStates = new ArrayList<>();
    private List<DeliveryState> canRemoveDeliveryStates = new ArrayList<>();
}
