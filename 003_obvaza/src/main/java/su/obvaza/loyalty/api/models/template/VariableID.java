package su.obvaza.loyalty.api.models.template;

/**
 * Начала имён переменных, которые конструктор шаблонов создаёт сам (к имени добавляется номер).
 */
public enum VariableID {

    /** идентификатор счётчика */
    ID_COUNTER("idCounter"),
    /** срок действия счётчика */
    LIFE_COUNTER("lifeCounter");

    private final String name;

    VariableID(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
