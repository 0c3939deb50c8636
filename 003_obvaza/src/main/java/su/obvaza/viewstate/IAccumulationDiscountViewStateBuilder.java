/*
 * Contract for a single-component view that takes an Accumulation, a ModeForm mode and a callback
 * whose exec receives an Accumulation.
 */
package su.obvaza.viewstate;

import java.io.Serializable;

import su.obvaza.loyalty.api.models.Accumulation;
import su.obvaza.viewstate.impl.ModeForm;

public interface IAccumulationDiscountViewStateBuilder extends SingleComponentViewStateBuilder {

    ModeForm.Mode getMode();
    void setMode(ModeForm.Mode mode);

    void setCallback(IAccumulationDiscountViewStateBuilder.FormCallback callback);
    void setAccumulationDiscount(Accumulation accumulationDiscount);

    /**
     * Serializable, so a view holding the callback can itself be serialized.
     */
    interface FormCallback extends Serializable{
        void exec(Accumulation accumulation);
    }
}
