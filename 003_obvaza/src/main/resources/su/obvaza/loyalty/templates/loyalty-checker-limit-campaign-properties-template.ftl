<#-- Акция списания бонусов проверочного чека. Контекст: campaign (VOLimitCampaign) -->
<#import "loyalty-checker-campaign-macros.ftl" as c>
<@c.campaignSheet sumLabel="Сумма скидки за списанные бонусы" sum=(campaign.discountSum)!""/>
