/*
 * Converts between template variables and the draggable pills of the template constructor.
 * createComponent wraps a Token in a pill inside a WrapDragAndDropWrapper wired for reordering
 * within the given layout. createTemplateVariable reads the Token back from a pill and copies its
 * edited fields into its TemplateVariable. Static-text pills are edited in place: a click swaps
 * the pill for a text field placed right after its wrapper, and pressing Enter or leaving the
 * field commits the text, or removes the pill if the text is empty.
 */
package su.obvaza.viewstate.impl.common.template.constructor;

import com.vaadin.event.FieldEvents;
import com.vaadin.event.ShortcutAction;
import com.vaadin.event.ShortcutListener;
import com.vaadin.ui.AbstractComponent;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.DragAndDropWrapper;
import com.vaadin.ui.MenuBar;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.models.template.TemplateVariable;
import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.viewstate.impl.WrapDragAndDropWrapper;

@Service
public class TokenTranslator {
    private static final Logger log = LoggerFactory.getLogger(TokenTranslator.class);

    /**
     * Expects an AbstractComponent whose data is a Token, as set by createComponent; the returned
     * object is the token's own TemplateVariable, updated in place.
     */
    public final TemplateVariable createTemplateVariable(Component component) {
        Token token = (Token) ((AbstractComponent) component).getData();
        TemplateVariable tv = token.getTemplateVariable();
        tv.setDescription(token.getDescription());
        tv.setConstList(token.getConstList());
        tv.setDefaultValue(token.getDefaultValue());
        tv.setInitValue(token.getInitValue());
        tv.setLabel(token.getLabel());
        tv.setType(token.getType());
        return token.getTemplateVariable();

    }


    public WrapDragAndDropWrapper createComponent(String key, TemplateVariable templateVariable, CssLayout cssTextLayout) {
        final Token token = new Token(key, templateVariable);
        LivePill mb;
        WrapDragAndDropWrapper wrapDragAndDropWrapper;
        // Static text gets a clickable Button pill; every other type gets a menu pill with a
        // delete entry.
        if (templateVariable.getType() == VariableType.STATIC_TEXT) {
            PlainTextPill ptp = new PlainTextPill();
            mb = ptp;
            mb.setCaption(templateVariable.getLabel());

            wrapDragAndDropWrapper = new WrapDragAndDropWrapper((Component) mb);
            ptp.addClickListener(new PlainTextPillClickListener(wrapDragAndDropWrapper));
        } else {
            VariablePill mbs = new VariablePill();
            mb = mbs;
            final WrapDragAndDropWrapper finalWrapDragAndDropWrapper = new WrapDragAndDropWrapper((Component) mb);
            wrapDragAndDropWrapper = finalWrapDragAndDropWrapper;


            // Unlike the drop handler, a type missing from the names map becomes an empty string,
            // so the item reads "key:" with nothing after it.
            String type = StringUtils.defaultString(LoyaltyConstants.VARIABLE_TYPES_NAMES.get(token.getType()));

            MenuBar.MenuItem sub = mbs.addItem(StringUtils.join(new String[]{token.getKey(), ":", type}), null);
            // Удаление элемента
            sub.addItem("Удалить", (MenuBar.Command & Serializable) menuItem -> cssTextLayout.removeComponent(finalWrapDragAndDropWrapper));

            mb.addStyleName("pill-key");
            mb.addStyleName("PillKey");
        }

        // These are set after the branch so both pill kinds carry the label and the Token that
        // createTemplateVariable later reads.
        mb.setCaption(templateVariable.getLabel());
        mb.setData(token);

        // COMPONENT mode drags the whole wrapped pill, and the drop handler lets other pills be
        // dropped on this one to reorder them.
        wrapDragAndDropWrapper.setDragStartMode(DragAndDropWrapper.DragStartMode.COMPONENT);
        wrapDragAndDropWrapper.setSizeUndefined();
        wrapDragAndDropWrapper.setDropHandler(new LiveTextElementDropHandler(cssTextLayout));

        return wrapDragAndDropWrapper;
    }

    private class PlainTextPillClickListener implements Button.ClickListener {

        private PlainTextPill plainTextPill;
        private CssLayout componentsOwner;
        /**
         * One text field per pill, reused on every click.
         */
        private TextField field;
        private WrapDragAndDropWrapper component;

        PlainTextPillClickListener(WrapDragAndDropWrapper component) {
            this.component = component;
            this.plainTextPill = (PlainTextPill) component.getComponent();
            this.field = new TextField();
        }


        @Override
        public void buttonClick(Button.ClickEvent event) {
            // The pill sits in its wrapper, which sits in the layout, so the grandparent is the
            // layout holding the pills.
            this.componentsOwner = (CssLayout) plainTextPill.getParent().getParent();

            if (componentsOwner == null) {
                log.error("componentsOwner is null. Pills must have a parent component. {}", plainTextPill.getCaption());
                return;
            }

            field.setValue(plainTextPill.getCaption());
            field.focus();
            field.addBlurListener((FieldEvents.BlurListener & Serializable) event1 -> pillCaptionCommitAction()); // TODO придумать тратегию завершения редактирования

            field.addShortcutListener(new ShortcutListener("Enter pill shortcut", ShortcutAction.KeyCode.ENTER, null) {
                @Override
                public void handleAction(Object sender, Object target) {
                    pillCaptionCommitAction();
                }
            });

            // TODO переносить на следующую строку
            insertComponentNextTo(this.componentsOwner, plainTextPill.getParent(), field);
            // The field was inserted right after the wrapper, so hiding the pill shows the field
            // in its place.
            plainTextPill.setVisible(false);
        }

        private void pillCaptionCommitAction() {
            this.componentsOwner.removeComponent(field);
            // Non-empty text updates the caption, the token label and its TemplateVariable label
            // alike, so createTemplateVariable sees the new text. Empty text instead removes the
            // whole wrapper from the layout.
            if (!StringUtils.isEmpty(field.getValue())) {
                plainTextPill.setVisible(true);
                ((Token) plainTextPill.getData()).setLabel(field.getValue());

                ((Token) plainTextPill.getData()).getTemplateVariable().setLabel(field.getValue());
                plainTextPill.setCaption(field.getValue());
            } else {
                // TODO подумать как лучше обработать удаление если значение не задано
                this.componentsOwner.removeComponent(component);
                this.componentsOwner.removeComponent(field);
            }
        }
    }

    /**
     * Rebuilds the layout's child order with the insertables placed right after position, then
     * re-adds everything; e.g. [A,W,B] with position W and field F becomes [A,W,F,B]. If position
     * is not a child, the insertables are not added.
     */
    private static void insertComponentNextTo(CssLayout cssLayout, Component position, Component... insertable) {
        Iterator<Component> iterator = cssLayout.iterator();

        List<Component> container = new LinkedList<>();

        while (iterator.hasNext()) {
            Component target = iterator.next();
            container.add(target);

            if (target == position) {
                container.addAll(Arrays.asList(insertable));
            }
        }

        cssLayout.removeAllComponents();
        for (Component c : container) {
            cssLayout.addComponent(c);
        }
    }

}
