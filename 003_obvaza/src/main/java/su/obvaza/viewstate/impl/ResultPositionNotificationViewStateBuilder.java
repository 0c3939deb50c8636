/*
 * Builds the editing form for a position-notification campaign result: a text area holds the
 * notification text, and two color pickers hold the text and badge colors, which are stored on the
 * model as "#rrggbb" strings. The pickers exist only while textColorArea is attached. They are
 * created by its attach listener and removed by its detach listener, after their values are copied
 * into the model. fillColorsOnForm pushes the model's colors into the pickers whenever a model is
 * loaded or bound, or the area reattaches.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.server.ClientConnector;
import com.vaadin.shared.ui.colorpicker.Color;
import com.vaadin.ui.ColorPicker;
import com.vaadin.ui.TextArea;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.components.colorpicker.ColorUtil;

import java.io.Serializable;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.CampaignResultPositionNotification;
import su.obvaza.loyalty.boot.webapp.ClaraWired;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "result-position-notification-form.xml")
public class ResultPositionNotificationViewStateBuilder extends ResultMessageBaseViewStateBuilder<CampaignResultPositionNotification> {

    @UiField("notificationText")
    protected TextArea text;

    @UiField
    protected VerticalLayout textColorArea;

    protected ColorPicker textColorPicker;

    protected ColorPicker backgroundColorPicker;

    /**
     * Registers the attach and detach listeners on the color area after the base class has
     * finished its own template setup.
     */
    @Override
    public void claraReadyPhase() {
        super.claraReadyPhase();

        // при отсоединении области цвета переносятся в модель, а пикеры удаляются
        textColorArea.addDetachListener((ClientConnector.DetachListener & Serializable) event -> {
            // Copies colors out before the pickers are discarded, so choices made before
            // navigating away survive the next attach, which builds fresh pickers.
            CampaignResultPositionNotification result = getResult();
            if (result != null) {
                result.setTextColor(getHexString(textColorPicker.getValue()));
                result.setBackgroundColor(getHexString(backgroundColorPicker.getValue()));
            }

            textColorArea.removeAllComponents();
        });

        textColorArea.addAttachListener((ClientConnector.AttachListener & Serializable) event -> {
            // New picker instances on every attach; the fields are null until the first attach.
            textColorPicker = createColorPicker("Цвет текста");
            backgroundColorPicker = createColorPicker("Цвет бейджа");

            textColorArea.addComponents(textColorPicker, backgroundColorPicker);
            // Runs after the pickers are added, so the model's colors overwrite the pickers'
            // default values.
            fillColorsOnForm(getResult());
        });

    }

    /**
     * Assumes the color area has been attached at least once, because the picker fields are only
     * assigned by the attach listener.
     */
    @Override
    protected void saveExtendedModel(CampaignResultPositionNotification result) {
        super.saveExtendedModel(result);

        String hexTextColor = getHexString(textColorPicker.getValue());
        String hexBackgroundColor = getHexString(backgroundColorPicker.getValue());

        result.setTextColor(hexTextColor);
        result.setBackgroundColor(hexBackgroundColor);
    }

    @Override
    protected void loadExtendedModel() {
        super.loadExtendedModel();
        fillColorsOnForm(getResult());
    }

    @Override
    protected CampaignResultPositionNotification getInstance() {
        return new CampaignResultPositionNotification();
    }

    @Override
    protected ModeForm.Entity getModeForm() {
        return ModeForm.Entity.POSITION_NOTIFICATION;
    }

    @Override
    protected void afterActivateViewState() {
    }

    /**
     * Clears the text and sets both pickers to white; like saveExtendedModel, this assumes the
     * pickers already exist.
     */
    @Override
    protected void reset() {
        super.reset();
        text.setValue("");

        textColorPicker.setValue(Color.WHITE);
        backgroundColorPicker.setValue(Color.WHITE);
    }

    /**
     * Works from the inherited result field and leaves the form untouched when it is null.
     */
    @Override
    protected void bind() {
        if (result != null) {
            text.setValue(result.getHtmlText());
            fillColorsOnForm(result);
        }
    }

    @Override
    protected String getMessage() {
        return text.getValue();
    }

    @Override
    protected String getEmptyMessageNotificationText() {
        return "Заполните поле текста уведомления";
    }

    /**
     * Does nothing on a null model; a picker that is still null, because the area has not attached
     * yet, is skipped rather than failing.
     */
    private void fillColorsOnForm(CampaignResultPositionNotification result) {
        if (result == null)
            return;
        if (textColorPicker != null) {
            textColorPicker.setValue(ColorUtil.stringToColor(getResult().getTextColor()));
        }

        if (backgroundColorPicker != null) {
            backgroundColorPicker.setValue(ColorUtil.stringToColor(getResult().getBackgroundColor()));
        }
    }

    /**
     * Builds a modal picker with history, HSV and swatches hidden.
     */
    private static ColorPicker createColorPicker(String caption) {
        ColorPicker colorPicker = new ColorPicker();
        colorPicker.setCaption(caption);
        colorPicker.setStyleName("tiny");
        colorPicker.setWidth("140px");
        colorPicker.setHeight("36px");
        colorPicker.setHistoryVisibility(false);
        colorPicker.setHSVVisibility(false);
        colorPicker.setSwatchesVisibility(false);
        colorPicker.setModal(true);
        // центрирование всплывающего окна выбора цвета в окне браузера
        colorPicker.setPosition((UI.getCurrent().getPage().getBrowserWindowWidth() - 220) / 2,
                (UI.getCurrent().getPage().getBrowserWindowHeight() - 560) / 2);

        return colorPicker;
    }

    /**
     * Formats each channel as two lowercase hex digits, e.g. red 255, green 0, blue 16 gives
     * "#ff0010".
     */
    private static String getHexString(Color color) {
        return String.format("#%02x%02x%02x",
                color.getRed(), color.getGreen(), color.getBlue());
    }


}
