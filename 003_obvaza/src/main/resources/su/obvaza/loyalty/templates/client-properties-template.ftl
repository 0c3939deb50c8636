<#-- Свойства клиента. Контекст: client (VOClient), fio (фамилия, имя и отчество),
     voOrganization (организация клиента, может отсутствовать) -->
<#import "properties-macros.ftl" as p>
<#if client??>
<#assign c = client>
<@p.sheet title=fio?trim?has_content?then(fio?trim, "Клиент")>
<@p.row label="Фамилия" value=p.text((c.lastname)!)/>
<@p.row label="Имя" value=p.text((c.name)!)/>
<@p.row label="Отчество" value=p.text((c.patronymic)!)/>
<@p.row label="Пол" value=c.male?then("Мужской", c.female?then("Женский", p.none))/>
<@p.row label="День рождения" value=p.date((c.birthday)!)/>
<@p.row label="Кол-во детей" value=p.text((c.childrenCount)!)/>
<@p.row label="Занятость" value=p.text((c.occupation)!)/>
<@p.row label="Документ" value=p.text((c.document)!)/>
<@p.row label="Кодовое слово" value=((c.codeWord)!"")?has_content?then("задано", "не задано")/>
<@p.row label="Описание" value=p.text((c.text)!)/>
<@p.section title="Контакты"/>
<@p.row label="Телефон" value=p.text((c.phoneNumber)!)/>
<@p.row label="Email" value=p.text((c.email)!)/>
<@p.row label="Адрес" value=p.text((c.address)!)/>
<@p.row label="Почтовый индекс" value=p.text((c.zipCode)!)/>
<@p.row label="Сайт" value=p.text((c.webPage)!)/>
<@p.row label="Согласие на рассылку" value=p.yesno(((c.subscriptionadj)!0) == 1)/>
<@p.row label="Дополнительные опции" value=p.bits((c.options)!, ["Отправлять чек на email", "Email подтвержден", "Отправлять чек на телефон", "Телефон подтвержден", "Всегда печатать чек"])/>
<@p.row label="Способы связи" value=p.bits((c.communications)!, ["По номеру телефона", "Telegram", "Электронная почта", "SMS"])/>
<@p.section title="Специальные даты"/>
<@p.row label=((c.specialDate1Name)!"")?has_content?then(c.specialDate1Name, "Спец. дата 1") value=p.date((c.specialDate1)!)/>
<@p.row label=((c.specialDate2Name)!"")?has_content?then(c.specialDate2Name, "Спец. дата 2") value=p.date((c.specialDate2)!)/>
<@p.row label=((c.specialDate3Name)!"")?has_content?then(c.specialDate3Name, "Спец. дата 3") value=p.date((c.specialDate3)!)/>
<@p.section title="Реквизиты"/>
<@p.row label="ИНН" value=p.text((c.inn)!)/>
<@p.row label="ОКПО" value=p.text((c.okpo)!)/>
<@p.row label="ОКПД" value=p.text((c.okpd)!)/>
<@p.row label="Организация" value=p.text((voOrganization.name)!(c.organizationCode)!)/>
<#if voOrganization??>
<@p.row label="ИНН организации" value=p.text((voOrganization.inn)!)/>
<@p.row label="КПП организации" value=p.text((voOrganization.kpp)!)/>
<@p.row label="Юридический адрес организации" value=p.text((voOrganization.registeredAddress)!)/>
</#if>
<@p.section title="Прочее"/>
<@p.row label="Идентификатор пользователя" value=p.text((c.userId)!)/>
<@p.row label="Признаки" value=p.text((c.extendedOptions)!)/>
</@p.sheet>
<#else>
<p>Клиент не выбран</p>
</#if>
