/*
 * Template-based message form whose text is edited in a TemplateField with macro "pills". bind
 * copies the entity's HTML into the editor. After activation the form focuses the editor and picks
 * the selected fiscal register settings. It passes those settings to the subclass style hook, then
 * parses /macroparameters.xml from the classpath into the editor's macro menu. The text is saved
 * from the editor value, and reset empties the editor.
 */
package su.obvaza.viewstate.impl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.vaadin.teemu.clara.binder.annotation.UiField;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

import su.obvaza.gwt.components.tokeneditor.TemplateField;
import su.obvaza.gwt.components.tokeneditor.client.MacroPillState;
import su.obvaza.loyalty.api.models.CampaignMessage;
import su.obvaza.loyalty.api.models.FiscalRegisterSettings;
import su.obvaza.loyalty.boot.webapp.ClaraWired;

/**
 * Форма ввод/редактирования сообщений результата
 */
@ClaraWired(templates = { "result-message-pill-form.xml" })
public abstract class ResultMessagePillViewStateBuilder<T extends CampaignMessage> extends ResultMessageBaseViewStateBuilder<T> {

    @UiField("msgText")
    protected TemplateField text;

    @Override
	protected void bind() {
		// With no result, as for a new message, the editor keeps its value, which reset has left
		// empty.
		if (result != null) {
			text.setValue(result.getHtmlText());
		}
	}

	@Override
    protected void afterActivateViewState() {
    	
		log.info("{}: Message form activated with mode {}. Result: {}", slidePanelService.getCurrentExpanded(), mode,
				result);
		
		// Фокусировка на поле
		text.focus();
		
		// Фискальный регистратор
		List<FiscalRegisterSettings> settingsList = fiscalRegisterApi.getFiscalRegisterSettings();
		// If no setting is marked selected, the method returns early, so neither the style hook
		// nor the macro menu is applied.
		FiscalRegisterSettings settings = null;
		
		// Ищем выбранную настройку регистратора
		for (FiscalRegisterSettings setting : settingsList) {
		    
		    // Objects.equals treats a null selected flag as not selected, and the first selected
		    // entry in list order is used.
		    if (Objects.equals(setting.getSelected (), true)) {
		        settings = setting;
		        break;
		    }
        }
		
		// Не найдена настройка
		if (settings == null) return;
		
		// Устанавливает стили
	    setTextStyle (settings);
		
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder = null;
        
        try {
            // Any DOCTYPE in the file makes parsing fail, so no external definitions or entities
            // are loaded.
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            builder = factory.newDocumentBuilder();
            // The file is read from the classpath root again on each activation.
            Document doc = builder.parse(getClass().getResourceAsStream("/macroparameters.xml"));
            Element root = doc.getDocumentElement();
            
            List<MacroPillState> states = new ArrayList<>();
            
            // Only direct children of the root named macroparameter are used; whitespace text and
            // other nodes are skipped. Inside each one, a missing title, macro or description
            // child leaves that field unset, and if a child repeats, the last one wins.
            for (int i = 0; i < root.getChildNodes().getLength (); i++) {
                Node node = root.getChildNodes().item (i);
                
                if ("macroparameter".equals(node.getNodeName ())) {
                    
                    MacroPillState macroPill = new MacroPillState();
                    
                    for (int j = 0; j < node.getChildNodes ().getLength (); j++) {
                        Node macroAttrib =  node.getChildNodes ().item (j);
                        if ("title".equals (macroAttrib.getNodeName ())) macroPill.setTitle (macroAttrib.getTextContent ());
                        if ("macro".equals (macroAttrib.getNodeName ())) macroPill.setMacro (macroAttrib.getTextContent ());
                        if ("description".equals (macroAttrib.getNodeName ())) macroPill.setDescription (macroAttrib.getTextContent ());
                    }
                    states.add (macroPill);
                }
            }
            
            // The whole menu is replaced each time, so changes to the list are not added on top of
            // old entries.
            text.setPillMenu (states);
            return;
        } catch (SAXException | IOException | ParserConfigurationException e ) {
            // Parse, read or parser-setup failures become an unchecked exception, which ends the
            // activation.
            throw new RuntimeException ("Unable to parse xml document.");
        }
	}
    
	@Override
    protected void reset() {
    	super.reset();
    	// The editor is emptied after the base reset so the next new message starts blank.
    	text.setValue("");
    }
	
	/**
	 * Устанавливает стиль формы по настройке фискального регистратора
	 */
	protected void setTextStyle (FiscalRegisterSettings setting) {        
	}
    
    @Override
    protected String getMessage() {
        // The save listener rejects this value if it is null or empty.
        return text.getValue();
    }
}
