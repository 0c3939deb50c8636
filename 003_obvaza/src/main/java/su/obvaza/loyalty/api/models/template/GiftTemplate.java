package su.obvaza.loyalty.api.models.template;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableBean;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableColumn;

/**
 * Шаблон подарка результата; значения - константы или переменные ${...}.
 * Поля показываются столбцами таблицы подарков конструктора шаблонов.
 */
@VaadinTableBean
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GiftTemplate implements Serializable {

    /** можно отказаться от подарка */
    @VaadinTableColumn(header = "Возможность отменить", visible = true, width = 0, order = 3)
    private String canCancel;
    /** каталог подарков */
    @VaadinTableColumn(header = "Каталог", visible = true, width = 0, order = 0)
    private String catalogCode;
    @VaadinTableColumn(header = "Минимальное кол-во", visible = true, width = 0, order = 1)
    private String minCount;
    @VaadinTableColumn(header = "Максимальное кол-во", visible = true, width = 0, order = 2)
    private String count;
    /** добавлять подарок как товар */
    @VaadinTableColumn(header = "Добавлять как товар", visible = true, width = 0, order = 4)
    private String asGoods;
}
