/*
 * Shows the content items of a delivery in a single-select grid and offers a big and a small
 * button for each content type that the delivery type allows. showContents must run after
 * claraReadyPhase. It rebuilds the type buttons from the REST API, takes the delivery's content
 * list and calls updateForm. updateForm copies that list into the grid's provider and switches the
 * small buttons on or off. Adding or editing hands a deep clone to the editor and registers a
 * handler that puts the edited copy into the list on save. Removal changes the list directly, and
 * getContents returns that list.
 */
package su.obvaza.viewstate.impl.delivery.content;

import com.rits.cloning.Cloner;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.DataProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.Sizeable;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Notification;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.grid.SingleSelectionModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IDeliveryRestApi;
import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.models.delivery.content.ContentTypeEnum;
import su.obvaza.loyalty.api.models.delivery.vo.VODelivery;
import su.obvaza.loyalty.api.models.delivery.vo.VODeliveryType;
import su.obvaza.loyalty.api.models.delivery.vo.content.VOContent;
import su.obvaza.loyalty.api.models.delivery.vo.content.VOContentType;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.vaadin.ui.components.BigStrangeButton;

/**
 * Prototype scope gives each injection point its own instance, so each table keeps its own list,
 * maps and buttons.
 */
@Component
@Scope("prototype")
@ClaraWired(templates = "delivery/delivery-table-content.xml")
public class DeliveryContentTableController implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(DeliveryContentTableController.class);

    /**
     * These are filled from the template during wiring and are still null in the constructor, so
     * claraReadyPhase is the first place that can use them.
     */
    @UiField private VerticalLayout deliveryContentRoot;
    @UiField private VerticalLayout noDeliveryContent;
    @UiField private HorizontalLayout deliveryContentToolbar;
    @UiField private Grid<VOContent> contentGrid;
    @UiField private Button editDeliveryContent;
    @UiField private Button removeDeliveryContent;
    @UiField private HorizontalLayout contentBtnLayout;
    @UiField private HorizontalLayout btnsLayout;
    @UiField private HorizontalLayout contentSmallBtnLayout;

    /**
     * The working list: showContents replaces it, and edits and removals change it.
     */
    private List<VOContent> contents;
    /**
     * Created once over the first list; updateForm refills its item collection from contents
     * instead of replacing the provider.
     */
    private ListDataProvider<VOContent> listDataProvider;

    /**
     * Buttons are keyed by content type so updateForm can find the small button of a type already
     * present; if a type arrived twice, only its last button stays in the map, though both sit in
     * the layout.
     */
    private Map<ContentTypeEnum, Button> smallBtnsContent;
    private Map<ContentTypeEnum, BigStrangeButton> bigBtnsContent;

    // контроллеры и репозитории
    private final IDeliveryRestApi deliveryRestApi;
    /**
     * Injected as a lazy proxy; the editor is session scoped, so every table in a session shares
     * one editor and its single close handler.
     */
    private final EditDeliveryContentController editDeliveryContentController;

    @Autowired
    public DeliveryContentTableController(IDeliveryRestApi deliveryRestApi,
                                          @Lazy EditDeliveryContentController editDeliveryContentController) {
        this.deliveryRestApi = deliveryRestApi;
        this.editDeliveryContentController = editDeliveryContentController;
    }

    @Override
    public void claraReadyPhase() {
        // слушатель для кнопок редактирования контента
        editDeliveryContent.addClickListener((Button.ClickListener & Serializable) event -> editDeliveryContent());
        removeDeliveryContent.addClickListener((Button.ClickListener& Serializable) event -> removeDeliveryContent());

        // коллекции контента рассылки
        contents = new ArrayList<>();

        // провайдер списка
        listDataProvider = DataProvider.ofCollection(contents);

        // Deselection is turned off so a clicked row stays selected, because the edit and remove
        // buttons act on that selection.
        contentGrid.setSelectionMode(Grid.SelectionMode.SINGLE);
        ((SingleSelectionModel<VOContent>) contentGrid.getSelectionModel()).setDeselectAllowed(false);
        // Only the plain text is shown; the id column starts hidden but the user can reveal it.
        contentGrid.addColumn((ValueProvider<VOContent, String> & Serializable) item -> item.getText()
        ).setCaption("Сообщение").setHidable(false);

        contentGrid.addColumn((ValueProvider<VOContent, Object> & Serializable) item -> item.getId())
                .setCaption("№").setHidable(true).setHidden(true);

        contentGrid.setDataProvider(listDataProvider);
    }

    /**
     * Метод получающий контент для просмотра из контент таблицы и отдающий его для формы окна редактирования контента.
     */
    private void editDeliveryContent() {
        // получаем значение таблицы
        VOContent editContent = contentGrid.asSingleSelect().getValue();
        // With nothing selected, the method warns and does not open the editor.
        if (editContent == null) {
            Notification.show("Не выбран контент для редактирования!", Notification.Type.WARNING_MESSAGE);
            return;
        }
        editDeliveryContent(editContent);
    }

    /**
     * Показываем форму.
     *
     * @param delivery ее параметры.
     */
    public void showContents(final VODelivery delivery) {
        // Buttons are rebuilt before the list is set, so updateForm works with the button map for
        // this delivery type.
        updateButtonsContent(delivery.getDeliveryType());
        contents = delivery.getContents();
        // A delivery without content gets an empty list, which makes updateForm show the empty
        // placeholder.
        if (contents == null) {
            contents = new ArrayList<>();
        }
        updateForm();
    }

    private void updateButtonsContent(VODeliveryType type) {
        log.debug("Update Button contents for type {}", type);
        List<VOContentType> contentTypes = null;

        // On a REST failure the error is only logged and contentTypes stays null.
        try {
            contentTypes = deliveryRestApi.getContentTypesByDeliveryTypeId(type.getId());
        } catch (DeliveryClientException e) {
            log.error("Client request failed", e);
        } catch (DeliveryUnknownException e) {
            log.error("Unknown error", e);
        }

        if (bigBtnsContent == null) {
            bigBtnsContent = new HashMap<>();
        }

        if (smallBtnsContent == null) {
            smallBtnsContent = new HashMap<>();
        }

        // Old buttons are dropped whether or not the call succeeded, so a failed call leaves no
        // add buttons at all.
        bigBtnsContent.clear();
        smallBtnsContent.clear();
        contentBtnLayout.removeAllComponents();
        contentSmallBtnLayout.removeAllComponents();

        if (contentTypes != null) {

            contentTypes.forEach(voContentType -> {
                BigStrangeButton bigButton = createContentBigStrangeButton(voContentType);
                contentBtnLayout.addComponents(bigButton);
                bigButton.setHeight(140, Sizeable.Unit.PIXELS);
                bigButton.setWidth(100, Sizeable.Unit.PIXELS);
                bigBtnsContent.put(voContentType.getType(), bigButton);

                Button smallBtn = createContentButton(voContentType);
                contentSmallBtnLayout.addComponent(smallBtn);
                smallBtnsContent.put(voContentType.getType(), smallBtn);
            });
        }

        log.debug("Content types: {}", contentTypes);
    }

    private Button createContentButton(VOContentType contentType) {
        Button button = new Button();
        button.setId(contentType.getType().toString());
        button.setStyleName(getStyleName(contentType.getType()));
        button.setDescription(contentType.getName());
        button.addStyleName("small");
        // Each click starts a new, empty item of this type in the editor.
        button.addClickListener((Button.ClickListener & Serializable) event -> addExpiringDeliveryContent(contentType));
        return button;
    }

    private BigStrangeButton createContentBigStrangeButton(VOContentType contentType) {
        BigStrangeButton bigStrangeButton = new BigStrangeButton();
        bigStrangeButton.setId(contentType.getType().toString());
        bigStrangeButton.setStyleName(getStyleName(contentType.getType()));
        bigStrangeButton.setText(contentType.getName());
        bigStrangeButton.addStyleNames("big-icon-sale-plus dock-button link");
        bigStrangeButton.addClickListener(() -> addExpiringDeliveryContent(contentType));
        return bigStrangeButton;
    }

    /**
     * Maps the four handled types to CSS style names; for any constant not listed, style stays
     * null, and a null type throws NullPointerException in the switch.
     */
    private String getStyleName(ContentTypeEnum type) {
        String style = null;
        switch (type) {
            case EXPIRING_BONUS:
                style = "expiringBonusDeliveryContentTemplate";
                break;
            case EVENT_ADD_BONUS:
                style = "eventAddBonus";
                break;
            case EVENT_SUB_BONUS:
                style = "eventSubBonus";
                break;
            case INFO_DELIVERY_SMS:
                style = "infoDeliverySms";
                break;
        }
        return style;
    }

    private void updateForm() {
        // Clears the provider's own collection before copying contents into it, so the grid shows
        // exactly the current list.
        listDataProvider.getItems().clear();

        // Example: with no items the toolbar and grid hide and the placeholder shows; with one
        // item all three flip.
        boolean isVisible = (contents != null && !contents.isEmpty());
        deliveryContentToolbar.setVisible(isVisible);
        noDeliveryContent.setVisible(!isVisible);
        contentGrid.setVisible(isVisible);

        if (isVisible) {
            listDataProvider.getItems().addAll(contents);
            // Disables the small button of each type already used, so a used type cannot be added
            // again from the small buttons; big buttons are never toggled here.
            contents.forEach( voContent -> {
                Button small = smallBtnsContent.get(voContent.getContentType().getType());
                if (small != null) {
                    small.setEnabled(false);
                }
            });
        }

        listDataProvider.refreshAll();
        // Re-enables small buttons whose type no longer appears. With EXPIRING_BONUS and
        // EVENT_ADD_BONUS items, removing the first re-enables its button. When the list becomes
        // empty this branch is skipped and buttons keep their earlier state.
        if (isVisible) {
            smallBtnsContent.entrySet()
                            .stream()
                            .filter(entry -> contents.stream().noneMatch(voContent -> entry.getKey() == voContent.getContentType().getType()))
                            .forEach(entry -> entry.getValue().setEnabled(true));
        }
    }

    private void editDeliveryContent(VOContent voDeliveryContent) {

        // клонируем настройки для соответствующего контента
        Cloner cloner = new Cloner();
        VOContent clone = cloner.deepClone(voDeliveryContent);
        editDeliveryContentController.editDeliveryContent(clone);

        // обработчик закрытия окна редактирования контента для рассылки
        editDeliveryContentController.setCloseEventHandler(voContent -> {
            // The original is removed by equals and the edited copy appended, so an edited item
            // moves to the end of the grid; a new item is not in the list and is simply appended.
            contents.remove(voDeliveryContent);
            contents.add(voContent);
            updateForm();
            // Clears the selection after the refresh so no stale row stays selected.
            contentGrid.asSingleSelect().setValue(null);
        });
    }

    /**
     * A new item gets only its content type; the editor fills in the texts on save.
     */
    private void addExpiringDeliveryContent(VOContentType contentType) {
        VOContent deliveryContent = new VOContent();
        deliveryContent.setContentType(contentType);
        editDeliveryContent(deliveryContent);
    }


    /**
     * Метод удаления контента из рассылки.
     */
    private void removeDeliveryContent() {
        // получаем значение таблицы
        VOContent editContent = contentGrid.asSingleSelect().getValue();
        // With nothing selected, the method warns and removes nothing.
        if (editContent == null) {
            Notification.show("Не выбран контент для удаления!", Notification.Type.WARNING_MESSAGE);
            return;
        }

        // Removal changes only the local list; no REST call is made here.
        contents.remove(editContent);
        updateForm();
    }


    // ----------------------------------------- GETTERS, SETTERS -----------------------------------------------

    public VerticalLayout getDeliveryContentRoot() {
        return deliveryContentRoot;
    }

    /**
     * Returns the working list itself, the same one edits and removals change.
     */
    public List<VOContent> getContents() {
        return contents;
    }
}
