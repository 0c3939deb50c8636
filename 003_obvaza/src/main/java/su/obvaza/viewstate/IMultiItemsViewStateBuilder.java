/*
 * Contract for a view over a list of MultiItem values with a ModeForm mode and a VariableType. The
 * list is read back through getMultiItems or handed whole to the Serializable callback's exec.
 */
package su.obvaza.viewstate;

import java.io.Serializable;
import java.util.List;

import su.obvaza.loyalty.api.models.MultiItem;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.viewstate.impl.ModeForm;

public interface IMultiItemsViewStateBuilder extends SingleComponentViewStateBuilder {

    void setMultiItems(List<MultiItem> multiItems);
    List<MultiItem> getMultiItems();
    ModeForm.Mode getMode();
    void setMode(ModeForm.Mode mode);
    void setType(VariableType type);
    void setCallback(IMultiItemsViewStateBuilder.MultiItemsViewCallback callback);

    interface MultiItemsViewCallback extends Serializable{
        void exec(List<MultiItem> multiItems);
    }
}
