/*
 * Client widget that edits template HTML in a contenteditable div placed under a row of macro
 * buttons, and that reports edits to a TextChangeHandler. Typing schedules a send after 700 ms of
 * quiet, while blur and macro insertion send at once. sendText skips repeats by comparing against
 * lastSentText, which setText also updates, so the server echoing text back does not overwrite the
 * editor. The native listeners keep savedRange, a clone of the last selection inside the editor,
 * so that a macro button, which never takes focus, inserts its pill where the caret was.
 */
package su.obvaza.gwt.components.tokeneditor.client;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.ButtonElement;
import com.google.gwt.dom.client.DivElement;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.SpanElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;
import com.vaadin.client.Focusable;

import java.util.List;

/**
 * Редактор текста шаблона: панель макросов и редактируемая HTML-область. Макрос вставляется в место курсора
 * как неделимый фрагмент, текст которого — сам макрос.
 */
public class VTemplateField extends Widget implements Focusable {

    public static final String CLASSNAME = "v-templatefield";

    /**
     * Each input event restarts this delay, because GWT's Timer.schedule cancels a run that is
     * still pending.
     */
    private static final int SEND_DELAY_MS = 700;

    /**
     * Получатель изменённого пользователем текста
     */
    public interface TextChangeHandler {
        void textChanged(String text);
    }

    private final DivElement pillMenu = Document.get().createDivElement();
    private final DivElement editor = Document.get().createDivElement();
    private TextChangeHandler textChangeHandler;
    /**
     * A native Range cloned from the last selection inside the editor. It is null until the user
     * types or selects, and it is cleared when setText replaces the content.
     */
    private JavaScriptObject savedRange;
    /**
     * HTML last sent to or received from the server; used to skip duplicate sends and echoed
     * updates.
     */
    private String lastSentText;
    private boolean editable = true;

    private final Timer sendTimer = new Timer() {
        @Override
        public void run() {
            sendText();
        }
    };

    public VTemplateField() {
        setElement(Document.get().createDivElement());
        setStylePrimaryName(CLASSNAME);
        Style style = getElement().getStyle();
        style.setProperty("display", "flex");
        style.setProperty("flexDirection", "column");

        pillMenu.setClassName(CLASSNAME + "-pills");
        pillMenu.getStyle().setProperty("flex", "none");
        getElement().appendChild(pillMenu);

        editor.setClassName(CLASSNAME + "-editor v-textarea");
        editor.setAttribute("contenteditable", "true");
        editor.getStyle().setProperty("flex", "1 1 auto");
        editor.getStyle().setProperty("minHeight", "4em");
        editor.getStyle().setOverflow(Style.Overflow.AUTO);
        editor.getStyle().setProperty("whiteSpace", "pre-wrap");
        getElement().appendChild(editor);

        listenEditor(editor);
    }

    public void setTextChangeHandler(TextChangeHandler textChangeHandler) {
        this.textChangeHandler = textChangeHandler;
    }

    /**
     * Текст от сервера; не заменяет то, что пользователь уже ввёл и отправил
     */
    public void setText(String text) {
        String value = text != null ? text : "";
        // Example: the user's text 'a' is sent, then the server echoes 'a' back; it equals
        // lastSentText, so the editor and caret are left untouched.
        if (value.equals(lastSentText) || value.equals(editor.getInnerHTML())) {
            return;
        }
        // A pending send would read content that is about to be replaced, so it is dropped.
        sendTimer.cancel();
        lastSentText = value;
        editor.setInnerHTML(value);
        // The old range points into nodes that were just removed, so insertAtCaret falls back to
        // the end of the editor.
        savedRange = null;
    }

    public void setPills(List<MacroPillState> pills) {
        pillMenu.removeAllChildren();
        if (pills == null) {
            return;
        }
        for (MacroPillState pill : pills) {
            ButtonElement button = Document.get().createPushButtonElement();
            button.setClassName("v-button v-widget small v-button-small " + CLASSNAME + "-pill-button");
            // With no title, the button shows the macro itself.
            button.setInnerText(pill.getTitle() != null ? pill.getTitle() : pill.getMacro());
            if (pill.getDescription() != null) {
                button.setTitle(pill.getDescription());
            }
            button.getStyle().setMarginRight(4, Style.Unit.PX);
            button.getStyle().setMarginBottom(4, Style.Unit.PX);
            listenPillButton(button, pill.getMacro(), pill.getDescription());
            pillMenu.appendChild(button);
        }
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        editor.setAttribute("contenteditable", editable ? "true" : "false");
        // Hides the macro buttons when read-only; insertPill refuses to insert then as well.
        pillMenu.getStyle().setDisplay(editable ? Style.Display.BLOCK : Style.Display.NONE);
    }

    @Override
    public void focus() {
        editor.focus();
    }

    private void scheduleSend() {
        sendTimer.schedule(SEND_DELAY_MS);
    }

    private void sendText() {
        sendTimer.cancel();
        String text = editor.getInnerHTML();
        // Blur right after a timed send, or a pill insert that changes nothing, reaches here with
        // the same HTML and sends nothing.
        if (text.equals(lastSentText)) {
            return;
        }
        lastSentText = text;
        if (textChangeHandler != null) {
            textChangeHandler.textChanged(text);
        }
    }

    private void insertPill(String macro, String description) {
        if (!editable || macro == null) {
            return;
        }
        SpanElement pill = Document.get().createSpanElement();
        pill.setClassName(CLASSNAME + "-pill");
        // Non-editable inside an editable div, the pill cannot be typed into.
        pill.setAttribute("contenteditable", "false");
        pill.setInnerText(macro);
        if (description != null) {
            pill.setTitle(description);
        }
        Style style = pill.getStyle();
        style.setBackgroundColor("#e3effb");
        style.setProperty("border", "1px solid #9fc6ee");
        style.setProperty("borderRadius", "3px");
        style.setProperty("padding", "0 3px");
        insertAtCaret(editor, pill, savedRange);
        // Sends immediately, because a node inserted by script fires no input event that would
        // schedule a send.
        sendText();
    }

    /**
     * save keeps only ranges whose common ancestor lies inside the editor, so a selection
     * elsewhere on the page never becomes the insertion point.
     */
    private native void listenEditor(Element editor) /*-{
        var self = this;
        var save = function () {
            var selection = $wnd.getSelection();
            if (selection && selection.rangeCount > 0) {
                var range = selection.getRangeAt(0);
                if (editor.contains(range.commonAncestorContainer)) {
                    self.@su.obvaza.gwt.components.tokeneditor.client.VTemplateField::savedRange = range.cloneRange();
                }
            }
        };
        editor.addEventListener('keyup', save);
        editor.addEventListener('mouseup', save);
        editor.addEventListener('input', function () {
            save();
            self.@su.obvaza.gwt.components.tokeneditor.client.VTemplateField::scheduleSend()();
        });
        editor.addEventListener('blur', function () {
            self.@su.obvaza.gwt.components.tokeneditor.client.VTemplateField::sendText()();
        });
    }-*/;

    private native void listenPillButton(Element button, String macro, String description) /*-{
        var self = this;
        // кнопка не забирает фокус и выделение у редактора
        button.addEventListener('mousedown', function (event) {
            event.preventDefault();
        });
        button.addEventListener('click', function (event) {
            event.preventDefault();
            self.@su.obvaza.gwt.components.tokeneditor.client.VTemplateField::insertPill(Ljava/lang/String;Ljava/lang/String;)(macro, description);
        });
    }-*/;

    /**
     * Without a usable saved range, inserts at the end of the editor. Selected text is replaced by
     * the pill, and a non-breaking space is added after it. savedRange is the widget's own object,
     * so moving it after that space makes the next macro land after this pill; the live selection
     * is moved there too, so typing continues outside the pill.
     */
    private static native void insertAtCaret(Element editor, Element pill, JavaScriptObject savedRange) /*-{
        var range = savedRange;
        if (!range || !editor.contains(range.commonAncestorContainer)) {
            range = $doc.createRange();
            range.selectNodeContents(editor);
            range.collapse(false);
        }
        range.deleteContents();
        range.insertNode(pill);
        var after = $doc.createTextNode('\u00a0');
        pill.parentNode.insertBefore(after, pill.nextSibling);
        if (savedRange) {
            savedRange.setStart(after, 1);
            savedRange.collapse(true);
        }
        range = $doc.createRange();
        range.setStart(after, 1);
        range.collapse(true);
        var selection = $wnd.getSelection();
        selection.removeAllRanges();
        selection.addRange(range);
        editor.focus();
    }-*/;
}
