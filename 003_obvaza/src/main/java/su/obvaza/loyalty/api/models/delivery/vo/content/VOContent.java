package su.obvaza.loyalty.api.models.delivery.vo.content;

import java.io.Serializable;

import lombok.Data;

/**
 * Содержимое рассылки: текст в HTML, простым текстом и в разметке для печати на кассе.
 */
@Data
public class VOContent implements Serializable {

    private Long id;
    private VOContentType contentType;
    private String htmlText;
    private String text;
    private String printerFormattedText;
}
