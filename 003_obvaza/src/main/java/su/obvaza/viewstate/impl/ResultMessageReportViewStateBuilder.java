/*
 * Session-scoped form for report results. A combo box of report types switches the view between an
 * Ace XML editor and a report-name field. The saved message text is the XML body for the XML type
 * and the report name for any other type, while the type itself goes through the extended-model
 * hooks. During activation, bind fills one field using the stored type, then loadExtendedModel
 * selects that type and fires the listener that sets which fields are visible.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.data.HasValue;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.ItemCaptionGenerator;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;

import java.io.Serializable;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.aceeditor.AceEditor;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.CampaignResultMessageReport;
import su.obvaza.loyalty.api.models.utils.LoyaltyConstants;
import su.obvaza.loyalty.boot.webapp.ClaraWired;

/**
 * Форма ввод/редактирования сложных отчетов
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = { "result-message-ace-form.xml" })
public class ResultMessageReportViewStateBuilder extends
		ResultMessageBaseViewStateBuilder<CampaignResultMessageReport> {

	@UiField
	private ComboBox<LoyaltyConstants.ReportType> type;

	@UiField
	private AceEditor bodyMessage;

	@UiField
	private TextField nameReport;
	
	@UiField
	private Label placeholderNotAccessableXmlEditor;

	@Override
	public void claraReadyPhase() {
		super.claraReadyPhase();

		// The user cannot clear the choice, so after the default set below a type is always
		// selected during normal use.
		type.setEmptySelectionAllowed(false);
		type.setItems(LoyaltyConstants.ReportType.values());
		// The intersection cast makes the method reference Serializable, as needed by
		// session-scoped components.
		type.setItemCaptionGenerator((ItemCaptionGenerator<LoyaltyConstants.ReportType> & Serializable) LoyaltyConstants.ReportType::getType);
		type.addValueChangeListener((HasValue.ValueChangeListener<LoyaltyConstants.ReportType> & Serializable)changeEvent -> {
			// XML shows the editor and hides both the placeholder and the name field; every other
			// type does the reverse.
			boolean isVisibleXml = changeEvent.getValue() == LoyaltyConstants.ReportType.XML ?  true : false; 
			
			bodyMessage.setVisible(isVisibleXml);
			placeholderNotAccessableXmlEditor.setVisible(!isVisibleXml);
			nameReport.setVisible(!isVisibleXml);
		});

		// This is set after the listener is registered, so the change fires it and the initial
		// visibility matches XML.
		type.setValue(LoyaltyConstants.ReportType.XML);
		
		placeholderNotAccessableXmlEditor.setValue("<html><div style=\"position: absolute; left: 50%; top: 50%;\">Для выбранного типа отчетов<br /> недоступен редактор XML</div></html>");
	}

	@Override
	protected void saveExtendedModel(CampaignResultMessageReport result) {
		super.saveExtendedModel(result);

		// The type is read at save time, so it matches whichever field getMessage just read.
		result.setReportType(type.getValue());
	}

	@Override
	protected void loadExtendedModel() {
		super.loadExtendedModel();

		// This runs after bind, which has already chosen the field by the stored type, so the
		// visible field and its content agree. reset is not overridden, so a new report opens with
		// the last selected type.
		type.setValue(result.getReportType());
	}

	@Override
	protected CampaignResultMessageReport getInstance() {
		return new CampaignResultMessageReport();
	}

	@Override
	protected ModeForm.Entity getModeForm() {
		return ModeForm.Entity.MESSAGEREPORT;
	}

	@Override
	protected void afterActivateViewState() {

	}

	@Override
	protected void bind() {
		// Both fields are cleared first so text from an earlier report does not remain in the
		// hidden one.
		nameReport.setValue("");
		bodyMessage.setValue("");

		if (result != null) {

			if (result.getReportType() == LoyaltyConstants.ReportType.XML) {
				bodyMessage.setValue(result.getHtmlText());
			} else {
				nameReport.setValue(result.getHtmlText());
			}
		}
	}

	/**
	 * Возвращает текст из редактора XML или название отчета в зависимости от типа отчета
	 */
	@Override
	protected String getMessage() {
		// The combo box decides which field is read, so with any non-XML type the name is saved
		// and the XML editor's content is ignored.
		if (type.getValue() == LoyaltyConstants.ReportType.XML) {
			return bodyMessage.getValue();
		}

		return nameReport.getValue();
	}
}
