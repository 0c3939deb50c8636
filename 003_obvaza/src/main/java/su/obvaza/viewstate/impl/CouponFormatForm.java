/*
 * Builds a session-scoped screen that lists, filters, adds, edits and removes coupon print formats
 * and picks which active format is the default. claraReadyPhase wires all listeners onto the
 * template-bound widgets and must run before activateViewState, which needs the container it
 * creates. setTargetComponent must also come first, because activateViewState puts configRoot into
 * that target and then reloads the rows from couponFormatApi. The table, formatArea and the edit
 * dialog all share the container and the conditionDescription property: selecting a row shows its
 * format text, and saving in the editor writes through the API and then updates both. Removal has
 * to pass checks against campaigns, campaign templates and the default flag before a confirm
 * dialog deletes the format.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.data.util.ObjectProperty;
import com.vaadin.v7.data.util.filter.Or;
import com.vaadin.v7.data.util.filter.SimpleStringFilter;
import com.vaadin.v7.event.FieldEvents;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextArea;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICouponCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICouponFormatApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.ITemplateIdToolsApi;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.CampaignResultCoupon;
import su.obvaza.loyalty.api.models.CouponFormat;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.loyalty.utils.TableItemRemover;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;

/**
 * 
 * Форма для создания/редактирования/удаления форматов печати купонов и выбора формата по умолчанию
 * 
 */

@Component @Scope(value="session", proxyMode=ScopedProxyMode.NO) @ClaraWired(
	templates = {
		"coupon-format-form.xml",
	}, attributeParsers = { AwesomeIconAttributeParser.class }
)
public class CouponFormatForm implements SingleComponentViewStateBuilder {
	
	private static final Logger log = LoggerFactory.getLogger(CouponFormatForm.class);

	// Holds the screen; activateViewState puts configRoot into it, so it must be set through
	// setTargetComponent first.
	private SingleComponentContainer target;
	private BeanItemContainer<CouponFormat> container;
	// Stamps the default name of a newly added format with the current date and time.
	private DateFormat df = new SimpleDateFormat ("dd.MM.yyyy hh.mm");
	
	// Text-search filter currently on the container, kept so the next text change can remove
	// exactly this one before adding its replacement.
	private Or multipleFilter;
	// Single instance reused so the checkbox adds and removes the same filter object.
	private ActiveFilter activeFilter;
	private SimpleStringFilter idFilter;
    private SimpleStringFilter nameFilter;
	
	@UiField("Root") private VerticalLayout configRoot;
	
	@UiField private TextField filterText;	
	@UiField("onlyActiveCheck") private CheckBox onlyActiveCheck;
	@UiField("clearFilterBtn") private Button clearFilter;
	
	@UiField private Table table;
	
	@UiField("formatLbl") private TextArea formatArea;
	
	@UiField private Button remove;
	@UiField private Button add;
	@UiField private Button edit;
	@UiField private Button selectDefaultTemplateBtn;
	@UiField private Label defaultTemplateLbl;

	@Autowired @Lazy
	private ICouponFormatApi couponFormatApi;
	
	@Autowired
	private CouponFormatEditForm editForm;
	
	@Autowired @Lazy
	private ITemplateIdToolsApi templateIdToolsApi;
	
	@Autowired @Lazy
	private ICouponCampaignMongoBaseApi couponCampaignMongoApi;

	// Backs formatArea and is also passed into the editor callback, so whatever sets it changes
	// the format text on screen.
	private ObjectProperty<String> conditionDescription;
	
	@Autowired
	private ILoyaltyGenerateIdApi generateIdApi;

	@Override
	public void claraReadyPhase() {
		// Created here and not where the field is declared, so activateViewState only works after
		// this method has run.
		container = new BeanItemContainer<CouponFormat>(CouponFormat.class);

        activeFilter = new ActiveFilter();
        onlyActiveCheck.addValueChangeListener(new Property.ValueChangeListener(){

			@Override
			public void valueChange(Property.ValueChangeEvent event) {
				// Checked adds the shared active filter and unchecked removes only that filter,
				// which leaves any text filter in place.
				if((Boolean) event.getProperty().getValue()){
					container.addContainerFilter(activeFilter);
				} else {
					container.removeContainerFilter(activeFilter);
				}
			}
        });
        
        clearFilter.addClickListener(new Button.ClickListener() {
			
			@Override
			public void buttonClick(Button.ClickEvent event) {
                // Drops every filter, including the active-only one, before resetting the two
                // widgets that drove them.
                container.removeAllContainerFilters();
                filterText.clear();
                onlyActiveCheck.setValue(false);
			}
		});
        
        filterText.addTextChangeListener(new FieldEvents.TextChangeListener() {
            public void textChange(FieldEvents.TextChangeEvent event) {
            	// The old filter is removed first so text filters never stack. Empty text adds
            	// nothing new, so all rows come back, subject only to the active filter.
            	container.removeContainerFilter(multipleFilter);
            	multipleFilter = null;
            	idFilter = null;
            	nameFilter = null;
            	
            	String filterText = event.getText(); 
                if (filterText == null || filterText.isEmpty()) {
                } else {
                	// Case-insensitive match anywhere in the value, not just at the start. For
                	// example, text "ab" keeps a row with id "1ab" or name "Cab".
                	idFilter     = new SimpleStringFilter("id", filterText, true, false);
                	nameFilter = new SimpleStringFilter("name", filterText, true, false);
                	
                	// Or keeps a row when either its id or its name matches.
                	multipleFilter = new Or(idFilter, nameFilter);
                	container.addContainerFilter(multipleFilter);
                }
            }
        });
        
    	selectDefaultTemplateBtn.addClickListener(new Button.ClickListener() {
    		
            public void buttonClick(Button.ClickEvent event) {
            	CouponFormat format = (CouponFormat) table.getValue();
            	if(format == null){
        			Notification.show("Не выбран формат печати купона", Notification.Type.WARNING_MESSAGE);
        			return;
            	}
            	
            	if(!format.isActive()){
        			Notification.show("Формат печати не активен и его нельзя выбрать форматом по умолчанию");
        			return;
            	}

            	// Updates the in-table flags first: only the chosen row gets true, and every other
            	// row that passes the filters gets false.
            	for(Object tableCouponFormat: table.getItemIds()){
            		table.getContainerProperty(tableCouponFormat,"defaultFormat").setValue(Objects.equals(format, tableCouponFormat));
            	}
            	
    			// Then persists: each stored format flagged default is cleared and saved, and the
    			// chosen one is set and saved. If it was already the default, it is saved twice,
    			// ending as true.
    			List<CouponFormat> couponFormats = couponFormatApi.findAll(); 
    			
    			for(CouponFormat couponFormat : couponFormats) {
    				if(BooleanUtils.isTrue(couponFormat.getDefaultFormat())){
    					couponFormat.setDefaultFormat(false);  
    					couponFormatApi.save(couponFormat);
    				}
    				// Matched by id, not by object, since these beans come from findAll rather
    				// than from the table.
    				if(Objects.equals(couponFormat.getId(), format.getId())){
    					couponFormat.setDefaultFormat(true); 
    					couponFormatApi.save(couponFormat);
    					defaultTemplateLbl.setValue(couponFormat.getName());
    				}
    			}
            }
        });
		
		table.setContainerDataSource(container);
		table.setColumnCollapsingAllowed(true);
		
		// Replaces the active property column with a checkbox per row; toggling it saves the
		// format at once.
		table.addGeneratedColumn("active", new Table.ColumnGenerator() {			
			public Object generateCell(Table source, Object itemId, Object columnId) {
				CheckBox checkBox = new CheckBox();
				
				final CouponFormat format = (CouponFormat) itemId;
				checkBox.setValue(format.isActive());
				
				checkBox.addValueChangeListener(new Property.ValueChangeListener() {
		            public void valueChange(Property.ValueChangeEvent event) {
		            	boolean active = (boolean) event.getProperty().getValue();

		            	boolean defaultFormat = format.getDefaultFormat();
						// Unchecking the default is undone by setting the box back to true. That
						// fires this listener again with active true, so the format is saved as
						// active.
						if (!active && defaultFormat){
							Notification.show("Нельзя деактивировать формат поумолчанию");
							event.getProperty().setValue(true);
							return;
						}
		            	format.setActive(active);
						couponFormatApi.save(format); 
						log.info("Coupon format activated: {}", format.getId());
		        	}
				});
        		return checkBox;
			}
		});

		// Limits and orders the columns, with the generated active column first.
		table.setVisibleColumns(new Object[] { "active", "id", "name" });
        
		// Starts empty, so formatArea stays blank until a row is selected.
		conditionDescription = new ObjectProperty<>("");
		
		table.addItemClickListener(new ItemClickEvent.ItemClickListener() {			
			public void itemClick(ItemClickEvent event) {
				// Only a double click opens the editor; a single click just selects, and the value
				// listener below handles it.
				if(event.isDoubleClick()){
					CouponFormat format = getFormatForEdit();
					if(format != null){
						openEditor(format, conditionDescription, ModeForm.Mode.EDIT);				
					}
				}
			}
		});
		
		table.setColumnHeader("id", "#");
        // Id is hidden at first but the user can show it, while name and active can never be
        // collapsed.
        table.setColumnCollapsed("id", true);
        table.setColumnHeader("name", "Название");
        // A width of -1 lets the name column size itself.
        table.setColumnWidth("name", -1);
        table.setColumnHeader("active", "Активен");
        table.setColumnWidth("active", 100);

        table.setColumnCollapsible("name", false);
        table.setColumnCollapsible("active", false);

        formatArea.setPropertyDataSource(conditionDescription);
		// Shows the selected row's format text; deselecting leaves the last text on screen.
		table.addValueChangeListener(new TableValueChangeHandler(conditionDescription));
		
		
		remove.addClickListener(new Button.ClickListener(){
			@Override
			public void buttonClick(Button.ClickEvent event) {
				final CouponFormat format = getFormatForEdit();
				if(format != null){
			    	// Both campaigns and campaign templates are scanned; any use blocks removal,
			    	// and so does being the default.
			    	Campaign campaign = isFormatUsedInCampaign(format.getId(), couponCampaignMongoApi.getCampaigns());
			    	Campaign campaignTemplate = isFormatUsedInCampaign(format.getId(), couponCampaignMongoApi.getTemplateCampaigns());
			    	if (campaign != null){
		    			Notification.show("Выбранный формат печати  используется в акции.", Notification.Type.WARNING_MESSAGE);
		    			return;
			    	} else if(campaignTemplate != null){
		    			Notification.show("Выбранный формат печати используется в шаблоне акции.", Notification.Type.WARNING_MESSAGE);
		    			return;
			    	} else if(format.getDefaultFormat()){
		    			Notification.show("Выбранный формат печати купона является форматом по умолчанию. Формат по умолчанию нельзя удалять.", Notification.Type.WARNING_MESSAGE);
		    			return;
			    	}			
					
					// The delete itself happens in RemoveFormatOk, which reads the table selection
					// again once confirmed.
					new ConfirmDialog(new RemoveFormatOk(), "Удаление формата печати купона", "Действительно хотите удалить формат печати купона?", format.getName()).showWidow();
				}
			}
		});
		add.addClickListener(new Button.ClickListener(){
			@Override
			public void buttonClick(Button.ClickEvent event) {
				// The new format takes a sequence id at once, but nothing is stored until the
				// editor's save callback runs.
				CouponFormat ct = new CouponFormat();
				ct.setId(generateIdApi.generateId("SEQUENCE_COUPON_FORMAT").toString());
				ct.setName("новый формат печати купона " + df.format(new Date()));
				ct.setFormat("");
				ct.setDefaultFormat(false);
				openEditor(ct, conditionDescription, ModeForm.Mode.ADD);
			}
		});
		edit.addClickListener(new Button.ClickListener(){
			@Override
			public void buttonClick(Button.ClickEvent event) {
				CouponFormat format = getFormatForEdit();
				if(format != null){
					openEditor(format, conditionDescription, ModeForm.Mode.EDIT);
				}
			}
		});
	}


	// Returns the selected row, or null after asking the user to pick one; every caller skips its
	// action on null.
	private CouponFormat getFormatForEdit(){
		CouponFormat format = (CouponFormat) table.getValue();
		if(format == null){
			Notification.show("Не выбран ни один формат печати купона. Выберите формат печати купона из списка.", Notification.Type.TRAY_NOTIFICATION);
			return null;
		}
		return format;
	}
	
	private class RemoveFormatOk implements Button.ClickListener{

		private static final long serialVersionUID = 1L;

		/**
		 * Uses the current selection, not the format checked when the dialog opened, so the
		 * selection must not change while the dialog is open.
		 */
		public void buttonClick(Button.ClickEvent event) {
			// remove
			CouponFormat format = (CouponFormat) table.getValue();
			
			couponFormatApi.delete(format); 
			// The value TableItemRemover returns becomes the new selection.
			CouponFormat select = TableItemRemover.removeItem(container, format);
            table.select(select);
            
            log.info("Coupon format removed: {}", format);
		}
	}

	// editForm is one injected instance, so each opening replaces its mode, close callback and
	// current format. activateViewState runs last, once the window is its target.
	private void openEditor(final CouponFormat format, final ObjectProperty<String> conditionDescription, final ModeForm.Mode mode) {
		editForm.setModeForm(mode);
		final Window window = new Window("Редактор формата печати купона");
		window.setModal(true);
		window.center();
		window.setHeight("800px");
		window.setWidth("1200px");
		window.setResizable(true);
        UI.getCurrent().addWindow(window);
        
		editForm.setCloseFormCallback(new CouponFormatEditForm.CloseFormCallback() {
			@Override
			public void save(CouponFormat newFormat) {
				log.debug("Save coupon format is pressed");
				couponFormatApi.save(newFormat);
				// Add mode puts the bean in as a new row; edit mode only sets the name property of
				// the existing row from the saved bean.
				if(ModeForm.Mode.ADD.equals(mode)){
					container.addItem(newFormat);
				} else {
					table.getContainerProperty(format, "name").setValue(newFormat.getName());
				}
				table.setValue(newFormat);
				// Set directly so formatArea shows the saved text even when setValue above fires
				// no value change.
				conditionDescription.setValue(newFormat.getFormat());
				window.close();
			}

			@Override
			public void cancel() {
				log.debug("Cancel condition template is pressed");
				window.close();
			}
		});
		editForm.setCurrent(format);
		editForm.setTargetComponent(window);
		editForm.activateViewState();
	}
	
	@Override
    public void activateViewState() {
		log.info("Activate coupon format view");
		target.setContent(configRoot);
		
		container.removeAllItems();
		
		for(CouponFormat format : couponFormatApi.findAll()){
			container.addBean(format);				
		}
		
		if(couponFormatApi.getDefaultCouponFormat() != null) {
			defaultTemplateLbl.setValue(couponFormatApi.getDefaultCouponFormat().getName());
		}
	}
	
	@Override
	public SingleComponentContainer getTargetComponent() {
		return target;
	}

	@Override
	public void setTargetComponent(SingleComponentContainer component) {
		 target = component;
	}
    
    
	// Copies the selected format's text into the shared property; a null value (nothing selected)
	// is ignored.
	private class TableValueChangeHandler implements Property.ValueChangeListener {

		private static final long serialVersionUID = 1L;

		private Property<String> description;
		
		public TableValueChangeHandler(final Property<String> description){
			this.description = description;
		}

        public void valueChange(Property.ValueChangeEvent event) {
            if (event.getProperty().getValue() != null) {
            	CouponFormat selected = (CouponFormat) event.getProperty().getValue();
            	description.setValue(selected.getFormat());
            }           
        }
    }	
	
	// Keeps only active formats by checking the item id bean itself. appliesToProperty returns
	// true, so a change to any property can affect the result.
	private class ActiveFilter implements Container.Filter {

        public ActiveFilter() {
        }

    	public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
    		CouponFormat format = (CouponFormat) itemId;
            // only active formats pass
            return format.isActive();
        }

        public boolean appliesToProperty(Object propertyId) {
            return true;
        }
    }
	
	// Returns the first campaign with a coupon result whose xml template id equals formatId, or
	// null. StringUtils.equals counts two nulls as equal.
	private static Campaign isFormatUsedInCampaign(final String formatId, final List<Campaign> campaigns){
		for(Campaign campaign: campaigns){
			for(CampaignResult result: campaign.getResults()){
				if(result.getType() == CampaignResult.ResultType.COUPON){
					if(StringUtils.equals(((CampaignResultCoupon)result).getXmlTemplateId(), formatId) ){
						return campaign;
					}
				}
			}
		}
		return null;
	}
 
}
