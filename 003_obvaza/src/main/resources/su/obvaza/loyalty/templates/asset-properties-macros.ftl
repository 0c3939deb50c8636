<#-- Лист свойств операции с активом карты или сертификата (общий для card- и certificate-extended-asset-...).
     Контекст: asset (AssetExtended из viewstate.impl.cards.vo, может отсутствовать), amount, balance (суммы текстом),
     shopCode, shopTitle, cashId, cashTitle, shiftNum, checkNum, operationId, campaignName, timeBeginAccept,
     timeEndAccept, rusDateTime (withTimeZone(Date)). Блок #accordion-content с транзакциями операции
     раскрывает ссылка a[href="#accordion-content"] (AccordionScripts) -->
<#import "properties-macros.ftl" as p>

<#function zoned x="">
<#return x?is_date_like?then(rusDateTime.withTimeZone(x), p.none)>
</#function>

<#macro assetSheet title subject>
<#if asset??>
<@p.sheet title=title>
<@p.row label="Дата операции" value=p.datetime((asset.time)!)/>
<@p.row label="Тип операции" value=p.text((asset.type.description)!)/>
<@p.row label="Состояние" value=p.text((asset.state.description)!)/>
<@p.row label="Сумма" value=p.text(amount!)/>
<@p.row label="Основание" value=p.text(campaignName!)/>
<@p.row label="Идентификатор акции" value=p.text((asset.acceptId)!)/>
<@p.section title="Срок действия " + subject/>
<@p.row label="Начало действия" value=zoned(timeBeginAccept!)/>
<@p.row label="Окончание действия" value=zoned(timeEndAccept!)/>
<@p.section title="Место операции"/>
<@p.row label="Магазин" value=p.text(((shopCode!"") + " " + (shopTitle!""))?trim)/>
<@p.row label="Касса" value=p.text(((cashId!"") + " " + (cashTitle!""))?trim)/>
<@p.row label="Терминал" value=p.text((asset.terminalId)!)/>
<@p.row label="Смена" value=p.text(shiftNum!)/>
<@p.row label="Чек" value=p.text(checkNum!)/>
<@p.row label="Номер операции" value=p.text(operationId!)/>
<@p.row label="Сессия" value=p.text((asset.sessionId)!)/>
</@p.sheet>
<#else>
<p>Операция не выбрана</p>
</#if>
<#local transactions = (asset.assetTransactions)![]>
<p><a href="#accordion-content">Транзакции операции (${transactions?size})</a></p>
<div id="accordion-content" style="display: none">
<#if transactions?has_content>
<table class="properties-table">
<tr><td class="properties-label">Дата</td><td class="properties-label">Состояние</td><td class="properties-label">Терминал</td><td class="properties-label">Причина</td></tr>
<#list transactions as t>
<tr><td>${p.datetime((t.time)!)}</td><td>${p.text((t.state.description)!)}</td><td>${p.text((t.terminalId)!)}</td><td>${p.text((t.transactionReason)!)}</td></tr>
</#list>
</table>
<#else>
<p>Транзакций нет</p>
</#if>
</div>
</#macro>
