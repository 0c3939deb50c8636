/*
 * Expands %name% placeholders in a string with values taken at call time: parts of the current
 * local date and time, a random number and a random UUID. Each call fills a new SpEL evaluation
 * context with these values as strings. Each placeholder is then resolved by looking up the
 * variable of the same name.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue.schedule;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.RandomUtils;
import org.springframework.expression.EvaluationContext;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

public class BonusScheduledImpactMacroReplace {

    /**
     * Private constructor blocks instantiation; the class offers only static methods.
     */
    private BonusScheduledImpactMacroReplace() {
    }


    /**
     * Replaces %name% macros with values of the matching context variables;
     * unknown macros are replaced by their bare name.
     */
    public static String macroReplace(String source) {
        SpelExpressionParser expressionParser = new SpelExpressionParser();
        EvaluationContext context = new StandardEvaluationContext();
        fillContext(context);

        // Only lowercase ASCII letters between percent signs count as a macro, so %Year% or %a1%
        // are left untouched.
        Matcher matcher = Pattern.compile("%[a-z]+%").matcher(source);
        while (matcher.find()) {
            String match = matcher.group();
            String stringToParse = match.replace("%", "");
            // Known names are evaluated as the SpEL variable reference #name; every value in the
            // context is a String, so the cast holds. Example: at 09 o'clock, T%hour%-%abc%
            // becomes T09-abc.
            String parsed = context.lookupVariable(stringToParse) == null ?
                    stringToParse
                    :
                    (String) expressionParser.parseExpression("#" + stringToParse).getValue(context);
            // replaceAll swaps every occurrence at once, so repeated macros, even %random% or
            // %uuid%, all get the same value. The matcher keeps scanning the original string, and
            // later matches of an already replaced macro change nothing.
            source = source.replaceAll(match, parsed);
        }
        return source;
    }

    /**
     * All values come from one Calendar reading, so the date and time fields agree with each
     * other. The formats use the default time zone and two-digit zero-padded fields.
     */
    private static void fillContext(EvaluationContext context) {
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        context.setVariable("year", String.valueOf(calendar.get(Calendar.YEAR)));
        context.setVariable("hour", new SimpleDateFormat("HH").format(date));
        context.setVariable("minute", new SimpleDateFormat("mm").format(date));
        context.setVariable("day", new SimpleDateFormat("dd").format(date));
        context.setVariable("month", new SimpleDateFormat("MM").format(date));
        context.setVariable("date", new SimpleDateFormat("yyyy-MM-dd").format(date));
        context.setVariable("datetime", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date));
        // Random number and UUID are drawn anew on every macroReplace call.
        context.setVariable("random", String.valueOf(RandomUtils.nextInt()));
        context.setVariable("uuid", String.valueOf(UUID.randomUUID()));
    }

}
