package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Элемент списка значений (например, код товара) переменной шаблона.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MultiItem implements Serializable {

    private String name;
}
