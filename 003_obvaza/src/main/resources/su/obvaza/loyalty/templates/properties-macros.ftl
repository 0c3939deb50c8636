<#-- Общие макросы и функции листов свойств: <#import "properties-macros.ftl" as p>.
     Все функции принимают отсутствующее значение: вызывайте их как p.text((obj.field)!) -->

<#-- Пустое значение -->
<#assign none = "—">

<#-- Виды результатов акций (CampaignResult.ResultType) -->
<#assign resultTypes = {
    "IMPACT": "Воздействие",
    "KIT_OBJECT": "Набор",
    "COUPON": "Купон",
    "MESSAGECASH": "Сообщение кассиру",
    "MESSAGECLIENT": "Сообщение клиенту (в чеке)",
    "MESSAGEDISPLAYCLIENT": "Сообщение на дисплей покупателя",
    "MESSAGEREPORT": "Отчёт",
    "POSITION_NOTIFICATION": "Уведомление по позиции"
}>

<#-- Лист свойств: таблица "подпись - значение" -->
<#macro sheet title="">
<style>
.properties-table { border-collapse: collapse; width: 100%; }
.properties-table td { padding: 3px 12px 3px 0; vertical-align: top; }
.properties-table td.properties-label { color: #666; white-space: nowrap; }
.properties-table td.properties-section { padding-top: 10px; font-weight: bold; border-bottom: 1px solid #ddd; }
</style>
<#if title?has_content><h3 style="margin: 0 0 8px 0">${title?html}</h3></#if>
<table class="properties-table">
<#nested>
</table>
</#macro>

<#-- Заголовок раздела внутри листа -->
<#macro section title>
<tr><td class="properties-section" colspan="2">${title?html}</td></tr>
</#macro>

<#-- Строка листа; значение - value или вложенное содержимое, уже подготовленный HTML (результат функций ниже) -->
<#macro row label value="">
<#local body><#nested></#local>
<#local shown = value?has_content?then(value, body?trim)>
<tr><td class="properties-label">${label?html}</td><td>${shown?has_content?then(shown, none)}</td></tr>
</#macro>

<#-- Значение как текст: строка, число, да/нет, дата, список через запятую -->
<#function text x="">
<#if x?is_boolean><#return x?then("Да", "Нет")></#if>
<#if x?is_number><#return x?string("0.##")></#if>
<#if x?is_date_like><#return x?string("dd.MM.yyyy HH:mm")></#if>
<#if x?is_sequence>
<#local items = []>
<#list x as item><#if item??><#local items = items + [text(item)]></#if></#list>
<#return items?has_content?then(items?join(", "), none)>
</#if>
<#if x?is_string && x?has_content><#return x?html></#if>
<#return none>
</#function>

<#-- Дата: java.util.Date или LocalDate/LocalDateTime -->
<#function date x="">
<#if x?is_date_like><#return x?string("dd.MM.yyyy")></#if>
<#if x?is_hash && x.format??><#return x.format("dd.MM.yyyy")></#if>
<#return text(x)>
</#function>

<#-- Дата и время: java.util.Date или LocalDateTime -->
<#function datetime x="">
<#if x?is_date_like><#return x?string("dd.MM.yyyy HH:mm:ss")></#if>
<#if x?is_hash && x.format??><#return x.format("dd.MM.yyyy HH:mm:ss")></#if>
<#return text(x)>
</#function>

<#-- Сумма: два знака после запятой -->
<#function money x="">
<#if x?is_number><#return x?string("0.00")></#if>
<#return text(x)>
</#function>

<#-- Да/нет для флага; пустой флаг - "Нет" -->
<#function yesno x="">
<#if x?is_boolean><#return x?then("Да", "Нет")></#if>
<#return "Нет">
</#function>

<#-- Названия включённых битов маски: names[0] - бит 1, names[1] - бит 2 и т.д. -->
<#function bits mask names>
<#if !mask?is_number><#return none></#if>
<#local chosen = []>
<#local bit = 1>
<#list names as name>
<#if (mask?int / bit)?floor % 2 == 1><#local chosen = chosen + [name]></#if>
<#local bit = bit * 2>
</#list>
<#return text(chosen)>
</#function>

<#-- HTML из редактора как простой текст -->
<#function plain x="">
<#if x?is_string && x?has_content><#return x?replace("<[^>]*>", " ", "r")?replace("<", "&lt;")?replace("&nbsp;", " ")?replace("\\s+", " ", "r")?trim></#if>
<#return none>
</#function>
