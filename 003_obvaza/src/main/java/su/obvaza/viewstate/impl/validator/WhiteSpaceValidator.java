/*
 * Rejects null, and text made only of whitespace, with the message given to the constructor. The
 * empty string passes, so "" is accepted but "   " is not, because trim leaves nothing.
 */
package su.obvaza.viewstate.impl.validator;

import com.vaadin.v7.data.Validator;

public class WhiteSpaceValidator implements Validator {

    private String error;

    public WhiteSpaceValidator(String notification) {
        this.error = notification;
    }

    @Override
    public void validate(Object o) throws InvalidValueException {
        if (o == null) {
            throw new InvalidValueException(error);
        } else {
            String value = o.toString();
            if (value.isEmpty()) {
                return;
            }
            if (value.trim().length() == 0) {
                throw new InvalidValueException(error);
            }
        }
    }
}
