/*
 * Pairs a bonus card number with its pin code; Lombok provides an empty constructor and one that
 * sets both fields.
 */
package su.obvaza.loyalty.api.models.cards.bonuses;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Пин-код карты бонусного сервера.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class Pincode implements Serializable {

    private String number;
    private String pincode;
}
