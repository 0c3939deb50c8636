/*
 * Result codes for card operations, each with a user-facing description. getEnum maps a name to a
 * constant without regard to case.
 */
package su.obvaza.viewstate.impl.cards.vo;

public enum MultiCardStatus {
    SUCCESS ("Успешно"),
    EXIST ("Не выполнено - карта уже существует"),
    ERROR ("Не выполнено - Ошибка"),
    NO_EXIST ("Не выполнено - карты не существует"),
    BONUS_EXIST("Ошибка создания карты на бонусном сервере. Карта уже создана."),
    BONUS_ERROR ("Не выполнено - Ошибка на бонусном сервере"),
    NOT_FOUND ("Не выполнено - карта не найдена"),
    BONUS_SERVER_ROTTEN ("Не выполнено - бонусный сервер не обновлен"),
    DEFAULT ("Статус не найден");

    private final String description;

    MultiCardStatus(String description) {
        this.description = description;
    }

    /**
     * The loop checks constant names in declaration order. An unmatched or null name falls through
     * to DEFAULT: "success" gives SUCCESS, "unknown" gives DEFAULT.
     */
    public static MultiCardStatus getEnum(String name) {
        for (MultiCardStatus v : values()) {
            if (v.name().equalsIgnoreCase(name)) {
                return v;
            }
        }
        return DEFAULT;
    }

    public String getDescription() {
        return description;
    }
}
