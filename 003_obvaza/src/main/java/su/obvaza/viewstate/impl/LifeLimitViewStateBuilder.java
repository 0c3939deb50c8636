/*
 * Builds and drives a session-scoped Vaadin form for editing a bonus lifetime (LifeLimit), meaning
 * when the bonus period begins and when it ends. Each side is a radio-style option group, and an
 * option can carry its own input fields. claraReadyPhase builds the option containers, input
 * widgets and layout after the Clara template is bound. activateViewState then shows the template
 * root, prepares or keeps the model and copies it into the widgets. Selecting an option enables
 * its inputs and resets the inputs of the other options. Save validates the widgets, writes them
 * into the held LifeLimit and passes it to the callback, while cancel only notifies the callback.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.HasComponents;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.IndexedContainer;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.time.LocalDate;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.hene.flexibleoptiongroup.v7.FlexibleOptionGroup;
import org.vaadin.hene.flexibleoptiongroup.v7.FlexibleOptionGroupItemComponent;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.lifelimit.BeginCondition;
import su.obvaza.loyalty.api.models.lifelimit.EndCondition;
import su.obvaza.loyalty.api.models.lifelimit.IntervalMetric;
import su.obvaza.loyalty.api.models.lifelimit.LifeLimit;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.ILifeLimitViewStateBuilder;
import su.obvaza.viewstate.impl.utils.date.DateConverterUtil;
import su.obvaza.viewstate.impl.validator.IntValidator;

/**
 * LifeLimit - (Срок жизни бонуса).
 */
@Component
@Scope(value = "session", proxyMode= ScopedProxyMode.NO)
@ClaraWired(templates = {"life-limit-form.xml"})
public class LifeLimitViewStateBuilder implements ILifeLimitViewStateBuilder {
    private static final Logger log = LoggerFactory.getLogger(LifeLimitViewStateBuilder.class);

    // Its content is replaced by the form root in activateViewState, which dereferences it, so
    // setTargetComponent must be called first.
    private SingleComponentContainer targetComponent;
    // Receives save and cancel notifications; both are skipped silently while it is null.
    private ILifeLimitViewStateBuilder.FormCallback callback;
    // Decides whether initData builds a fresh model (ADD) and which captions setFormCaption shows.
    private ModeForm.Mode mode;

    @UiField("lifeLimitTitleLbl")
    private Label headerLabel;
    // Copied into the fresh LifeLimit that initData builds in ADD mode; other modes ignore it.
    private String idLifeLimit;

    @UiField
    private Button saveLifeLimitBtn;
    @UiField
    private Button cancelLifeLimitBtn;
    // Visible only in simple mode (see setSimpleMode) and closes the form like the regular cancel
    // button.
    @UiField
    private Button cancelSimpleModeBtn;
    // Receives the begin and end panels that initView builds.
    @UiField
    private VerticalLayout lifeLimitContent;
    // Template root placed into targetComponent on every activation.
    @UiField("LifeLimitForm")
    private AbsoluteLayout root;
    // Hidden while simple mode is on.
    @UiField("LifeLimitHeader")
    private AbsoluteLayout lifeLimitHeader;

    //! Модель данных объекта со сроком жизни бонуса
    private LifeLimit lifeLimit;
    // Their values are item ids of the begin and end condition containers, and each value change
    // runs enableDisableElements.
    private FlexibleOptionGroup beginConditionOptions;
    private FlexibleOptionGroup endConditionOptions;
    // Each item holds a display name, the condition enum and an optional input component, which is
    // null for NOT_SET.
    private IndexedContainer beginConditionContainer;
    private IndexedContainer endConditionContainer;
    // Holds DAY, WEEK and MONTH and is the data source of every metric combo box, so all of them
    // share the same item ids.
    private IndexedContainer intervalMetricContainer;
    private HorizontalLayout beginAfterHL;
    // Count for the begin THROUGH option; IntValidator guards it before saveCommand parses it with
    // Integer.parseInt.
    private TextField beginAfterCount;
    private ComboBox beginAfterCountMetric;
    private HorizontalLayout beginDateHL;
    private DateField beginDate;
    private HorizontalLayout beginCurrentHL;
    private ComboBox beginCurrentMetric;
    private HorizontalLayout beginNextHL;
    private ComboBox beginNextMetric;
    private HorizontalLayout endAfterHL;
    private TextField endAfterCount;
    private ComboBox endAfterCountMetric;
    private HorizontalLayout endDateHL;
    private DateField endDate;
    private final SlidePanelService slidePanelService;


    @Autowired
    public LifeLimitViewStateBuilder(@Lazy SlidePanelService slidePanelService) {
        this.slidePanelService = slidePanelService;
    }


    @Override
    public void claraReadyPhase() {
        beginConditionOptions = new FlexibleOptionGroup();
        endConditionOptions = new FlexibleOptionGroup();

        //Заполняем контейнеры
        // Контейнер со списком условий начала дейсвия
        beginConditionContainer = new IndexedContainer();
        beginConditionContainer.addContainerProperty("name", String.class, "");
        beginConditionContainer.addContainerProperty("type", BeginCondition.class, "");
        beginConditionContainer.addContainerProperty("component", com.vaadin.ui.Component.class, "");

        // Контейнер со списком условий окончания действия
        endConditionContainer = new IndexedContainer();
        endConditionContainer.addContainerProperty("name", String.class, "");
        endConditionContainer.addContainerProperty("type", EndCondition.class, "");
        endConditionContainer.addContainerProperty("component", com.vaadin.ui.Component.class, "");

        // Контейнер со списком метрик интервалов
        intervalMetricContainer = new IndexedContainer();
        intervalMetricContainer.addContainerProperty("name", String.class, "");
        intervalMetricContainer.addContainerProperty("type", IntervalMetric.class, "");

        // addItem() without an argument lets the container generate the item id; the rest of the
        // class treats these ids as Integers (the casts in the listeners, the fallback 1 and
        // setValue(1) in traverseCallback).
        Object itemId = intervalMetricContainer.addItem();
        intervalMetricContainer.getItem(itemId).getItemProperty("name").setValue(IntervalMetric.DAY.getName());
        intervalMetricContainer.getItem(itemId).getItemProperty("type").setValue(IntervalMetric.DAY);

        itemId = intervalMetricContainer.addItem();
        intervalMetricContainer.getItem(itemId).getItemProperty("name").setValue(IntervalMetric.WEEK.getName());
        intervalMetricContainer.getItem(itemId).getItemProperty("type").setValue(IntervalMetric.WEEK);

        itemId = intervalMetricContainer.addItem();
        intervalMetricContainer.getItem(itemId).getItemProperty("name").setValue(IntervalMetric.MONTH.getName());
        intervalMetricContainer.getItem(itemId).getItemProperty("type").setValue(IntervalMetric.MONTH);

        // #1 Условие начала действия бонуса не задано
        itemId = beginConditionContainer.addItem();
        beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BeginCondition.NOT_SET.getName());
        beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BeginCondition.NOT_SET);
        // A null component marks an option without inputs; enableDisableElements and initView skip
        // such items.
        beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(null);

        // #2 Условие начала действия бонуса = через...
        itemId = beginConditionContainer.addItem();
        beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BeginCondition.THROUGH.getName());
        beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BeginCondition.THROUGH);
        beginAfterHL = new HorizontalLayout();
        beginAfterHL.setSpacing(true);
        beginAfterCount = new TextField();
        beginAfterCount.setImmediate(true);
        // IntValidator makes isValid false for non-integer text, which saveCommand checks before
        // calling Integer.parseInt.
        beginAfterCount.addValidator(new IntValidator());
        beginAfterCount.addStyleName("tiny");
        beginAfterCount.setWidth("40px");

        beginAfterCountMetric = new ComboBox();
        beginAfterCountMetric.setWidth("100px");
        // With null selection and typing both off, the user can only pick one of the container's
        // metrics.
        beginAfterCountMetric.setNullSelectionAllowed(false);
        beginAfterCountMetric.setTextInputAllowed(false);
        beginAfterCountMetric.addStyleName("tiny");
        // Sharing intervalMetricContainer keeps the item ids here equal to those that
        // activateViewState searches for and that saveCommand looks up.
        beginAfterCountMetric.setContainerDataSource(intervalMetricContainer);
        beginAfterCountMetric.setItemCaptionPropertyId("name");

        beginAfterHL.addComponent(beginAfterCount);
        beginAfterHL.addComponent(beginAfterCountMetric);

        beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(beginAfterHL);

        // #3 Условие начала действия бонуса = дата
        itemId = beginConditionContainer.addItem();
        beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BeginCondition.DATE.getName());
        beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BeginCondition.DATE);
        beginDateHL = new HorizontalLayout();
        beginDateHL.setSpacing(true);
        beginDate = new DateField();
        beginDate.setWidth("100px");
        beginDate.addStyleName("tiny");
        beginDate.setImmediate(true);
        // Typed text that does not parse with the format set below shows this message, and
        // saveCommand then refuses to save because isValid fails.
        beginDate.setParseErrorMessage("Неверный формат даты. Формат даты: ДД.ММ.ГГ");
        beginDate.setDateFormat("dd.MM.yy");
        beginDateHL.addComponent(beginDate);

        beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(beginDateHL);

        // #4 Условие начала действия бонуса = текущий интервал
        itemId = beginConditionContainer.addItem();
        beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BeginCondition.BEGIN_CURRENT.getName());
        beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BeginCondition.BEGIN_CURRENT);
        beginCurrentHL = new HorizontalLayout();
        beginCurrentHL.setSpacing(true);

        beginCurrentMetric = new ComboBox();
        beginCurrentMetric.setWidth("100px");
        beginCurrentMetric.setNullSelectionAllowed(false);
        beginCurrentMetric.setTextInputAllowed(false);
        beginCurrentMetric.addStyleName("tiny");
        beginCurrentMetric.setContainerDataSource(intervalMetricContainer);
        beginCurrentMetric.setItemCaptionPropertyId("name");

        beginCurrentHL.addComponent(beginCurrentMetric);

        beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(beginCurrentHL);

        // #5 Условие начала действия бонуса = следующий интервал
        itemId = beginConditionContainer.addItem();
        beginConditionContainer.getItem(itemId).getItemProperty("name").setValue(BeginCondition.BEGIN_NEXT.getName());
        beginConditionContainer.getItem(itemId).getItemProperty("type").setValue(BeginCondition.BEGIN_NEXT);
        beginNextHL = new HorizontalLayout();
        beginNextHL.setSpacing(true);

        beginNextMetric = new ComboBox();
        beginNextMetric.setWidth("100px");
        beginNextMetric.setNullSelectionAllowed(false);
        beginNextMetric.setTextInputAllowed(false);
        beginNextMetric.addStyleName("tiny");
        beginNextMetric.setContainerDataSource(intervalMetricContainer);
        beginNextMetric.setItemCaptionPropertyId("name");

        beginNextHL.addComponent(beginNextMetric);

        beginConditionContainer.getItem(itemId).getItemProperty("component").setValue(beginNextHL);

        // #1 Условие окончания действия бонуса не задано
        itemId = endConditionContainer.addItem();
        endConditionContainer.getItem(itemId).getItemProperty("name").setValue(EndCondition.NOT_SET.getName());
        endConditionContainer.getItem(itemId).getItemProperty("type").setValue(EndCondition.NOT_SET);
        endConditionContainer.getItem(itemId).getItemProperty("component").setValue(null);

        // #2 Условие окончание действия бонуса = через...
        itemId = endConditionContainer.addItem();
        endConditionContainer.getItem(itemId).getItemProperty("name").setValue(EndCondition.THROUGH.getName());
        endConditionContainer.getItem(itemId).getItemProperty("type").setValue(EndCondition.THROUGH);
        endAfterHL = new HorizontalLayout();
        endAfterHL.setSpacing(true);
        endAfterCount = new TextField();
        endAfterCount.setImmediate(true);
        endAfterCount.addValidator(new IntValidator());
        endAfterCount.addStyleName("tiny");
        endAfterCount.setWidth("40px");

        endAfterCountMetric = new ComboBox();
        endAfterCountMetric.setWidth("100px");
        endAfterCountMetric.setNullSelectionAllowed(false);
        endAfterCountMetric.setTextInputAllowed(false);
        endAfterCountMetric.addStyleName("tiny");
        endAfterCountMetric.setContainerDataSource(intervalMetricContainer);
        endAfterCountMetric.setItemCaptionPropertyId("name");

        endAfterHL.addComponent(endAfterCount);
        endAfterHL.addComponent(endAfterCountMetric);

        endConditionContainer.getItem(itemId).getItemProperty("component").setValue(endAfterHL);

        // #3 Условие окончания действия бонуса = дата
        itemId = endConditionContainer.addItem();
        endConditionContainer.getItem(itemId).getItemProperty("name").setValue(EndCondition.DATE.getName());
        endConditionContainer.getItem(itemId).getItemProperty("type").setValue(EndCondition.DATE);
        endDateHL = new HorizontalLayout();
        endDateHL.setSpacing(true);
        endDate = new DateField();
        endDate.setWidth("100px");
        endDate.addStyleName("tiny");
        endDate.setImmediate(true);
        endDate.setParseErrorMessage("Неверный формат даты. Формат даты: ДД.ММ.ГГ");
        endDate.setDateFormat("dd.MM.yy");
        endDateHL.addComponent(endDate);

        endConditionContainer.getItem(itemId).getItemProperty("component").setValue(endDateHL);

        beginConditionOptions.setContainerDataSource(beginConditionContainer);
        beginConditionOptions.setItemCaptionPropertyId("name");
        beginConditionOptions.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            enableDisableElements(beginConditionContainer, (Integer)event.getProperty().getValue());
        });

        endConditionOptions.setContainerDataSource(endConditionContainer);
        endConditionOptions.setItemCaptionPropertyId("name");
        endConditionOptions.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            enableDisableElements(endConditionContainer, (Integer)event.getProperty().getValue());
        });

        // Save validates and then calls the callback; both cancel buttons only notify the callback
        // and do not touch the model.
        this.saveLifeLimitBtn.addClickListener((Button.ClickListener & Serializable) event -> saveCommand());
        this.cancelLifeLimitBtn.addClickListener((Button.ClickListener & Serializable) event -> this.close());
        this.cancelSimpleModeBtn.addClickListener((Button.ClickListener & Serializable) event -> this.close());

        // Must come after the containers are filled, because it builds one row per container item.
        initView();
    }


    @Override
    public void activateViewState() {
        log.info("LifeLimit form is activated ({})", this.mode);
        this.targetComponent.setContent(this.root);
        initData();
        setFormCaption();


        //Переносим данные в поля
        if (lifeLimit != null) {
            // Начало период действия бонуса
            // 1. Условие начало действия бонуса
            BeginCondition beginCondition = lifeLimit.getBeginIntervalCondition();
            // Matching uses ==, which compares the enum constants by identity; selecting fires the
            // group listener, which disables and resets the other options, but steps 2 to 5 then
            // overwrite every input with the model's values.
            for (Object list : beginConditionContainer.getItemIds()) {
                if (beginConditionContainer.getItem(list).getItemProperty("type").getValue() == beginCondition) {
                    beginConditionOptions.select(list);
                    break;
                }
            }

            // 2. Условие начало действия бонуса = {Значение + метрика}
            Integer beginAfterCountLocal = lifeLimit.getBeginIntervalValue();
            // Calls toString on the stored count, so the model must hold a non-null value here;
            // ADD mode sets 0.
            beginAfterCount.setValue(beginAfterCountLocal.toString());
            IntervalMetric beginAfterCountMetricLocal = lifeLimit.getBeginIntervalMetric();
            for (Object list : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(list).getItemProperty("type").getValue() == beginAfterCountMetricLocal) {
                    beginAfterCountMetric.select(list);
                    break;
                }
            }

            // 3. Условие начало действия бонуса = дата
            LocalDate beginDateLocal = lifeLimit.getBeginRangeDate();
            // Converts the LocalDate into the java.util.Date that the v7 DateField holds.
            beginDate.setValue(DateConverterUtil.localDateToDateBeginTime(beginDateLocal));

            // 4. Условие начало действия бонуса = Текущий интервал {Метрика}
            IntervalMetric beginCurrentMetricLocal = lifeLimit.getBeginDateWithBeginCurrentMetric();
            for (Object list : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(list).getItemProperty("type").getValue() == beginCurrentMetricLocal) {
                    beginCurrentMetric.select(list);
                    break;
                }
            }

            // 5. Условие начало действия бонуса = Следующий интервал {Метрика}
            IntervalMetric beginNextMetricLocal = lifeLimit.getBeginDateWithBeginNextMetric();
            for (Object list : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(list).getItemProperty("type").getValue() == beginNextMetricLocal) {
                    beginNextMetric.select(list);
                    break;
                }
            }

            // Конец периода действия бонуса
            // 6. Условие конца действия бонуса
            EndCondition endCondition = lifeLimit.getEndIntervalCondition();
            // Same identity match as step 1; selecting fires the end group listener, and steps 7
            // and 8 then refill the end inputs.
            for (Object list : endConditionContainer.getItemIds()) {
                if (endConditionContainer.getItem(list).getItemProperty("type").getValue() == endCondition) {
                    endConditionOptions.select(list);
                    break;
                }
            }

            // 7. Условие конца действия бонуса = {Значение + метрика}
            Integer endAfterCountLocal = lifeLimit.getEndIntervalValue();
            endAfterCount.setValue(endAfterCountLocal.toString());
            IntervalMetric endAfterCountMetricLocal = lifeLimit.getEndIntervalMetric();
            for (Object list : intervalMetricContainer.getItemIds()) {
                if (intervalMetricContainer.getItem(list).getItemProperty("type").getValue() == endAfterCountMetricLocal) {
                    endAfterCountMetric.select(list);
                    break;
                }
            }

            // 8. Условие конца действия бонуса = Дата
            LocalDate endDateLocal = lifeLimit.getEndRangeDate();
            endDate.setValue(DateConverterUtil.localDateToDateBeginTime(endDateLocal));
        }
        // Re-applies enable state once all inputs are filled, so traverseCallback resets the
        // inputs of every unselected option and only the selected one keeps its loaded values;
        // with no selection 1 is passed.
        enableDisableElements(beginConditionContainer, beginConditionOptions.getValue()!=null ? (Integer) beginConditionOptions.getValue() : 1);
        enableDisableElements(endConditionContainer, endConditionOptions.getValue()!=null ? (Integer) endConditionOptions.getValue() : 1);
    }


    @Override
    public Boolean isLifeLimitValid() {
        return isLifeLimitValid(lifeLimit);
    }


    @Override
    public Boolean isLifeLimitValid(LifeLimit lifeLimit) {
        // A model passes only when both conditions are non-null, an end is not set without a
        // begin, and the chosen option on each side has its own fields filled; fields of unchosen
        // options are not checked. Example: begin THROUGH with value 5 and a null metric gives
        // false, while begin DATE with a date and a null interval value passes the begin side.
        if (lifeLimit == null) {
            return false;
        }

        //Невозможно задать окончание действия бонуса без начала
        boolean isEndWithoutBegin = (lifeLimit.getBeginIntervalCondition() == BeginCondition.NOT_SET && lifeLimit.getEndIntervalCondition() != EndCondition.NOT_SET);

        if (lifeLimit.getBeginIntervalCondition() != null &&
                lifeLimit.getEndIntervalCondition() != null && !isEndWithoutBegin) {
            // начало
            switch (lifeLimit.getBeginIntervalCondition()) {
                case THROUGH:
                    if (lifeLimit.getBeginIntervalValue() == null || lifeLimit.getBeginIntervalMetric() == null) {
                        return false;
                    }
                    break;
                case DATE:
                    if (lifeLimit.getBeginRangeDate() == null) {
                        return false;
                    }
                    break;
                case BEGIN_CURRENT:
                    if (lifeLimit.getBeginDateWithBeginCurrentMetric() == null) {
                        return false;
                    }
                    break;
                case BEGIN_NEXT:
                    if (lifeLimit.getBeginDateWithBeginNextMetric() == null) {
                        return false;
                    }
                    break;
                // NOT_SET and any other begin condition need no field here.
                default:
            }

            // Конец
            switch (lifeLimit.getEndIntervalCondition()) {
                case THROUGH:
                    if (lifeLimit.getEndIntervalValue() == null || lifeLimit.getEndIntervalMetric() == null) {
                        return false;
                    }
                    break;
                case DATE:
                    if (lifeLimit.getEndRangeDate() == null) {
                        return false;
                    }
                    break;
                // NOT_SET and any other end condition need no field here.
                default:
            }

            return true;
        }
        return false;
    }


    private void initData() {
        //Подготовка данных при переходе в режим ADD
        if (this.mode==ModeForm.Mode.ADD) {
            this.lifeLimit = new LifeLimit();
            this.lifeLimit.setBeginRangeDate(LocalDate.now());
            this.lifeLimit.setEndRangeDate(LocalDate.now());
            this.lifeLimit.setBeginIntervalCondition(BeginCondition.NOT_SET);
            this.lifeLimit.setBeginIntervalValue(0);
            this.lifeLimit.setBeginIntervalMetric(IntervalMetric.DAY);
            this.lifeLimit.setBeginDateWithBeginNextMetric(IntervalMetric.DAY);
            this.lifeLimit.setBeginDateWithBeginCurrentMetric(IntervalMetric.DAY);
            this.lifeLimit.setBeginDateCalculate(null);
            this.lifeLimit.setEndIntervalCondition(EndCondition.NOT_SET);
            this.lifeLimit.setEndIntervalValue(0);
            this.lifeLimit.setEndIntervalMetric(IntervalMetric.DAY);
            this.lifeLimit.setEndDateCalculate(null);
            this.lifeLimit.setId(this.idLifeLimit);
        }
    }


    // Creates the option groups over the filled containers with listeners that run
    // enableDisableElements on change. It then appends a begin panel and an end panel to
    // lifeLimitContent, with one row per option: the radio component, a label with its caption
    // and, when present, the option's input component.
    private void initView() {
        beginConditionOptions = new FlexibleOptionGroup();
        endConditionOptions = new FlexibleOptionGroup();
        beginConditionOptions.setContainerDataSource(beginConditionContainer);
        beginConditionOptions.setItemCaptionPropertyId("name");
        beginConditionOptions.addValueChangeListener((Property.ValueChangeListener & Serializable) event ->
                enableDisableElements(beginConditionContainer, (Integer)event.getProperty().getValue())
        );

        endConditionOptions.setContainerDataSource(endConditionContainer);
        endConditionOptions.setItemCaptionPropertyId("name");
        endConditionOptions.addValueChangeListener((Property.ValueChangeListener & Serializable) event ->
                enableDisableElements(endConditionContainer, (Integer)event.getProperty().getValue())
        );


        Panel bonusStart = new Panel();
        bonusStart.setCaption("Начало действия");
        VerticalLayout startLayout = new VerticalLayout();
        startLayout.addStyleName("startLayout");
        startLayout.setSpacing(true);
        startLayout.setMargin(true);

        bonusStart.setContent(startLayout);
        this.lifeLimitContent.addComponent(bonusStart);
        // getItemComponentIterator yields a separate radio component for each item, which lets
        // each radio sit in its own row beside its inputs.
        for (Iterator<FlexibleOptionGroupItemComponent> iter = beginConditionOptions.getItemComponentIterator(); iter.hasNext(); ) {
            HorizontalLayout layout = new HorizontalLayout();
            layout.setSpacing(true);
            layout.addStyleName("radioBtnsMiddleAlignment");
            startLayout.addComponent(layout);
            FlexibleOptionGroupItemComponent comp = iter.next();
            layout.addComponent(comp);
            layout.addComponent(new Label(comp.getCaption()));
            // Items whose component is null (NOT_SET) get only the radio and the label.
            if (beginConditionOptions.getItem(comp.getItemId()).getItemProperty("component").getValue() != null) {
                layout.addComponent((com.vaadin.ui.Component)beginConditionOptions.getItem(comp.getItemId()).getItemProperty("component").getValue());
            }
        }

        Panel bonusEnd = new Panel();
        bonusEnd.setCaption("Окончание действия");
        VerticalLayout endLayout = new VerticalLayout();
        endLayout.addStyleName("endLayout");
        endLayout.setSpacing(true);
        endLayout.setMargin(true);
        bonusEnd.setContent(endLayout);
        this.lifeLimitContent.addComponent(bonusEnd);
        // Same row layout as the begin panel, built from the end condition items.
        for (Iterator<FlexibleOptionGroupItemComponent> iter = endConditionOptions.getItemComponentIterator(); iter.hasNext(); ) {
            HorizontalLayout layout = new HorizontalLayout();
            layout.setSpacing(true);
            layout.addStyleName("radioBtnsMiddleAlignment");
            endLayout.addComponent(layout);
            FlexibleOptionGroupItemComponent comp = iter.next();
            layout.addComponent(comp);
            layout.addComponent(new Label(comp.getCaption()));
            if (endConditionOptions.getItem(comp.getItemId()).getItemProperty("component").getValue() != null) {
                layout.addComponent((com.vaadin.ui.Component)endConditionOptions.getItem(comp.getItemId()).getItemProperty("component").getValue());
            }
        }
    }


    @Override
    public SingleComponentContainer getTargetComponent() {
        return this.targetComponent;
    }


    @Override
    public void setTargetComponent(final SingleComponentContainer component) {
        this.targetComponent = component;
    }


    /***
     * Управление доступностью компонентов (параметров) внутри RadioButton
     *
     * @param container контейнер с элементами RadioButton
     * @param currentIndex Индекс активной кнопки
     */
    private void enableDisableElements(IndexedContainer container, int currentIndex) {
        for(Object object : container.getItemIds()) {
            com.vaadin.ui.Component component = (com.vaadin.ui.Component)container.getItem(object).getItemProperty("component").getValue();
            if (component == null) {
                continue;
            }
            if (Objects.equals(currentIndex, object)) {
                component.setEnabled(true);
            } else {
                component.setEnabled(false);
                traverseComponentTree(component, traverseCallback);
            }
        }
    }


    // Depth-first walk that only descends into HasComponents containers and calls the callback on
    // leaves, so the HorizontalLayouts themselves are never visited. Example: beginAfterHL leads
    // to visits of beginAfterCount and then beginAfterCountMetric.
    private void traverseComponentTree(com.vaadin.ui.Component root, TraverseCallback callback) {
        if (root instanceof HasComponents) {
            HasComponents holder = (HasComponents) root;
            Iterator<com.vaadin.ui.Component> iterator = holder.iterator();
            while (iterator.hasNext()) {
                traverseComponentTree(iterator.next(), callback);
            }
        } else {
            callback.visit(root);
        }
    }


    // Resets the leaves of a disabled option: date fields to the current moment, combo boxes to
    // item id 1, and text fields to "0". As a field initializer it exists from construction,
    // before any listener can call enableDisableElements.
    private TraverseCallback traverseCallback = component -> {
        if (component instanceof DateField) {
            ((DateField)component).setValue(new Date());
        }

        if (component instanceof ComboBox) {
            ((ComboBox)component).setValue(1);
        }

        if (component instanceof TextField) {
            ((TextField)component).setValue("0");
        }
    };


    @Override
    public ModeForm.Mode getMode() {
        return mode;
    }


    @Override
    public void setMode(final ModeForm.Mode mode) {this.mode = mode;}


    // Visitor applied by traverseComponentTree to each leaf component it reaches.
    public interface TraverseCallback {
        void visit(com.vaadin.ui.Component component);
    }


    @Override
    public void setCallback(final FormCallback callback) {
        this.callback = callback;
    }


    @Override
    public void setIdLifeLimit(String idLifeLimit) {
        this.idLifeLimit = idLifeLimit;
    }


    // Stops with a warning on invalid widgets, then on a begin/end rule failure from
    // liveLimitChecker; otherwise it writes every input into lifeLimit, including those of
    // unselected options (which hold traverseCallback's reset values), and passes the same
    // instance to callback.save. Example: begin NOT_SET with end DATE stops at the rule check with
    // the ClientException message.
    private void saveCommand() {
        // Covers the validators on both count fields and date parsing on both date fields, so the
        // Integer.parseInt calls below only see text that passed IntValidator.
        if (!beginAfterCount.isValid() || !endAfterCount.isValid() || !beginDate.isValid() || !endDate.isValid()) {
            Notification.show("Есть некорректно заполненные поля", Notification.Type.WARNING_MESSAGE);
            return;
        }

        try { // Проверка корректности этапа дейсвия
            // Group values are item ids, so the selected item is looked up to read its condition
            // enum.
            liveLimitChecker((BeginCondition) beginConditionOptions.getItem(beginConditionOptions.getValue()).getItemProperty("type").getValue(),
                    (EndCondition) endConditionOptions.getItem(endConditionOptions.getValue()).getItemProperty("type").getValue());
        } catch (ClientException ex) {
            Notification.show(ex.getMessage(), Notification.Type.WARNING_MESSAGE);
            return;
        }

        // Начало действия бонуса
        lifeLimit.setBeginIntervalCondition((BeginCondition)beginConditionOptions.getItem(beginConditionOptions.getValue()).getItemProperty("type").getValue());
        // lifeLimit is changed in place, so holders of this instance see the new values even
        // before the callback runs.
        lifeLimit.setBeginIntervalValue(Integer.parseInt((String)beginAfterCount.getValue()));
        lifeLimit.setBeginIntervalMetric((IntervalMetric)beginAfterCountMetric.getItem(beginAfterCountMetric.getValue()).getItemProperty("type").getValue());
        lifeLimit.setBeginRangeDate(DateConverterUtil.dateToLocalDate((Date)beginDate.getValue()));
        lifeLimit.setBeginDateWithBeginCurrentMetric((IntervalMetric)beginCurrentMetric.getItem(beginCurrentMetric.getValue()).getItemProperty("type").getValue());
        lifeLimit.setBeginDateWithBeginNextMetric((IntervalMetric)beginNextMetric.getItem(beginNextMetric.getValue()).getItemProperty("type").getValue());
        // Окончание действия бонуса
        lifeLimit.setEndIntervalCondition((EndCondition) endConditionOptions.getItem(endConditionOptions.getValue()).getItemProperty("type").getValue());
        lifeLimit.setEndIntervalValue(Integer.parseInt((String)endAfterCount.getValue()));
        lifeLimit.setEndIntervalMetric((IntervalMetric)endAfterCountMetric.getItem(endAfterCountMetric.getValue()).getItemProperty("type").getValue());
        lifeLimit.setEndRangeDate(DateConverterUtil.dateToLocalDate((Date)endDate.getValue()));

        // Without a callback the model is still updated, but no one is notified.
        if (callback != null) callback.save(lifeLimit);
    }


    // Logs and throws when an end condition is set while the begin is NOT_SET. Example: (NOT_SET,
    // NOT_SET) and (DATE, NOT_SET) pass, while (NOT_SET, THROUGH) throws.
    public static void liveLimitChecker(BeginCondition beginCondition, EndCondition endCondition) throws ClientException {
        if ((beginCondition == BeginCondition.NOT_SET && endCondition != EndCondition.NOT_SET)) {
            log.error("Bonus end condition != null, but start condition == null.");
            throw new ClientException("Нельзя задать окончание действия без начала");
        }
    }


    // Leaves the model and the widgets untouched; the callback decides what cancel does.
    private void close() {
        if (callback !=null) callback.cancel();
    }

    // Captions come from ModeForm for the current mode, so setMode must be called before
    // activation.
    private void setFormCaption() {
        headerLabel.setValue(ModeForm.getTitle(mode, ModeForm.Entity.LIFE_LIMIT));
        cancelLifeLimitBtn.setCaption(ModeForm.getTextCancel(mode, ModeForm.Entity.LIFE_LIMIT));
        saveLifeLimitBtn.setCaption(ModeForm.getTextSave(mode, ModeForm.Entity.LIFE_LIMIT));
    }


    @Override
    public void setSimpleMode(boolean mode) {
        cancelSimpleModeBtn.setVisible(mode);
        lifeLimitHeader.setVisible(!mode);
    }


    public String getIdLifeLimit(){return this.idLifeLimit;}
    // Returns the held instance that saveCommand writes into.
    public LifeLimit getLifeLimit() {
        return this.lifeLimit;
    }


    @Override
    public void setLifeLimit(LifeLimit lifeLimit) {
        this.lifeLimit = lifeLimit;
    }
}
