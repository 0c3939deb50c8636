<#-- Свойства расписания автоначисления бонусов. Контекст: schedule (Schedule, может отсутствовать) -->
<#import "properties-macros.ftl" as p>
<#if schedule??>
<@p.sheet>
<@p.row label="Терминал" value=p.text((schedule.terminalId)!)/>
<@p.row label="Cron-выражение" value=p.text((schedule.expression)!)/>
<@p.row label="Выражение для ID операции" value=p.text((schedule.actionId)!)/>
<#if (schedule.countEndPoints)??>
<@p.row label="Обработано карт" value=p.text((schedule.countProcessedEndPoints)!0) + " из " + p.text(schedule.countEndPoints)/>
</#if>
<@p.section title="Акции"/>
<#list (schedule.campaigns)![] as campaign>
<@p.row label=(campaign.code)!"" value=p.text((campaign.name)!)/>
<#else>
<@p.row label="Акции не выбраны"/>
</#list>
<@p.section title="Метки магазинов"/>
<#assign labels = []>
<#list (schedule.shopLabels)![] as label><#assign labels = labels + [(label.name)!(label.code)!""]></#list>
<@p.row label="Метки" value=p.text(labels)/>
</@p.sheet>
<#else>
<p>Расписание не выбрано</p>
</#if>
