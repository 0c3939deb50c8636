/*
 * Fills every writable property of a bean with a zero-like value picked from its declared type.
 * initializeBean walks the descriptors that Commons BeanUtils reports and asks guessDefaultValue
 * for each value.
 */
package su.obvaza.viewstate.impl.cards;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.util.Date;

import org.apache.commons.beanutils.PropertyUtils;

/**
 * Initializes the writable properties of a bean with default values.
 *
 */
public class BeanInitializer {

    public static void initializeBean(Object bean) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        PropertyDescriptor[] propertyDescriptors = PropertyUtils.getPropertyDescriptors(bean);

        for (PropertyDescriptor propertyDescriptor : propertyDescriptors) {
            // Read-only properties, such as the class property derived from getClass, are skipped,
            // so setProperty is only called for properties that have a setter.
            if (PropertyUtils.isWriteable(bean, propertyDescriptor.getName())) {
                PropertyUtils.setProperty(bean,
                        propertyDescriptor.getName(),
                        guessDefaultValue(propertyDescriptor.getPropertyType()));
            }
        }
    }

    protected static Object guessDefaultValue(Class type) {
        // Each test asks whether the property type can hold the candidate class, so a broad type
        // such as Object or Number matches here first and gets BigDecimal 0; types matching no
        // branch, Date included, get null.
        if (type.isAssignableFrom(BigDecimal.class))
            return new BigDecimal(0);
        else if (type.isAssignableFrom(Integer.class) || type == Integer.TYPE)
            return new Integer(0);
        else if (type.isAssignableFrom(Double.class) || type == Double.TYPE)
            return new Double(0);
        else if (type.isAssignableFrom(String.class))
            return "";
        else if (type.isAssignableFrom(Date.class))
            return null;
        else
            return null;
    }

}
