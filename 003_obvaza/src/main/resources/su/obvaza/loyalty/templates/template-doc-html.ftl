<#-- Описание одного шаблона условия или результата для документации по шаблонам.
     Контекст: template (ConditionTemplate или ResultTemplate), example (пример заполнения: описание условия
     или название результата) -->
<#import "properties-macros.ftl" as p>
<#assign t = template>
<div class="template-doc" id="template-${(t.id)!""}">
<h2>${p.text((t.id)!)}. ${p.text((t.name)!)}</h2>
<#if (t.description)?has_content><p>${t.description?html}</p></#if>
<@p.sheet>
<#if ((t.class.simpleName)!"") == "ConditionTemplate">
<@p.row label="Вид условия" value=p.text((t.type.conditionName)!)/>
<@p.row label="Выражение" value="<code>" + p.text((t.expression)!) + "</code>"/>
<@p.row label="Метки" value=p.text((t.tags)![])/>
<#else>
<@p.row label="Вид результата" value=p.text(p.resultTypes[(t.resultType.name())!""]!)/>
<@p.row label="Объект воздействия" value=p.text((t.objectType.localShortName)!)/>
<@p.row label="Тип ставки" value=p.text((t.rateType.representation)!)/>
<@p.row label="Выражение расчёта" value="<code>" + p.text((t.calcExpr)!) + "</code>"/>
<#if (t.couponNumber)?has_content><@p.row label="Номер купона" value=p.text(t.couponNumber)/></#if>
<#if (t.maxTimes)?has_content><@p.row label="Максимум срабатываний" value=p.text(t.maxTimes)/></#if>
<@p.row label="Метки" value=p.text((t.tags)![])/>
</#if>
<@p.row label="Активен" value=p.yesno((t.active)!)/>
<@p.row label="Создан" value=p.datetime((t.creation)!)/>
<@p.row label="Изменён" value=p.datetime((t.modification)!)/>
<@p.row label="Пример" value=p.text(example!)/>
</@p.sheet>
<#assign variables = (t.variables)!{}>
<#if variables?has_content>
<h3>Переменные</h3>
<table class="properties-table">
<tr><td class="properties-label">Переменная</td><td class="properties-label">Тип</td><td class="properties-label">Подпись</td><td class="properties-label">Описание</td><td class="properties-label">По умолчанию</td><td class="properties-label">Значения</td></tr>
<#list variables?keys as id>
<#assign v = variables[id]>
<#assign constants = []>
<#list ((v.constList)!{})?keys as key><#assign constants = constants + [key + " - " + (v.constList[key])!""]></#list>
<tr><td><code>${id?html}</code></td><td>${p.text((v.type)!)}</td><td>${p.text((v.label)!)}</td><td>${p.text((v.description)!)}</td><td>${p.text((v.defaultValue)!(v.initValue)!)}</td><td>${p.text(constants)}</td></tr>
</#list>
</table>
</#if>
</div>
