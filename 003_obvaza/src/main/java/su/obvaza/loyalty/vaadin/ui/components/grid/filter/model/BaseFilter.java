/*
 * Common contract for filter models: each accepts one typed value through setValue.
 */
package su.obvaza.loyalty.vaadin.ui.components.grid.filter.model;

public interface BaseFilter<T> {
    void setValue(T value);
}
