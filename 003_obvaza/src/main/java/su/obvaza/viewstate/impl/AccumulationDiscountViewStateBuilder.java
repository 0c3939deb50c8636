/*
 * Drives a form for editing accumulation discount ranges (from, to, percent). Clara fills the
 * UiField members from the XML template; claraReadyPhase then builds the table over a
 * ListContainer and attaches validators and listeners. activateViewState places the form in the
 * target, reloads rows and sets captions. addTableRow parses the fields and rejects overlaps
 * through checkRange. Save copies the rows into a new or existing Accumulation, passes it to the
 * callback, drops it and collapses the ACCUMULATION panel; cancel only drops and collapses. The
 * target, mode and accumulation must be set before activation.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.shared.Registration;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;
import org.vaadin.viritinv7.fields.MTable;

import su.obvaza.dialogs.ListContainer;
import su.obvaza.loyalty.api.models.Accumulation;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.IAccumulationDiscountViewStateBuilder;
import su.obvaza.viewstate.impl.validator.DoubleValidator;
import su.obvaza.viewstate.impl.validator.RangeDoubleValidator;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates="accumulation-discount-form.xml", attributeParsers={AwesomeIconAttributeParser.class})
public class AccumulationDiscountViewStateBuilder implements IAccumulationDiscountViewStateBuilder {
	private static final Logger log = LoggerFactory.getLogger(AccumulationDiscountViewStateBuilder.class);
	
	// Warning texts that checkRange returns and addTableRow shows as notifications.
	private static final String DONT_CROSS = "Диапазоны не могут пересекаться";
	private static final String TOP_LIMIT_MUST_BE_ONE = "Неограниченный интервал может быть только один";
	
	// Backs rangeTable; its item ids are the DiscountRange rows themselves, and it is the only
	// source the save handler reads.
	private ListContainer<Accumulation.DiscountRange> container;
	
	private SingleComponentContainer target;
	
	// Receives the filled Accumulation on save; when null, the result is not passed anywhere.
	private FormCallback callback;

	// Entity being edited in EDIT mode; in ADD mode save replaces it with a new one. Save and
	// cancel both reset it to null.
	private Accumulation accumulation;
    private ModeForm.Mode formMode;
	
    @Autowired
	private SlidePanelService slidePanelService;
	
	@UiField("AccumulationDiscountForm") private AbsoluteLayout main;
	@UiField("accumulationDiscountTitleLbl") private Label headerLabel;
	@UiField private Panel accumulationDiscountPlaceholder;
	@UiField private MTable rangeTable;
	@UiField private TextField from;
	@UiField private TextField to;
	@UiField private TextField percent;
	@UiField private Button submitBtn;
    @UiField private Label rowsInfo;
    @UiField private Button clearRows;
    
	@UiField("saveAccumulationDiscountBtn") private Button save;
	@UiField("cancelAccumulationDiscountBtn") private Button cancel;
    
	// Enter-key shortcut on the percent field, kept so save and cancel can unregister it.
	private Registration enterRegistration;

	@Override
	public SingleComponentContainer getTargetComponent() {
		return null;
	}

	@Override
	public void setTargetComponent(SingleComponentContainer compositionRoot) {
		target = compositionRoot;
	}

	@Override
	public void activateViewState() {
		log.info("Accumulation Discount form is activated ({})",formMode);
		target.setContent(main);
		initDataControls();
        setFormCaption();
	}

	@Override
	public void claraReadyPhase() {
		container = new ListContainer<Accumulation.DiscountRange>(Accumulation.DiscountRange.class);
        rangeTable.setContainerDataSource(container);
        // An empty array turns off sorting on every column.
        rangeTable.setSortableProperties(new String[] {});
        rangeTable.setColumnAlignment("delete", Table.Align.CENTER);
        
        // Each row gets its own delete button carrying the row as data, so a click removes exactly
        // that item and refreshes the table.
        rangeTable.addGeneratedColumn("delete", (Table.ColumnGenerator & Serializable) (source, itemId, columnId) -> {
            Button btn = new Button("Х", (Button.ClickListener & Serializable) event -> {
                Accumulation.DiscountRange item = (Accumulation.DiscountRange) event.getButton().getData();
                container.removeItem(item);
                rangeTable.refreshRowCache();
                log.debug("Card item deleted: {}", item);
            });
            Accumulation.DiscountRange item = (Accumulation.DiscountRange) itemId;
            btn.setData(item);
            btn.addStyleName("cardListTableDelBtn_" + item);
            btn.addStyleName("btn-highlight-white");
            return btn;
        });
        rangeTable.setVisibleColumns(new Object[] { "from", "to", "value", "delete" });
        rangeTable.setColumnHeaders(new String[] { "От", "До", "Процент скидки", "Удалить" });
        rangeTable.setColumnWidth("from", 200);
        rangeTable.setColumnWidth("to", 200);
        rangeTable.setColumnWidth("percent", 200);
        
        rangeTable.setNullSelectionAllowed(true);
        
        submitBtn.addClickListener((Button.ClickListener & Serializable) event -> {
            addTableRow();
        });
        
        // from and to use DoubleValidator, to with the true flag, while addTableRow treats a blank
        // to as an open upper bound; percent gets RangeDoubleValidator with bounds 0.0 and 100.0.
        from.addValidator(new DoubleValidator());
        to.addValidator(new DoubleValidator(true));
        percent.addValidator(new RangeDoubleValidator(Double.valueOf(0.0), Double.valueOf(100.0)));
        // Errors stay hidden until the user edits a field or tries to add a row.
        from.setValidationVisible(false);
        to.setValidationVisible(false);
        percent.setValidationVisible(false);

        from.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            from.setValidationVisible(true);
        });
        to.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            to.setValidationVisible(true);
        });
        clearRows.addClickListener((Button.ClickListener & Serializable) event -> {
                container.removeAllItems();
                rangeTable.refreshRowCache();
        });

        // Pressing Enter in percent adds a row just as the submit button does.
        enterRegistration = percent.addShortcutListener(new ShortcutListener("Add row", ShortcutAction.KeyCode.ENTER, null) {
			public void handleAction(Object sender, Object target) {
				addTableRow();
			}
        });
        
        percent.addValueChangeListener((Property.ValueChangeListener & Serializable) event -> {
            percent.setValidationVisible(true);
        });
        
        save.addClickListener(new SaveAccumulationDiscountButtonHandler());
        cancel.addClickListener(new CancelAccumulationDiscountButtonHandler());
	}

	// Shows all field errors, then parses the three values as BigDecimal and adds a row only if
	// the bounds are ordered and checkRange finds no conflict. Otherwise it shows a warning and
	// leaves the inputs as they are.
	private void addTableRow() {
		from.setValidationVisible(true);
        to.setValidationVisible(true);
        percent.setValidationVisible(true);
        if (from.isValid() && to.isValid() && percent.isValid()) {
                BigDecimal fromVal = new BigDecimal((String) from.getValue());
                // A null, empty or whitespace-only to becomes null, meaning the range has no upper
                // limit.
                BigDecimal toVal = (((to.getValue() != null) && !((String) to.getValue()).trim().isEmpty()) ? new BigDecimal((String) to.getValue()) : null);
                BigDecimal percentVal = new BigDecimal((String) percent.getValue());

                if (toVal != null) {
                        // Equal bounds pass; only from greater than to is rejected. For example,
                        // from 1000 and to 500 gives compareTo 1 and a warning.
                        if (fromVal.compareTo(toVal) == 1) {
                                Notification.show("Диапазон суммы заполнен некорректно", Notification.Type.WARNING_MESSAGE);
                                return;
                        }
                }
                String checkRange = checkRange(fromVal, toVal);
                if (checkRange != null) {
                        Notification.show(checkRange, Notification.Type.WARNING_MESSAGE);
                        return;
                }

                Accumulation.DiscountRange row = new Accumulation.DiscountRange(fromVal, toVal, percentVal);
                container.addItem(row);
                rangeTable.refreshRowCache();

                // After a successful add, the inputs are cleared and their errors hidden so the
                // next row starts fresh, with focus back on from.
                from.setValue("");
                to.setValue("");
                percent.setValue("");
                from.setValidationVisible(false);
                to.setValidationVisible(false);
                percent.setValidationVisible(false);
                from.focus();
        } else {
                Notification.show("Поля заполнены некорректно", Notification.Type.WARNING_MESSAGE);
        }		
	}
	
	// Compares the candidate with every stored row and returns the first warning text, or null
	// when it fits. An open range (to null) must start at or after each bounded row's end, and
	// only one open range may exist. A bounded range must end at or before an open range's start,
	// and lie wholly below or wholly above each bounded row; touching bounds are allowed. Example:
	// with 0–100 stored, 100–200 passes and 50–150 gives DONT_CROSS.
	private String checkRange(BigDecimal from, BigDecimal to) {
		for (Object o : container.getItemIds()) {
			Accumulation.DiscountRange range = (Accumulation.DiscountRange) o;
			if (to == null) {
				if (range.getTo() == null) {
					return TOP_LIMIT_MUST_BE_ONE;
				}
				if (from.compareTo(range.getTo()) < 0) {
					return DONT_CROSS;
				}
			} else {
				if (range.getTo() == null) {
					if (to.compareTo(range.getFrom()) > 0) {
						return DONT_CROSS;
					}
				} else      
					if ((from.compareTo(range.getFrom()) <= 0) && (to.compareTo(range.getFrom()) <= 0) ||
					    (from.compareTo(range.getTo()) >= 0) && (to.compareTo(range.getTo()) >= 0)) {
                        // Within the non-overlap branch, a candidate whose two bounds equal the
                        // row's exactly is reported as already added.
                        if ((from.compareTo(range.getFrom()) == 0) && (to.compareTo(range.getTo()) == 0)) {
                            return "Диапазон уже добавлен";
                        }
                    } else {
						return DONT_CROSS;
					}
			}
		}
		return null;
	}

	// Runs on every activation, clearing inputs and rows. Only EDIT mode with an accumulation set
	// loads its stored ranges, so ADD always starts with an empty table.
	private void initDataControls() {
		this.from.clear();
		this.from.setValidationVisible(false);
		this.to.clear();
		this.to.setValidationVisible(false);
		this.percent.clear();
		this.percent.setValidationVisible(false);
		container.removeAllItems();
		
		if (formMode == ModeForm.Mode.EDIT && accumulation != null) {
			log.debug("Edit accumulation : {}", accumulation);
			if (accumulation.getDiscountRanges() != null && !accumulation.getDiscountRanges().isEmpty()) {
				for (Accumulation.DiscountRange range : accumulation.getDiscountRanges()) {
					container.addItem(range);
				}
			}
		}
	}

	@Override
	public ModeForm.Mode getMode() {
		return formMode;
	}

	@Override
	public void setMode(ModeForm.Mode mode) {
		formMode = mode;
	}

	@Override
	public void setCallback(FormCallback callback) {
		this.callback = callback;
	}

	public Accumulation getAccumulationDiscount() {
		return accumulation;
	}

	@Override
	public void setAccumulationDiscount(Accumulation accumulation) {
		this.accumulation = accumulation;
	}
	
    // Title and button captions come from ModeForm for the current mode, so setMode must come
    // before activation.
    private void setFormCaption() {
        headerLabel.setValue(ModeForm.getTitle(formMode, ModeForm.Entity.ACCUMULATION_DISCOUNT));
        cancel.setCaption(ModeForm.getTextCancel(formMode, ModeForm.Entity.ACCUMULATION_DISCOUNT));
        save.setCaption(ModeForm.getTextSave(formMode, ModeForm.Entity.ACCUMULATION_DISCOUNT));
    }
    
    private class SaveAccumulationDiscountButtonHandler implements Button.ClickListener {
    	private static final long serialVersionUID = 1L;

		@Override
		public void buttonClick(Button.ClickEvent event) {
			// Unregisters the Enter shortcut that claraReadyPhase added to percent.
			if (enterRegistration != null) {
				enterRegistration.remove();
			}

			// An empty table cannot be saved; the panel stays open with a warning.
			if (container.size() <= 0) {
				Notification.show("Не заполнены диапазоны накопительной скидки",
								  Notification.Type.WARNING_MESSAGE);
				return;
			}

            // ADD creates a fresh Accumulation with a random UUID string id; EDIT updates the
            // instance given through setAccumulationDiscount.
            if (formMode == ModeForm.Mode.ADD) {
                accumulation = new Accumulation();
                accumulation.setId(UUID.randomUUID().toString());
            }
            
            // Rows are copied into a new list in container order, unsorted, and replace the
            // entity's ranges.
            List<Accumulation.DiscountRange> discountRanges = new ArrayList<Accumulation.DiscountRange>();
            discountRanges.addAll(container.getItemIds());
            accumulation.setDiscountRanges(discountRanges);
            
            if (callback != null) {
            	callback.exec(accumulation);
            }
            
            log.info("Save accumulation settings with new values: {}", accumulation);
            // Clearing the entity before collapsing means a later activation loads no ranges
            // unless a new accumulation is set.
            accumulation = null;
            slidePanelService.setExpanded(SlidePanelService.Location.ACCUMULATION, false);
		}
    }
    
    private class CancelAccumulationDiscountButtonHandler implements Button.ClickListener {
    	private static final long serialVersionUID = 1L;

		@Override
		public void buttonClick(Button.ClickEvent event) {
			log.debug("Cancel accumulation discount form");
			
			if(enterRegistration != null) {
				enterRegistration.remove();
			}
			
	        // Discards the entity without calling the callback; the table rows are cleared on the
	        // next activation.
	        accumulation = null;
	        slidePanelService.setExpanded(SlidePanelService.Location.ACCUMULATION, false);
		}
    }
}
