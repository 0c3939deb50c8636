/*
 * Session-scoped form for the result message shown to the cashier. It adds a checkbox to the
 * template footer that sets whether a consultant on a self-checkout sees the cashier text. The
 * flag goes through the base class hooks: loadExtendedModel reads it from the entity and
 * saveExtendedModel writes it back. reset clears it.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Alignment;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.HorizontalLayout;

import org.apache.commons.lang3.BooleanUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.CampaignResultMessageCash;
import su.obvaza.loyalty.api.models.FiscalRegisterSettings;

/**
 * Форма ввод/редактирования сообщений результата кассиру 
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class ResultMessageCashViewStateBuilder extends ResultMessagePillViewStateBuilder<CampaignResultMessageCash> implements
        HasFormCallback<CampaignResultMessageCash> {

    @UiField
    private HorizontalLayout msgFooter;
    
    /**
     * Built in code, not taken from the template, so claraReadyPhase must run before load, save or
     * reset touch it.
     */
    private CheckBox showCashTextToConsultant;
        
    @Override
	protected ModeForm.Entity getModeForm() {
		return ModeForm.Entity.MESSAGECASH;
	}

    @Override
    protected CampaignResultMessageCash getInstance()
    {
        return new CampaignResultMessageCash();
    }

    @Override
    protected void setTextStyle(FiscalRegisterSettings setting) {
        // Only a fixed CSS class is applied; the register settings are not used.
        main.setStyleName("cashier-message-result");
    }
        
    @Override
    public void claraReadyPhase() {
        super.claraReadyPhase();
                
        showCashTextToConsultant = new CheckBox("Показывать сообщение кассиру консультанту на КСО", false);
        // Index 0 puts the checkbox first in the footer, ahead of the components the template
        // already placed there.
        msgFooter.addComponent(showCashTextToConsultant, 0);
        msgFooter.setComponentAlignment(showCashTextToConsultant, Alignment.MIDDLE_LEFT);
    }
    
    @Override
    protected void saveExtendedModel(CampaignResultMessageCash result) {
        super.saveExtendedModel(result);
        result.setShowCashTextToConsultant(showCashTextToConsultant.getValue());
    }
    
    @Override
    protected void loadExtendedModel() {
        super.loadExtendedModel();
        // isTrue maps a null flag to false, so older entities without the flag open unchecked.
        showCashTextToConsultant.setValue(BooleanUtils.isTrue(result.getShowCashTextToConsultant ()));
    }
    
    @Override
    protected void reset() {
        super.reset();
        // The checkbox is cleared after the base reset so the next new message starts unchecked.
        showCashTextToConsultant.setValue(false);
    }
}
