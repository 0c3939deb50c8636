/*
 * Adds no members; it tags the form as a single-component view state builder.
 */
package su.obvaza.viewstate;

public interface IUserAuditForm extends SingleComponentViewStateBuilder {
}
