/*
 * Contract for a single-component view that works on one Valut in a form mode, with a text filter
 * and a Serializable callback that receives the Valut.
 */
package su.obvaza.viewstate;

import java.io.Serializable;

import su.obvaza.loyalty.api.models.Valut;
import su.obvaza.viewstate.impl.ModeForm;

public interface IValutViewStateBuilder extends SingleComponentViewStateBuilder {

    void setValut(Valut valut);

    ModeForm.Mode getMode();

    void setMode(ModeForm.Mode mode);

    void setCallback(ValutCallBack callback);

    void defineFilter(String filter);

    interface ValutCallBack extends Serializable {
        void exec(Valut valut);
    }
}
