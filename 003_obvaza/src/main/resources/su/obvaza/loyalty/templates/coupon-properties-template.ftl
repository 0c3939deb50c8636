<#-- Свойства купона сервера купонов. Контекст: coupon (Coupon), statusCoupon (статус по-русски) -->
<#import "properties-macros.ftl" as p>
<#if coupon??>
<@p.sheet title="Купон " + (coupon.number)!"">
<@p.row label="Номер" value=p.text((coupon.number)!)/>
<@p.row label="Статус купона" value=p.text(statusCoupon!)/>
<@p.row label="Маска" value=p.text((coupon.mask)!)/>
<@p.row label="ИД акции" value=p.text((coupon.campaignId)!)/>
<@p.row label="Начало действия" value=p.date((coupon.dateBeg)!)/>
<@p.row label="Окончание действия" value=p.date((coupon.dateEnd)!)/>
<@p.row label="Дата использования" value=p.datetime((coupon.dateUsed)!)/>
</@p.sheet>
<#else>
<p>Купон не выбран</p>
</#if>
