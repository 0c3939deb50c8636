/*
 * Contract for a view taking CouponSettings and a ModeForm mode. It declares no getter for the
 * settings, so the callback's exec is the only way the interface hands them back.
 */
package su.obvaza.viewstate;

import java.io.Serializable;

import su.obvaza.loyalty.api.models.CouponSettings;
import su.obvaza.viewstate.impl.ModeForm;

public interface ICouponGenerationViewStateBuilder extends SingleComponentViewStateBuilder {

    void setCouponSettings(CouponSettings couponSettings);
    ModeForm.Mode getMode();
    void setMode(ModeForm.Mode mode);
    void setCallback(ICouponGenerationViewStateBuilder.FormCallback callback);

    interface FormCallback extends Serializable {
        void exec(CouponSettings couponSettings);
    }
}
