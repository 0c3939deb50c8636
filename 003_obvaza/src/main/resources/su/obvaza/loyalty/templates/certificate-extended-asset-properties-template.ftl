<#-- Свойства операции по сертификату: контекст описан в asset-properties-macros.ftl -->
<#import "asset-properties-macros.ftl" as a>
<@a.assetSheet title="Операция по сертификату" subject="операции"/>
