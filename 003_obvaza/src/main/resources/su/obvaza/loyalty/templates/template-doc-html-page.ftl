<#-- Документация по шаблонам одной страницей HTML для скачивания. Контекст: version (версия программы),
     tabs (DocumentationUtils.MainTab: разделы с вкладками условий и результатов; у вкладки templates - шаблоны,
     examples - примеры заполнения по id шаблона) -->
<!DOCTYPE html>
<html lang="ru">
<head>
<meta charset="UTF-8">
<title>Документация по шаблонам (${(version!"")?html})</title>
<style>
body { font-family: sans-serif; margin: 16px; }
.tab-buttons { margin: 8px 0; }
.tab-buttons button { margin-right: 4px; padding: 4px 12px; cursor: pointer; }
.tab-buttons button.selected { font-weight: bold; }
.tab-page { display: none; }
.tab-page.selected { display: block; }
.template-doc { border-bottom: 1px solid #ccc; padding: 8px 0; }
</style>
</head>
<body>
<h1>Документация по шаблонам (${(version!"")?html})</h1>
<#macro buttons group items>
<div class="tab-buttons" data-group="${group}">
<#list items as item><button type="button" data-page="${(item.id)!""}"<#if item?is_first> class="selected"</#if>>${((item.name)!"")?html}</button></#list>
</div>
</#macro>
<#assign mainTabs = tabs![]>
<@buttons group="main" items=mainTabs/>
<#list mainTabs as mainTab>
<div class="tab-page<#if mainTab?is_first> selected</#if>" id="${(mainTab.id)!""}" data-group="main">
<h2>${((mainTab.name)!"")?html}</h2>
<#assign subTabs = (mainTab.tabs)![]>
<@buttons group=(mainTab.id)!"" items=subTabs/>
<#list subTabs as tab>
<div class="tab-page<#if tab?is_first> selected</#if>" id="${(tab.id)!""}" data-group="${(mainTab.id)!""}">
<#list (tab.templates)![] as template>
<#assign example = (tab.examples[template.id])!"">
<#include "template-doc-html.ftl">
<#else>
<p>Шаблонов нет</p>
</#list>
</div>
</#list>
</div>
</#list>
<script>
document.querySelectorAll('.tab-buttons button').forEach(function (button) {
    button.addEventListener('click', function () {
        var group = button.parentNode.getAttribute('data-group');
        document.querySelectorAll('[data-group="' + group + '"] > button, .tab-page[data-group="' + group + '"]').forEach(function (element) {
            element.classList.remove('selected');
        });
        button.classList.add('selected');
        document.getElementById(button.getAttribute('data-page')).classList.add('selected');
    });
});
</script>
</body>
</html>
