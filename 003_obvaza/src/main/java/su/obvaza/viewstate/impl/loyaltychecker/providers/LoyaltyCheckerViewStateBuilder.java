/*
 * Builds and runs a session-scoped Vaadin screen that puts together a trial receipt and sends it
 * to a virtual cash desk for discount calculation. The receipt is made from chosen products, a
 * client, loyalty cards, a shop, a cash desk and shop labels. The screen then shows the returned
 * receipt and, for the selected product, its discounts, earned bonuses and spent bonuses in three
 * campaign grids. claraReadyPhase wires the template's components and listeners, and
 * activateViewState reloads shop, cash and label data each time the screen is shown. currentCheck
 * and canRemoveGridItem are the shared state: a successful calculation sets them and locks the
 * grids, and the edit-check confirmation clears them.
 */
package su.obvaza.viewstate.impl.loyaltychecker.providers;

import com.google.common.base.Objects;
import com.vaadin.data.Binder;
import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.converter.StringToIntegerConverter;
import com.vaadin.data.provider.ConfigurableFilterDataProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.data.provider.Query;
import com.vaadin.data.validator.IntegerRangeValidator;
import com.vaadin.event.selection.SelectionListener;
import com.vaadin.event.selection.SingleSelectionListener;
import com.vaadin.server.SerializableBiFunction;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.server.Setter;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.GridLayout;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TextField;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.grid.Editor;
import com.vaadin.ui.components.grid.ItemClickListener;
import com.vaadin.ui.components.grid.SingleSelectionModel;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.addons.ComboBoxMultiselect;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICashesController;
import su.obvaza.loyalty.api.ISalesRendererControllerApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.IVPosDataApi;
import su.obvaza.loyalty.api.IVPosDiscountSchemeApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyRestException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.Cash;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.ShopGroupLabel;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.api.models.cards.CardGroup;
import su.obvaza.loyalty.api.models.cards.CardGroupTypes;
import su.obvaza.loyalty.api.models.loyaltychecker.Card;
import su.obvaza.loyalty.api.models.loyaltychecker.Check;
import su.obvaza.loyalty.api.models.loyaltychecker.Discount;
import su.obvaza.loyalty.api.models.loyaltychecker.EarnedBonuse;
import su.obvaza.loyalty.api.models.loyaltychecker.Position;
import su.obvaza.loyalty.api.models.loyaltychecker.SpentBonuse;
import su.obvaza.loyalty.api.models.loyaltychecker.VPosCampaign;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BaseFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.BooleanFilter;
import su.obvaza.loyalty.vaadin.ui.components.grid.filter.model.StringFilterWithLike;
import su.obvaza.viewstate.IHeaderViewStateBuilder;
import su.obvaza.viewstate.LoyaltyLocationAware;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.events.SubscribeBean;
import su.obvaza.viewstate.impl.ConfirmDialog;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.cards.client.ClientDataProvider;
import su.obvaza.viewstate.impl.cards.vo.VOCard;
import su.obvaza.viewstate.impl.cards.vo.VOCardGroup;
import su.obvaza.viewstate.impl.cards.vo.VOClient;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;
import su.obvaza.viewstate.impl.loyaltychecker.vo.VOBonusCampaign;
import su.obvaza.viewstate.impl.loyaltychecker.vo.VOCampaign;
import su.obvaza.viewstate.impl.loyaltychecker.vo.VODiscountCampaign;
import su.obvaza.viewstate.impl.loyaltychecker.vo.VOLimitCampaign;
import su.obvaza.viewstate.impl.loyaltychecker.vo.VOProductListItem;

@Component
@ClaraWired(
    templates = "loyalty-checker-form.xml"
)
@Scope(
    proxyMode = ScopedProxyMode.NO,
    value = "session"
)
@SubscribeBean
public class LoyaltyCheckerViewStateBuilder implements SingleComponentViewStateBuilder, LoyaltyLocationAware {

    private static final Logger log = LoggerFactory.getLogger(LoyaltyCheckerViewStateBuilder.class);
    /**
     * Model key under which one campaign view object is passed to each of the discount, bonus and
     * limit templates, both on row click and in resetInfoPanels.
     */
    private static final String ENTITY_NAME_FOR_FTL = "campaign";
    /**
     * Template names given to freemarkerService.processTemplate. The client template is also
     * rendered with emptyClient when no client is selected.
     */
    private static final String CLIENT_FTL_FILE_NAME = "loyalty-checker-client-properties-template.ftl";
    private static final String DISCOUNT_FTL_FILE_NAME = "loyalty-checker-discount-campaign-properties-template.ftl";
    private static final String BONUS_FTL_FILE_NAME = "loyalty-checker-bonus-campaign-properties-template.ftl";
    private static final String LIMIT_FTL_FILE_NAME = "loyalty-checker-limit-campaign-properties-template.ftl";

    /**
     * Container that receives the view root. When it is null, activateViewState sets the root as
     * the whole content of the current UI instead.
     */
    private SingleComponentContainer target;
    /**
     * Holds one multiselect per shop group label. It is built in activateViewState, and buildCheck
     * reads the selected labels from every entry. It is created lazily and emptied on each
     * activation, so it only reflects the groups loaded last.
     */
    private Map<ShopGroupLabel, ComboBoxMultiselect<ShopLabel>> groupLabelComboboxMap;
    /**
     * Receipt returned by the virtual cash desk. It is null before the first successful
     * calculation and again after the edit confirmation. While it is null, selecting a product row
     * does not change the campaign grids.
     */
    private Check currentCheck;
    /**
     * True while the product and card lists may be edited. Remove buttons check it before
     * deleting; it is set to false after a successful calculation and back to true when the user
     * confirms editing the check.
     */
    private AtomicBoolean canRemoveGridItem = new AtomicBoolean(true);
    /**
     * Quantity binders keyed by product barcode. A calculation is refused while any binder here
     * reports invalid. The map is emptied on every activation, and a row's entry is dropped when
     * its remove button is clicked.
     */
    private Map<String, Binder<VOProductListItem>> countBindersMap;
    /**
     * Placeholder client with an empty id, used wherever no client is selected. This way the
     * client template and resetInfoPanels always receive a client object and never null.
     */
    private VOClient emptyClient;

    //////
    /// Block declaration fields
    //////
    @UiField("LoyaltyCheckerRoot")
    private VerticalLayout loyaltyCheckerRoot;

    //////
    /// TMC block
    //////
    @UiField
    private ComboBox<VOProductListItem> searchTmc;

    /**
     * Wraps the product provider so the text typed in searchTmc becomes a map of like-filters. See
     * the lambda passed to withConfigurableFilter in claraReadyPhase.
     */
    private ConfigurableFilterDataProvider<VOProductListItem,
        String, String> tmcComboBoxFilterDataProvider;

    @UiField
    private Button addTmc;

    @UiField
    private Grid<VOProductListItem> tmcGrid;

    /**
     * Backing list of chosen products. Its item collection is changed in place and the grid
     * refreshed afterwards. buildCheck turns it into receipt positions in list order.
     */
    private ListDataProvider<VOProductListItem> tmcGridDataProvider;

    //////
    /// Clients block
    //////
    @UiField
    private ComboBox<VOClient> searchClient;

    /**
     * Turns the text typed in searchClient into name and phone filters for the client provider.
     */
    private ConfigurableFilterDataProvider<VOClient, String, String> clientFilterDataProvider;

    @UiField
    private VerticalLayout clientInfoLayout;

    @UiField
    private Button delClient;

    @UiField
    private Label clientInfoLbl;

    //////
    /// Cards block
    //////
    @UiField
    private ComboBox<VOCard> searchCard;

    /**
     * Turns the text typed in searchCard into a number filter. The client chosen in searchClient
     * further restricts the underlying provider through setIdClient.
     */
    private ConfigurableFilterDataProvider<VOCard, String, String> cardComboBoxDataProvider;

    @UiField
    private Button addCard;

    @UiField
    private Grid<VOCard> cardGrid;

    /**
     * Backing list of chosen cards. buildCheck converts each entry into a Card on the receipt.
     */
    private ListDataProvider<VOCard> cardGridDataProvider;

    //////
    /// Check and campaigns block
    //////
    @UiField
    private Panel checkPanel;

    @UiField
    private Button editCheck;

    @UiField
    private Button makeCheck;

    @UiField
    private Grid<VODiscountCampaign> discountGrid;

    @UiField
    private VerticalLayout discountInfoLayout;

    @UiField
    private Label discountInfoLbl;

    @UiField
    private Grid<VOBonusCampaign> bonusGrid;

    @UiField
    private VerticalLayout bonusInfoLayout;

    @UiField
    private Label bonusInfoLbl;

    @UiField
    private Grid<VOLimitCampaign> limitGrid;

    @UiField
    private VerticalLayout limitInfoLayout;

    @UiField
    private Label limitInfoLbl;

    @UiField
    private Label documentHTML;

    @UiField
    private GridLayout shopLabelsLayout;

    @UiField
    private ComboBox<Cash> cashCode;

    @UiField
    private ComboBox<ShopInfo> shopCode;

    private Binder<ComboBox> fieldBinder;

    @UiField
    private Button unloadBtn;

    ////
    /// Constant fields
    ////
    private final IHeaderViewStateBuilder headerViewStateBuilder;
    private final ProductListItemDataProvider productListItemDataProvider;
    private final DiscountCampaignDataProvider discountGridDataProvider;
    private final BonusCampaignDataProvider bonusGridDataProvider;
    private final LimitCampaignDataProvider limitGridDataProvider;
    private final CardsDataProvider cardsDataProvider;
    private final ClientDataProvider clientDataProvider;
    private final IVPosDataApi vPosDataApi;
    private final IFreemarkerService freemarkerService;
    private final ICampaignDataApi restCampaignDataApi;
    private final DozerBeanMapper dozerBeanMapper;
    private final LongRequestService longRequestService;
    private final ISalesRendererControllerApi rendererSales;
    private final IVPosDiscountSchemeApi discountSchemaApi;
    private final IShopsControllerApi shopsControllerApi;
    private final ICashesController cashesControllerApi;
    private final SlidePanelService slidePanelService;
    /**
     * UI captured at the end of activateViewState.
     */
    private UI ui;


    /**
     * Spring constructor injection of every collaborator. Apart from storing them, the constructor
     * only prepares the empty placeholder client.
     */
    @Autowired
    public LoyaltyCheckerViewStateBuilder(IHeaderViewStateBuilder headerViewStateBuilder,
                                          ProductListItemDataProvider productListItemDataProvider,
                                          DiscountCampaignDataProvider discountGridDataProvider,
                                          BonusCampaignDataProvider bonusGridDataProvider,
                                          LimitCampaignDataProvider limitGridDataProvider,
                                          CardsDataProvider cardsDataProvider,
                                          ClientDataProvider clientDataProvider,
                                          IVPosDataApi vPosDataApi,
                                          IFreemarkerService freemarkerService,
                                          ICampaignDataApi restCampaignDataApi,
                                          DozerBeanMapper dozerBeanMapper,
                                          LongRequestService longRequestService,
                                          ISalesRendererControllerApi rendererSales, IVPosDiscountSchemeApi discountSchemaApi, IShopsControllerApi shopsControllerApi, ICashesController cashesControllerApi, SlidePanelService slidePanelService) {
        this.headerViewStateBuilder = headerViewStateBuilder;
        this.productListItemDataProvider = productListItemDataProvider;
        this.discountGridDataProvider = discountGridDataProvider;
        this.bonusGridDataProvider = bonusGridDataProvider;
        this.limitGridDataProvider = limitGridDataProvider;
        this.cardsDataProvider = cardsDataProvider;
        this.clientDataProvider = clientDataProvider;
        this.vPosDataApi = vPosDataApi;
        this.freemarkerService = freemarkerService;
        this.restCampaignDataApi = restCampaignDataApi;
        this.dozerBeanMapper = dozerBeanMapper;
        this.longRequestService = longRequestService;
        this.rendererSales = rendererSales;
        this.discountSchemaApi = discountSchemaApi;
        this.shopsControllerApi = shopsControllerApi;
        this.cashesControllerApi = cashesControllerApi;
        this.slidePanelService = slidePanelService;

        this.emptyClient = new VOClient();
        this.emptyClient.setIdClient("");
    }

    /**
     * Configures every block of the screen in turn: shop and cash desk, products, cards, client,
     * check buttons, campaign grids and unload. The listeners on searchTmc are registered before
     * tmcGridDataProvider is assigned later in this method. They still work because they read the
     * field only when they fire.
     */
    @Override
    public void claraReadyPhase() {
        target = slidePanelService.getTargetPanel(getViewLocation());

        // Text that matches no listed shop becomes a ShopInfo carrying only the trimmed code, so
        // any shop code can be typed by hand. For example, typing "  42 " yields code "42".
        // buildCheck reads only getShopCode, so the missing title and id do not matter there.
        shopCode.setNewItemProvider((ComboBox.NewItemProvider<ShopInfo> & Serializable) newValue -> {
            ShopInfo fakeShop = new ShopInfo();
            fakeShop.setShopCode(newValue.trim());
            return Optional.of(fakeShop);
        });

        // Same free-entry rule for cash desks. The typed text becomes a Cash with only the trimmed
        // cash code set.
        cashCode.setNewItemProvider((ComboBox.NewItemProvider<Cash> & Serializable) newValue -> {
            Cash fakeCash = new Cash();
            fakeCash.setCashCode(newValue.trim());
            return Optional.of(fakeCash);
        });


        // Shops with a non-blank title show the title followed by the code. A shop with title
        // "Central" and code "7" shows "Central (Код: 7)", and one without a title shows just "7".
        shopCode.setItemCaptionGenerator((ItemCaptionGenerator<ShopInfo> & Serializable) shopInfo -> {
            if (StringUtils.isNotBlank(shopInfo.getTitle())) {
                return String.format("%s (Код: %s)", shopInfo.getTitle(), shopInfo.getShopCode());
            }
            return shopInfo.getShopCode();
        });

        // Cash desks with a title show title, code and id. Without a title only the cash code is
        // shown, which is also what hand-typed cash desks get.
        cashCode.setItemCaptionGenerator((ItemCaptionGenerator<Cash> & Serializable) cashInfo -> {
            if (StringUtils.isNotBlank(cashInfo.getTitle())) {
                return String.format("%s (Код: %s, ID: %s)", cashInfo.getTitle(), cashInfo.getCashCode(), cashInfo.getId());
            }
            return cashInfo.getCashCode();
        });

        // Restrict the cash list to the chosen shop, but only if that shop has any cashes
        shopCode.addValueChangeListener((HasValue.ValueChangeListener<ShopInfo> & Serializable) e -> {
            ((ListDataProvider<Cash>) cashCode.getDataProvider()).setFilter((SerializablePredicate<Cash> & Serializable) cash -> true);
            // The fetch runs after the accept-all filter is set just above, so it tests the chosen
            // shop against the full cash list. If no cash has that shop as parent, or the shop was
            // cleared, the list stays unfiltered rather than becoming empty.
            if (e.getValue() != null && ((ListDataProvider<Cash>) cashCode.getDataProvider()).fetch(new Query<Cash, SerializablePredicate<Cash>>((SerializablePredicate<Cash> & Serializable) cash -> Objects.equal(cash.getParentShop(), e.getValue().getId()))).findAny().isPresent()) {
                ((ListDataProvider<Cash>) cashCode.getDataProvider()).setFilter((SerializablePredicate<Cash> & Serializable) cash -> Objects.equal(cash.getParentShop(), e.getValue().getId()));
            }
        });

        //////
        /// TMC block logic
        //////
        tmcComboBoxFilterDataProvider = productListItemDataProvider.withConfigurableFilter((SerializableBiFunction<String, String, Map<String, BaseFilter>> & Serializable) (queryFilter, configuredFilter) -> {
            // One like-filter built from the typed text is shared by the code and name keys. How
            // the two keys combine is decided by the product provider.
            StringFilterWithLike stringFilter = new StringFilterWithLike(queryFilter, true);

            Map<String, BaseFilter> filters = new HashMap<>();
            filters.put("code", stringFilter);
            filters.put("name", stringFilter);

            return filters;
        });

        searchTmc.setDataProvider(tmcComboBoxFilterDataProvider);

        // Caption is name plus code. For example, name "Milk" with code "A1" shows "Milk (Код:
        // A1)".
        searchTmc.setItemCaptionGenerator((ItemCaptionGenerator<VOProductListItem> & Serializable) item -> item.getName() + " (Код: " + item.getCode() + ")");

        searchTmc.addSelectionListener((SingleSelectionListener<VOProductListItem> & Serializable) event -> {

            // Adding requires a picked product, and either an empty list or an enabled makeCheck.
            // After a successful calculation makeCheck is disabled, so a non-empty list cannot
            // grow until the check is edited.
            addTmc.setEnabled(
                event.getValue() != null &&
                (CollectionUtils.isEmpty(tmcGridDataProvider.getItems()) || makeCheck.isEnabled())
            );
        });

        addTmc.addClickListener((Button.ClickListener & Serializable) event -> {
            Optional<VOProductListItem> selectedItem = searchTmc.getSelectedItem();
            if (selectedItem.isPresent()) {
                VOProductListItem product = selectedItem.get();
                // Duplicate detection uses VOProductListItem equality through contains. A product
                // already in the list only produces a warning and is not added again.
                if (!tmcGridDataProvider.getItems().contains(product)) {
                    // Each newly added product starts at quantity 1, the lowest value the quantity
                    // editor's range validator accepts.
                    product.setQuant(1);
                    tmcGridDataProvider.getItems().add(product);
                    tmcGrid.getDataProvider().refreshAll();

                    // A new product makes the list calculable again, so makeCheck is re-enabled.
                    // The search combo is cleared for the next pick, and addTmc stays off until
                    // something is picked.
                    makeCheck.setEnabled(true);
                    addTmc.setEnabled(false);
                    searchTmc.setSelectedItem(null);
                } else {
                    Notification.show("Данный товар уже есть в списке выбранных", Notification.Type.WARNING_MESSAGE);
                }
            }
        });

        tmcGridDataProvider = new ListDataProvider<>(new ArrayList<>());
        tmcGrid.setDataProvider(tmcGridDataProvider);
        tmcGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        // Deselection is disallowed, so once a product row is picked one stays selected. This
        // keeps the campaign grids tied to a product.
        SingleSelectionModel<VOProductListItem> tmcGridSelectModel = (SingleSelectionModel<VOProductListItem>) tmcGrid.getSelectionModel();
        tmcGridSelectModel.setDeselectAllowed(false);


        tmcGrid.addColumn(VOProductListItem::getCode).setCaption("Код товара");
        tmcGrid.addColumn(VOProductListItem::getName).setHidable(false).setCaption("Наименование");
        tmcGrid.addColumn(VOProductListItem::getPrice).setCaption("Цена");

        countBindersMap = new HashMap<>();

        // The grid's row editor is switched on so that quantities can be edited in place. Only the
        // quantity column gets an editor binding.
        Editor<VOProductListItem> editor = tmcGrid.getEditor();
        editor.setEnabled(true);
        editor.setSaveCaption("Сохранить");
        editor.setCancelCaption("Отменить");

        Binder<VOProductListItem> productListItemBinder = editor.getBinder();

        TextField quantField = new TextField();

        // The chain runs in order. An empty or blank string fails the first validator, non-integer
        // text fails the converter, and values below 1 fail the range check. For example, " "
        // fails as empty, "abc" fails conversion, "0" converts but fails the range, and "5" is
        // stored through setQuant. A null quantity is shown as an empty string.
        Grid.Column<VOProductListItem, ?> countColumn = tmcGrid.addColumn(VOProductListItem::getQuant)
            .setEditorBinding(productListItemBinder.forField(quantField)
                .withNullRepresentation("")
                .withValidator((SerializablePredicate<String> & Serializable) text -> !text.trim().isEmpty(), "Значение не может быть пустым")
                .withConverter(new StringToIntegerConverter("Значение должно быть целочисленным. Не может быть отрицательным"))
                .withValidator(new IntegerRangeValidator("Значение может быть от 1 до " + Integer.MAX_VALUE,
                    1,
                    Integer.MAX_VALUE))
                .bind((ValueProvider<VOProductListItem, Integer> & Serializable) item -> item.getQuant(),
                    (Setter<VOProductListItem, Integer> & Serializable) (item, value) -> item.setQuant(value)))
            .setHidable(false)
            .setWidth(100)
            .setMinimumWidth(50)
            .setMaximumWidth(200)
            .setCaption("Кол-во");

        // Each row gets the shared remove button. The extra listener drops the row's barcode entry
        // from countBindersMap, and it is attached next to the removal listener without consulting
        // canRemoveGridItem.
        tmcGrid.addComponentColumn((ValueProvider<VOProductListItem, Button> & Serializable) productListItem -> {
            Button button = getRemoveButtonForGrid(tmcGrid,
                tmcGridDataProvider,
                productListItem);
            button.addClickListener((Button.ClickListener & Serializable) event -> {
                if (MapUtils.isNotEmpty(countBindersMap)) {
                    countBindersMap.remove(productListItem.getBcode());
                }
            });
            return button;
        }).setHidable(false).setMinimumWidth(100).setMaximumWidth(100);


        // Every selection change re-routes the calculated receipt's discounts and bonuses for the
        // selected product into the three campaign grids. It does nothing before a calculation.
        tmcGrid.addSelectionListener((SelectionListener<VOProductListItem> & Serializable) event -> setCampaignsInDataProvider());

        //////
        /// Card block logic
        //////
        cardComboBoxDataProvider = cardsDataProvider.withConfigurableFilter((SerializableBiFunction<String, String, Map<String, BaseFilter>> & Serializable) (queryFilter, configuredFilter) -> {
            // Cards are searched by number only, with a like-filter on the typed text.
            StringFilterWithLike stringFilter = new StringFilterWithLike(queryFilter, true);

            Map<String, BaseFilter> filters = new HashMap<>();
            filters.put("number", stringFilter);

            return filters;
        });

        searchCard.setDataProvider(cardComboBoxDataProvider);

        // Cards are shown in the combo by number alone.
        searchCard.setItemCaptionGenerator(VOCard::getNumber);

        // Adding a card needs a selection, and at least one of the following: an empty product
        // list, an enabled makeCheck, or a disabled editCheck. A calculated check with products
        // therefore blocks new cards until it is edited.
        searchCard.addValueChangeListener((HasValue.ValueChangeListener<VOCard> & Serializable) event -> addCard.setEnabled(
            searchCard.getSelectedItem().isPresent() &&
                (CollectionUtils.isEmpty(tmcGridDataProvider.getItems()) || makeCheck.isEnabled() || !editCheck.isEnabled())
        ));

        cardGridDataProvider = new ListDataProvider<>(new ArrayList<>());
        cardGrid.setDataProvider(cardGridDataProvider);
        cardGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        SingleSelectionModel<VOCard> selectionModel = (SingleSelectionModel<VOCard>) cardGrid.getSelectionModel();
        selectionModel.setDeselectAllowed(false);


        cardGrid.addColumn(VOCard::getNumber).setHidable(false).setCaption("Номер карты");
        // Group column has three outcomes: the group name, a fixed "not set" text when the group
        // has an empty name, or a "no group" text when the card carries no group at all.
        cardGrid.addColumn((ValueProvider<VOCard, String> & Serializable)
            card -> {
                if (card.getCardgroup() != null) {
                    String name = card.getCardgroup().getName();
                    if (StringUtils.isNotEmpty(name)) {
                        return name;
                    } else {
                        return "не задано";
                    }
                } else {
                    return "Группа отсутствует";
                }
            }
        ).setCaption("Группа карт");

        // Card rows use the same remove button as product rows, so the canRemoveGridItem lock
        // applies to cards as well.
        cardGrid.addComponentColumn((ValueProvider<VOCard, Button> & Serializable) card ->
            getRemoveButtonForGrid(cardGrid,
                cardGridDataProvider,
                card)).setHidable(false).setMinimumWidth(100).setMaximumWidth(100);

        addCard.addClickListener((Button.ClickListener & Serializable) event -> {

            Optional<VOCard> selectedItem = searchCard.getSelectedItem();
            if (selectedItem.isPresent()) {
                VOCard card = selectedItem.get();
                if (!cardGridDataProvider.getItems().contains(card)) {
                    try {
                        // The card's group is loaded by id and mapped onto the view object. Any
                        // failure is only logged, and the card is still added without a group. The
                        // grid then shows the no-group caption, and buildCheck leaves the group
                        // fields unset.
                        CardGroup cardGroup = restCampaignDataApi.getCardGroup(SessionService.getUser(), String.valueOf(card.getIdcardgroup()));
                        card.setCardgroup(dozerBeanMapper.map(cardGroup, VOCardGroup.class));
                    } catch (Exception e) {
                        log.error("Can't find cardGroup for card id: {}", card.getIdcard());
                    }
                    cardGridDataProvider.getItems().add(card);
                    cardGrid.getDataProvider().refreshAll();
                    searchCard.setSelectedItem(null);
                } else {
                    Notification.show("Карта уже есть в списке выбранных", Notification.Type.WARNING_MESSAGE);
                }

            }
        });

        //////
        /// Client block logic
        //////
        clientFilterDataProvider = clientDataProvider.withConfigurableFilter((SerializableBiFunction<String, String, Map<String, BaseFilter>> & Serializable) (queryFilter, configuredFilter) -> {
            // Name and phone share one like-filter built from the typed text. The extra boolean
            // key is passed through to the client provider as given.
            StringFilterWithLike stringFilter = new StringFilterWithLike(queryFilter, false);

            Map<String, BaseFilter> filters = new HashMap<>();
            filters.put("name", stringFilter);
            filters.put("phoneNumber", stringFilter);
            filters.put("phoneOrNameContaining", new BooleanFilter(true));

            return filters;
        });

        searchClient.setDataProvider(clientFilterDataProvider);
        searchClient.setItemCaptionGenerator(VOClient::getName);

        // Every client change re-scopes the card search and re-renders the client panel in
        // actionOnSearchClientValueChange.
        searchClient.addValueChangeListener((HasValue.ValueChangeListener<VOClient> & Serializable) event -> actionOnSearchClientValueChange());

        delClient.addClickListener((Button.ClickListener & Serializable) event -> {

            // Clearing the selection fires the value-change listener above. That listener resets
            // the card scope to no client and renders the empty client.
            searchClient.setSelectedItem(null);
            delClient.setEnabled(false);
        });


        makeCheck.addClickListener((Button.ClickListener & Serializable) event -> {

            // The calculation runs through the long-request service, which shows a waiting message
            // while the virtual cash desk answers.
            makeCheckWithLongRequestService();
        });

        editCheck.addClickListener((Button.ClickListener & Serializable) event -> {

            // The reset runs only when the dialog is confirmed. First the receipt is dropped and
            // the lists unlocked. Then the campaign lists are nulled and mustSearch turned off
            // before the providers refresh, so the grids refresh with the cleared state.
            new ConfirmDialog((Button.ClickListener & Serializable) ok -> {
                currentCheck = null;
                canRemoveGridItem.set(true);

                searchClient.setEnabled(true);
                editCheck.setEnabled(false);
                makeCheck.setEnabled(true);
                documentHTML.setValue("");

                tmcGrid.deselectAll();
                tmcGrid.getDataProvider().refreshAll();
                //обнули все данные по акциям
                clearCampaignsInDataProvider();
                switchMustSearchFlag(false);
                //обновляем данные по акциям
                refreshDataProviders();
                // изменяем состояние кнопок и тд
                changeEnabledSetting();
            },
                "Внимание!",
                "Данные с воздействиями, полученные от виртуальной кассы, будут удалены. Вы уверены, что хотите продолжить?")
                .showWidow();


        });
        //////
        /// Campaigns logic
        //////

        discountGrid.setDataProvider(discountGridDataProvider);
        // Discount grid lists the receipt's discounts for the selected product. Its rows are
        // supplied by setCampaignsInDataProvider.
        discountGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        SingleSelectionModel<VODiscountCampaign> discountGridSelectionModel = (SingleSelectionModel<VODiscountCampaign>) discountGrid.getSelectionModel();
        discountGridSelectionModel.setDeselectAllowed(false);

        discountGrid.addColumn(VOCampaign::getId).setCaption("Код акции");
        discountGrid.addColumn(VOCampaign::getName).setCaption("Наименование акции");
        discountGrid.addColumn(VODiscountCampaign::getDiscountSum).setCaption("Сумма скидки");

        // Status text comes from getStateName, so a campaign without a state shows the "not found"
        // caption instead of failing.
        discountGrid.addColumn((ValueProvider<VODiscountCampaign, String> & Serializable) campaign -> getStateName(campaign.getState())).setCaption("Статус");

        // Clicking a row renders the discount template with that campaign under
        // ENTITY_NAME_FOR_FTL. If rendering fails, the error is logged and notified, and the label
        // keeps its previous text.
        discountGrid.addItemClickListener((ItemClickListener<VODiscountCampaign> & Serializable) event -> {
            Map<String, VODiscountCampaign> ctx = new HashMap<>();
            ctx.put(ENTITY_NAME_FOR_FTL, event.getItem());

            try {
                discountInfoLbl.setValue(freemarkerService.processTemplate(ctx, DISCOUNT_FTL_FILE_NAME));
            } catch (FreemarkerException e) {
                log.error("Discount campaign info render failed", e);
                Notification.show("Ошибка отображения информации о дисконтной акции", Notification.Type.ERROR_MESSAGE);
            }
        });

        // Bonus grid lists the earned bonuses of the selected product and is set up like the
        // discount grid.
        bonusGrid.setDataProvider(bonusGridDataProvider);
        bonusGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        SingleSelectionModel<VOBonusCampaign> bonusGridSelectionModel = (SingleSelectionModel<VOBonusCampaign>) bonusGrid.getSelectionModel();
        bonusGridSelectionModel.setDeselectAllowed(false);

        bonusGrid.addColumn(VOCampaign::getId).setCaption("Код акции");
        bonusGrid.addColumn(VOCampaign::getName).setHidable(false).setCaption("Наименование акции");
        bonusGrid.addColumn(VOBonusCampaign::getAmount).setHidable(false).setCaption("Сумма баллов");

        bonusGrid.addColumn((ValueProvider<VOBonusCampaign, String> & Serializable) bonus -> getStateName(bonus.getState())).setCaption("Статус");

        // Same rendering pattern as the discount grid, using the bonus template and label.
        bonusGrid.addItemClickListener((ItemClickListener<VOBonusCampaign> & Serializable) event -> {
            Map<String, VOBonusCampaign> ctx = new HashMap<>();
            ctx.put(ENTITY_NAME_FOR_FTL, event.getItem());

            try {
                bonusInfoLbl.setValue(freemarkerService.processTemplate(ctx, BONUS_FTL_FILE_NAME));
            } catch (FreemarkerException e) {
                log.error("Bonus campaign info render failed", e);
                Notification.show("Ошибка отображения информации о бонусной акции", Notification.Type.ERROR_MESSAGE);
            }
        });

        // Limit grid lists the spent bonuses of the selected product and is set up like the
        // discount grid.
        limitGrid.setDataProvider(limitGridDataProvider);
        limitGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        SingleSelectionModel<VOLimitCampaign> limitGridSelectionModel = (SingleSelectionModel<VOLimitCampaign>) limitGrid.getSelectionModel();
        limitGridSelectionModel.setDeselectAllowed(false);

        limitGrid.addColumn(VOCampaign::getId).setCaption("Код акции");
        limitGrid.addColumn(VOCampaign::getName).setCaption("Наименование акции");
        limitGrid.addColumn(VOLimitCampaign::getDiscountSum).setCaption("Сумма скидки");

        limitGrid.addColumn((ValueProvider<VOLimitCampaign, String> & Serializable) limit -> getStateName(limit.getState())).setCaption("Статус");

        // Same rendering pattern, using the limit template and label.
        limitGrid.addItemClickListener((ItemClickListener<VOLimitCampaign> & Serializable) event -> {
            Map<String, VOLimitCampaign> ctx = new HashMap<>();
            ctx.put(ENTITY_NAME_FOR_FTL, event.getItem());

            try {
                limitInfoLbl.setValue(freemarkerService.processTemplate(ctx, LIMIT_FTL_FILE_NAME));
            } catch (FreemarkerException e) {
                log.error("Limit campaign info render failed", e);
                Notification.show("Ошибка отображения информации о бонусной акции", Notification.Type.ERROR_MESSAGE);
            }
        });
        // The button is disabled during the call and re-enabled in finally, whatever the outcome.
        // UnsupportedOperationException is caught before the generic handler and gets its own
        // message. Any other exception shows its own message, or a default text when the message
        // is blank.
        unloadBtn.addClickListener((Button.ClickListener & Serializable) event -> {

            try {
                unloadBtn.setEnabled(false);
                unload();
                Notification.show("Дисконт успешно выгружен", Notification.Type.TRAY_NOTIFICATION);
            } catch (UnsupportedOperationException e) {
                log.error("Unload by shops don't support for VPos");

                Notification.show("Выгрузка по магазинам недоступна для виртуальных касс!", Notification.Type.ERROR_MESSAGE);
            } catch (Exception e) {
                String errorMessage = StringUtils.isBlank(e.getMessage()) ? "Ошибка при выгрузке дисконта" : e.getMessage();
                log.error(errorMessage);
                Notification.show(errorMessage, Notification.Type.ERROR_MESSAGE);
            } finally {
                unloadBtn.setEnabled(true);
            }
        });

    }

    /**
     * Runs each time the screen is shown. It expands the slide panel, sets unload rights, clears
     * per-visit state, places the root component, reloads the shop and cash lists, rebuilds the
     * label selectors and resets the info panels.
     */
    @Override
    public void activateViewState() {
        slidePanelService.setExpanded(getViewLocation(), true);
        // Unloading is offered only to users holding a role named "approverRole"; everyone else
        // sees the button disabled.
        unloadBtn.setEnabled(SessionService.getUser().getRoles().stream().anyMatch(role -> "approverRole".equals(role.getName())));
        headerViewStateBuilder.setSectionLabel(SlidePanelService.Location.LOYALTY_CHECKER_TABLE);
        // Quantity binders and the mustSearch flags from a previous visit are reset, so the
        // campaign grids start without search data.
        this.countBindersMap.clear();
        switchMustSearchFlag(false);

        // Setup view
        log.info("Activate template administration tool");
        // With no target container, the root replaces the whole UI content.
        if (target == null) {
            UI.getCurrent().setContent(loyaltyCheckerRoot);
        } else {
            target.setContent(loyaltyCheckerRoot);
        }

        // Selections from a previous visit are cleared before the lists are replaced. Clearing a
        // non-null shop fires the shop listener, which resets the cash filter to accept all.
        shopCode.clear();
        cashCode.clear();

        try {
            // If either call fails with ClientException, both lists become empty. Codes typed by
            // hand still work through the new-item providers.
            shopCode.setDataProvider(new ListDataProvider<>(shopsControllerApi.getShops(SessionService.getUser())));
            cashCode.setDataProvider(new ListDataProvider<>(cashesControllerApi.getCashes(SessionService.getUser())));
        } catch (ClientException e) {
            shopCode.setDataProvider(new ListDataProvider<>(Collections.emptyList()));
            cashCode.setDataProvider(new ListDataProvider<>(Collections.emptyList()));
        }

        // Created lazily on the first visit and emptied on later ones. The matching components are
        // removed from the layout just below.
        if (groupLabelComboboxMap == null) {
            groupLabelComboboxMap = new HashMap<>();
        } else {
            groupLabelComboboxMap.clear();
        }

        shopLabelsLayout.removeAllComponents();
        LoyaltyUser user = SessionService.getUser();

        try {
            // Each group becomes one multiselect. Its id is the group id and its items are the
            // group's labels, or an empty collection when the labels are null. A failure here only
            // warns, and the receipt is then built without labels.
            List<ShopGroupLabel> shopGroupLabels = restCampaignDataApi.getDiscountGroupsWithTags(user);
            if (CollectionUtils.isNotEmpty(shopGroupLabels)) {
                shopGroupLabels.forEach(group -> {
                    ComboBoxMultiselect<ShopLabel> comboBox = new ComboBoxMultiselect<>();
                    comboBox.setItemCaptionGenerator((ItemCaptionGenerator<ShopLabel> & Serializable) ShopLabel::getName);
                    comboBox.addStyleNames("tiny", "tagChosen");
                    comboBox.setId(group.getId());
                    comboBox.setCaption(group.getName());
                    comboBox.setSizeFull();
                    comboBox.setPlaceholder("Без ограничений");
                    comboBox.showClearButton(true);
                    comboBox.setClearButtonCaption("Снять выделение");
                    comboBox.showSelectAllButton(true);
                    comboBox.setSelectAllButtonCaption("Выделить все");

                    comboBox.setItems((group.getLabels() == null) ? CollectionUtils.EMPTY_COLLECTION : group.getLabels());
                    groupLabelComboboxMap.put(group, comboBox);

                    shopLabelsLayout.addComponent(comboBox);
                });
            }
        } catch (ClientException ex) {
            log.error("Error getting tags", ex);
            Notification.show("Ошибка загрузки меток. Метки не обязательны для добавления", Notification.Type.WARNING_MESSAGE);
        }

        // The info panels are reset so no campaign details from a previous visit remain.
        resetInfoPanels();

        ui = UI.getCurrent();

    }

    /**
     * Any exception from the unload call propagates to the unload click handler, which turns it
     * into a notification.
     */
    private void unload() {
        discountSchemaApi.unloadDiscountSchemaToVPos();
    }

    /**
     * The same mustSearch value is applied to all three campaign providers.
     */
    private void switchMustSearchFlag(boolean mustSearch) {
        discountGridDataProvider.setMustSearch(mustSearch);
        bonusGridDataProvider.setMustSearch(mustSearch);
        limitGridDataProvider.setMustSearch(mustSearch);
    }

    /**
     * Nulls the campaign lists of all three providers; callers refresh them afterwards.
     */
    private void clearCampaignsInDataProvider() {
        discountGridDataProvider.setCampaigns(null);
        bonusGridDataProvider.setCampaigns(null);
        limitGridDataProvider.setCampaigns(null);
    }

    /**
     * Refreshes all three campaign grids so they re-read their providers.
     */
    private void refreshDataProviders() {
        discountGridDataProvider.refreshAll();
        bonusGridDataProvider.refreshAll();
        limitGridDataProvider.refreshAll();
    }

    /**
     * Renders the client panel for the selected client, or emptyClient, and the three campaign
     * panels for blank campaigns. All four are in one try, so a template failure silently leaves
     * that label and every later one unchanged.
     */
    private void resetInfoPanels() {
        try {
            VOClient client = searchClient.getSelectedItem().orElse(emptyClient);
            clientInfoLbl.setValue(freemarkerService.processTemplate(Collections.singletonMap("client", client), CLIENT_FTL_FILE_NAME));
            discountInfoLbl.setValue(freemarkerService.processTemplate(Collections.singletonMap(ENTITY_NAME_FOR_FTL, new VODiscountCampaign()), DISCOUNT_FTL_FILE_NAME));
            bonusInfoLbl.setValue(freemarkerService.processTemplate(Collections.singletonMap(ENTITY_NAME_FOR_FTL, new VOBonusCampaign()), BONUS_FTL_FILE_NAME));
            limitInfoLbl.setValue(freemarkerService.processTemplate(Collections.singletonMap(ENTITY_NAME_FOR_FTL, new VOLimitCampaign()), LIMIT_FTL_FILE_NAME));
        } catch (FreemarkerException ignored) {
        }
    }

    /**
     * The callback receives the UI and the running operation. Notifications inside it go through
     * currentUI.access. If any quantity binder is invalid, nothing is sent. Only the two loyalty
     * exception types are handled here, and on either of them the check state is left as it was.
     */
    private void makeCheckWithLongRequestService() {
        longRequestService.run(UI.getCurrent(),
            "Выполняется запрос к виртуальной кассе. Пожалуйста подождите...",
            (currentUI, longOperation) -> {

                try {
                    if (countBindersMap.values().stream().anyMatch(binder -> !binder.isValid())) {
                        currentUI.access(() ->
                            Notification.show("Среди позиций товаров есть ошибочное значение количества", Notification.Type.ERROR_MESSAGE));
                        return;
                    }

                    // If the calculation throws, none of the steps below run, so the lists stay
                    // editable and currentCheck keeps its old value.
                    currentCheck = vPosDataApi.calculateDiscount(buildCheck());
                    canRemoveGridItem.set(false);
                    searchClient.setEnabled(false);
                    editCheck.setEnabled(true);
                    makeCheck.setEnabled(false);
                    tmcGrid.deselectAll();
                    tmcGrid.getDataProvider().refreshAll();
                    changeEnabledSetting();
                    searchTmc.setSelectedItem(null);
                    searchCard.setSelectedItem(null);
                    // The renderer's result is shown as HTML markup.
                    documentHTML.setContentMode(ContentMode.HTML);
                    documentHTML.setValue("");
                    documentHTML.setValue(rendererSales.get(currentCheck, SessionService.getUser()));

                } catch (ServiceLoyaltyRestException e) {
                    log.error("Error occurred on retrieving a check! {} Detailed message: {}", e.getMessage(), e.getResponseBodyAsString());
                    showMakeCheckErrorNotification(currentUI);
                } catch (ServiceLoyaltyException e) {
                    log.error("Error occurred on retrieving a check! {}", e.getMessage());
                    showMakeCheckErrorNotification(currentUI);
                }
            });
    }

    /**
     * Shared error notification for both handled exception types, posted to the given UI.
     */
    private static void showMakeCheckErrorNotification(UI currentUI) {
        currentUI.access(() -> Notification.show("При выполнении запроса для расчёта дисконта и получения чека произошла ошибка!", Notification.Type.ERROR_MESSAGE));
    }

    /**
     * Collects every receipt position whose barcode equals the selected product's barcode and
     * merges their lists. For example, with positions A, B, A and product A selected, the
     * discounts of both A positions are shown together. Discounts go to the discount grid, earned
     * bonuses to the bonus grid and spent bonuses to the limit grid. When no position matches, the
     * providers keep the previous product's data.
     */
    private void setCampaignsInDataProvider() {
        if (currentCheck == null) {
            return;
        }

        VOProductListItem tmc = tmcGrid.getSelectionModel().getFirstSelectedItem()
            .orElse(null);

        if (tmc == null || StringUtils.isEmpty(tmc.getBcode())) {
            return;
        }

        List<Position> positions = currentCheck.getPositions()
            .stream()
            .filter(position -> StringUtils.equals(position.getBarcode(), tmc.getBcode()))
            .collect(Collectors.toList());

        if (CollectionUtils.isNotEmpty(positions)) {
            List<Discount> discounts = new ArrayList<>();
            List<EarnedBonuse> earnedBonuses = new ArrayList<>();
            List<SpentBonuse> spentBonuses = new ArrayList<>();
            positions.forEach(position -> {
                if (StringUtils.equals(position.getBarcode(), tmc.getBcode())) {
                    if (CollectionUtils.isNotEmpty(position.getDiscounts())) {
                        discounts.addAll(position.getDiscounts());
                    }
                    if (CollectionUtils.isNotEmpty(position.getEarnedBonuses())) {
                        earnedBonuses.addAll(position.getEarnedBonuses());
                    }
                    if (CollectionUtils.isNotEmpty(position.getSpentBonuses())) {
                        spentBonuses.addAll(position.getSpentBonuses());
                    }
                }
            });
            // A category with no entries gets a null list and mustSearch false, and a non-empty
            // one gets its list and mustSearch true.
            if (CollectionUtils.isNotEmpty(discounts)) {
                discountGridDataProvider.setCampaigns(discounts);
                discountGridDataProvider.setMustSearch(true);
            } else {
                discountGridDataProvider.setCampaigns(null);
                discountGridDataProvider.setMustSearch(false);
            }
            if (CollectionUtils.isNotEmpty(earnedBonuses)) {
                bonusGridDataProvider.setCampaigns(earnedBonuses);
                bonusGridDataProvider.setMustSearch(true);
            } else {
                bonusGridDataProvider.setCampaigns(null);
                bonusGridDataProvider.setMustSearch(false);
            }
            if (CollectionUtils.isNotEmpty(spentBonuses)) {
                limitGridDataProvider.setCampaigns(spentBonuses);
                limitGridDataProvider.setMustSearch(true);
            } else {
                limitGridDataProvider.setCampaigns(null);
                limitGridDataProvider.setMustSearch(false);
            }
            // The grids are refreshed with the new lists, and the info panels are blanked because
            // their details may describe another product.
            refreshDataProviders();
            resetInfoPanels();
        }
    }

    /**
     * A selected client scopes the card search by its id, and no client clears that scope with
     * null. The card combo is refreshed either way. The client panel is rendered with the selected
     * client, or emptyClient.
     */
    private void actionOnSearchClientValueChange() {
        VOClient client = searchClient.getSelectedItem().orElse(emptyClient);


        if (searchClient.getSelectedItem().isPresent()) {
            cardsDataProvider.setIdClient(client.getIdClient());
            delClient.setEnabled(true);
        } else {
            cardsDataProvider.setIdClient(null);
            delClient.setEnabled(false);
        }

        searchCard.getDataProvider().refreshAll();

        try {
            clientInfoLbl.setValue(freemarkerService.processTemplate(Collections.singletonMap("client", client), CLIENT_FTL_FILE_NAME));
        } catch (FreemarkerException e) {
            log.error("Client info render failed", e);
            Notification.show("Ошибка отображения информации о клиенте", Notification.Type.ERROR_MESSAGE);
        }
    }

    /**
     * Inverts the given flag into setWithFilter and refreshes, so passing true turns filtering off
     * for that provider.
     */
    private static <T extends VOCampaign, R extends Campaign, V extends VPosCampaign> void disableFilter(BaseCampaignDataProvider<T, R, V> provider, boolean disableFilter) {
        provider.setWithFilter(!disableFilter);
        provider.refreshAll();
    }

    /**
     * Shows the check panel and turns off client removal and product adding. It is used both after
     * a calculation and after the edit confirmation.
     */
    private void changeEnabledSetting() {
        checkPanel.setVisible(true);
        delClient.setEnabled(false);
        addTmc.setEnabled(false);
    }

    /**
     * Builds a remove button for one row of the given grid. Removal is allowed only while
     * canRemoveGridItem is true, and deletes the object from the provider's item collection.
     * makeCheck's state then follows the emptiness of the list passed in, the product list or the
     * card list depending on the caller.
     */
    private Button getRemoveButtonForGrid(Grid grid, ListDataProvider provider, Object o) {
        Button button = new Button("Удалить");
        button.addStyleName("link tiny");
        button.addClickListener((Button.ClickListener & Serializable) event -> {
            if (canRemoveGridItem.get()) {
                provider.getItems().remove(o);
                grid.getDataProvider().refreshAll();

                makeCheck.setEnabled(CollectionUtils.isNotEmpty(provider.getItems()));
            } else {
                Notification.show("Нельзя удалять позиции т.к. чек уже сформирован. " +
                    "Для редактирования нажмите 'Изменить чек'", Notification.Type.WARNING_MESSAGE);
            }
        });
        return button;
    }

    /**
     * Each receipt gets a random UUID identifier, and positions are numbered from 1 in list order.
     * For example, products with quantities 3 and 1 become posNum 1 quant 3 and posNum 2 quant 1.
     * Cash and shop codes are trimmed and set only when non-empty. Cards and labels are set only
     * when there are any, so absent parts stay unset.
     */
    private Check buildCheck() {
        Check check = new Check();
        check.setIdentifier(UUID.randomUUID().toString());

        List<Position> positions = new ArrayList<>();
        AtomicInteger i = new AtomicInteger();

        tmcGridDataProvider.getItems()
            .forEach(item -> positions.add(Position.builder()
                .barcode(item.getBcode())
                .posNum(i.incrementAndGet())
                .quant(new BigDecimal(item.getQuant()))
                .build())
            );
        check.setPositions(positions);

        if (cashCode.getValue() != null && StringUtils.isNotEmpty(cashCode.getValue().getCashCode())) {
            check.setCashCode(cashCode.getValue().getCashCode().trim());
        }

        if (shopCode.getValue() != null && StringUtils.isNotEmpty(shopCode.getValue().getShopCode())) {
            check.setShopCode(shopCode.getValue().getShopCode().trim());
        }

        List<Card> cards = new ArrayList<>();
        cardGridDataProvider.getItems().forEach(voCard -> {
            Card card = new Card();
            card.setNumber(voCard.getNumber());

            // Balance is converted to Double only when present, and otherwise left unset on the
            // card.
            if (voCard.getBalance() != null) {
                card.setBonusBalance(Double.valueOf(voCard.getBalance()));
            }

            // Group fields are copied only for cards whose group was loaded when they were added.
            if (voCard.getCardgroup() != null) {
                card.setCardMode(voCard.getCardgroup().getCardmode());
                card.setIdCardGroup(voCard.getCardgroup().getIdCardGroup());
                card.setNameCardGroup(voCard.getCardgroup().getName());
            }

            cards.add(card);
        });
        if (CollectionUtils.isNotEmpty(cards)) {
            check.setCards(cards);
        }

        String labels = getSelectedShopLabelsAsString();
        if (StringUtils.isNotEmpty(labels)) {
            check.setShopLabels(labels);
        }

        log.info("Get check for: {}", check);
        return check;
    }

    /**
     * Joins the codes of every selected label across all groups with commas. For example, selected
     * codes "north" and "mall" give "north,mall". The groups come from a HashMap, so their order
     * in the string is not fixed. With nothing selected the result is empty and buildCheck skips
     * it.
     */
    private String getSelectedShopLabelsAsString() {
        List<String> shopLabels = new ArrayList<>();
        groupLabelComboboxMap.forEach((shopGroupLabel, combobox) -> combobox.getSelectedItems().forEach(shopLabel -> shopLabels.add(shopLabel.getCode())));
        return StringUtils.join(shopLabels, ",");
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    /**
     * Replaces the container that claraReadyPhase took from the slide panel service.
     */
    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.target = component;
    }

    /**
     * Null states show a fixed "not found" caption, and other states show their short value.
     */
    public String getStateName(CampaignState state) {
        if (state == null) {
            return "Не найдена";
        }
        return state.getShortValue();
    }

    /**
     * Passes the card mode as text to CardGroupTypes.valueOf and shows its name. An
     * IllegalArgumentException, including the one for a null mode passed as an empty string,
     * yields the unknown-type caption. Cards without a group show the no-group caption.
     */
    private static String getCardGroupTypeForView(VOCard card) {
        if(card.getCardgroup() != null) {
            Integer mode = card.getCardgroup().getCardmode();
            try {
                return CardGroupTypes.valueOf(mode != null ? mode.toString() : "").getName();
            } catch (IllegalArgumentException e) {
                return "Неизвестный тип карты";
            }
        }
        return "Группа отсутствует";
    }

    /**
     * Fixed location used both for the slide panel target and for expanding it.
     */
    @Override
    public SlidePanelService.Location getViewLocation() {
        return SlidePanelService.Location.LOYALTY_CHECKER_TABLE;
    }
}
