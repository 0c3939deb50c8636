/*
 * Shows map entries as removable pills: each pill is a label with the entry value plus a close
 * button. Every child is drawn inline-block, so pills flow and wrap like text. Closing a pill
 * calls the optional callback with its entry, then removes the pill.
 */
package su.obvaza.loyalty.vaadin.ui.components;

import com.vaadin.icons.VaadinIcons;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;

import java.io.Serializable;
import java.util.Map;

public class SelectedItemsLayout extends CssLayout{

    private ClosePillCallback closePillCallback;

    public SelectedItemsLayout() {
        addStyleName("cssLayoutPadding");
    }

    @Override
    public String getCss(Component component) {
        // The same inline style goes to every child, which lets pills sit side by side and wrap
        // onto new lines.
        return "display: inline-block; white-space: normal;";
    }

    /**
     * Создание pill с переданным аргументом
     */
    public void createPill(Map.Entry<String, String> scg, Boolean fail) {
        HorizontalLayout pill = new HorizontalLayout();
        Label lbl = new Label(scg.getValue());

        Button close = createClosePillButton(pill, scg);

        pill.addComponents(lbl, close);
        pill.setHeight("40px");
        pill.setComponentAlignment(close, Alignment.TOP_CENTER);

        pill.addStyleName("cssLayoutElementStyle");
        // The entry hash goes into a style name, so equal entries give pills with the same style
        // name.
        pill.addStyleName("pillHash-" + scg.hashCode());
        // fail is unboxed here, so a null value throws; true adds the red style.
        if (fail) pill.addStyleName("colorRed");
        this.addComponent(pill);
    }

    /**
     * Создание кнопки закрытия pill
     */
    private Button createClosePillButton(HorizontalLayout hl, Map.Entry<String, String> scg) {
        // The caption is the icon's HTML, rendered as an icon because captionAsHtml is turned on
        // below.
        Button close = new Button(VaadinIcons.CLOSE.getHtml());
        close.addClickListener((Button.ClickListener & Serializable) event-> {closePillButtonClick(scg, hl);});
        close.addStyleName("borderless");
        close.addStyleName("tiny");
        close.setCaptionAsHtml(true);
        return close;
    }

    /**
     * Event onClick вызывает callback закрытия и убирает pill
     */
    private void closePillButtonClick(Map.Entry<String, String> cfg, HorizontalLayout hl) {
        // The callback runs before removal and is optional; the pill is removed either way.
        if (closePillCallback != null) closePillCallback.closePill(cfg);
        this.removeComponent(hl);
    }

    public void setClosePillCallback(ClosePillCallback closePillCallback) {
        this.closePillCallback = closePillCallback;
    }

    public interface ClosePillCallback {
        void closePill(Map.Entry<String, String> scg);
    }
}
