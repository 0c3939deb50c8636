/*
 * Extends Asset with what the bonus server stores about an operation: its state, timestamps,
 * terminal, last reason, free-form extra info and the transactions applied to it. equals, hashCode
 * and toString include the Asset fields through callSuper. The transaction list starts empty, not
 * null, so it can be iterated at once.
 */
package su.obvaza.loyalty.api.models.cards.bonuses;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Операция с активом карты, как её хранит бонусный сервер.
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class AssetExtended extends Asset {

    /** состояние: NON_CONFIRMED, COMMITED, CANCELLED */
    private String state;
    private Date time;
    private Date timeFromCash;
    private String terminalId;
    private String lastReason;
    private Map<String, String> additionalInfo;
    private List<AssetTransaction> assetTransactions = new ArrayList<>();

    /**
     * Транзакция над операцией (подтверждение, отмена).
     */
    @Data
    public static class AssetTransaction implements Serializable {

        private String state;
        private Date time;
        private String terminalId;
        private String transactionReason;
    }
}
