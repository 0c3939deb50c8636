/*
 * Contract for a life limit form that takes a LifeLimit or its id, a ModeForm mode and a
 * simple-mode flag. Validity can be checked for a passed LifeLimit or through the no-argument
 * overload. Results go to a callback with separate save and cancel methods.
 */
package su.obvaza.viewstate;

import java.io.Serializable;

import su.obvaza.loyalty.api.models.lifelimit.LifeLimit;
import su.obvaza.viewstate.impl.ModeForm;

public interface ILifeLimitViewStateBuilder extends SingleComponentViewStateBuilder {

    ModeForm.Mode getMode();
    void setMode(ModeForm.Mode mode);
    void setCallback(ILifeLimitViewStateBuilder.FormCallback callback);

    void setLifeLimit(LifeLimit lifeLimit);
    void setIdLifeLimit(String idLifeLimit);
    void setSimpleMode(boolean simpleMode);
    Boolean isLifeLimitValid(LifeLimit lifeLimit);
    Boolean isLifeLimitValid();

    interface FormCallback extends Serializable {
        void save(LifeLimit lifeLimit);
        void cancel();
    }
}
