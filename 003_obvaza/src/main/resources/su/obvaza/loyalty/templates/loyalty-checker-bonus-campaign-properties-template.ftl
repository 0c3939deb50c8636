<#-- Бонусная акция проверочного чека. Контекст: campaign (VOBonusCampaign) -->
<#import "loyalty-checker-campaign-macros.ftl" as c>
<@c.campaignSheet sumLabel="Сумма баллов" sum=(campaign.amount)!""/>
