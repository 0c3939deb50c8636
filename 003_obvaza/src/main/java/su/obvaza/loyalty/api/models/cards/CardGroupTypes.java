package su.obvaza.loyalty.api.models.cards;

/**
 * Тип карт группы: номер ({@link #getNumber()}, поле cardmode группы) и название.
 */
public enum CardGroupTypes {

    BONUS(1, "Бонусная");

    private final int number;
    private final String name;

    CardGroupTypes(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public int getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }

    /**
     * Тип по номеру; null, если такого нет.
     */
    public static CardGroupTypes getCardGroupType(Integer number) {
        if (number == null) {
            return null;
        }
        for (CardGroupTypes type : values()) {
            if (type.number == number) {
                return type;
            }
        }
        return null;
    }
}
