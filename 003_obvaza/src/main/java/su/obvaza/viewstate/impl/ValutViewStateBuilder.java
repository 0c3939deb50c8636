/*
 * Shows a form in the VALUT slide panel where the user picks one valut from a grid listing the
 * valuts of the shop chosen in a combo box. defineFilter fills the shop selector and picks a
 * current shop; each change of the selected shop reloads the grid through initDataControls.
 * activateViewState reloads the grid, sets captions from the mode and expands the panel. Save
 * passes the chosen valut to the callback and collapses the panel; cancel only collapses it. The
 * mode, callback, preset valut and grid data are session-scoped fields shared by these steps.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.DescriptionGenerator;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.grid.SingleSelectionModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.IValutsControllerApi;
import su.obvaza.loyalty.api.exceptions.RestMethodCallException;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.loyalty.api.models.Valut;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.IValutViewStateBuilder;

@Component
@ClaraWired(templates = "valut-form.xml")
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class ValutViewStateBuilder implements IValutViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(ValutViewStateBuilder.class);

    private SingleComponentContainer targetContainer;

    /**
     * Preset by setValut and used by save only when the grid has no selection; close clears it.
     */
    private Valut valut;
    private ModeForm.Mode mode;

    private ValutCallBack callback;

    private Map<String, Button> selectButtons;

    /**
     * Replaced with a new provider on every successful reload.
     */
    private ListDataProvider<Valut> listDataProvider;

    @UiField("ValutForm")
    private AbsoluteLayout valutForm;

    @UiField
    private Grid<Valut> valutGrid;

    @UiField
    private Button cancelValutBtn;

    @UiField
    private Button saveValutBtn;

    @UiField
    private ComboBox<ShopInfo> shopSelector;

    @UiField
    private Label valutLbl;

    @UiField("ValutContent")
    private VerticalLayout valutContent;

    @UiField("ValutFooter")
    private HorizontalLayout valutFooter;

    private final ICampaignDataApi campaignDataApi;
    private final SlidePanelService slidePanelService;

    @Autowired
    private IShopsControllerApi shopsControllerApi;

    @Autowired
    private IValutsControllerApi valutsControllerApi;

    @Autowired
    public ValutViewStateBuilder(ICampaignDataApi campaignDataApi, @Lazy SlidePanelService slidePanelService) {
        this.campaignDataApi = campaignDataApi;
        this.slidePanelService = slidePanelService;
    }

    @Override
    public void claraReadyPhase() {
        cancelValutBtn.addClickListener(new CancelButtonHandler());
        saveValutBtn.addClickListener(new SaveButtonHandler());

        // Single selection without deselect: once a row is picked, clicking it again keeps it
        // selected.
        valutGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        ((SingleSelectionModel) valutGrid.getSelectionModel()).setDeselectAllowed(false);

        // The code tooltip calls toString on getCode, so each listed valut needs a non-null code.
        valutGrid.addColumn((ValueProvider<Valut, Object> & Serializable) valut -> valut.getCode())
                .setCaption("Код")
                .setDescriptionGenerator((DescriptionGenerator<Valut> & Serializable) valut -> valut.getCode().toString(), ContentMode.PREFORMATTED)
                .setHidable(false);
        valutGrid.addColumn((ValueProvider<Valut, Object> & Serializable) valut -> valut.getName())
                .setCaption("Наименование")
                .setDescriptionGenerator((DescriptionGenerator<Valut> & Serializable) valut -> valut.getName(), ContentMode.PREFORMATTED)
                .setHidable(false);
        valutGrid.addColumn((ValueProvider<Valut, Object> & Serializable) valut -> valut.getChr())
                .setCaption("Обозначение")
                .setDescriptionGenerator((DescriptionGenerator<Valut> & Serializable) valut -> valut.getChr(), ContentMode.PREFORMATTED)
                .setHidable(false);

        // With empty selection disallowed, the user cannot clear the shop from the combo box.
        shopSelector.setEmptySelectionAllowed(false);
        shopSelector.setItemCaptionGenerator((ItemCaptionGenerator<ShopInfo> & Serializable) shop -> shop.getTitle() + " (" + shop.getShopCode() + ")");
        // Every shop change, including one made by defineFilter, reloads the grid for the newly
        // selected shop.
        shopSelector.addValueChangeListener((HasValue.ValueChangeListener<ShopInfo> & Serializable) e -> {
            initDataControls();
        });

        // If no shop is selected yet, this loads an empty list into the grid.
        initDataControls();
    }

    /**
     * Only clears the preset valut and collapses the panel; the grid selection and mode are left
     * as they are.
     */
    private void close() {
        valut = null;
        slidePanelService.setExpanded(SlidePanelService.Location.VALUT, false);
    }

    @Override
    public void setValut(Valut valut) {
        this.valut = valut;
    }

    @Override
    public ModeForm.Mode getMode() {
        return mode;
    }

    @Override
    public void setMode(ModeForm.Mode mode) {
        this.mode = mode;
    }

    @Override
    public void setCallback(ValutCallBack callback) {
        this.callback = callback;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.targetContainer = component;
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return this.targetContainer;
    }

    /**
     * The grid is reloaded and the captions are set from the current mode before the form becomes
     * the panel's content and the panel expands, so setMode must come first for the captions to
     * match.
     */
    @Override
    public void activateViewState() {
        log.debug("Valut form activated ({})", mode);
        initDataControls();
        setFormCaption();

        slidePanelService.getTargetPanel(SlidePanelService.Location.VALUT).setContent(valutForm);
        slidePanelService.setExpanded(SlidePanelService.Location.VALUT, true);
    }

    private void setFormCaption() {
        this.valutLbl.setValue(ModeForm.getTitle(mode, ModeForm.Entity.VALUT));
        this.cancelValutBtn.setCaption(ModeForm.getTextCancel(mode, ModeForm.Entity.VALUT));
        this.saveValutBtn.setCaption(ModeForm.getTextSave(mode, ModeForm.Entity.VALUT));
    }

    /**
     * Re-enables the content and footer, then loads valuts for the selected shop. With no shop
     * selected the grid gets an empty list. A null API result leaves the previous provider in
     * place, and a RestMethodCallException is logged while the grid keeps its old data. The result
     * is cast to List, so the API must return a List instance.
     */
    private void initDataControls() {
        selectButtons = new HashMap<>();

        valutContent.setEnabled(true);
        valutFooter.setEnabled(true);

        List<Valut> valuts = new ArrayList<>();
        try {
            String currrentShopId = getCurrentShopId();
            if (currrentShopId != null)
                valuts = (List<Valut>) valutsControllerApi.getValuts(currrentShopId, SessionService.getUser());
            if (valuts != null) {
                this.listDataProvider = new ListDataProvider<>(valuts);
                this.valutGrid.setDataProvider(this.listDataProvider);
            }
        } catch (RestMethodCallException ex) {
            log.error("Failed to get the list of valuts", ex);
        }
    }

    /**
     * Returns getId of the selected shop, or null when nothing is selected.
     */
    private String getCurrentShopId() {
        String curentShopCode = null;
        if (shopSelector.getSelectedItem().isPresent())
            curentShopCode = shopSelector.getSelectedItem().get().getId();
        return curentShopCode;
    }

    /**
     * Fetches all shops for the session user and chooses the selection in one of three cases. A
     * null id lists all shops and selects the first, or none if the list is empty. An id that is
     * found offers only that shop. An id that is not found lists all shops and selects the one
     * whose id equals the default store code, or none.
     */
    @Override
    public void defineFilter(String currentShopId) {
        Collection<ShopInfo> shops = shopsControllerApi.getShops(SessionService.getUser());
        ShopInfo currentShop = null;
        if (currentShopId != null) {
            currentShop = shops.stream().filter(shop -> currentShopId.equals(shop.getId())).findAny().orElse(null);
            if (currentShop == null) {
                currentShop = shops.stream().filter(shop -> shopsControllerApi.getDefaultStoreCode().equals(shop.getId())).findAny().orElse(null);
                shopSelector.setItems(shops);
            } else
                shopSelector.setItems(new ShopInfo[]{currentShop});
        } else {
            shopSelector.setItems(shops);
            if (shops.iterator().hasNext())
                currentShop = shops.iterator().next();
        }
        // Changing the selection fires the value-change listener from claraReadyPhase, which
        // reloads the grid.
        shopSelector.setSelectedItem(currentShop);
    }

    private class CancelButtonHandler implements Button.ClickListener {
        @Override
        public void buttonClick(Button.ClickEvent event) {
            close();
        }
    }

    private class SaveButtonHandler implements Button.ClickListener {
        @Override
        public void buttonClick(Button.ClickEvent event) {

            // A grid selection takes precedence over a valut preset through setValut.
            Optional<Valut> selectedValut = valutGrid.getSelectedItems().stream().findFirst();
            if (selectedValut.isPresent())
                valut = selectedValut.get();

            // With neither a grid selection nor a preset, a warning appears and the panel stays
            // open.
            if (valut == null) {
                Notification.show("Не выбрана валюта!", Notification.Type.WARNING_MESSAGE);
                log.debug("Valut is null.");
                return;
            }

            // The callback must have been set through setCallback before saving.
            callback.exec(valut);
            log.debug("Saving the product group: {}", valut);
            close();
        }
    }
}
