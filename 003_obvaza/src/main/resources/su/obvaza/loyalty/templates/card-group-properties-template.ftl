<#-- Свойства группы карт. Контекст: cardGroup (VOCardGroup, может отсутствовать), inputMaskPresentation (способы ввода
     через запятую), verificationNames (названия проверок группы) -->
<#import "properties-macros.ftl" as p>
<#assign searchRules = {"0": "По номеру карты", "1": "По номеру телефона", "3": "По хешу номера карты"}>
<#if cardGroup??>
<@p.sheet title="Группа карт " + (cardGroup.name)!"">
<@p.row label="Код группы" value=p.text((cardGroup.idCardGroup?c)!)/>
<@p.row label="Название группы" value=p.text((cardGroup.name)!)/>
<@p.row label="Описание" value=p.text((cardGroup.text)!)/>
<@p.row label="Тип карт" value=p.text((cardGroup.cardModeName)!)/>
<@p.section title="Номера карт"/>
<@p.row label="Маска номеров карт" value=p.text((cardGroup.regexpattern)!)/>
<@p.row label="Правило проверки номера" value=p.text((cardGroup.regexrule)!)/>
<@p.row label="Шаблон номера" value=p.text((cardGroup.pattern)!)/>
<@p.row label="Префикс номеров с" value=p.text((cardGroup.prefixbeg)!)/>
<@p.row label="Префикс номеров по" value=p.text((cardGroup.prefixend)!)/>
<@p.row label="Длина номера от" value=p.text((cardGroup.lenbeg)!)/>
<@p.row label="Длина номера до" value=p.text((cardGroup.lenend)!)/>
<@p.row label="Правило поиска" value=p.text(searchRules[(cardGroup.searchrule?c)!""]!)/>
<@p.row label="Способ ввода" value=p.text(inputMaskPresentation!)/>
<@p.section title="Скидка и информация"/>
<@p.row label="Процент скидки" value=p.text((cardGroup.discountvalue)!)/>
<@p.row label="Показывать информацию о карте" value=p.yesno((cardGroup.showinfo)!)/>
<@p.row label="Печатать информацию о карте" value=p.yesno((cardGroup.printinfo)!)/>
<@p.row label="Не добавлять пустую карту" value=p.yesno((cardGroup.notaddemptycard)!)/>
<@p.section title="Проверки"/>
<@p.row label="Проверки группы" value=p.text((verificationNames?sort)!)/>
</@p.sheet>
<#else>
<p>Группа карт не выбрана</p>
</#if>
