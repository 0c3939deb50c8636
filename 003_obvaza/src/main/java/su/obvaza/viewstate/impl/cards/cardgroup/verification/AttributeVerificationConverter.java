/*
 * Vaadin converter between an AttributeVerification constant and its integer code. Null passes
 * through unchanged in both directions. An unknown code such as 9 becomes null rather than an
 * error Result.
 */
package su.obvaza.viewstate.impl.cards.cardgroup.verification;

import com.vaadin.data.Converter;
import com.vaadin.data.Result;
import com.vaadin.data.ValueContext;

public class AttributeVerificationConverter implements Converter<AttributeVerification, Integer>
{
    @Override
    public Result<Integer> convertToModel(AttributeVerification value, ValueContext context)
    {
        return value == null ? Result.ok(null) : Result.ok(value.getValue());
    }


    @Override
    public AttributeVerification convertToPresentation(Integer value, ValueContext context)
    {
        if (value == null)
        {
            return null;
        }
        else
        {
            return AttributeVerification.getAttributeByValue(value);
        }
    }
}
