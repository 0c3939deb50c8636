/*
 * Page switcher built around an immutable PaginationResource that is replaced whole on every
 * change. Button clicks and setCurrentPage clamp the page into range and notify listeners. A user
 * change of page size keeps the total, starts again from page 1 and also notifies. setTotalCount
 * only shrinks the page when needed and redraws, without notifying, so a listener may call it
 * while handling an event. Every change ends in updateControls, which rewrites the "N из M" label
 * and enables or disables the four buttons.
 */
package su.obvaza.viewstate.impl.utils.pagination;

import com.vaadin.data.HasValue;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

/**
 * Переключатель страниц: первая / предыдущая / "страница N из M" / следующая / последняя
 * и выбор количества записей на странице. Каждый переход на страницу сообщается слушателям.
 */
public class Pagination extends CustomComponent {

    /**
     * Fixed page-size choices; the constructor merges the initial limit into them.
     */
    private static final Integer[] ITEMS_PER_PAGE = {10, 20, 50, 100};

    private final List<PageChangeListener> listeners = new ArrayList<>();
    private final Button firstButton = createButton(VaadinIcons.ANGLE_DOUBLE_LEFT, "Первая страница");
    private final Button previousButton = createButton(VaadinIcons.ANGLE_LEFT, "Предыдущая страница");
    private final Button nextButton = createButton(VaadinIcons.ANGLE_RIGHT, "Следующая страница");
    private final Button lastButton = createButton(VaadinIcons.ANGLE_DOUBLE_RIGHT, "Последняя страница");
    private final Label pageLabel = new Label();
    private final ComboBox<Integer> itemsPerPage = new ComboBox<>();

    /**
     * Not final: every change builds a new PaginationResource, and click handlers read this field
     * at click time.
     */
    private PaginationResource resource;

    /**
     * @param resource             начальное состояние
     * @param firstAndLastVisible  показывать ли кнопки перехода на первую и последнюю страницы
     */
    public Pagination(PaginationResource resource, boolean firstAndLastVisible) {
        this.resource = resource;

        firstButton.setVisible(firstAndLastVisible);
        lastButton.setVisible(firstAndLastVisible);
        firstButton.addClickListener((Button.ClickListener & Serializable) event -> setCurrentPage(1));
        // Uses the field, not the constructor parameter, so the step is taken from the current
        // page: 3 goes to 2. A step past either end is clamped by setCurrentPage.
        previousButton.addClickListener((Button.ClickListener & Serializable) event -> setCurrentPage(this.resource.page() - 1));
        nextButton.addClickListener((Button.ClickListener & Serializable) event -> setCurrentPage(this.resource.page() + 1));
        lastButton.addClickListener((Button.ClickListener & Serializable) event -> setCurrentPage(this.resource.totalPages()));

        // The TreeSet sorts the choices and removes duplicates: an initial limit of 25 gives 10,
        // 20, 25, 50, 100, while 50 adds nothing new.
        TreeSet<Integer> limits = new TreeSet<>();
        for (Integer limit : ITEMS_PER_PAGE) {
            limits.add(limit);
        }
        limits.add(resource.limit());
        itemsPerPage.setItems(limits);
        itemsPerPage.setEmptySelectionAllowed(false);
        itemsPerPage.setTextInputAllowed(false);
        itemsPerPage.setWidth("80px");
        itemsPerPage.addStyleName("tiny");
        itemsPerPage.setValue(resource.limit());
        itemsPerPage.addValueChangeListener((HasValue.ValueChangeListener<Integer> & Serializable) event -> {
            // Only user changes reset the page; the initial setValue above runs before this
            // listener is added.
            if (event.isUserOriginated() && event.getValue() != null) {
                // The total is kept and the page restarts at 1. For example, 95 records going from
                // 20 to 10 per page becomes page 1 of 10.
                this.resource = PaginationResource.newBuilder()
                        .setTotal(this.resource.total()).setLimit(event.getValue()).setPage(1).build();
                firePageChange();
            }
        });

        pageLabel.setSizeUndefined();

        HorizontalLayout layout = new HorizontalLayout(firstButton, previousButton, pageLabel, nextButton, lastButton, itemsPerPage);
        layout.setSpacing(true);
        layout.setMargin(false);
        layout.setComponentAlignment(pageLabel, Alignment.MIDDLE_CENTER);
        setCompositionRoot(layout);
        setSizeUndefined();
        // Shows the initial state without notifying listeners.
        updateControls();
    }

    /**
     * Переходит на страницу (номер с 1; номер вне диапазона приводится к ближайшей странице) и сообщает об этом слушателям
     */
    public void setCurrentPage(int page) {
        // Clamps to 1..totalPages: 0 becomes 1, and 9 with 5 pages becomes 5. Listeners are
        // notified even when the page does not change.
        int current = Math.min(Math.max(1, page), resource.totalPages());
        resource = PaginationResource.newBuilder().setTotal(resource.total()).setLimit(resource.limit()).setPage(current).build();
        firePageChange();
    }

    /**
     * Задаёт общее количество записей; текущая страница при необходимости уменьшается, слушатели не вызываются
     */
    public void setTotalCount(long totalCount) {
        // Builds a throwaway resource only to get the page count for the new total with the
        // current limit. For example, page 5 at limit 20 with the total dropping to 30 gives 2
        // pages, so the page becomes 2.
        PaginationResource withTotal = PaginationResource.newBuilder().setTotal(totalCount).setLimit(resource.limit()).build();
        resource = PaginationResource.newBuilder().setTotal(totalCount).setLimit(resource.limit())
                .setPage(Math.min(resource.page(), withTotal.totalPages())).build();
        updateControls();
    }

    public void setItemsPerPageVisible(boolean visible) {
        itemsPerPage.setVisible(visible);
    }

    public void addPageChangeListener(PageChangeListener listener) {
        listeners.add(listener);
    }

    private void firePageChange() {
        updateControls();
        PaginationResource event = resource;
        // Iterates over a copy, so a listener that registers another listener during notification
        // does not break the loop.
        for (PageChangeListener listener : new ArrayList<>(listeners)) {
            listener.pageChanged(event);
        }
    }

    private void updateControls() {
        int page = resource.page();
        int pages = resource.totalPages();
        pageLabel.setValue(page + " из " + pages);
        // With a single page, all four buttons are disabled.
        firstButton.setEnabled(page > 1);
        previousButton.setEnabled(page > 1);
        nextButton.setEnabled(page < pages);
        lastButton.setEnabled(page < pages);
    }

    private static Button createButton(VaadinIcons icon, String description) {
        Button button = new Button(icon);
        button.setDescription(description);
        button.addStyleName("tiny");
        button.addStyleName("borderless");
        return button;
    }

    /**
     * Serializable because listeners are held by the component and must be serializable along with
     * it.
     */
    @FunctionalInterface
    public interface PageChangeListener extends Serializable {
        void pageChanged(PaginationResource event);
    }
}
