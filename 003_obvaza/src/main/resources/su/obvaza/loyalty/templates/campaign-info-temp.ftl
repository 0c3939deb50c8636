<#-- Информация об акции (окно "Информация об акции"). Контекст: campaign (Campaign), weekDayLimit (дни недели, HTML),
     instanceOf(объект, класс) и классы акций DiscountCampaign, BonusCampaign, LimitCampaign, AdvertisingCampaign,
     CouponCampaign, BonusAutoAccrueCampaign, CampaignResultKitObject, CampaignResultPositionNotification,
     rusDate.exec(Date), Composite (акция входит в составную), couponFormats (ключ настроек купона - формат),
     campaignUtils (getTimeLimitsAsString), tags (группы меток магазинов акции), hasQualifierBack (для купонной акции) -->
<#import "properties-macros.ftl" as p>
<#assign c = campaign>
<#function rus d=""><#return d?is_date_like?then(rusDate.exec(d), p.none)></#function>
<#assign campaignTypes = {
    "DISCOUNT": "Скидочная акция",
    "BONUS": "Бонусная акция",
    "LIMIT": "Акция списания бонусов",
    "ADVERTISING": "Рекламная акция",
    "BONUS_AUTO_ACCRUE": "Акция автоначисления бонусов",
    "COUPON": "Купонная акция",
    "COMPOSITE": "Составная акция"
}>
<#assign couponTypes = {"ONLINE": "Онлайн-купон", "OFFLINE": "Офлайн-купон"}>
<#assign bonusApplied = {
    "ALL_CAMPAIGN": "Начислять баллы на любые скидочные акции",
    "ALLOW_CAMPAIGN": "Начислять баллы только на разрешенные скидочные акции",
    "NO_CAMPAIGN": "Не начислять баллы на скидочные акции"
}>
<#assign limitApplied = {
    "ALL_CAMPAIGN": "Списывать баллы на любых скидочных акциях",
    "ALLOW_CAMPAIGN": "Списывать баллы только на разрешенных скидочных акциях",
    "NO_CAMPAIGN": "Не списывать баллы на скидочных акциях"
}>
<#-- Срок начала или окончания действия (бонусов, купонов): условие, значение и единица интервала или дата -->
<#function interval condition value metric date="">
<#if !condition?has_content || condition.name() == "NOT_SET"><#return "Не задано"></#if>
<#local name = condition.name()>
<#if name == "DATE"><#return "Дата: " + rus(date)></#if>
<#if name == "THROUGH"><#return "Через " + p.text(value) + " " + p.text((metric.getName())!)></#if>
<#return p.text((condition.getName())!) + " " + p.text((metric.getName())!)>
</#function>
<@p.sheet title=(c.name)!"Акция">
<@p.row label="Вид акции" value=p.text(campaignTypes[(c.campaignType.name())!""]!)/>
<@p.row label="Код акции" value=p.text((c.code)!)/>
<@p.row label="Наименование" value=p.text((c.name)!)/>
<@p.row label="Статус" value=p.text((c.state.value)!)/>
<#if Composite!false><@p.row label="Входит в составную акцию" value=p.text((c.compositeParentId)!)/></#if>
<@p.row label="Создана" value=rus((c.create)!)/>
<@p.row label="Начало действия" value=(c.begin??)?then(rus(c.begin), "Не ограничено")/>
<@p.row label="Окончание действия" value=(c.end??)?then(rus(c.end), "Не ограничено")/>
<@p.row label="Дни недели" value=weekDayLimit!/>
<@p.row label="Время действия" value=(c.multipleTimeLimits?has_content)?then(p.text(campaignUtils.getTimeLimitsAsString(c.multipleTimeLimits)), "В любое время")/>
<@p.row label="Объект воздействия" value=p.text((c.objectType.localShortName)!)/>
<#if (c.valut)??><@p.row label="Валюта" value=p.text((c.valut.name)!)/></#if>
<@p.section title="Настройки"/>
<#if instanceOf(c, DiscountCampaign) || instanceOf(c, AdvertisingCampaign) || instanceOf(c, CouponCampaign)>
<@p.row label="Приоритет" value=p.text((c.priority)!)/>
</#if>
<#if instanceOf(c, DiscountCampaign)>
<@p.row label="Ручная активация кассиром" value=p.yesno((c.manualActivate)!)/>
<#if (c.labels)?has_content><@p.row label="Метки" value=p.text(c.labels)/></#if>
</#if>
<#if instanceOf(c, AdvertisingCampaign)>
<@p.row label="Показывать первой" value=p.yesno(((c.order.name())!"") == "FIRST")/>
</#if>
<#if instanceOf(c, BonusCampaign) || instanceOf(c, BonusAutoAccrueCampaign)>
<@p.row label="Начало действия бонусов" value=interval(c.beginBonusesIntervalCondition!"", (c.beginBonusesIntervalValue)!0, c.beginBonusesIntervalMetric!"", (c.beginRangeDate)!)/>
<@p.row label="Окончание действия бонусов" value=interval(c.endBonusesIntervalCondition!"", (c.endBonusesIntervalValue)!0, c.endBonusesIntervalMetric!"", (c.endRangeDate)!)/>
<@p.row label="Очередь списания бонусов" value=((c.weightNotSet)!true)?then("Не задана", p.text((c.weight.getName())!))/>
<@p.row label="Начисление баллов на скидочные акции" value=p.text(bonusApplied[(c.disAppliedType.name())!""]!)/>
</#if>
<#if instanceOf(c, LimitCampaign)>
<@p.row label="Списание баллов на скидочных акциях" value=p.text(limitApplied[(c.disAppliedType.name())!""]!)/>
</#if>
<#if instanceOf(c, CouponCampaign)>
<@p.row label="Начало действия купонов" value=interval(c.beginCouponIntervalCondition!"", (c.beginCouponIntervalValue)!0, c.beginCouponIntervalMetric!"", (c.beginRangeDate)!)/>
<@p.row label="Окончание действия купонов" value=interval(c.endCouponIntervalCondition!"", (c.endCouponIntervalValue)!0, c.endCouponIntervalMetric!"", (c.endRangeDate)!)/>
<@p.row label="Возврат купона" value=p.yesno(hasQualifierBack!false)/>
</#if>
<@p.row label="Действует совместно со всеми акциями" value=p.yesno((c.actualWithAll)!)/>
<@p.row label="Не учитывать минимальную цену" value=p.yesno((c.minPriceIgnored)!)/>
<@p.row label="Не применять при оплате сертификатом" value=p.yesno((c.noCertificate)!)/>
<@p.row label="Не учитывать оплату сертификатом в счётчиках" value=p.yesno((c.noCounterCertificate)!)/>
<@p.row label="Действует после закрытия чека" value=p.yesno(c.hasQualifierAfterClose())/>
<@p.section title="Метки магазинов"/>
<#assign shown = 0>
<#list tags![] as group>
<#assign names = []>
<#list (group.labels)![] as label><#assign names = names + [(label.name)!(label.code)!""]></#list>
<#if names?has_content><@p.row label=(group.name)!"Метки" value=p.text(names)/><#assign shown = shown + 1></#if>
</#list>
<#if shown == 0><@p.row label="Магазины" value="Все магазины"/></#if>
<@p.section title="Условия"/>
<#list (c.conditions)![] as condition>
<@p.row label=(condition.template.name)!"Условие" value=p.text((condition.description)!(condition.expression)!)/>
<#else>
<@p.row label="Условий нет" value="Акция действует на любой чек"/>
</#list>
<@p.section title="Результаты"/>
<#list (c.results)![] as result>
<#assign resultType = p.resultTypes[(result.type.name())!""]!"Результат">
<#if (result.htmlText)??>
<#assign resultText = p.plain(result.htmlText)>
<#if instanceOf(result, CampaignResultPositionNotification)>
<#assign resultText = "<span style=\"color: " + ((result.textColor)!"inherit")?html + "; background: " + ((result.backgroundColor)!"transparent")?html + "\">" + resultText + "</span>">
</#if>
<#elseif instanceOf(result, CampaignResultKitObject)>
<#assign resultText = p.text((result.name)!) + ((result.maxTimesNotSpecified)!true)?then("", ", не более " + p.text((result.maxtimes)!) + " раз")>
<#else>
<#assign resultText = p.text((result.name)!)>
</#if>
<@p.row label=resultType value=resultText/>
<#list (result.conditions)![] as condition>
<@p.row label="условие результата" value=p.text((condition.description)!(condition.expression)!)/>
</#list>
<#list (result.counters)![] as counter>
<@p.row label="счётчик результата" value=p.text((counter.name)!(counter.counterId)!)/>
</#list>
<#else>
<@p.row label="Результатов нет"/>
</#list>
<#if (c.accumulation.discountRanges)?has_content>
<@p.section title="Накопительная скидка"/>
<#list c.accumulation.discountRanges as range>
<@p.row label="от " + p.text((range.from)!0) + " до " + p.text((range.to)!) value=p.text((range.value)!) + "%"/>
</#list>
</#if>
<#if (c.campaignCouponSettings)?has_content>
<@p.section title="Купоны"/>
<#list c.campaignCouponSettings?keys as key>
<#assign settings = c.campaignCouponSettings[key]>
<@p.row label=(settings.name)!key value=p.text(couponTypes[(settings.couponType.name())!""]!) + ", штрихкод " + p.text((settings.couponNumberFormat.value)!) + ", формат " + p.text((couponFormats[key].name)!)/>
</#list>
</#if>
<#if (c.campaignCatalogs)?has_content>
<@p.section title="Каталоги"/>
<#list c.campaignCatalogs as catalog>
<@p.row label="Каталог" value=p.text((catalog.name)!)/>
</#list>
</#if>
</@p.sheet>
