/*
 * A Dozer custom converter that ignores the existing destination value and both classes, and
 * passes only the source value to DateConverterUtil.convertDate.
 */
package su.obvaza.viewstate.impl.utils.date;

import org.dozer.CustomConverter;

public class DozerLocalDateConverter implements CustomConverter {
    public Object convert(Object existingDestinationFieldValue, Object sourceFieldValue, Class<?> destinationClass, Class<?> sourceClass) {
        return DateConverterUtil.convertDate(sourceFieldValue);
    }
}
