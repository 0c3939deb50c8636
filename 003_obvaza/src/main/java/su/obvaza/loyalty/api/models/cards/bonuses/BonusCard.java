/*
 * Bonus-server card holding its account number, a status that limits allowed operations, and a
 * free-text additional status.
 */
package su.obvaza.loyalty.api.models.cards.bonuses;

import java.io.Serializable;

import lombok.Data;

/**
 * Карта (сертификат) бонусного сервера.
 */
@Data
public class BonusCard implements Serializable {

    private String number;
    private String accountNumber;
    /**
     * Only the four StatusEnum constants or null can be held here.
     */
    private StatusEnum status;
    private String additionalStatus;

    /**
     * Разрешённые операции с картой.
     */
    public enum StatusEnum {

        EARN_PAY("Начисление и списание"),
        EARN_ONLY("Только начисление"),
        PAY_ONLY("Только списание"),
        NO_OPERATION("Операции запрещены");

        private final String description;

        StatusEnum(String description) {
            this.description = description;
        }

        /**
         * Returns the Russian label given in the constructor; name() still gives the constant
         * name.
         */
        public String getDescription() {
            return description;
        }
    }
}
