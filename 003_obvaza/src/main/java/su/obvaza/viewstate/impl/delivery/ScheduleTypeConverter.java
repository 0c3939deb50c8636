/*
 * Vaadin converter between the schedule combo box and the cronExpression string; a null type maps
 * to null, and conversion to the model always returns an ok result.
 */
package su.obvaza.viewstate.impl.delivery;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

public class ScheduleTypeConverter implements Converter<ScheduleType, String> {
    @Override
    public Result<String> convertToModel(ScheduleType scheduleType, ValueContext valueContext) {
        return Result.ok(scheduleType == null ? null : scheduleType.getCron());
    }

    @Override
    public ScheduleType convertToPresentation(String s, ValueContext valueContext) {
        return ScheduleType.forCron(s);
    }
}
