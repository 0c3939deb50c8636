/*
 * Holds two enums of Russian display labels, one for card fields and one for client fields. Each
 * constant stores its label, and both getValue and toString return it, so printing a constant
 * gives the human-readable text rather than the constant name.
 */
package su.obvaza.viewstate.impl.cards.historychanges;

/**
 *
 * Класс - перечисление для показа расшифровки изменений
 * при детализации истории карты или клиента.
 * Под каждое значение - отдельное перечисление
 *
 */
public class NameFields {

    /**
     * Labels for card attributes; the order of the constants has no meaning here.
     */
    public enum CardNames {
        STATUS ("Статус"),
        MULTIPLICATOREND("Окончание действия множителя"),
        CARDSTATUS("Статус карты"),
        IDCARD("Идентификатор"),
        NUMBER ("Номер карты"),
        IDCLIENT ("Код владельца"),
        PINCODE("Пин код"),
        ACCOUNT_NUMBER("Номер счета"),
        LAST_KNOWN_BONUS_BALANCE("Последний баланс"),
        VALIDITYDATEBEG("Карта годна с"),
        LAST_KNOWN_BONUS_BALANCE_DATE("Дата последнего баланса"),
        IDCARDGROUP("Код группы"),
        VALIDITYDATEEND("Карта годна до"),
        CARD_SUM("Сумма на карте"),
        BLOCKED("Заблокирована"),
        MULTIPLICATORCURRENT("Текущий множитель"),
        MULTIPLICATOR("Множитель"),
        MULTIPLICATORBEG("Начало действия множителя"),
        SHOPCODE("Код домашнего магазина");

        /**
         * Each label is fixed when the constant is created and can only be read afterwards.
         */
        CardNames(String value){
            this.value = value;
        }

        private String value ;

        public String getValue(){
            return this.value;
        }

        /**
         * Returns the label instead of the constant name, so string joining or template output
         * prints the Russian text.
         */
        public String toString() {
            return this.value ;
        }
    }


    /**
     * Labels for client attributes; OPTIONS and EXTENDEDOPTIONS are separate constants with
     * separate labels.
     */
    public enum ClientNames {
        SPECIALDATE3NAME("Описание спец. даты 3"),
        BIRTHDAY("День рождения"),
        SEX("Пол"),
        OKPD("ОКПД"),
        USERID("Идентификатор пользователя"),
        IDCLIENT("Идентификатор клиента"),
        CODEWORD("Кодовое слово"),
        OKPO("ОКПО"),
        DOCUMENT("Документ"),
        SPECIALDATE3("Спец. дата 3"),
        SPECIALDATE2("Спец. дата 2"),
        SPECIALDATE1("Спец. дата 1"),
        NAME("ФИО"),
        INN("ИНН"),
        PHONENUMBER("Телефон"),
        TEXT("Описание"),
        OCCUPATION("Занятость"),
        ZIPCODE("Зип код"),
        CHILDRENCOUNT("Кол-во детей"),
        SPECIALDATE1NAME("Описание спец. даты 1"),
        EXTENDEDOPTIONS("Признаки"),
        ADDRESS("Адрес"),
        EMAIL("Email"),
        WEBPAGE("Сайт"),
        SPECIALDATE2NAME("Описание спец. даты 2"),
        SENDCHECKTOEMAIL("Отправлять чек по email"),
        EMAILCONFIRMED("Email подтвержден"),
        OPTIONS("Дополнительные опции");


        ClientNames(String value){
            this.value = value;
        }

        private String value ;

        public String getValue(){
            return this.value;
        }

        /**
         * Same as in CardNames: printing a constant gives its label.
         */
        @Override
        public String toString() {
            return this.value;
        }
    }
}
