/*
 * Spring service that tests whether the cash server offers the bonus schedule API by making a
 * cheap count request for the given user. It plugs into CashServerApiChecker by supplying the
 * probe call and the error text.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue.schedule;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.IBonusImpactScheduleControllerApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.viewstate.impl.cards.CashServerApiChecker;

/**
 * Класс для проверки доступности api для работы с расписаниями автоначисления
 */
@Service
public class SchedulesApiChecker extends CashServerApiChecker {
    @Autowired
    private IBonusImpactScheduleControllerApi restControllerApi;

    /**
     * The count value itself is discarded, and the check counts as passed only if the call returns
     * without throwing ServiceLoyaltyException.
     */
    @Override
    protected void checkApi(LoyaltyUser loyaltyUser) throws ServiceLoyaltyException {
        restControllerApi.getCount(loyaltyUser);
    }

    /**
     * Message text for the case where the probe fails, covering both no connection and an older
     * server lacking schedule support.
     */
    @Override
    protected String getErrorMessage() {
        return "Нет связи с кассовым сервером или текущая версия кассового сервера не поддерживает работу" +
                " с периодическими начислениями";
    }
}
