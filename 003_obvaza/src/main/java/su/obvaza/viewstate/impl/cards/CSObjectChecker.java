/*
 * Template for checking an object against its current copy on the cash server before a change is
 * applied. doIfObjectNotAltered passes the edited object, the cached pre-edit copy and the
 * callback to subclass setters, then runs checkingBehaviorTemplate. The template logs and shows a
 * warning when the subclass reports a null argument. Otherwise it has the subclass fetch the
 * server copy. A missing copy or one that differs from the cached object leads to a confirmation
 * dialog whose first button runs the removed or changed hook. An unchanged copy runs
 * callOnObjectNotChanged directly. Subclasses supply the messages, fetch, comparison and outcome
 * actions.
 */
package su.obvaza.viewstate.impl.cards;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.viewstate.impl.ConfirmDialog;

/**
 * Checks whether an object was removed or altered on the CS before
 * it is modified, and asks the user for confirmation if so.
 *
 */
public abstract class CSObjectChecker {

    private static final Logger log = LoggerFactory.getLogger(CSObjectChecker.class);

    /**
     * The three arguments are stored through the setters before the template runs, so the hooks it
     * calls can use them.
     */
    public void doIfObjectNotAltered(Object modifiedObject, Object cachedObject,
                                     ObjectExistCallback objectExistCallback) {
        setObjectToUpload(modifiedObject);
        setObjectBeforeFormCommit(cachedObject);
        setObjectExistCallback(objectExistCallback);
        checkingBehaviorTemplate();
    }

    protected void checkingBehaviorTemplate() {
        if (isPassedArgumentIsNull()) {
            log.error(getNullArgumentExceptionLogMessage(), new Exception(getNullArgumentExceptionLogMessage()));
            Notification.show("Ошибка", getNullArgumentExceptionTextMessage(), Notification.Type.WARNING_MESSAGE);
            return;
        }
        // Any exception from fetching, comparing or a hook ends the check with only a warn log; no
        // notification is shown and no further hook runs.
        try {    // runtime exceptions thrown by the calls below are caught here as well

            storeServerObject();

            if (isServerObjectIsNull()) {
                // The intersection cast makes each lambda serializable, as Vaadin session state
                // requires; the second listener does nothing, so that choice just closes the
                // dialog.
                new ConfirmDialog((Button.ClickListener & Serializable) event -> callOnObjectRemoved(),
                    (Button.ClickListener & Serializable) event -> {
                }, "Внимание", getObjectRemovedOnCashServerMessage())
                    .showWidow();
                // The method returns right after showing the dialog; callOnObjectRemoved runs only
                // later, when the user clicks the first button.
                return;
            }

            // This branch is reached only when a server copy exists.
            if (!doesServerObjectEqualToCachedObject()) {
                new ConfirmDialog((Button.ClickListener & Serializable) event -> callOnObjectChanged(),
                    (Button.ClickListener & Serializable) event -> {
                }, "Внимание", getObjectAlteredOnCashServerMessage())
                    .showWidow();
                return;
            }
            callOnObjectNotChanged();
        } catch(Exception ex) {
            log.warn("One more spare exception message, telling that LM can't access CS. Consider removing it if it hurts.", ex.getMessage());
        }

    }

    protected abstract void setObjectToUpload(Object modifiedObject);

    protected abstract void setObjectBeforeFormCommit(Object cachedObject);

    protected abstract void setObjectExistCallback(ObjectExistCallback objectExistCallback);

    protected abstract boolean isPassedArgumentIsNull();

    protected abstract String getNullArgumentExceptionLogMessage();

    protected abstract String getNullArgumentExceptionTextMessage();

    protected abstract String getObjectRemovedOnCashServerMessage();

    protected abstract String getObjectAlteredOnCashServerMessage();

    protected abstract void storeServerObject();

    protected abstract boolean isServerObjectIsNull();

    protected abstract boolean doesServerObjectEqualToCachedObject();

    protected abstract void callOnObjectRemoved();

    protected abstract void callOnObjectChanged();

    protected abstract void callOnObjectNotChanged();

    /**
     * The three methods match the three outcomes of the template: unchanged, changed and removed.
     */
    public interface ObjectExistCallback<T> extends Serializable {
        void onObjectTheSame(T modifiedObject, T cachedObject);
        void onObjectIsChanged(T modifiedObject, T cachedObject);
        void onObjectIsRemoved(T object);
    }

}
