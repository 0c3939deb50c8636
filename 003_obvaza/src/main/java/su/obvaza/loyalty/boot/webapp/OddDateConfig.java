/*
 * Singleton that holds the date 1 January 1900 and two Vaadin field validators with fixed Russian
 * error messages. One validator accepts dates after that day, the other accepts dates before now.
 * The validators are inner classes and read the date from this instance.
 */
package su.obvaza.loyalty.boot.webapp;

import com.vaadin.v7.data.validator.AbstractValidator;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, scopeName = "singleton")
public class OddDateConfig {

    private Date theDate1900;
    private OddDateValidator validator1900;
    private NowDateValidator validatorNow;

    public OddDateConfig() throws ParseException {
        DateFormat df = new SimpleDateFormat("yyyy-dd-MM");

        // With this pattern the string parses as day 01 of month 01 of 1900, at midnight in the
        // default time zone.
        this.theDate1900 = df.parse("1900-01-01");

        this.validator1900 = new OddDateValidator("Дата должна быть позже 01.01.1900");
        this.validatorNow = new NowDateValidator("Дата должна быть раньше текущей");
    }

    public Date getThatDate() {
        return theDate1900;
    }


    public OddDateValidator getValidator1900() {
        return validator1900;
    }

    public NowDateValidator getValidatorNow() {
        return validatorNow;
    }

    public class OddDateValidator extends AbstractValidator<Date> {

        public OddDateValidator(String errorMessage) {
            super(errorMessage);
        }

        @Override
        protected boolean isValidValue(Date date) {
            // An empty field passes; the comparison is strict, so midnight of 1 January 1900
            // itself is rejected.
            return date == null || (date != null && date.after(theDate1900));
        }

        @Override
        public Class<Date> getType() {
            return Date.class;
        }
    }

    public class NowDateValidator extends AbstractValidator<Date> {

        public NowDateValidator(String errorMessage) {
            super(errorMessage);
        }

        @Override
        protected boolean isValidValue(Date date) {
            // Compared against the clock at each validation, so a value equal to the current
            // millisecond fails.
            return date == null || (date != null && date.before(new Date()));
        }

        @Override
        public Class<Date> getType() {
            return Date.class;
        }
    }

}
