/*
 * Client side of the own-style extension. extend gives the target widget a class built from this
 * connector's id. onStateChanged rewrites ownStyles so every rule is prefixed by that class and
 * places the result in one style element in the document head. The element is created on the first
 * non-blank state, dropped when the styles become blank, and removed in onUnregister.
 */
package su.obvaza.gwt.components.tableextensions.client;

import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.StyleElement;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.communication.StateChangeEvent;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.shared.ui.Connect;

import su.obvaza.gwt.components.tableextensions.OwnStyleExtension;

/**
 * Собственные CSS-правила компонента. Компонент получает уникальный класс, а правила — этот класс перед каждым
 * селектором; объявления без селектора ("color: red;") относятся к самому компоненту.
 */
@Connect(OwnStyleExtension.class)
public class OwnStyleExtensionConnector extends AbstractExtensionConnector {

    private String ownClass;
    private StyleElement styleElement;

    @Override
    protected void extend(ServerConnector target) {
        // The connector id makes this class differ from the classes of other connectors on the
        // page, so one component's rules do not reach another.
        ownClass = "v-ownstyle-" + getConnectorId();
        ((ComponentConnector) target).getWidget().addStyleName(ownClass);
    }

    @Override
    public OwnStyleExtensionState getState() {
        return (OwnStyleExtensionState) super.getState();
    }

    @Override
    public void onStateChanged(StateChangeEvent stateChangeEvent) {
        super.onStateChanged(stateChangeEvent);
        String styles = getState().ownStyles;
        // Blank state removes the style element instead of leaving an empty one in the head.
        if (styles == null || styles.trim().isEmpty()) {
            removeStyleElement();
            return;
        }
        if (styleElement == null) {
            styleElement = Document.get().createStyleElement();
            styleElement.setType("text/css");
            Document.get().getHead().appendChild(styleElement);
        }
        // Replaces the whole text on each change, so the element always holds the full current
        // ownStyles.
        styleElement.setInnerText(scope(styles));
    }

    @Override
    public void onUnregister() {
        // Removes the style element before unregistering so its rules do not outlive the
        // component.
        removeStyleElement();
        super.onUnregister();
    }

    private void removeStyleElement() {
        if (styleElement != null) {
            Element parent = styleElement.getParentElement();
            if (parent != null) {
                parent.removeChild(styleElement);
            }
            styleElement = null;
        }
    }

    /**
     * Правила, ограниченные компонентом: перед каждым селектором ставится класс компонента;
     * объявления вне правил (до "{" или после последнего "}") относятся к самому компоненту
     */
    private String scope(String styles) {
        // Example with ownClass v-ownstyle-5 and input "color: red; a, :hover {x}": the head
        // splits at its last ';' into the declaration "color: red;" and the selectors "a" and
        // ":hover". This gives ".v-ownstyle-5 {color: red;}" followed by ".v-ownstyle-5 a,
        // .v-ownstyle-5 :hover {x}".
        String self = "." + ownClass;
        StringBuilder declarations = new StringBuilder();
        StringBuilder rules = new StringBuilder();
        int pos = 0;
        while (pos < styles.length()) {
            int open = styles.indexOf('{', pos);
            if (open < 0) {
                declarations.append(styles.substring(pos));
                break;
            }
            String head = styles.substring(pos, open);
            // Only the last ';' before '{' separates leading declarations from the selector, so
            // declarations written before a rule go into the component's own block.
            int semicolon = head.lastIndexOf(';');
            if (semicolon >= 0) {
                declarations.append(head.substring(0, semicolon + 1));
                head = head.substring(semicolon + 1);
            }
            // A missing '}' makes the rule run to the end of the text, so an unclosed last rule is
            // still emitted.
            int close = styles.indexOf('}', open);
            if (close < 0) {
                close = styles.length() - 1;
            }
            String[] selectors = head.split(",");
            for (int i = 0; i < selectors.length; i++) {
                String selector = selectors[i].trim();
                if (i > 0) {
                    rules.append(", ");
                }
                // An empty selector, as in "{x}" or ", a", targets the component itself.
                if (selector.isEmpty()) {
                    rules.append(self);
                } else {
                    rules.append(self).append(' ').append(selector);
                }
            }
            rules.append(' ').append(styles.substring(open, close + 1)).append('\n');
            pos = close + 1;
        }
        String own = declarations.toString().trim();
        // The component's own declarations come first, in one block, followed by the scoped rules;
        // when there are none, only the rules are returned.
        return (own.isEmpty() ? "" : self + " {" + own + "}\n") + rules;
    }
}
