/*
 * Session-scoped audit log page that shows UserAction records in a paged table filled by
 * UserAuditPagingService. Every filter, page button and page-size edit changes the shared
 * QueryManager (date range, user, substring, sort and page-range criteria), then calls
 * tableRebuild. tableRebuild reloads the current page and recomputes the last page index. The
 * range criteria read pageNumber and pageSize when the query runs, so those fields are updated
 * before each rebuild. Widgets come from a Clara template, so claraReadyPhase runs before
 * activateViewState, and setTargetComponent must be called before activateViewState.
 */
package su.obvaza.viewstate.impl.audit.form;

import com.vaadin.data.HasValue;
import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Table;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.commons.lang3.time.DateUtils;
import org.joda.time.LocalDateTime;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.data.domain.Sort;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.UserAction;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.IUserAuditForm;
import su.obvaza.viewstate.impl.audit.service.UserAuditPagingService;

/**
 * Страница журнала аудита пользователей
 */
@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "user-audit-form.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class UserAuditForm implements IUserAuditForm {

    private static final Logger log = LoggerFactory.getLogger(UserAuditForm.class);

    //---------------------------------------------
    // Dom's
    //---------------------------------------------

    @UiField("UserAuditRoot")
    private VerticalLayout userAuditRoot;

    // поле ввода количества записей на странице
    @UiField("auditsCount")
    private TextField auditsCount;

    // фильтры для таблицы аудита пользователей
    @UiField("userFilterCombo")
    private ComboBox userFilterCombo;
    /**
     * Free-text filter; a non-empty value adds a substring criterion to the query.
     */
    @UiField("userAuditTableFilterText")
    private TextField tableFilterText;

    // таблица аудита пользователей
    @UiField("userAuditTable")
    private Table userAuditTable;

    //layout для отображения номера страницы
    @UiField("pageNumber")
    private Label pageNumberLabel;

    /**
     * Shows the last page index plus one, which is the total number of pages; it is written only
     * through setPageCount.
     */
    @UiField("pageCount")
    private Label pageCountLabel;

    //переход на предыдущую страницу (скрыть записи, показанные на странице)
    @UiField("previousPage")
    private Button previousPage;
    /**
     * Advances one page while pageNumber is below pageCount.
     */
    @UiField("nextPage")
    private Button nextPage;
    /**
     * Reloads the current page with the criteria unchanged.
     */
    @UiField("refreshButton")
    private Button refreshButton;

    /**
     * Hosts the date filter layout taken from UserAuditFormDateFilterWindow.
     */
    @UiField
    private Panel dateFilterPanel;


    @UiField
    private HorizontalLayout auditFilterContainerLayout;

    /**
     * Clears the user combo; the combo's change listener then drops the user criterion and
     * rebuilds.
     */
    @UiField
    private Button resetUserFilterBtn;


    //---------------------------------------------
    // Beans
    //---------------------------------------------

    // доступ к коллекции аудита пользователя
    @Autowired
    private UserAuditPagingService userAuditPagingService;

    /**
     * Used directly to list the distinct userName values of the userAction collection for the user
     * filter.
     */
    @Autowired
    private MongoTemplate mongoTemplate;


    //---------------------------------------------
    // Fields
    //---------------------------------------------

    @Lazy
    @Autowired
    private UserAuditFormDateFilterWindow userAuditFormDateFilterWindow;

    /**
     * Shared query state: the listeners mutate its criteria lists, and getUserActions and
     * getUserActionsCount read them on each rebuild.
     */
    private UserAuditPagingService.QueryManager queryManager;
    private static final int DEFAULT_PAGE_SIZE = 10;

    /**
     * Records per page; replaced from auditsCount, and kept unchanged when the input is not an
     * integer.
     */
    private int pageSize = DEFAULT_PAGE_SIZE;                          // количество записей на странице
    /**
     * Zero-based current page; the label shows it plus one.
     */
    private int pageNumber = 0;                              // номер страницы
    /**
     * Zero-based index of the last page, not a page count; with 25 records and pageSize 10 it is
     * 2.
     */
    private int pageCount;

    /**
     * Updates the label and the field together, so the one-based number shown stays in step with
     * the zero-based value used by the range criteria.
     */
    private void setPageNumber(int pageNumber) {
        pageNumberLabel.setValue(String.valueOf(pageNumber + 1));
        this.pageNumber = pageNumber;
    }

    /**
     * Stores the last page index; the label shows index plus one, so index 2 displays 3.
     */
    private void setPageCount(int pageCount) {
        pageCountLabel.setValue(String.valueOf(pageCount + 1));
        this.pageCount = pageCount;
    }


    /**
     * Builds a fresh container on every call and loads the page selected by queryManager into it.
     * It then re-applies the visible columns, headers and widths. Finally it recomputes the last
     * page index from the total record count.
     */
    protected void tableRebuild() {

        log.debug("tableRebuild() ");
        BeanItemContainer<UserAction> container = new BeanItemContainer<>(UserAction.class);

        // The range criterion set in claraReadyPhase supplies first record pageNumber*pageSize and
        // record count pageSize.
        container.addAll(userAuditPagingService.getUserActions(queryManager));
        userAuditTable.setContainerDataSource(container);
        userAuditTable.setVisibleColumns(new Object[]{"userName", "date", "campaignId", "action"});
        userAuditTable.setColumnHeader("userName", "Пользователь");
        userAuditTable.setColumnWidth("userName", 120);
        userAuditTable.setColumnHeader("date", "Время");
        userAuditTable.setColumnWidth("date", 190);
        userAuditTable.setColumnHeader("action", "Действие");
        userAuditTable.setColumnHeader("campaignId", "id объекта");
        // campaignId starts hidden, but the user can expand it because column collapsing is
        // allowed in claraReadyPhase.
        userAuditTable.setColumnCollapsed("campaignId", true);

        // Определяем общее количество записей в таблице аудита пользователей
        // вычисляем индекс последней страницы выборки (страницы отсчитываются с нуля)
        int pageCount = 0;
        long rescordsCount = userAuditPagingService.getUserActionsCount(queryManager);
        // Example: 20 records with pageSize 10 gives (20-1)/10 = 1, so pages 0 and 1 exist. Zero
        // records or a non-positive page size leave the index at 0 and skip the division.
        if (pageSize > 0 && rescordsCount > 0)
            pageCount = (int) ((rescordsCount - 1) / pageSize);
        setPageCount(pageCount);
    }


    /**
     * Created here so the criteria lists exist before claraReadyPhase fills them.
     */
    public UserAuditForm() {
        queryManager = new UserAuditPagingService.QueryManager();
    }

    /**
     * Runs after Clara has injected the template widgets. It embeds the date filter and registers
     * the listeners. It sets the paging range criterion, does a first rebuild and adds the default
     * date-descending sort.
     */
    @Override
    public void claraReadyPhase() {

        // The filter's layout is shown inline in this panel rather than in a separate window.
        dateFilterPanel.setContent(userAuditFormDateFilterWindow.getUserAuditRootDateFilter());

        // The callback fires on OK and on filter removal. It always clears the previous date range
        // and adds a new one only when both dates are set, so a single date means no date limit.
        userAuditFormDateFilterWindow.open((result) -> {

            queryManager.getDateRangeCriteriaList().clear();
            if (result.getBeginDateField() != null && result.getEndDateField() != null) {
                queryManager.getDateRangeCriteriaList().add(new UserAuditPagingService.QueryManager.DateRangeCriteria() {

                    @Override
                    public Date getStartDate() {
                        // Truncates to midnight of the begin day so that whole day is included.
                        return DateUtils.truncate(result.getBeginDateField(), Calendar.DAY_OF_MONTH);
                    }

                    @Override
                    public Date getFinishDate() {
                        // Moves the end date to 23:59:59.999 of the same day, making the range
                        // include the entire end day.
                        org.joda.time.LocalDateTime dateTime = new org.joda.time.LocalDateTime(result.getEndDateField());
                        dateTime = dateTime.withTime(23, 59, 59, 999);
                        return dateTime.toDate();
                    }
                });
            }

            // Returns to the first page before reloading, since the old page may not exist under
            // the new filter.
            setPageNumber(0);
            tableRebuild();
        });

        userAuditTable.setColumnCollapsingAllowed(true);
        userAuditTable.setColumnReorderingAllowed(true);


        // Shows the initial page size; the value listener is attached later, so this triggers no
        // rebuild.
        auditsCount.setValue(String.valueOf(pageSize));

        // инициализация фильтров для таблицы аудита
        userFilterCombo.addItems(mongoTemplate.getCollection("userAction").distinct("userName"));

        // настройка кнопок перехода между страницами таблицы


        previousPage.addClickListener(new Button.ClickListener() {
            // Steps back one page only when not already on the first page.
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // страницы отсчитываются с нуля, но для пользователя отображается с единицы
                // поэтому определяем предыдущую страницу разница с отображением на экране в 1
                if (pageNumber > 0) {
                    setPageNumber(--pageNumber);
                    tableRebuild();
                }
            }
        });
        // Read when the query runs: the first record is pageNumber*pageSize, so page 2 with size
        // 10 starts at record 20.
        queryManager.setRangeCriteria(new UserAuditPagingService.QueryManager.RangeCriteria() {

            @Override
            public int getFirstRecord() {
                return pageNumber * getRecordCount();
            }

            @Override
            public int getRecordCount() {
                return pageSize;
            }
        });


        nextPage.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // страницы отсчитываются с нуля, но для пользователя отображается с единицы
                // поэтому определяем следующую страницу разница с отображением на экране в 1
                if (pageNumber < pageCount) {
                    // pageCount holds the last index, so the check stops at the final page.
                    setPageNumber(++pageNumber);
                    tableRebuild();
                }
            }
        });
        queryManager.setRangeCriteria(new UserAuditPagingService.QueryManager.RangeCriteria() {

            @Override
            public int getFirstRecord() {
                return pageNumber * getRecordCount();
            }

            @Override
            public int getRecordCount() {
                return pageSize;
            }
        });



        // Обратная загрузка данных требуется, чтобы заполнить страницы
        // (вычисляется количество страниц в выборке)
        tableRebuild();

        //------------------------------------------------------

        // по умолчанию отображаем первую страницу и сортировку всегда по дате, по убыванию (сначала последние)
        setPageNumber(0);
        // Newest records first.
        queryManager.getSortOrderList().add(new UserAuditPagingService.QueryManager.SortOrder() {

            @Override
            public String getFieldName() {
                return "date";
            }

            @Override
            public Sort.Direction getDirection() {
                return Sort.Direction.DESC;
            }
        });

        // Слушатель выбора количества записей на странице
        auditsCount.addValueChangeListener(new HasValue.ValueChangeListener<String>() {
            // Any page-size change returns to page one, and the table is rebuilt whether or not
            // the new value parsed.
            @Override
            public void valueChange(HasValue.ValueChangeEvent<String> event) {
                // при смене количества записей на странице отображаем первую страницу
                setPageNumber(0);
                // Определяем новое значение "количество записей на страйнице"
                // если значение невалидно, то восстановить прежнее значение
                try {
                    // Integer.valueOf throws NumberFormatException on text or blanks. Zero or
                    // negative values are accepted, and tableRebuild then leaves the last page
                    // index at 0.
                    pageSize = Integer.valueOf(auditsCount.getValue());
                } catch (NumberFormatException nfe) {
                    // Writing the old value back changes the field, so this listener runs again
                    // with a valid number.
                    auditsCount.setValue(String.valueOf(pageSize));
                }
                tableRebuild();
            }
        });

        // Audit filters
        // Слушатель выбора пользователей для таблицы аудита пользователей
        userFilterCombo.addValueChangeListener(new Property.ValueChangeListener() {
            // Replaces any existing user criterion; a null selection, as after a reset, leaves no
            // user filter.
            @Override
            public void valueChange(Property.ValueChangeEvent event) {

                queryManager.getUserCriteriaList().clear();
                if (event.getProperty().getValue() != null) {
                    queryManager.getUserCriteriaList().add(new UserAuditPagingService.QueryManager.UserCriteria() {

                        @Override
                        public String getUserName() {
                            // Reads the combo value each time the query asks, not a copy taken
                            // when the listener ran.
                            return (String) event.getProperty().getValue();
                        }
                    });
                }
                setPageNumber(0);
                tableRebuild();
            }
        });


        // Текстовое поле фильтра значения
        tableFilterText.addValueChangeListener(new HasValue.ValueChangeListener<String>() {
            @Override
            public void valueChange(HasValue.ValueChangeEvent<String> event) {

                // Null or empty text removes the substring filter; each change restarts at page
                // one.
                String filterText = event.getValue();

                queryManager.getSubstringCriteriaList().clear();
                if (filterText != null && !filterText.isEmpty()) {
                    queryManager.getSubstringCriteriaList().add(new UserAuditPagingService.QueryManager.ContainsStringCriteria() {
                        @Override
                        public String getSubstring() {
                            return filterText;
                        }
                    });
                }
                setPageNumber(0);
                tableRebuild();
            }
        });

        // Renders the date cell as a Label formatted dd.MM.yyyy HH:mm:ss. The itemId is the
        // UserAction itself, because BeanItemContainer uses the beans as item ids.
        userAuditTable.addGeneratedColumn("date", new Table.ColumnGenerator() {

            @Override
            public com.vaadin.ui.Component generateCell(Table table, Object itemId, Object columnId) {
                Label tf = new Label();
                DateFormat df = new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");
                tf.setValue(df.format(((UserAction) itemId).getDate()));
                return tf;
            }
        });


        //Сброс фильтра по пользователю
        resetUserFilterBtn.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent clickEvent) {
                // Setting null fires the combo's value change listener, which clears the user
                // criterion and rebuilds.
                userFilterCombo.setValue(null);
            }
        });
        refreshButton.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                tableRebuild();
            }
        });

        previousPage.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                tableRebuild();
            }
        });
    }

    //------------------------------------------------------------------------------------------

    private SingleComponentContainer target;

    /**
     * Places the root layout in the container given to setTargetComponent and reloads, so
     * returning to the view shows current data.
     */
    @Override
    public void activateViewState() {
        log.info("Activate user audit view");
        target.setContent(userAuditRoot);
        tableRebuild();
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        target = component;
    }
}
