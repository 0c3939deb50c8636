/*
 * Session-scoped form for the result message on the customer display. It supplies only the entity
 * type to create, the ModeForm kind for captions and a CSS class name. Binding, macro menus and
 * saving come from the pill-editor base.
 */
package su.obvaza.viewstate.impl;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.models.CampaignResultMessageDisplayClient;
import su.obvaza.loyalty.api.models.FiscalRegisterSettings;

/**
 * Форма ввод/редактирования сообщений результата покупателю
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class ResultMessageDispalyClientViewStateBuilder extends
        ResultMessagePillViewStateBuilder<CampaignResultMessageDisplayClient> {

    @Override
    protected CampaignResultMessageDisplayClient getInstance() {
        return new CampaignResultMessageDisplayClient();
    }

    @Override
    protected ModeForm.Entity getModeForm() {
        return ModeForm.Entity.MESSAGEDISPLAYCLIENT;
    }

    @Override
    protected void setTextStyle(FiscalRegisterSettings setting) {
        // Only a fixed CSS class is applied; the register settings are not used.
        main.setStyleName("display-client-message-result");
    }

}
