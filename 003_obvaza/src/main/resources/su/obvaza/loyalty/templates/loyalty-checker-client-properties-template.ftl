<#-- Клиент, выбранный для проверочного чека. Контекст: client (VOClient; пустой клиент - idClient "") -->
<#import "properties-macros.ftl" as p>
<#if client?? && (client.idClient)?has_content>
<@p.sheet>
<@p.row label="Клиент" value=p.text((((client.lastname)!"") + " " + ((client.name)!"") + " " + ((client.patronymic)!""))?trim)/>
<@p.row label="День рождения" value=p.date((client.birthday)!)/>
<@p.row label="Телефон" value=p.text((client.phoneNumber)!)/>
<@p.row label="Email" value=p.text((client.email)!)/>
<@p.row label="Организация" value=p.text((client.voOrganization.name)!(client.organizationCode)!)/>
<@p.row label="Признаки" value=p.text((client.extendedOptions)!)/>
</@p.sheet>
<#else>
<p>Клиент не выбран</p>
</#if>
