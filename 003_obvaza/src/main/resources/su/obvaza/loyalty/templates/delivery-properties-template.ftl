<#-- Свойства рассылки. Контекст: delivery (VODelivery, может отсутствовать), adapter (название шлюза),
     deliveryType (название вида рассылки), contents (содержимое), conditions (условия) -->
<#import "properties-macros.ftl" as p>
<#assign states = {
    "DRAFT": "Черновик",
    "CONFIRM": "На подтверждении",
    "ACTIVE": "Активна",
    "DRAFT_ACTIVE": "Черновик активной рассылки",
    "CONFIRM_DRAFT_ACTIVE": "Черновик активной рассылки на подтверждении",
    "CLOSE": "Прервана",
    "END_TIME": "Закончила действие по времени"
}>
<#if delivery??>
<@p.sheet>
<@p.row label="Название" value=p.text((delivery.deliveryName)!)/>
<@p.row label="Статус" value=p.text(states[(delivery.deliveryState.name())!""]!)/>
<@p.row label="Вид рассылки" value=p.text(deliveryType!)/>
<@p.row label="Шлюз" value=p.text(adapter!)/>
<@p.row label="Создана" value=p.date((delivery.createDate)!)/>
<@p.row label="Начало действия" value=p.date((delivery.beginDate)!)/>
<@p.row label="Окончание действия" value=p.date((delivery.endDate)!)/>
<@p.row label="Расписание (cron)" value=p.text((delivery.cronExpression)!)/>
<@p.row label="Отправка" value=p.datetime((delivery.infoDeliverySmsDate)!)/>
<#list (delivery.deliveryActualVariables)![] as variable>
<@p.row label=(variable.deliveryVariable.nameForForm)!(variable.deliveryVariable.name)!"Параметр" value=p.text((variable.presentValue)!(variable.value)!)/>
</#list>
<@p.section title="Условия"/>
<#list conditions![] as condition>
<@p.row label=(condition.name)!(condition.conditionTemplate.name)!"Условие">
<#list (condition.conditionActualVariables)![] as variable>
<div>${p.text((variable.conditionTemplateVariable.nameForForm)!(variable.conditionTemplateVariable.name)!"")}: ${p.text((variable.presentValue)!(variable.value)!)}</div>
</#list>
</@p.row>
<#else>
<@p.row label="Условий нет"/>
</#list>
<@p.section title="Содержимое"/>
<#list contents![] as content>
<@p.row label=(content.contentType.name)!"Текст" value=p.text((content.text)!)/>
<#else>
<@p.row label="Содержимого нет"/>
</#list>
</@p.sheet>
<#else>
<p>Рассылка не выбрана</p>
</#if>
