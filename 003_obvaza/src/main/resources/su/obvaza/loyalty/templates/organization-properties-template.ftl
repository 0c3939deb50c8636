<#-- Свойства организации. Контекст: voOrganization (VOOrganization, может отсутствовать) -->
<#import "properties-macros.ftl" as p>
<#if voOrganization??>
<#assign o = voOrganization>
<@p.sheet title=(o.name)!"Организация">
<@p.row label="Код" value=p.text((o.code)!)/>
<@p.row label="Наименование" value=p.text((o.name)!)/>
<@p.row label="Юридический адрес" value=p.text((o.registeredAddress)!)/>
<@p.row label="Адрес для корреспонденции" value=p.text((o.correspondenceAddress)!)/>
<@p.row label="Адрес доставки" value=p.text((o.deliveryAddress)!)/>
<@p.section title="Реквизиты"/>
<@p.row label="ОГРН" value=p.text((o.ogrn)!)/>
<@p.row label="ИНН" value=p.text((o.inn)!)/>
<@p.row label="КПП" value=p.text((o.kpp)!)/>
<@p.row label="ОКПО" value=p.text((o.okpo)!)/>
<@p.row label="Расчетный счет" value=p.text((o.operatingAccount)!)/>
<@p.row label="Банк" value=p.text((o.bank)!)/>
<@p.row label="Корреспондентский счет" value=p.text((o.correspondingAccount)!)/>
<@p.row label="БИК" value=p.text((o.bik)!)/>
<@p.section title="Участники"/>
<@p.row label="Грузополучатель" value=p.text((o.receiver)!)/>
<@p.row label="Покупатель" value=p.text((o.customer)!)/>
<@p.row label="Плательщик" value=p.text((o.payer)!)/>
</@p.sheet>
<#else>
<p>Организация не выбрана</p>
</#if>
