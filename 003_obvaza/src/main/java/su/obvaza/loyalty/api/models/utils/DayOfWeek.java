/*
 * Lists the days Monday to Sunday with Russian names; declaration order matters, because
 * LoyaltyConstants numbers days by ordinal plus one, making Monday 1 and Sunday 7.
 */
package su.obvaza.loyalty.api.models.utils;

/**
 * День недели (в порядке номеров дней: понедельник - 1).
 */
public enum DayOfWeek {

    MONDAY("Понедельник"),
    TUESDAY("Вторник"),
    WEDNESDAY("Среда"),
    THURSDAY("Четверг"),
    FRIDAY("Пятница"),
    SATURDAY("Суббота"),
    SUNDAY("Воскресенье");

    private final String localName;

    DayOfWeek(String localName) {
        this.localName = localName;
    }

    public String getLocalName() {
        return localName;
    }
}
