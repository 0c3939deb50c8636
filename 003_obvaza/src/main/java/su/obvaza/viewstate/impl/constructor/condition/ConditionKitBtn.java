/*
 * Builds a full-width small button for a kit item and forwards its clicks to the given listener.
 * Its caption shows either the add text or the edit text with the number of condition templates
 * the item holds.
 */
package su.obvaza.viewstate.impl.constructor.condition;

import com.vaadin.ui.Button;

import java.text.MessageFormat;

import org.apache.commons.collections4.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.models.template.KitItem;

public class ConditionKitBtn extends Button {

    private static final Logger log = LoggerFactory.getLogger(ConditionKitBtn.class);

    private static final String CAPTION_ADD = "Выбрать условия";
    private static final String CAPTION_EDIT = "Изменить условия: {0}";

    public ConditionKitBtn(Button.ClickListener clickListener, KitItem kitItem) {

        setCaption("Выбрать условия");
        setStyleName("small");
        setWidth("100%");
        // The kit item must be non-null, since its templates are read unconditionally. A null or
        // empty list picks the add caption; otherwise MessageFormat fills {0} with the count, so
        // three templates give the edit caption ending in 3.
        if (CollectionUtils.isEmpty(kitItem.getConditionTemplates())) {
            setCaption(CAPTION_ADD);
        } else {
            setCaption(MessageFormat.format(CAPTION_EDIT, kitItem.getConditionTemplates().size()));
        }

        this.addClickListener(clickListener);

    }


}
