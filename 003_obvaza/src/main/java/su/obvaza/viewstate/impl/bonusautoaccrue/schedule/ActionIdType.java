/*
 * Lists the macro choices for an operation identifier, each pairing a display title with the
 * placeholder text put into the identifier field. MANUAL has an empty expression and stands for a
 * value the user types in.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue.schedule;

import java.util.Arrays;

public enum ActionIdType {

    DAY_OF_MONTH("Текущий день", "%day%"),

    DATETIME("Текущая дата(гггг-мм-дд чч:мм:cc)", "%datetime%"),

    DATE("Текущая дата(гггг-мм-дд)", "%date%"),

    HOUR("Текущий час", "%hour%"),

    MONTH("Текущий месяц", "%month%"),

    YEAR("Текущий год", "%year%"),

    UUID("Сгенерированный UUID", "%uuid%"),

    RANDOM("Случайное число", "%random%"),

    MANUAL("Вручную", "");


    private final String title;

    private final String expression;

    ActionIdType(String title, String expression) {
        this.title = title;
        this.expression = expression;
    }

    /**
     * Linear search over the constants by exact expression; a null or unmatched value falls back
     * to MANUAL.
     */
    public static ActionIdType getByExpression(String value) {
        return Arrays.stream(ActionIdType.values()).filter(
                actionIdType -> actionIdType.getExpression().equals(value)
        ).findFirst().orElse(MANUAL);
    }

    public String getTitle() {
        return title;
    }

    public String getExpression() {
        return expression;
    }
}
