package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Расписание автоначисления бонусов.
 */
@Data
public class Schedule implements Serializable {

    /**
     * Состояние планировщика автоначислений.
     */
    public enum WorkingState {
        WORKING,
        TERMINATED,
        UNKNOWN
    }

    private String id;
    private String terminalId;
    /** идентификатор операции (может содержать макросы) */
    private String actionId;
    /** cron-выражение */
    private String expression;
    private List<ShopLabel> shopLabels = new ArrayList<>();
    private List<BonusAutoAccrueCampaign> campaigns = new ArrayList<>();
    /** сколько карт нужно обработать при текущем запуске */
    private Long countEndPoints;
    /** сколько карт уже обработано */
    private Long countProcessedEndPoints;
}
