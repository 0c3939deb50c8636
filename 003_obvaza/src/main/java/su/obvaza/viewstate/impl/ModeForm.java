/*
 * Builds Russian captions for entity edit forms. A form heading, a save button text and a cancel
 * button text come from a Mode and an Entity, and an optional save-error message comes from the
 * Entity alone. Three static maps are filled once when the class loads and only read afterwards.
 * Each text method appends a mode-dependent prefix to a noun phrase looked up for the entity. The
 * titles map supplies the heading noun, while the cancels map supplies the noun for both button
 * texts.
 */
package su.obvaza.viewstate.impl;

import java.util.HashMap;
import java.util.Map;

public class ModeForm {

    /**
     * Filled inline and then by the first static block; static initializers run in source order,
     * so the map exists before the puts. It has entries for every Entity constant except
     * MESSAGECOUPON.
     */
    private static final Map<Entity, String> entityTitles = new HashMap<>();
    /**
     * Shared by getTextCancel and getTextSave, so both buttons use the same noun phrase. Like
     * entityTitles, it has no MESSAGECOUPON entry.
     */
    private static final Map<Entity, String> entityCancels;
    /**
     * Only ten entities have a message here; getErrorSave returns null for all the others.
     */
    private static final Map<Entity, String> errorSave;

    static {
        entityTitles.put(Entity.CAMPAIGN, "акции");
        entityTitles.put(Entity.COMPOSITE, "составной акции");
        entityTitles.put(Entity.RESULT, "результата");
        entityTitles.put(Entity.CATALOG, "каталога");
        entityTitles.put(Entity.CONDITION, "условия");
        entityTitles.put(Entity.MESSAGECASH, "сообщения кассиру");
        entityTitles.put(Entity.MESSAGECLIENT, "сообщения в чек");
        entityTitles.put(Entity.MESSAGEREPORT, "кассового отчета");
        entityTitles.put(Entity.MESSAGEDISPLAYCLIENT, "сообщения покупателю");
        entityTitles.put(Entity.PRODUCT_GROUP, "группы товаров");
        entityTitles.put(Entity.PRODUCT_LIST, "списка товаров");
        entityTitles.put(Entity.CARD_GROUP, "группы карт");
        entityTitles.put(Entity.PRODUCT_OPTIONS, "признаков товаров");
        entityTitles.put(Entity.MULTI_DOUBLE, "списка дробных значений");
        entityTitles.put(Entity.MULTI_INT, "списка целочисленных значений");
        entityTitles.put(Entity.MULTI_STRING, "списка строк");
        // MULTI_STRING and MULTI_TEXT map to the same caption, so their headings read the same.
        entityTitles.put(Entity.MULTI_TEXT, "списка строк");
        entityTitles.put(Entity.BONUS, "бонусной акции");
        entityTitles.put(Entity.LIMIT, "правила списания");
        entityTitles.put(Entity.ADVERTISING, "рекламной акции");
        entityTitles.put(Entity.COUPON_CAMPAIGN, "купонной акции");
        entityTitles.put(Entity.COUPON, "купона");
        entityTitles.put(Entity.CLIENT, "клиента");
        entityTitles.put(Entity.CARD, "карты");
        entityTitles.put(Entity.CERTIFICATE_GROUP, "группы сертификатов");
        entityTitles.put(Entity.BONUS_AUTO_ACCRUE, "акции автоначисления бонусов");
        entityTitles.put(Entity.MESSAGE, "рассылки");
        entityTitles.put(Entity.MESSAGE_SMS, "SMS");
        entityTitles.put(Entity.MESSAGE_EMAIL, "e-mail");
        entityTitles.put(Entity.ACCUMULATION_DISCOUNT, "списка диапазонов");
        entityTitles.put(Entity.LIFE_LIMIT, "срока действия");
        entityTitles.put(Entity.COUPON_FORMAT, "формата печати купона");
        entityTitles.put(Entity.BARCODES, "штрих-кодов товара");
        entityTitles.put(Entity.CARDS, "номеров карт клиента");
        entityTitles.put(Entity.CODES, "кодов товара");
        entityTitles.put(Entity.ORGANIZATION, "организации");
        entityTitles.put(Entity.VALUT, "валюты");
        entityTitles.put(Entity.POSITION_NOTIFICATION, "уведомления для позиции");
    }

    static {
        entityCancels = new HashMap<>();
        entityCancels.put(Entity.CAMPAIGN, "акцию");
        entityCancels.put(Entity.COMPOSITE, "составную акцию");
        entityCancels.put(Entity.RESULT, "результат");
        entityCancels.put(Entity.CATALOG, "каталог");
        entityCancels.put(Entity.CONDITION, "условие");
        entityCancels.put(Entity.MESSAGECASH, "сообщение");
        entityCancels.put(Entity.MESSAGECLIENT, "сообщение");
        entityCancels.put(Entity.MESSAGEREPORT, "кассовый отчет");
        entityCancels.put(Entity.MESSAGEDISPLAYCLIENT, "сообщение");
        entityCancels.put(Entity.PRODUCT_GROUP, "группу товаров");
        entityCancels.put(Entity.PRODUCT_LIST, "список товаров");
        entityCancels.put(Entity.CARD_GROUP, "группу карт");
        entityCancels.put(Entity.PRODUCT_OPTIONS, "признаки товаров");
        entityCancels.put(Entity.MULTI_DOUBLE, "список");
        entityCancels.put(Entity.MULTI_INT, "список");
        entityCancels.put(Entity.MULTI_STRING, "список");
        entityCancels.put(Entity.MULTI_TEXT, "список");
        entityCancels.put(Entity.BONUS, "бонусную акцию");
        entityCancels.put(Entity.LIMIT, "правило списания");
        entityCancels.put(Entity.ADVERTISING, "рекламу");
        entityCancels.put(Entity.COUPON_CAMPAIGN, "купонную акцию");
        entityCancels.put(Entity.COUPON, "купон");
        entityCancels.put(Entity.CLIENT, "клиента");
        entityCancels.put(Entity.CARD, "карту");
        entityCancels.put(Entity.CERTIFICATE_GROUP, "группу сертификатов");
        entityCancels.put(Entity.BONUS_AUTO_ACCRUE, "акцию автоначисления бонусов");
        entityCancels.put(Entity.MESSAGE, "рассылка");
        entityCancels.put(Entity.MESSAGE_SMS, "SMS");
        entityCancels.put(Entity.MESSAGE_EMAIL, "e-mail");
        entityCancels.put(Entity.ACCUMULATION_DISCOUNT, "список диапазонов");
        entityCancels.put(Entity.LIFE_LIMIT, "срок действия");
        entityCancels.put(Entity.COUPON_FORMAT, "формат печати купона");
        entityCancels.put(Entity.BARCODES, "штрих-коды товаров");
        entityCancels.put(Entity.CARDS, "номера карт клиентов");
        entityCancels.put(Entity.CODES, "коды товаров");
        entityCancels.put(Entity.ORGANIZATION, "организацию");
        entityCancels.put(Entity.VALUT, "валюту");
        entityCancels.put(Entity.POSITION_NOTIFICATION, "уведомление для позиции");
    }

    static {
        errorSave = new HashMap<>();
        errorSave.put(Entity.PRODUCT_OPTIONS, "Не выбраны признаки товаров!");
        errorSave.put(Entity.MULTI_DOUBLE, "Не добавлен список!");
        errorSave.put(Entity.MULTI_INT, "Не добавлен список!");
        errorSave.put(Entity.MULTI_STRING, "Не добавлен список строк!");
        errorSave.put(Entity.MULTI_TEXT, "Не добавлен список строк!");
        errorSave.put(Entity.BARCODES, "Не выбраны штрих-коды товаров!");
        errorSave.put(Entity.CARDS, "Не выбраны номера карт клиентов!");
        errorSave.put(Entity.CODES, "Не выбраны коды товаров!");
        errorSave.put(Entity.ORGANIZATION, "Не выбрана организация!");
        errorSave.put(Entity.VALUT, "Не выбрана валюта");
    }

    /**
     * Example: getTitle(COPY, COUPON) takes the ADD/COPY prefix "Добавление " and appends
     * "купона", giving "Добавление купона". A null mode throws NullPointerException from the enum
     * switch.
     */
    public static String getTitle(Mode mode, Entity entity) {
        StringBuilder sb = new StringBuilder();
        switch (mode) {
            case ADD:
            case COPY:
                sb.append("Добавление ");
                break;
            case EDIT:
                sb.append("Редактирование ");
                break;
            case EDIT_DRAFT_ACTIVE:
                sb.append("Редактирование черновика активной ");
                break;
        }
        // If the entity has no entry, get returns null and StringBuilder appends the four
        // characters "null" to the prefix.
        sb.append(entityTitles.get(entity));
        return sb.toString();
    }

    /**
     * ADD and COPY share wording in every text method, and EDIT and EDIT_DRAFT_ACTIVE differ only
     * in the heading.
     */
    public enum Mode {
        ADD, EDIT, COPY, EDIT_DRAFT_ACTIVE
    }

    /**
     * Example: getTextCancel(EDIT, CARD) gives "Не сохранять " plus "карту". EDIT_DRAFT_ACTIVE
     * yields the same text, and a missing entity entry appends "null" just as getTitle does.
     */
    public static String getTextCancel(Mode m, Entity e) {
        StringBuilder sb = new StringBuilder();
        switch (m) {
            case ADD:
            case COPY:
                sb.append("Не добавлять ");
                break;
            case EDIT:
                sb.append("Не сохранять ");
                break;
            case EDIT_DRAFT_ACTIVE:
                sb.append("Не сохранять ");
                break;
        }
        sb.append(entityCancels.get(e));
        return sb.toString();
    }

    /**
     * It reads entityCancels rather than entityTitles, so getTextSave(ADD, CARD) gives "Добавить
     * карту" and matches the cancel button's noun. A null mode throws from the switch.
     */
    public static String getTextSave(Mode m, Entity e) {
        StringBuilder sb = new StringBuilder();
        switch (m) {
            case ADD:
            case COPY:
                sb.append("Добавить ");
                break;
            case EDIT:
                sb.append("Сохранить ");
                break;
            case EDIT_DRAFT_ACTIVE:
                sb.append("Сохранить ");
                break;
        }
        sb.append(entityCancels.get(e));
        return sb.toString();
    }

    /**
     * Callers get null for any entity outside the ten with messages, or for a null entity, and
     * must handle that.
     */
    public static String getErrorSave(Entity entity) {
        return errorSave.get(entity);
    }

    /**
     * MESSAGECOUPON is the only constant with no entry in any of the three maps.
     */
    public enum Entity {
        CAMPAIGN, RESULT, CATALOG, PRODUCT_LIST, CONDITION, MESSAGECASH, MESSAGECLIENT, MESSAGEREPORT,
        MESSAGEDISPLAYCLIENT, MESSAGECOUPON, PRODUCT_GROUP, CARD_GROUP, PRODUCT_OPTIONS, MULTI_DOUBLE,
        MULTI_INT, MULTI_STRING, MULTI_TEXT, BONUS, LIMIT, ADVERTISING, COUPON_CAMPAIGN, COUPON, CLIENT, CARD,
        COMPOSITE, CERTIFICATE_GROUP, BONUS_AUTO_ACCRUE, MESSAGE, MESSAGE_SMS, MESSAGE_EMAIL, ACCUMULATION_DISCOUNT,
        COUPON_FORMAT, BARCODES, CARDS, CODES, ORGANIZATION, LIFE_LIMIT, VALUT, POSITION_NOTIFICATION
    }
}
