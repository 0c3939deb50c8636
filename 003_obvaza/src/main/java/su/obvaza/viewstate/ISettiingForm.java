/*
 * Adds no members; it only tags a form as a single-component view state builder.
 */
package su.obvaza.viewstate;

public interface ISettiingForm extends SingleComponentViewStateBuilder {

}
