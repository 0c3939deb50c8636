/*
 * Contract for a view over string-keyed SimpleCardGroup values with a ModeForm mode. The
 * Serializable callback's exec receives the whole map at once, not single groups.
 */
package su.obvaza.viewstate;

import java.io.Serializable;
import java.util.Map;

import su.obvaza.loyalty.api.models.SimpleCardGroup;
import su.obvaza.viewstate.impl.ModeForm;

public interface ICardGroupViewStateBuilder extends SingleComponentViewStateBuilder {

    Map<String, SimpleCardGroup> getCardGroups();
    void setCardGroups(Map<String, SimpleCardGroup> cardGroups);
    ModeForm.Mode getMode();
    void setMode(ModeForm.Mode mode);
    void setCallback(ICardGroupViewStateBuilder.CardGroupViewCallback callback);

    interface CardGroupViewCallback extends Serializable{
        void exec(Map<String, SimpleCardGroup> cardGroups);
    }
}
