/*
 * Lists the kinds of verification attribute, each with a numeric code from 0 to 2 and a Russian
 * display label. The static lookups turn a stored code back into a constant or a label, and
 * UNCONDITIONAL is the default.
 */
package su.obvaza.viewstate.impl.cards.cardgroup.verification;

import java.util.Objects;

public enum AttributeVerification
{
    UNCONDITIONAL(0, "Безусловная"),
    DEFERRED(1, "Отложенная"),
    BY_CONDITION(2, "По условию");

    public static final AttributeVerification DEFAULT_VALUE = UNCONDITIONAL;

    private Integer value;
    private String description;


    AttributeVerification(Integer value, String description)
    {
        this.value = value;
        this.description = description;
    }


    /**
     * Scans the constants in declaration order and returns the first whose code equals the
     * argument. A code with no match, such as 5, or a null argument returns null.
     */
    public static AttributeVerification getAttributeByValue(Integer value)
    {
        for (AttributeVerification type : AttributeVerification.values())
        {
            if (Objects.equals(type.getValue(), value))
            {
                return type;
            }
        }
        return null;
    }

    /**
     * There are three outcomes. Null gives "", an unknown code such as 7 gives "Неизвестно", and a
     * known code gives its label, so 1 gives "Отложенная".
     */
    public static String getDescriptionByValue(Integer value)
    {
        if(value == null)
        {
            return "";
        }
        AttributeVerification attibute = getAttributeByValue(value);
        if(attibute == null)
        {
            return "Неизвестно";
        }
        return attibute.getDescription();
    }


    public Integer getValue()
    {
        return value;
    }


    public String getDescription()
    {
        return description;
    }
}
