<#-- Акция, сработавшая в проверочном чеке (общее для loyalty-checker-*-campaign-properties-template.ftl).
     Контекст: campaign (VOCampaign; пустая акция - без id) -->
<#import "properties-macros.ftl" as p>

<#macro campaignSheet sumLabel sum="">
<#if campaign?? && (campaign.id)?has_content>
<@p.sheet>
<@p.row label="Код акции" value=p.text((campaign.id)!)/>
<@p.row label="Наименование акции" value=p.text((campaign.name)!(campaign.campaignName)!)/>
<#if (campaign.campaignName)?has_content && (campaign.campaignName)! != (campaign.name)!>
<@p.row label="Название в чеке" value=p.text(campaign.campaignName)/>
</#if>
<@p.row label="Статус" value=p.text((campaign.state.shortValue)!"Не найдена")/>
<@p.row label=sumLabel value=p.money(sum)/>
</@p.sheet>
<#else>
<p>Акция не выбрана</p>
</#if>
</#macro>
