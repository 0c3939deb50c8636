<#-- Скидочная акция проверочного чека. Контекст: campaign (VODiscountCampaign) -->
<#import "loyalty-checker-campaign-macros.ftl" as c>
<@c.campaignSheet sumLabel="Сумма скидки" sum=(campaign.discountSum)!""/>
