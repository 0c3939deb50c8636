/*
 * Builds a composite campaign from child campaigns held in a bean container, shows them in a
 * table, and passes the finished composite and its children to a callback on save. Clara binds the
 * @UiField components from the XML template first. claraReadyPhase must then run once to create
 * the container and wire every listener. Before activateViewState the caller sets the target, the
 * mode and, for editing, setCompositeCampaign and setCampaigns. Child add and edit go out to a
 * separate campaign edit view and come back through the CampaignFormCallback installed on each
 * activation. Drafts of active campaigns stay in the container but are hidden from the table, and
 * show up through their parent row's state and info cells.
 */
package su.obvaza.viewstate.impl;

import com.google.common.collect.ContiguousSet;
import com.google.common.collect.DiscreteDomain;
import com.google.common.collect.Range;
import com.vaadin.data.HasValue;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.v7.data.Container;
import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.data.util.BeanItemContainer;
import com.vaadin.v7.event.ItemClickEvent;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.VerticalLayout;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignResult;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.CompositeCampaign;
import su.obvaza.loyalty.api.models.CompositeCampaign.InteractionType;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.ExtendedBeanItemContainer;
import su.obvaza.loyalty.utils.LoyaltyStateChangeResolver;
import su.obvaza.loyalty.vaadin.ui.components.SingleCollapsableBox;
import su.obvaza.viewstate.ICampaignInfoWindowViewStateBuilder;
import su.obvaza.viewstate.ICompositeCampaignEditView;
import su.obvaza.viewstate.impl.validator.IntValidator;
import su.obvaza.viewstate.impl.validator.WhiteSpaceValidator;

/**
 * One instance exists per HTTP session, with no scoped proxy, so the container and
 * compositeCampaign fields survive between activations of the form within that session.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
@ClaraWired(templates = "composite-campaign-creator.xml")
public abstract class CompositeCampaignEditView implements ICompositeCampaignEditView{

    private static final Logger log = LoggerFactory.getLogger(CompositeCampaignEditView.class);
    /**
     * Shown as a tray notification whenever restCampaignDataApi.isAccessServer() returns false;
     * the action is then abandoned before any state changes.
     */
    private static final String TEXT_NOTIFICATION_NO_CS = "Нет связи с кассовым сервером. Обратитесь к администратору.";

    @Autowired
    @Lazy
    private ICampaignInfoWindowViewStateBuilder campaignInfoViewStateBuilder;

    @Autowired
    private ICampaignDataApi restCampaignDataApi;

    @Autowired
    private ILoyaltyGenerateIdApi generateIdApi;

    @Autowired
    private ICampaignLockApi campaignLockApi;

    /**
     * Set through setCompositeCallback. On save it gets createCampaign in ADD mode and
     * editCampaign in every other mode, each with the full unfiltered child list.
     */
    private CompositeCampaignCallback compositeCampaignCallback;

    /**
     * Holder into which activateViewState puts compositeCampaignRoot; activation logs an error and
     * does nothing else while this is null.
     */
    private SingleComponentContainer target;
    /**
     * Chooses the captions in setModeForm, and whether activateViewState starts a new composite
     * (ADD) or keeps the one set earlier.
     */
    private ModeForm.Mode mode;
    private ModeForm.Entity form = ModeForm.Entity.COMPOSITE;

    /**
     * Holds every child campaign, including the hidden drafts of active ones. getUnfilteredItemIds
     * sees all of them; getItemIds sees only the rows that pass the filter added in initTable.
     */
    private ExtendedBeanItemContainer campaignsContainer;

	@UiField("addCampaignBtn")
    private Button addCampaignBtn;

	@UiField("addCampaignTemplateBtn")
    private Button addCampaignTemplateBtn;

	@UiField("editCampaignBtn")
    private Button editCampaignBtn;

	@UiField("removeCampaignBtn")
    private Button removeCampaignBtn;

	@UiField("saveTemplate")
    private Button saveTemplateBtn;

	@UiField("campaignsTable")
    private Table table;

	@UiField("campaignTitleLbl")
    private Label campaignTitleLbl;

	@UiField("CompositeCampaignRoot")
    private Panel compositeCampaignRoot;

	@UiField("CampaignCodeSpooler")
    private SingleCollapsableBox campaignCodeSpooler;

	@UiField("campaignCodeTxt")
    private TextField campaignCodeTxt;

	@UiField("generateCodeBtn")
    private Button generateCodeBtn;

	@UiField("compositeName")
    private TextField compositeName;

	@UiField("interactionComboBox")
    private ComboBox interactionComboBox;

	@UiField("actualWithAllCheckBox")
    private CheckBox actualWithAllCheckBox;

	@UiField("saveBtn")
    private Button saveBtn;

	@UiField("cancelBtn")
    private Button cancelBtn;

	/**
	 * Vaadin 8 combo filled with the integers 1 to 10. It is visible only if isDiscountView was
	 * true when claraReadyPhase ran.
	 */
	@UiField
	private com.vaadin.ui.ComboBox<Integer> priority;

    @Autowired
    @Lazy
    private SlidePanelService slidePanelService;

    /**
     * Composite being edited. ADD activation replaces it with a new object. Its id becomes the
     * compositeParentId of each child added through the callback, and exit unlocks that id.
     */
    private CompositeCampaign compositeCampaign;

    /**
     * Read only at the end of claraReadyPhase, so setDiscountView must be called before that
     * method to change the priority combo's visibility.
     */
    private boolean isDiscountView;

    public CompositeCampaignCallback getCompositeCallback() {
        return compositeCampaignCallback;
    }

    @Override
    public void setCompositeCallback(CompositeCampaignCallback callback) {
        this.compositeCampaignCallback = callback;
    }

    @Override
    public void claraReadyPhase() {
        // Created here and not at construction, so setCampaigns, activateViewState and every
        // listener below depend on this method having run first.
        campaignsContainer = new ExtendedBeanItemContainer<>(Campaign.class);

        campaignCodeTxt.addValidator(new IntValidator(true));
        campaignCodeTxt.addValueChangeListener(new Property.ValueChangeListener() {
            @Override
            public void valueChange(Property.ValueChangeEvent event) {
                // A valid code is copied to every child, hidden drafts included, so all children
                // carry the composite's code. refreshRowCache redraws the collapsible code column.
                if(campaignCodeTxt.isValid()) {
                    for(Object id : campaignsContainer.getUnfilteredItemIds()) {
                        ((Campaign)id).setCode((String) campaignCodeTxt.getValue());
                    }
                    table.refreshRowCache();
                }
            }
        });

        // Validation marks stay hidden until the save handler calls setValidationVisible(true);
        // activateViewState hides them again.
        compositeName.addValidator(new WhiteSpaceValidator("Название акции не может быть пустым"));

        // The combo lists every InteractionType constant, captioned by the bean's "name" property.
        // Null selection is disabled, so after a select call the user cannot clear the value.
        BeanItemContainer<CompositeCampaign.InteractionType> intervalMetricContainer = new BeanItemContainer<>(CompositeCampaign.InteractionType.class);
        intervalMetricContainer.addAll(Arrays.asList(CompositeCampaign.InteractionType.values()));
        interactionComboBox.setContainerDataSource(intervalMetricContainer);
        interactionComboBox.setItemCaptionPropertyId("name");
        interactionComboBox.setNullSelectionAllowed(false);

        // Generated columns are keyed by column id. "create" gets a header in initTable but is not
        // in setVisibleColumns, so this cell is never displayed.
        table.addGeneratedColumn("create", new Table.ColumnGenerator() {
            @Override
            public Object generateCell(Table source, Object itemId, Object columnId) {
                final Label tf = new Label();
                DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                tf.setValue(df.format(((Campaign)itemId).getCreate()));
                return tf;
            }
        });

        table.addGeneratedColumn("begin", new Table.ColumnGenerator() {
            @Override
            public Object generateCell(Table source, Object itemId, Object columnId) {
                final Label tf = new Label();
                // A campaign with no begin date gets the text "not specified" in place of a
                // formatted date.
                if (((Campaign)itemId).getBegin() == null) {
                    tf.setValue("Не указана");
                }else{
                    DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                    tf.setValue(df.format(((Campaign)itemId).getBegin()));
                }
                return tf;
            }
        });

        table.addGeneratedColumn("end", new Table.ColumnGenerator() {
            @Override
            public Object generateCell(Table source, Object itemId, Object columnId) {
                final Label tf = new Label();
                if (((Campaign)itemId).getEnd() == null) {
                    tf.setValue("Не указана");
                }else{
                    DateFormat df = new SimpleDateFormat("dd.MM.yyyy");
                    tf.setValue(df.format(((Campaign)itemId).getEnd()));
                }
                return tf;
            }
        });

        table.addGeneratedColumn("state", new Table.ColumnGenerator() {
            public Object generateCell(Table source, Object itemId, Object columnId) {
                final Label tf = new Label();
                // The cell shows the state's short value, or an empty string for a null state. A
                // draft found by getDraft is appended as "(has draft: name)", so an active row
                // with a hidden draft still shows it.
                if (((Campaign)itemId).getState() == null) {
                    tf.setValue("");
                } else {
                    String shortStatus = ((Campaign) itemId).getState().getShortValue();
                    tf.setValue(shortStatus);
                }

                Campaign draft = getDraft(campaignsContainer, (Campaign) itemId);
                if (draft != null) {
                    tf.setValue(tf.getValue() + " (Есть черновик: " + draft.getName() + ")");
                }
                return tf;
            }
        });

        table.addGeneratedColumn("info", new Table.ColumnGenerator() {
            public Object generateCell(Table source, Object itemId, Object columnId) {
                VerticalLayout horizontalLayout = new VerticalLayout();
                final Button button = new Button();
                horizontalLayout.addComponent(button);
                button.setCaption("Подробнее об акции");
                button.addStyleName("link");
                button.setHeight("20px");

                // Swaps the row id for the equal instance stored among the visible items, if one
                // is found. The info listener then keeps that stored object, and saveTemplateToBd,
                // preEditCampaign and removeCampaign repeat the same lookup.
                Campaign currentCampaign = (Campaign) itemId;
                for(Object containerItemId: campaignsContainer.getItemIds()){
                    if( currentCampaign.equals(containerItemId) ){
                        currentCampaign = (Campaign) containerItemId;
                        break;
                    }
                }

                // Each row gets its own listener holding its campaign. A second button, bound to
                // the draft, is added only when getDraft finds a draft for this row.
                CampaignInfoButtonClickListener buttonClickListener = new CampaignInfoButtonClickListener();
                buttonClickListener.setCampaign(currentCampaign);
                button.addClickListener(buttonClickListener);

                Campaign draft = getDraft(campaignsContainer, currentCampaign);
                if(draft != null) {
                    Button draftButton = new Button();
                    horizontalLayout.addComponent(draftButton);
                    draftButton.setCaption("Подробнее о черновике");
                    draftButton.addStyleName("link");
                    draftButton.setHeight("20px");
                    CampaignInfoButtonClickListener draftButtonClickListener = new CampaignInfoButtonClickListener();
                    draftButtonClickListener.setCampaign(draft);
                    draftButton.addClickListener(draftButtonClickListener);
                }

                return horizontalLayout;
            }
        });

        // A double-click on a row follows the same path as the edit button, through
        // preEditCampaign.
        table.addItemClickListener(new TableItemClickListener());

        addCampaignBtn.addClickListener(new AddCampaignButtonClickListener());

        // The intersection cast makes the lambda Serializable, so the listener can be serialized
        // with the session-held UI.
        editCampaignBtn.addClickListener((Button.ClickListener & Serializable) event -> preEditCampaign());

        removeCampaignBtn.addClickListener(( Button.ClickListener & Serializable ) event -> removeCampaign());

        saveBtn.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Checks run in this order: server access, code validity, name validity, at least
                // one child, then the composite rules. Each failure shows a message and returns
                // before compositeCampaign is touched.
                if (!restCampaignDataApi.isAccessServer()) {
                    Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
                    return;
                }

                if(!campaignCodeTxt.isValid()) {
                    // toggleVisible opens the collapsed code box so the invalid field can be seen;
                    // activateViewState collapses it again.
                    campaignCodeSpooler.toggleVisible();
                    Notification.show("Поле ввода кода акции не может быть пустым", Notification.Type.WARNING_MESSAGE);
                    return;
                }

                compositeName.setValidationVisible(true);
                if (!compositeName.isValid()) {
                    Notification.show("Поле ввода названия заполнено некорректно", Notification.Type.WARNING_MESSAGE);
                    return;
                }

                // Uses size(), so the count comes from the container itself rather than from
                // getUnfilteredItemIds.
                if(campaignsContainer.size() == 0) {
                    Notification.show("Не добавлено ни одной акции", Notification.Type.WARNING_MESSAGE);
                    return;
                }

                // The kit check runs before the interaction check over the same unfiltered list.
                // Only the first ClientException message is shown and nothing is saved.
                try {
                    checkCompositeKitResults(campaignsContainer.getUnfilteredItemIds());
                    checkCompositeResultsForActualWithAll((InteractionType) interactionComboBox.getValue(), campaignsContainer.getUnfilteredItemIds());
                } catch (ClientException ex) {
                    Notification.show(ex.getMessage(), Notification.Type.WARNING_MESSAGE);
                    return;
                }

                // Only reached when no composite was set and no ADD activation happened. It gets
                // the same fresh id and creation time that ADD activation would give.
                if(compositeCampaign == null) {
                    compositeCampaign = new CompositeCampaign();
                    String id = getUniqueId();
                    compositeCampaign.setId(id);
                    compositeCampaign.setCreate( new Date());
                }
                // Code and name are trimmed. Priority is not copied here because its own
                // value-change listener has already written it into compositeCampaign.
                compositeCampaign.setCode( ((String)campaignCodeTxt.getValue()).trim());
                compositeCampaign.setCompositeName( ((String)compositeName.getValue()).trim());
                compositeCampaign.setCompositeInteractionType( (InteractionType)interactionComboBox.getValue() );
                compositeCampaign.setActualWithAll((Boolean)actualWithAllCheckBox.getValue());

                // Any mode other than ADD is treated as an edit. Once the callback returns, exit
                // releases the lock and closes the panel.
                if(mode == ModeForm.Mode.ADD) {
                    log.info("{}: Save new composite campaign: {} with campaigns {}.", slidePanelService.getCurrentExpanded(), compositeCampaign, campaignsContainer.getUnfilteredItemIds());
                    compositeCampaignCallback.createCampaign(compositeCampaign, campaignsContainer.getUnfilteredItemIds());
                } else {
                    log.info("{}: Save composite campaign after edit: {} with campaigns {}.", slidePanelService.getCurrentExpanded(), compositeCampaign, campaignsContainer.getUnfilteredItemIds());
                    compositeCampaignCallback.editCampaign(compositeCampaign, campaignsContainer.getUnfilteredItemIds());
                }
                exit();
            }
        });

        cancelBtn.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Cancel only exits. Children added or removed in the container stay there until
                // the next ADD activation or setCampaigns call replaces them.
                exit();
            }
        });

        saveTemplateBtn.addClickListener(( Button.ClickListener & Serializable ) event -> saveTemplateToBd());

        addCampaignTemplateBtn.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Opens the template view in the slide panel for its location, then activates it.
                // This form stays as it is.
                if (!restCampaignDataApi.isAccessServer()) {
                    Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
                    return;
                }

                log.info("{}: Transition to the campaign templates form.", slidePanelService.getCurrentExpanded());
                SlidePanelService.Location location = getCampaignTemplateView().getViewLocation();
                Panel pan = slidePanelService.getTargetPanel(location);
                getCampaignTemplateView().setTargetComponent(pan);
                slidePanelService.setExpanded(location, true);
                getCampaignTemplateView().activateViewState();
            }
        });

        generateCodeBtn.addClickListener(new Button.ClickListener() {
            @Override
            public void buttonClick(Button.ClickEvent event) {
                // Setting the field fires the value-change listener above, so a valid generated
                // code is also copied to every child.
                campaignCodeTxt.setValue(generateIdApi.generateCampaignCode() );
            }
        });

        // Called after the generated columns are registered, so setVisibleColumns in initTable can
        // name them.
        initTable(campaignsContainer);

        // Writes each selection straight into the current compositeCampaign. activateViewState
        // replaces that object before it sets this combo's value.
        priority.addValueChangeListener((HasValue.ValueChangeListener<Integer> & Serializable) event -> compositeCampaign.setPriority(event.getValue()));
        // A closed range over the integer domain yields the ten values 1, 2, … 10 as combo items.
        Range<Integer> inRange = Range.closed(1, 10);
        priority.setItems(ContiguousSet.create(inRange, DiscreteDomain.integers()));
        priority.setVisible(isDiscountView);
    }

    /**
     * Applies only to the MAXFORPOS interaction. A child is rejected if it is a CHECK-object
     * campaign, has at least one IMPACT result, and is in neither CLOSE nor END_TIME state. For
     * example, an active check campaign with an impact result throws, but the same campaign once
     * closed passes.
     */
    public static void checkCompositeResultsForActualWithAll(InteractionType interactionType, List<Campaign> campaigns) throws ClientException{
        if( interactionType != InteractionType.MAXFORPOS ) {
            return;
        }
        for(Object campaignObj : campaigns){
            Campaign campaign = (Campaign)campaignObj;
            for(CampaignResult result: campaign.getResults()){
                if( result.getType() == CampaignResult.ResultType.IMPACT
                   && campaign.getState() != CampaignState.CLOSE
                   && campaign.getState() != CampaignState.END_TIME
                   && campaign.getObjectType() == CampaignObjectType.CHECK
                        ){
                    log.error("Campaign {} for check can not be selected with the interaction MAXFORPOS.", campaign.getName());
                    throw new ClientException("Акция '"+campaign.getName()+ "' применяется на чек и не может быть выбрана с взаимодействием 'Максимум по позициям'");
                }
            }
        }

    }

    /**
     * Runs for every interaction type and every state. A single KIT_OBJECT result in any child
     * throws ClientException with that child's name.
     */
    public static void checkCompositeKitResults(List<Campaign> campaigns) throws ClientException{
        for(Campaign campaign: campaigns) {
            for (CampaignResult result : campaign.getResults()) {
                if (result.getType() == CampaignResult.ResultType.KIT_OBJECT) {
                    log.error("Composite campaign {} contains kit result. Kit templates can not be used in a composite campaigns.", campaign.getName());
                    throw new ClientException("Акция '" + campaign.getName() + "' использует наборный шаблон " +
                            "результата.\nНаборные шаблоны не могут быть использованы в составной акции.");
                }
            }
        }
    }

    private void saveTemplateToBd() {
        // The selection must be a container id before the server check runs. The stored instance
        // is then looked up so the template is built from the container's object.
        Campaign selectedCampaign = (Campaign) table.getValue();
        if (selectedCampaign == null || !campaignsContainer.containsId(selectedCampaign)) {
            Notification.show("Невозможно сохранить в шаблон", "Не выбрана акция", Notification.Type.WARNING_MESSAGE);
            return;
        }

        if (!restCampaignDataApi.isAccessServer()) {
            Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
            return;
        }

        for (Object itemId : campaignsContainer.getItemIds()) {
            if (selectedCampaign.equals(itemId)) {
                selectedCampaign = (Campaign)itemId;
                break;
            }
        }
        // The success notice and log follow directly after createTemplateCampaign returns.
        getCampaignApi().createTemplateCampaign(selectedCampaign);
        Notification.show("Шаблон успешно сохранен!", Notification.Type.HUMANIZED_MESSAGE);
        log.info("{}: Campaign saved as template {}.", slidePanelService.getCurrentExpanded(), selectedCampaign);
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.target = component;
    }

    @Override
    public void activateViewState() {
        if (target == null) {
            log.error("target can`t be null. check composite campaign form invocation");
            Notification.show("", "Неправильно настроен вызов формы акции", Notification.Type.ERROR_MESSAGE);
            return;
        }

        // The code box is collapsed on every activation, so it opens only when the user expands it
        // or save finds an invalid code.
        target.setContent(compositeCampaignRoot);
        campaignCodeSpooler.toggleInvisible();

        setModeForm();
        compositeName.setValidationVisible(false);

        // ADD starts from an empty composite with a fresh id and creation time and clears the
        // children. Other modes keep the composite and children passed in through
        // setCompositeCampaign and setCampaigns.
        if(mode == ModeForm.Mode.ADD) {
            log.info("{}: Composite campaign form activated (add).", slidePanelService.getCurrentExpanded());
            compositeCampaign = new CompositeCampaign();
            String id = getUniqueId();
            compositeCampaign.setId(id);
            compositeCampaign.setCreate( new Date());
            campaignsContainer.removeAllItems();
            compositeName.clear();
        } else {
            log.info("{}: Composite campaign form activated (edit): {}, campaigns: {}.", slidePanelService.getCurrentExpanded(), compositeCampaign, campaignsContainer.getUnfilteredItemIds());
        }
        // Widgets are filled from the composite in both branches, so in ADD they show the new
        // object's initial field values.
        compositeName.setValue(compositeCampaign.getCompositeName());
        campaignCodeTxt.setValue( compositeCampaign.getCode() );
        interactionComboBox.select(compositeCampaign.getCompositeInteractionType() );
        actualWithAllCheckBox.setValue(compositeCampaign.getActualWithAll());
        priority.setValue(compositeCampaign.getPriority());
        table.refreshRowCache();

        // The callback is installed again on each activation, so returned children always go to
        // this form's current container and composite.
        getCampaignEditViewStateBuilder().setCallback(new CampaignFormCallback() {
            @Override
            public void accept(Campaign result) {
                // A returned new child always gets a fresh id, unique among the visible rows, plus
                // this composite's id as its parent. It takes the form's code only if the code
                // field is currently valid.
                result.setId( getUniqueId() );
                result.setCompositeParentId(compositeCampaign.getId());
                if( campaignCodeTxt.isValid()) {
                    result.setCode((String) campaignCodeTxt.getValue());
                }
                campaignsContainer.addItem(result);
                table.refreshRowCache();
            }

            @Override
            public void edit(Campaign campaign) {
                // Removing and then re-adding the same bean makes the container build a new item
                // from the edited object, and places it at the end of the item order.
                campaignsContainer.removeItem(campaign);
                campaignsContainer.addItem(campaign);
                table.refreshRowCache();
            }
        });
    }

    /**
     * Unlocks the composite's id for the session user whenever one exists, including after cancel.
     * It then collapses this view's panel and reloads the table view with its current campaign.
     */
    private void exit() {
        log.info("{}: Exit from form", getViewLocation());
        if(compositeCampaign != null) {
            campaignLockApi.unlockCampaign(compositeCampaign.getId(), SessionService.getUser().getUid());
        }
        slidePanelService.setExpanded(getViewLocation(), false);
        getTableViewStateBuilder().reloadTable(getTableViewStateBuilder().getCampaign());
    }

    @Override
    public void setMode(ModeForm.Mode mode) {
        this.mode = mode;
    }

    @Override
    public ModeForm.Mode getMode() {
        return mode;
    }

    private void setModeForm() {
        // Title and button captions come from ModeForm for the current mode and the fixed
        // COMPOSITE entity, so setMode must come before activateViewState.
        campaignTitleLbl.setValue( ModeForm.getTitle(mode, form ));
        cancelBtn.setCaption(ModeForm.getTextCancel(mode, form ));
        saveBtn.setCaption(ModeForm.getTextSave(mode, form ));
    }

    private void initTable(ExtendedBeanItemContainer container) {
        // Existing filters are cleared first, so calling this again does not stack duplicate
        // filters.
        container.removeAllContainerFilters();
        // Drafts of active campaigns are not shown as rows of their own
        container.addContainerFilter(new Container.Filter() {
            @Override
            public boolean passesFilter(Object itemId, Item item) throws UnsupportedOperationException {
                CampaignState state = ((Campaign) itemId).getState();
                // Drafts of active campaigns, and those awaiting confirmation, are hidden from the
                // rows but stay in the container. getDraft reaches them through
                // getUnfilteredItemIds.
                return state != CampaignState.DRAFT_ACTIVE && state != CampaignState.TO_CONFIRM_DRAFT_ACTIVE;
            }

            @Override
            public boolean appliesToProperty(Object propertyId) {
                // Returning true means a change to any property can make the container re-check
                // this filter.
                return true;
            }
        });

        table.setContainerDataSource(container);
        table.setColumnHeader("name", "Название");
        table.setColumnHeader("create", "Дата создания");
        table.setColumnHeader("begin", "Дата начала");
        table.setColumnHeader("end", "Дата окончания");
        table.setColumnHeader("state", "Статус");
        table.setColumnHeader("info", "Подробнее об акции");
        table.setColumnHeader("id", "ID");
        table.setColumnHeader("code", "Код");

        // Only these columns are shown, in this order. "create" is left out even though it has a
        // header and a generator.
        table.setVisibleColumns(new Object[]{
                "name",
                "state",
                "begin",
                "end",
                "id",
                "code",
                "info"
        });

        // id and code start collapsed but the user can expand them; name cannot be collapsed and
        // is 400 pixels wide.
        table.setColumnCollapsed("id", true);
        table.setColumnCollapsed("code", true);
        table.setColumnCollapsible("name", false);
        table.setColumnWidth("name", 400);
    }

    /**
     * Asks the generator for a new SEQUENCE_CAMPAIGN id until none of the campaigns returned by
     * getItemIds has it. The loop has no limit, so it ends only when an unused id comes back.
     */
    private String getUniqueId() {

        // Generate ids until one is not used by any campaign in the container
        String id = null;
        boolean unique = false;
        while (!unique) {
            unique = true;
            id = generateIdApi.generateId("SEQUENCE_CAMPAIGN").toString();
            for (Object itemId : campaignsContainer.getItemIds()) {
                if (id.equals(((Campaign) itemId).getId())) {
                    unique = false;
                    break;
                }
            }
        }
        return id;
    }

    @Override
    public void setCampaigns(List<Campaign> campaigns) {
        // Replaces all children. In edit mode this has to happen before activateViewState, because
        // only ADD activation clears the container itself.
        campaignsContainer.removeAllItems();
        for(Campaign camapaign: campaigns) {
            campaignsContainer.addItem(camapaign);
        }
    }

    @Override
    public void setCompositeCampaign(CompositeCampaign compositeCampaign) {
        this.compositeCampaign = compositeCampaign;
    }

    /**
     * If the selected row is an active campaign with a draft, the draft is edited instead, subject
     * to canEdit for the draft's state. Otherwise the selected campaign is edited if canEdit
     * allows its own state.
     */
    private void preEditCampaign() {
        if (!restCampaignDataApi.isAccessServer()) {
            Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
            return;
        }

        LoyaltyUser loyaltyUser = SessionService.getUser();

        Campaign selectedCampaign = (Campaign) table.getValue();
        if (selectedCampaign == null || !campaignsContainer.containsId(selectedCampaign)) {
            Notification.show("Невозможно отредактировать", "Не выбрана акция", Notification.Type.WARNING_MESSAGE);
            return;
        }
        for (Object itemId : campaignsContainer.getItemIds()) {
            if (selectedCampaign.equals(itemId)) {
                selectedCampaign = (Campaign) itemId;
                break;
            }
        }

        // When a draft exists this branch always returns, so the active parent itself is never
        // opened for editing from this form.
        Campaign draftCmp = getDraft(campaignsContainer, selectedCampaign);
        if (draftCmp != null) {
            boolean canEdit = LoyaltyStateChangeResolver.canEdit(draftCmp.getState(),loyaltyUser);

            if (canEdit) {
                editCampaign(draftCmp);
            } else {
                Notification.show("Черновик активной акции не может быть отредактирован", Notification.Type.WARNING_MESSAGE);
            }
            return;
        }

        boolean canEdit = LoyaltyStateChangeResolver.canEdit(selectedCampaign.getState(), loyaltyUser);

        if (canEdit) {
            editCampaign(selectedCampaign);
        } else {
            Notification.show("Акция не может быть отредактирована", Notification.Type.WARNING_MESSAGE);
        }
    }

    /**
     * Checks server access again because editCampaign is also reached directly from
     * preEditCampaign's draft branch. The result comes back through the edit method of the
     * callback installed in activateViewState.
     */
    private void editCampaign(Campaign selectedCampaign) {
        if (!restCampaignDataApi.isAccessServer()) {
            Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
            return;
        }

        log.info("{}: Transition to the campaign edit form. Selected campaign {}.", slidePanelService.getCurrentExpanded(), selectedCampaign);

        SlidePanelService.Location location =  getCampaignEditViewStateBuilder().getViewLocation();
        Panel pan = slidePanelService.getTargetPanel(location);
        getCampaignEditViewStateBuilder().setTargetComponent(pan);
        slidePanelService.setExpanded(location, true);

        getCampaignEditViewStateBuilder().setResult( selectedCampaign );

        // Only DRAFT campaigns open in plain EDIT mode; every other state, including the draft of
        // an active campaign, opens in EDIT_DRAFT_ACTIVE.
        if (selectedCampaign.getState() == CampaignState.DRAFT) {
            getCampaignEditViewStateBuilder().setMode(ModeForm.Mode.EDIT);
        } else {
            getCampaignEditViewStateBuilder().setMode(ModeForm.Mode.EDIT_DRAFT_ACTIVE);
        }
        getCampaignEditViewStateBuilder().setCompositeCampaign(true);
        getCampaignEditViewStateBuilder().activateViewState();
    }

    private class TableItemClickListener implements ItemClickEvent.ItemClickListener {
        @Override
        public void itemClick(ItemClickEvent event) {
            if (event.isDoubleClick()) {
                preEditCampaign();
            }
        }
    }

    /**
     * Removal only changes the container. The change reaches storage only when save passes the
     * child list to the callback.
     */
    private void removeCampaign() {
        if (!restCampaignDataApi.isAccessServer()) {
            Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
            return;
        }

        final LoyaltyUser loyaltyUser = SessionService.getUser();

        Campaign selectedCampaign = (Campaign) table.getValue();
        if (selectedCampaign == null || !campaignsContainer.containsId(selectedCampaign)) {
            Notification.show("Невозможно удалить!","Не выбрана акция", Notification.Type.WARNING_MESSAGE);
            return;
        }

        for (Object itemId : campaignsContainer.getItemIds()) {
            if (selectedCampaign.equals(itemId)) {
                selectedCampaign = (Campaign) itemId;
                break;
            }
        }
         // A final copy, because the anonymous confirm listener below cannot capture
         // selectedCampaign, which is reassigned above.
         final Campaign cmp = selectedCampaign;

        // If the selection has a draft, only that draft is offered for removal and the active
        // parent stays; otherwise the selected campaign itself is offered. In both cases canRemove
        // for the relevant state decides first.
        final Campaign draftCmp = getDraft(campaignsContainer, selectedCampaign);
        if (draftCmp != null) {
            ConfirmDialog removeForm;
            boolean canRemove = LoyaltyStateChangeResolver.canRemove(draftCmp.getState(), loyaltyUser);

            if (canRemove) {
                removeForm = new ConfirmDialog(new Button.ClickListener() {
                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        campaignsContainer.removeItem(draftCmp);
                        table.refreshRowCache();
                    }
                }, "Удаление черновика акции",
                        "Действительно хотите удалить черновик акции?", draftCmp.getName());
                removeForm.showWidow();
            } else {
                Notification.show("Акция не может быть удалена", Notification.Type.WARNING_MESSAGE);
            }
        } else {
            ConfirmDialog removeForm;
            boolean canRemove = LoyaltyStateChangeResolver.canRemove(selectedCampaign.getState(), loyaltyUser);

            if (canRemove) {
                removeForm = new ConfirmDialog(new Button.ClickListener() {
                    @Override
                    public void buttonClick(Button.ClickEvent event) {
                        campaignsContainer.removeItem(cmp);
                        table.refreshRowCache();
                        log.info("{}: Remove campaign {}.", slidePanelService.getCurrentExpanded(), cmp);
                    }
                }, "Удаление акции",
                        "Действительно хотите удалить акцию?", selectedCampaign.getName());
                removeForm.showWidow();
            } else {
                Notification.show("Акция не может быть удалена", Notification.Type.WARNING_MESSAGE);
            }
        }
    }

    /**
     * Returns the first child whose parentId equals the given campaign's id, but only when that
     * campaign is ACTIVE. For example, an ACTIVE campaign with id 7 and a child with parentId 7
     * returns that child. A null campaign, null container or empty container gives null.
     */
    private Campaign getDraft(ExtendedBeanItemContainer container, Campaign parentCampaign) {
        if (parentCampaign == null || container == null || container.getUnfilteredItemIds().isEmpty()) {
            return null;
        }

        for (Object campaign : container.getUnfilteredItemIds()) {
            if (parentCampaign.getState() == CampaignState.ACTIVE && parentCampaign.getId().equals(((Campaign) campaign).getParentId())) {
                return (Campaign) campaign;
            }
        }
        return null;
    }

    /**
     * Each info button gets its own instance holding one campaign. That campaign is set once when
     * the cell is generated, and the click opens the info window for it.
     */
    private class CampaignInfoButtonClickListener implements Button.ClickListener{
        public void setCampaign(Campaign campaign) {
            this.campaign = campaign;
        }

        Campaign campaign = null;

        public void buttonClick(Button.ClickEvent event) {
            if (!restCampaignDataApi.isAccessServer()) {
                Notification.show("Нет связи с кассовым сервером. Обратитесь к администратору.", Notification.Type.TRAY_NOTIFICATION);
                return;
            }

            // A null campaign gets a warning and an error log rather than opening the info window.
            if( campaign == null ) {
                Notification.show("Информация об акции не может быть показана.", Notification.Type.WARNING_MESSAGE);
                log.error("Table has row where campaign null");
                return;
            }

            campaignInfoViewStateBuilder.setCurrentCampaign(campaign);
            campaignInfoViewStateBuilder.activate();
        }
    }


    /**
     * Opens the shared campaign edit view in ADD mode with no result and the composite flag set.
     * The new campaign comes back through the callback's accept method.
     */
    private class AddCampaignButtonClickListener implements Button.ClickListener {
        private static final long serialVersionUID = 1L;

        @Override
        public void buttonClick(Button.ClickEvent arg0) {
            if (!restCampaignDataApi.isAccessServer()) {
                Notification.show(TEXT_NOTIFICATION_NO_CS, Notification.Type.TRAY_NOTIFICATION);
                return;
            }

            log.info("{}: Transition to the campaign add form.", slidePanelService.getCurrentExpanded());

            SlidePanelService.Location location =  getCampaignEditViewStateBuilder().getViewLocation();
            Panel pan = slidePanelService.getTargetPanel(location);
            getCampaignEditViewStateBuilder().setTargetComponent(pan);
            slidePanelService.setExpanded(location, true);
            getCampaignEditViewStateBuilder().setResult(null);
            getCampaignEditViewStateBuilder().setMode(ModeForm.Mode.ADD);
            getCampaignEditViewStateBuilder().setCompositeCampaign(true);
            getCampaignEditViewStateBuilder().activateViewState();
        }
    }


    /**
     * Extends Serializable because the implementation is kept in this session-scoped bean. Both
     * methods receive the unfiltered child list, drafts included.
     */
    public interface CompositeCampaignCallback extends Serializable {
        void createCampaign(CompositeCampaign compositeCampaign, List<Campaign> campaigns);
        void editCampaign(CompositeCampaign compositeCampaign, List<Campaign> campaigns);
    }

    /**
     * Has effect only if called before claraReadyPhase, the one place the flag is read.
     */
    public void setDiscountView(boolean isDiscountView) {
        this.isDiscountView = isDiscountView;
    }
}
