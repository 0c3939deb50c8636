/*
 * Declares an empty marker interface with no methods, fields or constants.
 */
package su.obvaza.loyalty.vaadin.conditions;

public interface ConditionSettingsPlaceholder {

}
