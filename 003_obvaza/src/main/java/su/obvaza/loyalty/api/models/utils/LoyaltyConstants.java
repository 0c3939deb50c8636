/*
 * Gathers program-wide constants: paging and split-panel settings, fields loaded for the campaign
 * table, month and weekday names, and read-only lookup maps built once in the static block from
 * enums. It also defines nested enums for campaign collections, report value kinds, server modes
 * and short weekday names. The maps are unmodifiable wrappers, so any put on them throws
 * UnsupportedOperationException.
 */
package su.obvaza.loyalty.api.models.utils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.template.VariableType;

/**
 * Общие константы программы.
 */
public final class LoyaltyConstants {

    /** идентификаторы шаблонов, созданных пользователем, начинаются с этого числа */
    public static final int USER_TEMPLATES_MIN_ID = 1000;

    /** строк на странице таблицы акций */
    public static final int TABLE_PAGE_LENGTH = 15;
    /** положение разделителя таблицы акций и сведений об акции, % */
    public static final float DEFAULT_SPLIT_POSITION = 65f;
    /**
     * Bounds for the split position, in percent like the default of 65, which lies between them.
     */
    public static final float MIN_SPLIT_POSITION = 30f;
    public static final float MAX_SPLIT_POSITION = 85f;
    /** поля акций, которые загружаются для таблицы акций */
    public static final String[] TABLE_FIELDS = {"id", "code", "name", "state", "create", "begin", "end",
            "parentId", "compositeParentId", "minPriceIgnored"};

    /** названия месяцев в родительном падеже (для дат вида "1 января 2020") */
    public static final String[] RUSSIAN_MONTHS = {"января", "февраля", "марта", "апреля", "мая", "июня",
            "июля", "августа", "сентября", "октября", "ноября", "декабря"};

    /** названия дней недели по номерам (понедельник - 1) */
    public static final Map<Integer, String> WEEK_DAYS;

    /** названия типов переменных шаблонов */
    public static final Map<VariableType, String> VARIABLE_TYPES_NAMES;

    /** названия меток шаблонов результата */
    public static final Map<ResultTemplate.ResultTemplateTag, String> RESULT_TEMPLATE_TAG_STRING_MAP;

    /** имена коллекций акций */
    public static final Map<CollectionName, String> CAMPAIGN_COLLECTION_NAMES;

    static {
        // Keys are DayOfWeek ordinals plus one: MONDAY with ordinal 0 gets key 1 and SUNDAY with
        // ordinal 6 gets 7, matching WeekDaysShort numbers; reordering DayOfWeek renumbers the
        // days.
        Map<Integer, String> weekDays = new HashMap<>();
        for (DayOfWeek day : DayOfWeek.values()) {
            weekDays.put(day.ordinal() + 1, day.getLocalName());
        }
        WEEK_DAYS = Collections.unmodifiableMap(weekDays);

        // EnumMap iterates in VariableType declaration order; all 34 VariableType constants get a
        // name here, so a new type needs its own line or lookups for it return null.
        Map<VariableType, String> types = new EnumMap<>(VariableType.class);
        types.put(VariableType.INT, "Целое число");
        types.put(VariableType.DOUBLE, "Дробное число");
        types.put(VariableType.STRING, "Строка");
        types.put(VariableType.TEXT, "Текст");
        types.put(VariableType.DATE, "Дата");
        types.put(VariableType.DATE_TIME, "Дата и время");
        types.put(VariableType.BOOL_TEXT, "Да/Нет");
        types.put(VariableType.CHOOSE, "Выбор из списка");
        types.put(VariableType.SELECT, "Выбор");
        types.put(VariableType.MULTISELECT, "Множественный выбор");
        types.put(VariableType.MULTI_INT, "Список целых чисел");
        types.put(VariableType.MULTI_DOUBLE, "Список дробных чисел");
        types.put(VariableType.MULTI_STRING, "Список строк");
        types.put(VariableType.MULTI_TEXT, "Список текстов");
        types.put(VariableType.CODE, "Код товара");
        types.put(VariableType.CODES, "Коды товаров");
        types.put(VariableType.BARCODE, "Штрихкод");
        types.put(VariableType.BARCODES, "Штрихкоды");
        types.put(VariableType.PRODUCT_LIST, "Список товаров");
        types.put(VariableType.CATALOG, "Каталог");
        types.put(VariableType.PRODUCT_GROUPS, "Группы товаров");
        types.put(VariableType.PRODUCT_OPTIONS, "Признаки товаров");
        types.put(VariableType.CARD, "Номер карты");
        types.put(VariableType.CARDS, "Номера карт");
        types.put(VariableType.CARD_GROUPS, "Группы карт");
        types.put(VariableType.INPUT_SOURCE_CARD, "Способ ввода карты");
        types.put(VariableType.SEGMENT_GROUP, "Сегменты клиентов");
        types.put(VariableType.COUPON_GENERATION, "Генерация купона");
        types.put(VariableType.ACCUMULATION, "Накопления");
        types.put(VariableType.VALUT, "Валюта");
        types.put(VariableType.LIFE_LIMIT, "Срок действия");
        types.put(VariableType.TIME_LIMIT, "Время действия");
        types.put(VariableType.STATIC_TEXT, "Статический текст");
        types.put(VariableType.UNKNOWN, "Неизвестный тип");
        VARIABLE_TYPES_NAMES = Collections.unmodifiableMap(types);

        // Copies each tag's own short name, so the map always agrees with ResultTemplateTag and
        // needs no edit when a tag is added.
        Map<ResultTemplate.ResultTemplateTag, String> tags = new EnumMap<>(ResultTemplate.ResultTemplateTag.class);
        for (ResultTemplate.ResultTemplateTag tag : ResultTemplate.ResultTemplateTag.values()) {
            tags.put(tag, tag.getLocalShortName());
        }
        RESULT_TEMPLATE_TAG_STRING_MAP = Collections.unmodifiableMap(tags);

        // Maps each collection to its stored name; the private collectionName field is readable
        // here because members of a nested enum are visible in the enclosing class. The id
        // generator checks every value of this map when looking for a free campaign code.
        Map<CollectionName, String> collections = new EnumMap<>(CollectionName.class);
        for (CollectionName collectionName : CollectionName.values()) {
            collections.put(collectionName, collectionName.collectionName);
        }
        CAMPAIGN_COLLECTION_NAMES = Collections.unmodifiableMap(collections);
    }

    /**
     * Only static members are used, so instances are not allowed.
     */
    private LoyaltyConstants() {
    }

    /**
     * Коллекция, в которой хранятся акции одного вида.
     */
    public enum CollectionName {

        /**
         * The first argument is the stored collection name used by forString and the collection
         * map, the second a Russian display name returned by getLocalName.
         */
        DISCOUNT("discountCampaigns", "Скидки"),
        BONUS("bonusCampaigns", "Бонусы"),
        LIMIT("limitCampaigns", "Списание"),
        ADVERTISING("advertisingCampaigns", "Реклама"),
        BONUS_AUTO_ACCRUE("bonusAutoAccrueCampaigns", "Автоначисления бонусов"),
        COUPON("couponCampaigns", "Купоны");

        private final String collectionName;
        private final String localName;

        CollectionName(String collectionName, String localName) {
            this.collectionName = collectionName;
            this.localName = localName;
        }

        /**
         * @return название вида акций
         */
        public String getLocalName() {
            return localName;
        }

        /**
         * @return коллекция по её имени; null, если такой нет
         */
        public static CollectionName forString(String collectionName) {
            // Compares stored names exactly over all six constants: "discountCampaigns" gives
            // DISCOUNT, while a display name such as "Скидки", a different letter case or null
            // gives null.
            for (CollectionName name : values()) {
                if (name.collectionName.equals(collectionName)) {
                    return name;
                }
            }
            return null;
        }
    }

    /**
     * Вид значения отчёта, который результат акции передаёт на кассу.
     */
    public enum ReportType {

        /**
         * Each constant carries a lower-case value from getType, which differs from name():
         * XML.name() is "XML", XML.getType() is "xml".
         */
        XML("xml"),
        NAME("name");

        private final String type;

        ReportType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

    /**
     * Режим работы сервера (бонусов, сертификатов, купонов).
     */
    public enum ServerMode {
        FULL_MODE,
        LIGHT_MODE
    }

    /**
     * Краткие названия дней недели и их номера (понедельник - 1).
     */
    public enum WeekDaysShort {

        /**
         * Numbers are stored explicitly rather than taken from ordinals, and agree with WEEK_DAYS
         * keys: Monday 1, Sunday 7.
         */
        MONDAY("Пн", 1),
        TUESDAY("Вт", 2),
        WEDNESDAY("Ср", 3),
        THURSDAY("Чт", 4),
        FRIDAY("Пт", 5),
        SATURDAY("Сб", 6),
        SUNDAY("Вс", 7);

        private final String dayName;
        private final Integer dayNumber;

        WeekDaysShort(String dayName, Integer dayNumber) {
            this.dayName = dayName;
            this.dayNumber = dayNumber;
        }

        public String getDayName() {
            return dayName;
        }

        public Integer getDayNumber() {
            return dayNumber;
        }
    }
}
