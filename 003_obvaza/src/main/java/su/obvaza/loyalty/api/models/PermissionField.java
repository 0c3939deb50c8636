package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Право на элемент формы: форма (имя класса), поле формы и право.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class PermissionField implements Serializable {

    /**
     * Право на элемент. При нескольких ролях действует право с меньшим значением.
     */
    public enum PermissionRight {
        /** элемент доступен */
        ENABLE(0),
        /** элемент виден, но недоступен */
        DISABLE(1),
        /** элемент скрыт */
        NONE(2);

        private final int value;

        PermissionRight(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private String form;
    private String nameField;
    private PermissionRight right;
}
