/*
 * Pair of string name and value, both null until set.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;

/**
 * Настройка: имя и значение.
 */
@Data
public class Property implements Serializable {

    private String name;
    private String value;
}
