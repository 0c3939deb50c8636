/*
 * Fixed, immutable caption lists for checkbox groups, plus one list of property keys; the private
 * constructor throws so the class is never instantiated. Because BitMaskToSetConverter maps each
 * entry's list index to a bit, reordering or inserting entries changes which stored bit means
 * which option.
 */
package su.obvaza.CustomCheckBoxGroupValues;

import com.google.common.collect.ImmutableList;

public final class CustomCheckboxGroupValues
{
    private CustomCheckboxGroupValues()
    {
        throw new UnsupportedOperationException();
    }

    public static final ImmutableList<String> INPUT_CARD_MODE = ImmutableList.of("Вручную", "Сканер штрих кода", "Картридер",
            "Банковский терминал", "Удаленно");

    public static final ImmutableList<String> CARD_OPTIONS = ImmutableList.of("Запрет возврата бонусных баллов");

    public static final ImmutableList<String> OPTIONS = ImmutableList.of("Отправлять чек на email", "Email подтвержден",
            "Отправлять чек на телефон", "Телефон подтвержден", "Всегда печатать чек");

    public static final ImmutableList<String> COMMUNICATIONS = ImmutableList.of("По номеру телефона", "Telegram",
            "Электронная почта", "SMS");

    public static final ImmutableList<String> OPTIONS_FTL_PROP = ImmutableList.of("sendchecktoemail", "emailconfirmed");
}
