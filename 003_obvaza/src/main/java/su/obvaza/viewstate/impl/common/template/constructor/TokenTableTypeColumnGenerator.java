/*
 * Builds, for each row of a Vaadin token table, a compact combo box for choosing that token's
 * variable type, and keeps the matching pill in a text layout labelled with the chosen type. The
 * component is session-scoped, so one instance and its layout reference serve every generated cell
 * in a session. setCssTextLayout must be called before cells are generated, because the value
 * listener walks that layout.
 */
package su.obvaza.viewstate.impl.common.template.constructor;

import com.vaadin.server.Sizeable;
import com.vaadin.ui.CssLayout;
import com.vaadin.ui.MenuBar;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Table;

import java.io.Serializable;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.models.template.VariableType;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.viewstate.impl.WrapDragAndDropWrapper;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class TokenTableTypeColumnGenerator implements Table.ColumnGenerator {

    /**
     * Layout whose drag-and-drop wrapped pills are relabelled when a type changes; shared by every
     * cell this instance generates.
     */
    private CssLayout cssTextLayout;

    /**
     * Defaults to false when the property is absent, which hides SEGMENT_GROUP from the choices.
     */
    @Value("${enableBiFeature:false}")
    private Boolean enableBiFeature;


    @Override
    public Object generateCell(Table source, Object itemId, Object columnId) {
        ComboBox cb = new ComboBox();
        cb.addStyleName("pill-key");
        cb.addStyleName("PillKey");
        cb.addStyleName("tiny");
        cb.setNullSelectionAllowed(false);
        cb.setTextInputAllowed(false);
        cb.setPageLength(20);
        cb.setWidth(140, Sizeable.Unit.PIXELS);
        cb.setData(itemId);
        Token token = (Token) itemId;
        // Writes the new type back to the token, then finds the pill whose data equals this token
        // and rewrites its first item as key, colon, type name, e.g. key "total" and name "Text"
        // give "total:Text".
        cb.addValueChangeListener((Property.ValueChangeListener & Serializable) valueChangeEvent -> {
            VariableType varType = (VariableType) valueChangeEvent.getProperty().getValue();
            token.setType(varType);

            for (com.vaadin.ui.Component component : cssTextLayout) {
                if (component instanceof WrapDragAndDropWrapper && ((WrapDragAndDropWrapper) component).getElement() instanceof VariablePill) {
                    VariablePill pill = (VariablePill) ((WrapDragAndDropWrapper) component).getElement();
                    if (pill.getData().equals(token)) {
                        String typeName = LoyaltyConstants.VARIABLE_TYPES_NAMES.get(token.getType());
                        // Types without an entry in the names map fall back to the enum constant
                        // name.
                        if (typeName == null) {
                            typeName = token.getType().name();
                        }
                        pill.getItems().get(0).setText(StringUtils.join(new String[]{token.getKey(), ":", typeName}));
                    }
                }
            }
        });
        VariableType[] vts = VariableType.values();

        for (VariableType vt : vts) {
            // Equivalent to adding every type except SEGMENT_GROUP, which is added only when
            // enableBiFeature is true.
            if ((VariableType.SEGMENT_GROUP == vt && Boolean.TRUE.equals(enableBiFeature)) || VariableType.SEGMENT_GROUP != vt) {
                cb.addItem(vt);
                String typeName = LoyaltyConstants.VARIABLE_TYPES_NAMES.get(vt);
                if (typeName == null) {
                    typeName = vt.name();
                }
                cb.setItemCaption(vt, typeName);
            }
        }

        // These types are never offered, whatever the feature flag.
        cb.removeItem(VariableType.UNKNOWN);
        cb.removeItem(VariableType.STATIC_TEXT);
        cb.removeItem(VariableType.DATE_TIME);
        cb.removeItem(VariableType.CHOOSE);
        cb.removeItem(VariableType.SELECT);
        cb.removeItem(VariableType.MULTISELECT);
        cb.removeItem(VariableType.LIFE_LIMIT);

        // An untyped token is given the first declared constant; the listener is already
        // registered, so setting this value can run it, which needs cssTextLayout set.
        if (token.getType() == null) {
            cb.setValue(vts[0]);
            token.setType(vts[0]);
        } else {
            cb.setValue(token.getType());
        }

        // Tokens bound to a LIFE_LIMIT template variable keep their type; the box is shown but
        // locked.
        if (token.getTemplateVariable().getType() != null && token.getTemplateVariable().getType() == VariableType.LIFE_LIMIT) {
            cb.setEnabled(false);
        }


        return cb;


    }

    public void setCssTextLayout(CssLayout cssTextLayout) {
        this.cssTextLayout = cssTextLayout;
    }
}
