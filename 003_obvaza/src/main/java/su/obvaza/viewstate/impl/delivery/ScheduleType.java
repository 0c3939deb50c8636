/*
 * Preset delivery schedules, each pairing a display caption with a Quartz-style cron string;
 * forCron maps a stored cron back to its preset.
 */
package su.obvaza.viewstate.impl.delivery;

import org.apache.commons.lang3.StringUtils;

public enum ScheduleType {
    ONCE_PER_HOUR("Раз в час", "0 0 * * * ?"),
    ONCE_PER_DAY("Раз в день", "0 0 12 * * ?"),
    ONCE_PER_MONTH("Раз в месяц", "0 0 12 1 * ?"),
    USER_DEFINED("Расписание задано вручную", "0 */5 * * * ?");

    private String name;
    private String cron;

    ScheduleType(String name, String cron) {
        this.name = name;
        this.cron = cron;
    }

    /**
     * Only an exact string match counts: null or empty gives null, and any other unmatched cron,
     * such as "0 30 * * * ?", gives USER_DEFINED.
     */
    static ScheduleType forCron(String cron) {
        if (StringUtils.isEmpty(cron)) return null;
        for (ScheduleType type : ScheduleType.values()) {
            if (type.cron.equals(cron)) {
                return type;
            }
        }
        return ScheduleType.USER_DEFINED;
    }

    public String getName() {
        return name;
    }

    public String getCron() {
        return cron;
    }
}
