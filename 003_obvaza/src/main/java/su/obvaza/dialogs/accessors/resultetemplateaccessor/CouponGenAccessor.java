package su.obvaza.dialogs.accessors.resultetemplateaccessor;

import org.apache.commons.lang3.StringUtils;

import su.obvaza.loyalty.api.models.CouponSettings;
import su.obvaza.loyalty.api.models.template.VariableType;

/**
 * Button accessor for coupon generation settings. The value is the settings id. The caption shows
 * the settings name in single quotes or, when the name is empty, the number.
 */
public class CouponGenAccessor extends ButtonAccessor {
    private CouponSettings couponSettings;
    private String display = "";

    public VariableType getType() {
        return VariableType.COUPON_GENERATION;
    }

    public Object getValue() {
        if (couponSettings == null)
            return null;
        return couponSettings.getId();
    }

    public String getDisplay() {
        return display;
    }

    public void setValue(Object value) {
        couponSettings = (CouponSettings)value;
        display = "";
        // With a null name or an empty one, the number is shown; number A1 becomes 'A1'.
        // wrapIfMissing adds no second quote to text already quoted.
        if (couponSettings != null) {
            if (StringUtils.isEmpty(couponSettings.getName()))
                display = StringUtils.wrapIfMissing(couponSettings.getNumber(), "'");
            else {
                display = StringUtils.wrapIfMissing(couponSettings.getName(), "'");
            }
        }
        setCaption(display);
        unwrap().setData(couponSettings);
    }

    public boolean isEmpty() {
        // Emptiness depends on the number alone, not on the name.
        return (couponSettings == null) || (couponSettings.getNumber() == null) || (couponSettings.getNumber().isEmpty());
    }
}
