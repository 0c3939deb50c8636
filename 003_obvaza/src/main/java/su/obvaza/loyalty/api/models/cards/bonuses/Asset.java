package su.obvaza.loyalty.api.models.cards.bonuses;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Операция с активом (балансом, статусом) карты бонусного сервера.
 */
@Data
public class Asset implements Serializable {

    /** тип операции, {@link AssetType#getValue()} */
    private String type;
    /** сумма в сотых долях единицы */
    private Integer amount;
    private String cardNumber;
    private String sessionId;
    private String acceptId;
    /** очередь списания, {@link AcceptWeight#getValue()} */
    private Integer acceptWeight;
    private Date timeBeginAccept;
    private Date timeEndAccept;

    /**
     * Тип операции.
     */
    public enum AssetType {

        ADD_BALANCE("Начисление"),
        SUB_BALANCE("Списание"),
        SET_BALANCE("Установка баланса"),
        SET_STATUS("Изменение статуса");

        private final String name;

        AssetType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        /**
         * Значение типа для бонусного сервера.
         */
        public String getValue() {
            return name();
        }
    }

    /**
     * Очередь списания начисленного актива (те же очереди, что у бонусных акций).
     */
    public enum AcceptWeight {

        FIRST(1, "Первая"),
        SECOND(2, "Вторая"),
        THIRD(3, "Третья");

        private final Integer value;
        private final String name;

        AcceptWeight(Integer value, String name) {
            this.value = value;
            this.name = name;
        }

        public Integer getValue() {
            return value;
        }

        public String getName() {
            return name;
        }
    }
}
