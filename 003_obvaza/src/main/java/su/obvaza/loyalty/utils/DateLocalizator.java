package su.obvaza.loyalty.utils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;

/**
 * Класс для возврата даты на русском.
 */
public class DateLocalizator {

    private DateLocalizator() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Возвращает на русском языке из java.util.Date
     * @param date
     * @return
     */
    public static String getRusDate(Date date) {
        Locale local = new Locale("ru", "RU");
        DateFormatSymbols russSymbol = DateFormatSymbols.getInstance(local);
        russSymbol.setMonths(LoyaltyConstants.RUSSIAN_MONTHS);
        SimpleDateFormat sdf = new SimpleDateFormat("d MMMM yyyy", russSymbol);
        return sdf.format(date);
    }

    /**
     * Возвращает на русском языке из java.time.LocalDate
     * @param date
     * @return
     */
    public static String getRusDate(LocalDate date) {
        Locale local = new Locale("ru", "RU");
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("d MMMM yyyy", local);
        return date.format(formatter);
    }
}
