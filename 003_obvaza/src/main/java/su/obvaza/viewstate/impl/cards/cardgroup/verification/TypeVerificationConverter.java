/*
 * Vaadin converter that stores a TypeVerification as its constant name. Null passes through
 * unchanged. A string that matches no constant exactly, such as "sms", makes valueOf throw
 * IllegalArgumentException instead of returning null.
 */
package su.obvaza.viewstate.impl.cards.cardgroup.verification;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

public class TypeVerificationConverter implements Converter<TypeVerification, String>
{
    @Override
    public Result<String> convertToModel(TypeVerification value, ValueContext context)
    {
        return value == null ? Result.ok(null) : Result.ok(value.toString());
    }


    @Override
    public TypeVerification convertToPresentation(String value, ValueContext context)
    {
        if (value == null)
        {
            return null;
        }
        else
        {
            return TypeVerification.valueOf(value);
        }
    }
}
