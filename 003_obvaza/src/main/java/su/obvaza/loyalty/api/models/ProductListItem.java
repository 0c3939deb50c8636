package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import com.opencsv.bean.CsvBindByPosition;

import lombok.AllArgsConstructor;
import lombok.Builder;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Товар каталога. Числа хранятся строками, как их ввёл пользователь; при вставке из буфера
 * обмена колонки идут в порядке: код, цена, скидка, минимум, максимум, кратность.
 */
@Data
@Builder
@NoArgsConstructor
@AllArgsConstructor
public class ProductListItem implements Serializable {

    @CsvBindByPosition(position = 0)
    private String code;
    private String name;
    @CsvBindByPosition(position = 1)
    private String price;
    @CsvBindByPosition(position = 2)
    private String percentdiscount;
    @CsvBindByPosition(position = 3)
    private String mincount;
    @CsvBindByPosition(position = 4)
    private String maxcount;
    @CsvBindByPosition(position = 5)
    private String multiplicity;
}
