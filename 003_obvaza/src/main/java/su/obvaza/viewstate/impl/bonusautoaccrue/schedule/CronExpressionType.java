/*
 * Lists the preset bonus auto-accrual schedules, each with a Russian display title and a Quartz
 * cron string. getByExpression maps a stored cron string back to its preset and falls back to
 * MANUAL for anything that matches no preset.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue.schedule;

import java.util.Arrays;

/**
 * Предопределённый список возможных cron-expression
 */
public enum CronExpressionType {
    /**
     * Quartz fields run seconds, minutes, hours, day-of-month, month, day-of-week, so every preset
     * fires at midnight.
     */
    DAILY("Раз в день", "0 0 0 * * ?"),
    WEEKLY("Раз в неделю", "0 0 0 ? * MON"),
    MONTHLY("Раз в месяц", "0 0 0 1 * ?"),
    QUARTERLY("Раз в квартал", "0 0 0 1 */3 ?"),
    YEARLY("Раз в год", "0 0 0 1 1 ?"),
    MANUAL("Вручную", "");

    private final String title;
    private final String expression;

    CronExpressionType(String title, String expression) {
        this.title = title;
        this.expression = expression;
    }

    /**
     * Matching is exact string equality, so a null or differently spaced but equivalent expression
     * matches no preset and yields MANUAL.
     */
    public static CronExpressionType getByExpression(String expression) {
        return Arrays.stream(CronExpressionType.values())
                .filter(cronExpressionType -> cronExpressionType.getExpression().equals(expression))
                .findFirst()
                .orElse(CronExpressionType.MANUAL);
    }

    public String getTitle() {
        return title;
    }

    public String getExpression() {
        return expression;
    }
}
