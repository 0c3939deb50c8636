<#-- Свойства сертификата. Контекст: certificate (VOCertificate) -->
<#import "properties-macros.ftl" as p>
<#if certificate??>
<@p.sheet title="Сертификат " + (certificate.displayedNumber)!"">
<@p.row label="Номер" value=p.text((certificate.displayedNumber)!)/>
<@p.row label="Баланс" value=p.text((certificate.displayedBalance)!)/>
<@p.row label="Статус" value=p.text((certificate.status.description)!)/>
</@p.sheet>
<#else>
<p>Не выбран сертификат</p>
</#if>
