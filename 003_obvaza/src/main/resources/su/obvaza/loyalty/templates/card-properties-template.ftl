<#-- Свойства карты. Контекст: card (VOCard, может отсутствовать), optionsPresentation (опции карты через запятую),
     formatter (LocalDate -> "дд.мм.гггг") -->
<#import "properties-macros.ftl" as p>
<#function d x=""><#return (x?is_hash && x.format??)?then(formatter.convert(x), p.none)></#function>
<#if card??>
<@p.sheet title="Карта " + (card.number)!"">
<@p.row label="Номер карты" value=p.text((card.number)!)/>
<@p.row label="Группа карт" value=p.text((card.cardgroup.name)!)/>
<@p.row label="Тип карт" value=p.text((card.cardgroup.cardModeName)!)/>
<@p.row label="Клиент" value=p.text((((card.client.lastname)!"") + " " + ((card.client.name)!"") + " " + ((card.client.patronymic)!""))?trim)/>
<@p.row label="Статус бонусной карты" value=p.text((card.bonusStateAsString)!)/>
<@p.row label="Баланс" value=p.text((card.balance)!)/>
<@p.row label="Номер счёта" value=p.text((card.accountNumber)!)/>
<@p.row label="Заблокирована" value=p.yesno((card.blocked)!)/>
<@p.row label="Опции" value=p.text(optionsPresentation!)/>
<@p.section title="Срок действия"/>
<@p.row label="Карта годна с" value=d((card.validitydatebeg)!)/>
<@p.row label="Карта годна до" value=d((card.validitydateend)!)/>
<@p.section title="Скидки и покупки"/>
<@p.row label="Сумма на карте" value=p.money((card.cardSum)!)/>
<@p.row label="Процент скидки" value=p.text((card.discountpercent)!)/>
<@p.row label="Количество покупок" value=p.text((card.purchases)!)/>
<@p.row label="Код домашнего магазина" value=p.text((card.shopcode)!)/>
<@p.row label="Пин код" value=((card.pincode)!"")?has_content?then("задан", "не задан")/>
<@p.section title="Множитель"/>
<@p.row label="Множитель" value=p.text((card.multiplicator)!)/>
<@p.row label="Начало действия множителя" value=d((card.multiplicatorbeg)!)/>
<@p.row label="Окончание действия множителя" value=d((card.multiplicatorend)!)/>
<@p.row label="Текущий множитель" value=p.text((card.multiplicatorcurrent)!)/>
<@p.section title="Последний известный бонусный баланс"/>
<@p.row label="Баланс" value=p.money((card.lastKnownBonusBalance)!)/>
<@p.row label="На дату" value=d((card.lastKnownBonusBalanceDate)!)/>
</@p.sheet>
<#else>
<p>Карта не выбрана</p>
</#if>
