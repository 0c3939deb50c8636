<#-- Свойства бонусной операции по карте: контекст описан в asset-properties-macros.ftl -->
<#import "asset-properties-macros.ftl" as a>
<@a.assetSheet title="Бонусная операция" subject="бонусов"/>
