/*
 * Base for slide-panel forms that add or edit one object of type T. openToEdit keeps the passed
 * object as originalObject and has the form work on a deep clone in currentObject, so the passed
 * object is left unchanged while the form edits its copy. openToAdd only clears originalObject and
 * leaves filling currentObject to prepareFormBeforeAdding. Both then let the subclass prepare its
 * controls and show getRootComponent in the panel for getSlideLocation. The save button validates
 * currentObject, passes it to the SaveEvent and collapses the panel, while cancel only collapses
 * it.
 */
package su.obvaza.viewstate.impl;

import com.rits.cloning.Cloner;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;

import java.io.Serializable;

import javax.annotation.PostConstruct;

import org.springframework.beans.factory.annotation.Autowired;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.functionalinterfaces.SaveEvent;

/**
 * Абстрактный класс для вьюшек об одном объекте
 */
public abstract class BaseEditForm<T> implements ClaraWireCallback {

    @UiField
    private Button cancelBtn;

    @UiField
    protected Button saveBtn;

    @Autowired
    private SlidePanelService slidePanelService;

    /**
     * originalObject is the object given to openToEdit, or null after openToAdd. currentObject is
     * the copy the form edits and saves.
     */
    protected T originalObject;
    protected T currentObject;
    private SaveEvent<T> saveEvent;

    /**
     * Открыть на редактирование существующий объект
     *
     * @param editableObject Объект
     * @param saveEvent      Событие сохранения
     */
    public void openToEdit(T editableObject, SaveEvent<T> saveEvent) {
        // A new Cloner is created per call; only the deep clone it makes is kept.
        Cloner cloner = new Cloner();
        this.saveEvent = saveEvent;
        originalObject = editableObject;
        currentObject = cloner.deepClone(originalObject);
        prepareFormBeforeEditing(editableObject);
        showView();
    }

    /**
     * Открыть на добавление нового объекта
     *
     * @param saveEvent Событие сохранения
     */
    public void openToAdd(SaveEvent<T> saveEvent) {
        // currentObject is not reset here; whatever prepareFormBeforeAdding leaves in it is what
        // save will pass on.
        this.saveEvent = saveEvent;
        originalObject = null;
        prepareFormBeforeAdding();
        showView();
    }

    /**
     * Needs saveBtn and cancelBtn to be non-null by the time this runs, since both listeners are
     * attached here.
     */
    @PostConstruct
    private void initBtnClickEvent() {
        saveBtn.addClickListener((Button.ClickListener & Serializable) click -> save());
        cancelBtn.addClickListener((Button.ClickListener & Serializable) click -> close());
    }

    private void showView() {
        // The content is placed before the panel is expanded, so it opens already showing this
        // form.
        Panel panel = slidePanelService.getTargetPanel(getSlideLocation());
        panel.setContent(getRootComponent());
        slidePanelService.setExpanded(getSlideLocation(), true);
    }

    /**
     * The outcome depends on three cases. With no current object it only warns. With a failing
     * checkBeforeSave it warns and keeps the panel open. Otherwise it fires the save event and
     * closes.
     */
    protected void save() {
        if (currentObject == null) {
            Notification.show("Объект не выбран", Notification.Type.WARNING_MESSAGE);
        } else if (checkBeforeSave(currentObject)) {
            try {
                fireSaveEvent(currentObject);
                close();
            } catch (Exception e) {
                Notification.show("Ошибка: " + e.getMessage(), Notification.Type.WARNING_MESSAGE);
            }
        } else
            Notification.show("Некоторые поля заполнены некорректно", Notification.Type.WARNING_MESSAGE);
    }

    protected void close() {
        slidePanelService.setExpanded(getSlideLocation(), false);
    }

    /**
     * A null saveEvent makes saving a no-op apart from closing the panel.
     */
    protected void fireSaveEvent(T savedObject) {
        if (saveEvent != null)
            saveEvent.saved(savedObject);
    }

    /**
     * Выставить компоненты интерфейса формы перед добавлением
     */
    protected abstract void prepareFormBeforeAdding();

    /**
     * Выставить компоненты интерфейса формы перед редактированием
     *
     * @param editableObject Существующий объект
     */
    protected abstract void prepareFormBeforeEditing(T editableObject);

    /**
     * Проверка перед сохранением
     *
     * @return true, если все корректно, иначе false
     */
    protected abstract boolean checkBeforeSave(T savedObject);

    protected abstract Component getRootComponent();

    protected abstract SlidePanelService.Location getSlideLocation();
}
