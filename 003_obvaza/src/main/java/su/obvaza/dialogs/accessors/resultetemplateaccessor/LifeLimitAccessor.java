package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import su.obvaza.loyalty.api.models.lifelimit.LifeLimit;
import su.obvaza.loyalty.api.models.template.VariableType;

/**
 * Button accessor for a life limit. The value is the limit's id. The caption comes from
 * LifeLimitUtils, and the whole object goes into the button's data.
 */
public class LifeLimitAccessor extends ButtonAccessor
{
    private LifeLimit lifeLimit;
    private String display = "";

    @Override
    public VariableType getType()
    {
        return VariableType.LIFE_LIMIT;
    }

    @Override
    public String getDisplay()
    {
        return display;
    }

    @Override
    public boolean isEmpty()
    {
        return lifeLimit == null;
    }

    @Override
    public Object getValue()
    {
        if (lifeLimit == null)
        {
            return null;
        }
        return lifeLimit.getId();
    }

    @Override
    public void setValue(Object value)
    {
        // A non-LifeLimit value fails the cast; null leaves the accessor empty and the caption is
        // still computed from null.
        lifeLimit = (LifeLimit) value;
        display = getDisplayValue();
        setCaption(display);
        unwrap().setData(lifeLimit);
    }

    private String getDisplayValue()
    {
        return LifeLimitUtils.getHumanizedDisplayValue(lifeLimit);
    }
}
