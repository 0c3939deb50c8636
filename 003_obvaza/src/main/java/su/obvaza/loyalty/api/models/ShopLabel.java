package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import com.opencsv.bean.CsvBindByPosition;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * Метка магазина. Метки сравниваются по коду; при вставке из буфера обмена берётся название (первая колонка).
 */
@Getter
@Setter
@ToString(exclude = "shopGroupLabel")
@NoArgsConstructor
@EqualsAndHashCode(of = "code")
public class ShopLabel implements Serializable {

    private String code;
    @CsvBindByPosition(position = 0)
    private String name;
    /** группа, к которой относится метка */
    private ShopGroupLabel shopGroupLabel;

    public ShopLabel(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
