<#-- Свойства группы сертификатов. Контекст: certificateGroup (VOCertificateGroup),
     maskExtractor (extract(маска способов ввода) - названия способов ввода) -->
<#import "properties-macros.ftl" as p>
<#if certificateGroup??>
<#assign g = certificateGroup>
<@p.sheet title="Группа сертификатов " + (g.name)!"">
<@p.row label="Код" value=p.text((g.code)!)/>
<@p.row label="Название" value=p.text((g.name)!)/>
<@p.row label="Префикс" value=p.text((g.prefix)!)/>
<@p.row label="Номера с" value=p.text((g.rangefrom?c)!)/>
<@p.row label="Номера по" value=p.text((g.rangeto?c)!)/>
<@p.row label="Способ ввода" value=p.text(maskExtractor.extract((g.inputmask)!0))/>
<@p.row label="Не учитывать последний символ номера" value=p.yesno(((g.skiplastsymbol)!0) == 1)/>
<@p.section title="Суммы"/>
<@p.row label="Номинал" value=p.money((g.sum)!)/>
<@p.row label="Минимальная сумма" value=p.money((g.minsum)!)/>
<@p.row label="Максимальная сумма" value=p.money((g.maxsum)!)/>
<@p.row label="Кратность суммы" value=p.money((g.multiplesum)!)/>
<@p.row label="Списывать полностью" value=p.yesno(((g.fullyspend)!0) == 1)/>
<@p.section title="Продажа сертификата"/>
<@p.row label="Код товара" value=p.text((g.tmccode)!)/>
<@p.row label="Код отдела" value=p.text((g.deptcode?c)!)/>
<@p.row label="Код НДС" value=p.text((g.vatcode?c)!)/>
<@p.row label="Предмет расчёта" value=p.text((g.paymentobject?c)!)/>
<@p.row label="Акция" value=p.text((g.discountcampaign)!)/>
</@p.sheet>
<#else>
<p>Не выбрана группа сертификатов</p>
</#if>
