/*
 * Edits one content item's HTML text in a slide panel and reports the result back through one
 * registered handler. editDeliveryContent stores the item, loads macro pills for its content type
 * from the REST API, opens the panel and fills the editor; the caller then sets the close handler.
 * Save writes the item's HTML, plain and printer texts from the editor value, clears the editor,
 * calls the handler and collapses the panel. Cancel only clears and collapses. Item and handler
 * are fields overwritten by each call, so the one session-scoped instance serves whichever table
 * opened it last.
 */
package su.obvaza.viewstate.impl.delivery.content;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;
import org.springframework.util.CollectionUtils;
import org.springframework.util.ObjectUtils;
import org.springframework.util.StringUtils;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.gwt.components.tokeneditor.TemplateField;
import su.obvaza.gwt.components.tokeneditor.client.MacroPillState;
import su.obvaza.loyalty.api.IDeliveryRestApi;
import su.obvaza.loyalty.api.exceptions.DeliveryClientException;
import su.obvaza.loyalty.api.exceptions.DeliveryUnknownException;
import su.obvaza.loyalty.api.models.delivery.vo.content.VOContent;
import su.obvaza.loyalty.api.models.delivery.vo.content.VOContentVariable;
import su.obvaza.loyalty.api.models.utils.HTMLTranslator;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.SlidePanelService;

/**
 * Контроллер для работы с панелью редактирования контента для рассылки.
 */
@Component
@Scope("session")
@ClaraWired(templates = "delivery/delivery-edit-content.xml")
public class EditDeliveryContentController implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(EditDeliveryContentController.class);

    // текущая модель выбранного контента рассылки
    private VOContent voDeliveryContent;

    // обработчик закрытия окна редактирования контента для рассылки
    private CloseEventEditDeliveryContentHandler closeEventHandler;

    @UiField
    private Panel editDeliveryContentRoot;
    @UiField
    private VerticalLayout editContentLayout;
    @UiField
    private TemplateField deliveryContentEditor;
    @UiField
    private Button closeDeliveryContentBtn;
    @UiField
    private Button saveDeliveryContentBtn;

    // сервис управления слайд панелями
    private final SlidePanelService slidePanelService;

    // контроллеры и репозитории
    private final IDeliveryRestApi deliveryRestApi;

    @Override
    public void claraReadyPhase() {
        // слушатели для кнопок
        saveDeliveryContentBtn.addClickListener((Button.ClickListener & Serializable) event -> saveDeliveryContent());
        closeDeliveryContentBtn.addClickListener((Button.ClickListener & Serializable) event -> cancelDeliveryContent());
    }

    @Autowired
    public EditDeliveryContentController(IDeliveryRestApi deliveryRestApi,
                                         SlidePanelService slidePanelService) {
        this.deliveryRestApi = deliveryRestApi;
        this.slidePanelService = slidePanelService;
    }

    /**
     * Инициализация редактора.
     */
    private void initializePillsForEditor() {
        List<VOContentVariable> varList = null;
        // Pills are loaded only when the item has a content type with an id; otherwise the
        // previous pill menu stays in the editor.
        if (voDeliveryContent != null && voDeliveryContent.getContentType() != null && voDeliveryContent.getContentType().getId() != null) {
            try {

                varList = deliveryRestApi.getVariablesWithContentTypeId(voDeliveryContent.getContentType().getId());
            } catch (DeliveryClientException e) {
                log.error("Client request failed", e);
            } catch (DeliveryUnknownException e) {
                log.error("Unknown error", e);
            }
            List<MacroPillState> pills = new ArrayList<>();
            pills.clear();
            if (!CollectionUtils.isEmpty(varList)) {
                for (VOContentVariable var : varList) {
                    // Each variable becomes one pill built from its name, its template and its
                    // description.
                    pills.add(new MacroPillState(var.getVariableName(), var.getVariableTemplate(), var.getDescription()));
                }
            }
            deliveryContentEditor.setPillMenu(pills);
        } else {
            log.error("Delivery content is null");
        }
    }

    /**
     * Закрываем окно редактирования контента, сохраняем содержимое в таблице и сбрасываем в исходное состояние поля. Также устанавливаем позицию слайд панели в коллапс.
     */
    private void saveDeliveryContent() {
        // получаем представление введенной пользователем информации
        String value = deliveryContentEditor.getValue();
        log.info("Save delivery content {}", value);

        // если еще ничего не введено
        if (StringUtils.isEmpty(value)) {
            Notification.show("Заполните содерджимое контента. Контент не может быть пустым.", Notification.Type.WARNING_MESSAGE);
            return;
        }

        voDeliveryContent.setHtmlText(value);
        if (value != null) {
            // Jsoup strips the tags for the plain text, so "<b>Hi</b>" becomes "Hi"; the printer
            // text comes from HTMLTranslator.
            voDeliveryContent.setText(Jsoup.parse(value).text());
            voDeliveryContent.setPrinterFormattedText(HTMLTranslator.translateCashText(value));
        }

        // The editor is cleared before the handler runs; if no handler is set, the method returns
        // with the panel still expanded.
        resetContentView();
        if (ObjectUtils.isEmpty(closeEventHandler)) {
            log.warn("Close event handler is null");
            return;
        }
        // сообщаем о сохранение данных
        closeEventHandler.save(voDeliveryContent);
        // закрываем форму
        closeForm();
    }

    /**
     * Отмена преобразований контента.
     */
    private void cancelDeliveryContent() {
        resetContentView();
        closeForm();
    }

    /**
     * Закрываем форму.
     */
    private void closeForm() {
        // Collapsing the slide panel is the only step that closes the form; the item and handler
        // fields are kept.
        slidePanelService.setExpanded(SlidePanelService.Location.EDIT_DELIVERY_CONTENT, false);
    }

    /**
     * Сброс лейаута.
     */
    private void resetContentView() {
        // сбрасываем в исходное состояние
        deliveryContentEditor.clear();
    }

    /**
     * Установка контента и настройки для отображения / сохранения.
     *
     * @param voDeliveryContent VO-модель для контента рассылки.
     */
    public void editDeliveryContent(VOContent voDeliveryContent) {
        // The item is stored first because initializePillsForEditor reads it from this field; it
        // must not be null, since its HTML text is read at the end.
        this.voDeliveryContent = voDeliveryContent;

        // настраиваем набор кнопочек для макросов 
        initializePillsForEditor();

        // устанавливаем в слайд панель layout редактирования контента
        Panel pan = slidePanelService.getTargetPanel(SlidePanelService.Location.EDIT_DELIVERY_CONTENT);
        // Puts this editor's root into the shared slide panel slot before expanding it.
        pan.setContent(editDeliveryContentRoot);
        slidePanelService.setExpanded(SlidePanelService.Location.EDIT_DELIVERY_CONTENT, true);
        deliveryContentEditor.setValue(voDeliveryContent.getHtmlText());
    }

    /**
     * Метод установки обработчика на закрытие окна редактирования контента.
     *
     * @param closeEventHandler обработчик.
     */
    public void setCloseEventHandler(CloseEventEditDeliveryContentHandler closeEventHandler) {
        this.closeEventHandler = closeEventHandler;
    }

    /**
     * Extends Serializable so handler lambdas can be kept with the session-scoped bean, like the
     * Serializable listener casts.
     */
    public interface CloseEventEditDeliveryContentHandler extends Serializable {
        void save(VOContent voDeliveryContent);
    }


}
