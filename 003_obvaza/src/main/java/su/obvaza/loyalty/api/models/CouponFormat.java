package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Id;

/**
 * Формат печати купона (XML-шаблон). Форматы сравниваются по идентификатору.
 */
@Data
@EqualsAndHashCode(of = "id")
public class CouponFormat implements Serializable {

    @Id
    private String id;
    private String name;
    /** текст шаблона */
    private String format;
    private boolean active;
    private Boolean defaultFormat = false;
}
