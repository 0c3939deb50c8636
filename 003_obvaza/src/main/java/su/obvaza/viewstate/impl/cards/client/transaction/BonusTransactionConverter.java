/*
 * Turns a collection of loyalty AssetExtended records into BonusTransaction objects, one per asset
 * and in iteration order. Each asset's values are read either directly or through
 * AssetsInfoService, a reason label is chosen, and the type and state codes are mapped to
 * descriptions through local enums. Each transaction is built with the builder first. Its cash and
 * acceptance times are then set through setters, so that the acceptance times are stored as
 * formatted text.
 */
package su.obvaza.viewstate.impl.cards.client.transaction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Service;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended;

/**
 * Spring creates one converter per web session, with no scoped proxy around it.
 */
@Service
@Scope(scopeName = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
public class BonusTransactionConverter {

    /**
     * Supplies the shop, cash, check, shift, operation and campaign details derived from each
     * asset.
     */
    @Autowired
    private AssetsInfoService assetsInfoService;

    public List<BonusTransaction> convert(@NotNull Collection<AssetExtended> assets) {
        List<BonusTransaction> bonusesTransactions = new ArrayList<>();
        for (AssetExtended asset : assets) {

            // extract
            final String cardNumber = asset.getCardNumber();
            final String terminalId = asset.getTerminalId();
            final String shopTitle = assetsInfoService.getShopTitle(asset);
            final String shopId = assetsInfoService.getShopId(asset);
            final String shopCode = assetsInfoService.getShopCode(asset);
            final String checkNum = assetsInfoService.getCheckNum(asset);
            final String shiftNum = assetsInfoService.getShiftNum(asset);
            final String cashId = assetsInfoService.getCashId(asset);
            final String cashTitle = assetsInfoService.getCashTitle(asset);
            // The cash code comes only from the asset's additional-info map; a missing map or a
            // missing key gives null.
            final String cashCode = asset.getAdditionalInfo() == null ? null : asset.getAdditionalInfo().getOrDefault("cashCode", null);
            final String operationId = assetsInfoService.getOperationId(asset);
            final Date date = asset.getTime();
            final Integer amount = asset.getAmount();

            final String campaignName = assetsInfoService.getCampaignName(asset);
            String reason;
            // A non-empty campaign name takes priority over the asset's last reason.
            if (StringUtils.isNotEmpty(campaignName)) {
                reason = campaignName;
            } else {
                reason = asset.getLastReason();
            }
            // The literal NONE is treated like an empty reason and replaced with the placeholder
            // text.
            if (StringUtils.isEmpty(reason) || "NONE".equals(reason)) {
                reason = "Причина не указана";
            } else if (amount != null && amount < 0 && StringUtils.isNotEmpty(shopId) && StringUtils.isNotEmpty(cashId) && StringUtils.isEmpty(campaignName)) {
                reason = "Оплата бонусами (" + reason + ")";
            }

            // Enum.valueOf throws if the code matches no constant, which aborts conversion of the
            // whole collection.
            String type = su.obvaza.viewstate.impl.cards.vo.AssetExtended.TypeEnum.valueOf(asset.getType()).getDescription();
            String state = su.obvaza.viewstate.impl.cards.vo.AssetExtended.StateEnum.valueOf(asset.getState()).getDescription();
            final Date timeFromCash = asset.getTimeFromCash();
            final Date timeBeginAccept = asset.getTimeBeginAccept();
            final Date timeEndAccept = asset.getTimeEndAccept();
            final String acceptId = asset.getAcceptId();
            final Integer acceptWeight = asset.getAcceptWeight();
            final String sessionId = asset.getSessionId();
            final Map<String, String> additionalInfo = asset.getAdditionalInfo();

            //building
            BonusTransaction bonusTransaction = BonusTransaction.builder()
                    .amount(amount)
                    .cashId(asset.getTerminalId())
                    .checkNum(checkNum)
                    .reason(reason)
                    .shiftNum(shiftNum)
                    .shopTitle(shopTitle)
                    .type(type)
                    .shopId(shopId)
                    .cashCode(cashCode)
                    .terminalId(terminalId)
                    .shopCode(shopCode)
                    .cashId(cashId)
                    .cashTitle(cashTitle)
                    .operationId(operationId)
                    .state(state)
                    .acceptId(acceptId)
                    .acceptWeight(acceptWeight)
                    .date(date)
                    .cardNumber(cardNumber)
                    .sessionId(sessionId)
                    .additionalInfo(additionalInfo)
                    .build();
            //mutable fields
            bonusTransaction.setTimeFromCash(timeFromCash);
            // These setters take Dates and store formatted strings, which the builder's string
            // setters would not do.
            bonusTransaction.setTimeBeginAccept(timeBeginAccept);
            bonusTransaction.setTimeEndAccept(timeEndAccept);

            bonusesTransactions.add(bonusTransaction);

        }
        // An empty input collection yields an empty list.
        return bonusesTransactions;
    }

}
