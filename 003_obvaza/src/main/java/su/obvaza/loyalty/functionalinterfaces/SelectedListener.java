package su.obvaza.loyalty.functionalinterfaces;

@FunctionalInterface
public interface SelectedListener<T> {
    /**
     * Listener of event when object was selected
     * @param entity entity that was selected
     */
    void selected(T entity);
}
