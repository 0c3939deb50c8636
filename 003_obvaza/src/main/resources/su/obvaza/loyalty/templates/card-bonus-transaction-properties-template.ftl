<#-- Свойства бонусной операции клиента. Контекст: bonusTransaction (BonusTransaction, может отсутствовать).
     Дополнительные сведения операции - в блоке #accordion-content, его раскрывает ссылка a[href="#accordion-content"]
     (AccordionScripts) -->
<#import "properties-macros.ftl" as p>
<#if bonusTransaction??>
<#assign t = bonusTransaction>
<#assign amount = (t.amount)!"">
<@p.sheet title="Бонусная операция">
<@p.row label="Дата операции" value=p.text((t.datePresentation)!)/>
<@p.row label="Время на кассе" value=p.text((t.timeFromCashPresentation)!)/>
<@p.row label="Тип операции" value=p.text((t.type)!)/>
<@p.row label="Состояние" value=p.text((t.state)!)/>
<@p.row label="Сумма"><span style="color: ${amount?starts_with("+")?then("#2c9720", amount?starts_with("-")?then("#ed473b", "inherit"))}">${p.text(amount)}</span></@p.row>
<@p.row label="Причина" value=p.text((t.reason)!)/>
<@p.row label="Номер карты" value=p.text((t.cardNumber)!)/>
<@p.section title="Срок действия бонусов"/>
<@p.row label="Начало действия" value=p.text((t.timeBeginAccept)!)/>
<@p.row label="Окончание действия" value=p.text((t.timeEndAccept)!)/>
<@p.row label="Очередь списания" value=p.text((t.acceptWeight)!)/>
<@p.row label="Идентификатор акции" value=p.text((t.acceptId)!)/>
<@p.section title="Место операции"/>
<@p.row label="Магазин" value=p.text((((t.shopCode)!"") + " " + ((t.shopTitle)!""))?trim)/>
<@p.row label="Касса" value=p.text((((t.cashCode)!(t.cashId)!"") + " " + ((t.cashTitle)!""))?trim)/>
<@p.row label="Терминал" value=p.text((t.terminalId)!)/>
<@p.row label="Смена" value=p.text((t.shiftNum)!)/>
<@p.row label="Чек" value=p.text((t.checkNum)!)/>
<@p.row label="Номер операции" value=p.text((t.operationId)!)/>
<@p.row label="Сессия" value=p.text((t.sessionId)!)/>
</@p.sheet>
<#else>
<p>Операция не выбрана</p>
</#if>
<#assign info = (bonusTransaction.additionalInfo)!{}>
<p><a href="#accordion-content">Дополнительные сведения (${info?size})</a></p>
<div id="accordion-content" style="display: none">
<#if info?has_content>
<table class="properties-table">
<#list info?keys?sort as key>
<tr><td class="properties-label">${key?html}</td><td>${p.text(info[key]!)}</td></tr>
</#list>
</table>
<#else>
<p>Дополнительных сведений нет</p>
</#if>
</div>
