/*
 * Abstract base for a slide-panel form that edits one campaign message and hands it back through a
 * callback. activateViewState calls bind, takes the panel for getViewLocation and expands it, and
 * runs loadExtendedModel only when a result is present. It then sets the title and button captions
 * from mode and places main into that panel before calling the afterActivateViewState hook. Save
 * reads getMessage, creates a new entity in ADD mode or edits the held one, then calls the
 * callback and reset. Callers set result, mode and callback before activating, and claraReadyPhase
 * must attach the button listeners before any click.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.v7.ui.Label;
import com.vaadin.v7.ui.VerticalLayout;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IFiscalRegisterApi;
import su.obvaza.loyalty.api.models.CampaignMessage;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;

/**
 * Форма ввод/редактирования сообщений результата
 */
public abstract class ResultMessageBaseViewStateBuilder<T extends CampaignMessage> implements IResultMessageViewStateBuilder<T> {

	/**
	 * Static, so every subclass logs under this class name; each line starts with the view
	 * location or the currently expanded panel.
	 */
	protected static final Logger log = LoggerFactory.getLogger(ResultMessageBaseViewStateBuilder.class);

	protected SingleComponentContainer target;

	/**
	 * Entity under edit; null means no existing entity was loaded. Save replaces it with a new
	 * instance in ADD mode, and reset sets it back to null.
	 */
	protected T result;

	@UiField("msgForm")
	protected VerticalLayout main;

	@UiField("saveMsgBtn")
	protected Button save;

	@UiField("msgTitleLbl")
	protected Label headerBlockLabel;

	@UiField("cancelMsgBtn")
	protected Button cancel;

	@UiField("msgTextLbl")
	Label msgTextLbl;

	@Autowired
	@Lazy
	protected SlidePanelService slidePanelService;

	@Autowired
	protected IFiscalRegisterApi fiscalRegisterApi;

	/**
	 * Chooses both the captions from ModeForm and, on save, whether a fresh instance is created
	 * (ADD) or the held result is changed in place.
	 */
	protected ModeForm.Mode mode;

	protected FormCallback<T> formCallback;

	@Override
	public void claraReadyPhase() {
		// The buttons are the template fields named saveMsgBtn and cancelMsgBtn, so this runs
		// after Clara has filled the @UiField members.
		save.addClickListener(new SaveClickListener());
		cancel.addClickListener(new CancelClickListener());
	}

	/**
	 * Дополнительная загрузка сущности в ui-поля формы
	 */
	protected void loadExtendedModel () {
	}

	@Override
	public void activateViewState() {

		// bind runs first so subclasses put the entity's text into the editors before the layout
		// is shown.
		bind();

		target = slidePanelService.getTargetPanel(getViewLocation());
		slidePanelService.setExpanded(getViewLocation(), true);

		// Only an existing entity has extended fields to copy; subclass overrides read result
		// directly here, for example the cash form's consultant flag.
		if (result != null) {
			loadExtendedModel();
		}

		setModeForm();

		// The layout goes into the panel after the captions are set, so it first appears with the
		// right title.
		target.setContent(main);

		afterActivateViewState();
	}

	/**
	 * Выполнится после инициализации формы
	 */
	protected abstract void afterActivateViewState();

	/**
	 * Подготавливает форму
	 */
	protected abstract void bind();

	@Override
	public SingleComponentContainer getTargetComponent() {
		return target;
	}

	@Override
	public void setTargetComponent(SingleComponentContainer component) {
		target = component;
	}

	@Override
	public T getResult() {
		return result;
	}

	@Override
	public void setResult(T object) {
		result = object;
	}

	@Override
	public ModeForm.Mode getMode() {
		return mode;
	}

	@Override
	public void setMode(ModeForm.Mode mode) {
		this.mode = mode;
	}

	/**
	 * Only result is cleared here; mode and callback stay until set again. Subclasses extend this
	 * to empty their own fields after collapsing.
	 */
	protected void reset() {
		log.info("{}: Exit from form", getViewLocation());

		result = null;

		slidePanelService.setExpanded(getViewLocation(), false);
	}

	/**
	 * Устанавливает заголовок формы, текст кнопок "Сохранить" и "Отмена" в
	 * зависимости от редактируемой или добавляемой сущности
	 */
	protected void setModeForm()
	{
		// Each label comes from ModeForm using the mode and the entity kind the subclass returns
		// from getModeForm.
		headerBlockLabel.setValue(ModeForm.getTitle(mode, getModeForm()));
		cancel.setCaption(ModeForm.getTextCancel(mode, getModeForm()));
		save.setCaption(ModeForm.getTextSave(mode, getModeForm()));
	}

	/**
	 * Вид сущности для правильности отображения заголовка, текста кнопок
	 */
	protected abstract ModeForm.Entity getModeForm();

	@Override
	public FormCallback<T> getCallback() {
		return this.formCallback;
	}

	@Override
	public void setCallback (FormCallback<T> formCallback) {
		this.formCallback = formCallback;
	}

	/**
	 * Дополнительное сохранение полей интерфейса результирующего сущности
	 * 
	 * @param result
	 */
	protected void saveExtendedModel(T result) {

	}

	@Override
	public SlidePanelService.Location getViewLocation() {
		// Every form in this document uses this one panel location, because none of them overrides
		// it.
		return SlidePanelService.Location.RESULT_MESSAGE;
	}

	/**
	 * Возвращает новый объект T
	 */
	protected abstract T getInstance();

	/**
	 * Возвращает текст сообщения для сохранения
	 */
	protected abstract String getMessage();

	/**
	 * Обработчик кнопки "Отмена"
	 */
	protected class CancelClickListener implements Button.ClickListener {

		private static final long serialVersionUID = 1L;

		@Override
		public void buttonClick(Button.ClickEvent event) {
			reset();
		}
	}

	/**
	 * Обработчик кнопки "Сохранить"
	 */
	protected class SaveClickListener implements Button.ClickListener {

		private static final long serialVersionUID = 1L;

		@Override
		public void buttonClick(Button.ClickEvent event) {
			String message = getMessage();
			// isEmpty treats both null and "" as empty, but whitespace counts as text, so a
			// message of " " is saved.
			if (StringUtils.isEmpty(message)) {
				Notification.show(getEmptyMessageNotificationText(), Notification.Type.WARNING_MESSAGE);
				return;
			}

			if (mode == ModeForm.Mode.ADD) {
				// A new message gets a fresh entity from the subclass. In edit mode the same
				// object given through setResult is changed and handed back.
				result = getInstance();
				log.info("{}: Save new message result. Text: {}.", slidePanelService.getCurrentExpanded(), message);
			} else {
				log.info("{}: Save message result after edit. Text: {}.", slidePanelService.getCurrentExpanded(), message);
			}

			// Subclass fields are copied before the text is set. The text is stored as HTML text
			// whatever the subclass editor holds.
			saveExtendedModel(result);
			result.setHtmlText(message);

			// The callback is optional. Without it the change exists only on the entity object,
			// and reset then drops the reference to it.
			if (formCallback != null)
				formCallback.accept(result);

			// reset comes after the callback, so the callback still gets a non-null result. After
			// reset, result is null again.
			reset();
		}
	}

	/**
	 * Сообщение, если пользователь попытается сохранить сообщение без текста
	 */
	protected String getEmptyMessageNotificationText() {
		// Subclasses may override this warning; none in this document does.
		return "Заполните поле сообщения";
	}
}
