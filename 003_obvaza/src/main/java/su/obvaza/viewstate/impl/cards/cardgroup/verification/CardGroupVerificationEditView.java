/*
 * Session-scoped Clara-wired form that only adds links between a card group and a verification;
 * editing an existing link throws. claraReadyPhase wires listeners on the verification selector,
 * the input-source combo box and the extra-verification checkbox. Each listener writes straight
 * into currentObject, so prepareFormBeforeAdding must build that object before the user touches
 * any field. Saving is allowed only when checkBeforeSave finds no error on the selector's text
 * field, which requires a chosen verification.
 */
package su.obvaza.viewstate.impl.cards.cardgroup.verification;

import com.vaadin.data.HasValue;
import com.vaadin.server.ErrorMessage;
import com.vaadin.shared.ui.ErrorLevel;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.cards.CardGroupVerification;
import su.obvaza.loyalty.api.models.cards.CardGroupVerificationPK;
import su.obvaza.loyalty.api.models.cards.Verification;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.functionalinterfaces.SaveEvent;
import su.obvaza.loyalty.vaadin.ui.composite.v8.ObjectSelectComposite;
import su.obvaza.viewstate.impl.BaseEditForm;
import su.obvaza.viewstate.impl.SlidePanelService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "cards--card-group-verification-controller.xml")
public class CardGroupVerificationEditView extends BaseEditForm<CardGroupVerification>
{
    @UiField
    private VerticalLayout cardGroupVerificationEditorRoot;

    @UiField
    private ObjectSelectComposite verificationSelector;

    @UiField
    private ComboBox<InputSourceVerification> inputMask;

    @UiField
    private CheckBox extraVerification;

    /**
     * Resolved lazily; it is used only to open the verification chooser from the selector's select
     * button.
     */
    @Autowired
    @Lazy
    private VerificationTableController verificationTableController;


    /**
     * The listeners read currentObject when an event fires, not at wiring time. So they follow
     * whatever object prepareFormBeforeAdding last created.
     */
    @Override
    public void claraReadyPhase()
    {
        configureVerificationSelector();

        configureInputMask();

        configureExtraVerification();
    }


    @Override
    protected com.vaadin.ui.Component getRootComponent()
    {
        return cardGroupVerificationEditorRoot;
    }


    @Override
    protected SlidePanelService.Location getSlideLocation()
    {
        return SlidePanelService.Location.CARDS_TABLE_GROUP_CARD_VERIFICATION_VIEW;
    }


    @Override
    protected void prepareFormBeforeAdding()
    {
        // A new link starts with an empty key and the MANUAL input source, which has code 1.
        currentObject = new CardGroupVerification();
        currentObject.setPk(new CardGroupVerificationPK());
        currentObject.getPk().setInputSource(InputSourceVerification.MANUAL.getValue());
        // displayModel pushes the defaults into the fields. Setting the selector to null can fire
        // its value listener, which runs validation. The next line clears any error on the
        // selector composite itself; the text-field error used by checkBeforeSave is a separate
        // setting.
        displayModel();
        verificationSelector.setComponentError(null);
    }


    @Override
    protected void prepareFormBeforeEditing(CardGroupVerification editableObject)
    {
        // This always throws, so the form can only be used for adding.
        throw new IllegalArgumentException("CardGroupVerification can't edit");
    }


    private void configureVerificationSelector()
    {
        // When the chooser returns a verification, its id goes into the key and the selector shows
        // it. That value change triggers validation, which clears the "choose a verification"
        // error.
        SaveEvent<Verification> saveEvent = savedObject -> {
            currentObject.getPk().setIdVerification(savedObject.getIdverification());
            verificationSelector.setValue(savedObject);
        };

        verificationSelector.getSelect().addClickListener((Button.ClickListener & Serializable)
                                                                  click -> verificationTableController.openToAdd(saveEvent));

        // The edit button is hidden. The clear button only nulls the id in the key; the selector's
        // own value is not touched here.
        verificationSelector.getEdit().setVisible(false);

        verificationSelector.getClear()
                .addClickListener((Button.ClickListener & Serializable) click ->
                                          currentObject.getPk().setIdVerification(null));

        // Every change of the selector's value re-runs validation, so the error marker tracks the
        // current selection.
        verificationSelector.addValueChangeListener((HasValue.ValueChangeListener & Serializable)
                                                            changeValueEvent -> validateVerificationSelector());
    }


    private void configureInputMask()
    {
        inputMask.setItems(InputSourceVerification.values());
        inputMask.setItemCaptionGenerator(InputSourceVerification::getDescription);
        // With empty selection off, the user can pick only one of the four constants, and the
        // listener below copies that constant's code into the key.
        inputMask.setEmptySelectionAllowed(false);
        inputMask.setSelectedItem(InputSourceVerification.MANUAL);

        inputMask.addValueChangeListener((HasValue.ValueChangeListener & Serializable) changeValueEvent ->
                currentObject.getPk().setInputSource(((InputSourceVerification) changeValueEvent.getValue()).getValue()));
    }


    private void configureExtraVerification()
    {
        // BooleanUtils.toInteger stores true as 1 and false as 0 in extraVerification.
        extraVerification.addValueChangeListener(
                (HasValue.ValueChangeListener & Serializable) changeValueEvent ->
                        currentObject.setExtraVerification(BooleanUtils.toInteger((Boolean) changeValueEvent.getValue()))
        );
    }


    private void displayModel()
    {
        inputMask.setValue(InputSourceVerification.getInputMaskByValue(currentObject.getPk().getInputSource()));
        // Only a positive stored value shows as checked; null or 0 shows unchecked.
        extraVerification.setValue(currentObject.getExtraVerification() != null && currentObject.getExtraVerification() > 0);
        verificationSelector.setValue(null);
    }


    /**
     * With no selection, an error-level "Выберите способ верификации" message is set on the
     * selector's text field. With a selection, the error is cleared only if one is present.
     */
    private void validateVerificationSelector()
    {
        if (verificationSelector.getValue() == null)
        {
            verificationSelector.getTextField().setComponentError(new ErrorMessage()
            {
                @Override
                public String getFormattedHtmlMessage()
                {
                    return "Выберите способ верификации";
                }


                @Override
                public ErrorLevel getErrorLevel()
                {
                    return ErrorLevel.ERROR;
                }
            });
        }
        else if (verificationSelector.getTextField().getErrorMessage() != null)
        {
            verificationSelector.getTextField().setComponentError(null);
        }
    }


    /**
     * Validation runs first so the error state matches the current selection. The result then
     * depends only on that error; savingObject itself is not inspected.
     */
    @Override
    protected boolean checkBeforeSave(CardGroupVerification savingObject)
    {
        validateVerificationSelector();
        return verificationSelector.getTextField().getErrorMessage() == null;
    }
}
