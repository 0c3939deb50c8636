/*
 * Vaadin converter between an InputSourceVerification constant and its integer code. Null passes
 * through unchanged. An unlisted code, including combinations such as 6, becomes null rather than
 * an error Result.
 */
package su.obvaza.viewstate.impl.cards.cardgroup.verification;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

public class InputSourceVerificationConverter implements Converter<InputSourceVerification, Integer>
{
    @Override
    public Result<Integer> convertToModel(InputSourceVerification value, ValueContext context)
    {
        return value == null ? Result.ok(null) : Result.ok(value.getValue());
    }


    @Override
    public InputSourceVerification convertToPresentation(Integer value, ValueContext context)
    {
        if (value == null)
        {
            return null;
        }
        else
        {
            return InputSourceVerification.getInputMaskByValue(value);
        }
    }
}
