/*
 * Builds a ResultButtonSet whose getters and setters read and write two named fields of a bean
 * through reflection. The fields are looked up on the bean's direct superclass, made accessible
 * and read once before the adapter is returned. Each later get or set goes to the live field on
 * the same bean, so a value set through the adapter is what the bean itself sees.
 */
package su.obvaza.viewstate.ui.result.spec;

import com.vaadin.ui.Button;

import java.lang.reflect.Field;

import org.springframework.stereotype.Service;

import su.obvaza.loyalty.vaadin.ui.components.BigStrangeButton;

@Service
public class ResultButtonSetBinder {

    private static final String ACCESS_EXCEPTION_MESSAGE =
            "Unreachable code place: can't read field which has been read before.";

    public ResultButtonSet bind(Object bean, final String bigButtonFieldName, final String buttonFieldName) {
        try {
            // Fields are read once here so that access problems surface at bind time
            final Field bigBtnField = bean.getClass().getSuperclass().getDeclaredField(bigButtonFieldName);
            bigBtnField.setAccessible(true);
            bigBtnField.get(bean);
            final Field btnField = bean.getClass().getSuperclass().getDeclaredField(buttonFieldName);
            btnField.setAccessible(true);
            btnField.get(bean);
            // The adapter keeps no copy of either button; it captures the bean and both Field
            // objects.
            return new ResultButtonSet() {
                @Override
                public BigStrangeButton getBigButton() {
                    try {
                        // A field holding a value of another type fails here with
                        // ClassCastException, which is not caught.
                        return (BigStrangeButton) bigBtnField.get(bean);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(ACCESS_EXCEPTION_MESSAGE, e);
                    }
                }

                @Override
                public void setBigButton(BigStrangeButton bigButton) {
                    try {
                        bigBtnField.set(bean, bigButton);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(ACCESS_EXCEPTION_MESSAGE, e);
                    }
                }

                @Override
                public Button getButton() {
                    try {
                        return (Button) btnField.get(bean);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(ACCESS_EXCEPTION_MESSAGE, e);
                    }
                }

                @Override
                public void setButton(Button button) {
                    try {
                        btnField.set(bean, button);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(ACCESS_EXCEPTION_MESSAGE, e);
                    }
                }
            };
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("Unable to access field", e);
        } catch (NoSuchFieldException e) {
            throw new IllegalStateException("Unable to access field", e);
        }
    }

}
