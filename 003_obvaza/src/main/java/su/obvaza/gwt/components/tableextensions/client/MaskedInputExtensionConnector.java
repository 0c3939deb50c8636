package su.obvaza.gwt.components.tableextensions.client;

import com.google.gwt.dom.client.Element;
import com.vaadin.client.ComponentConnector;
import com.vaadin.client.ServerConnector;
import com.vaadin.client.extensions.AbstractExtensionConnector;
import com.vaadin.shared.ui.Connect;

import su.obvaza.gwt.components.tableextensions.MaskedInputExtension;

/**
 * Маска ввода текстового поля: вид маски {@code 'Regex', {regex: '...'}}; ввод или вставка,
 * после которых текст поля не подходит под регулярное выражение, отменяются
 */
@Connect(MaskedInputExtension.class)
public class MaskedInputExtensionConnector extends AbstractExtensionConnector {

    @Override
    protected void extend(ServerConnector target) {
        Element element = ((ComponentConnector) target).getWidget().getElement();
        if (!"input".equalsIgnoreCase(element.getTagName())) {
            element = element.getElementsByTagName("input").getItem(0);
        }
        if (element != null) {
            attachMask(element);
        }
    }

    @Override
    public MaskedInputExtensionState getState() {
        return (MaskedInputExtensionState) super.getState();
    }

    private String getMask() {
        return getState().mask;
    }

    private native void attachMask(Element input) /*-{
        var self = this;
        var lastValid = input.value;
        var lastStart = input.value.length;
        var lastEnd = input.value.length;
        var regex = function () {
            var mask = self.@su.obvaza.gwt.components.tableextensions.client.MaskedInputExtensionConnector::getMask()();
            var found = mask ? /regex\s*:\s*'((?:[^'\\]|\\.)*)'/.exec(mask) : null;
            return found ? new RegExp(found[1]) : null;
        };
        var remember = function () {
            lastValid = input.value;
            lastStart = input.selectionStart;
            lastEnd = input.selectionEnd;
        };
        input.addEventListener('focus', remember);
        input.addEventListener('keydown', function () {
            var re = regex();
            if (!re || re.test(input.value)) {
                remember();
            }
        });
        input.addEventListener('input', function () {
            var re = regex();
            if (!re || re.test(input.value)) {
                remember();
                return;
            }
            input.value = lastValid;
            input.setSelectionRange(lastStart, lastEnd);
        });
    }-*/;
}
