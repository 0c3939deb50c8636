package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;

/**
 * Настройки фискального регистратора: шрифты и границы печати для редактора сообщений.
 */
@Data
public class FiscalRegisterSettings implements Serializable {

    @Id
    private String id;
    private String name;
    /** выбран для редактора сообщений */
    private Boolean selected;
    /** CSS шрифтов регистратора */
    private String fontStyles;
    private List<FiscalRegisterTypeEdgeOffset> typeEdgeOffsets = new ArrayList<>();
    private List<String> fiscalRegisterGroupIdsList = new ArrayList<>();
}
