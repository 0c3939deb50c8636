<#-- Изменения объекта (карты, клиента) по записи истории. Контекст: changedOLD, changedNEW (поле - значение до и после),
     namesField (поле - название по-русски), change (изменённые поля), show (показывать и неизменённые поля) -->
<#import "properties-macros.ftl" as p>
<#assign before = changedOLD!{}>
<#assign after = changedNEW!{}>
<#assign changed = change!{}>
<#assign names = namesField!{}>
<#assign fields = []>
<#list before?keys + after?keys as key><#if !fields?seq_contains(key)><#assign fields = fields + [key]></#if></#list>
<#assign rows = []>
<#list fields as key>
<#if changed[key]?? || (show!false)><#assign rows = rows + [{"key": key, "name": names[key]!key, "changed": changed[key]??}]></#if>
</#list>
<style>
.diff-table { border-collapse: collapse; width: 100%; }
.diff-table th, .diff-table td { padding: 3px 8px; border-bottom: 1px solid #eee; text-align: left; vertical-align: top; }
.diff-table tr.diff-changed td { background: #fff6d6; }
</style>
<#if rows?has_content>
<table class="diff-table">
<tr><th>Поле</th><th>Было</th><th>Стало</th></tr>
<#list rows?sort_by("name") as row>
<tr<#if row.changed> class="diff-changed"</#if>><td>${row.name?html}</td><td>${p.text(before[row.key]!)}</td><td>${p.text(after[row.key]!)}</td></tr>
</#list>
</table>
<#else>
<p>Изменений нет</p>
</#if>
