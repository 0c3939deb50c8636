/*
 * Bonus account identified only by its number; AccountExtended adds its cards.
 */
package su.obvaza.loyalty.api.models.cards.bonuses;

import java.io.Serializable;

import lombok.Data;

/**
 * Бонусный счёт бонусного сервера.
 */
@Data
public class Account implements Serializable {

    private String number;
}
