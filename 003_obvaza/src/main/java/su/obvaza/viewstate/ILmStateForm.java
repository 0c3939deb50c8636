/*
 * Single-component form contract that adds a setter for a last-unloaded caption.
 */
package su.obvaza.viewstate;

public interface ILmStateForm extends SingleComponentViewStateBuilder {

    void setCaptionLastUnloaded(String caption);
}
