/*
 * Fixed display data for each menu entry: a short caption, a longer description and a style name,
 * all read through generated getters. The declaration order differs from MenuOrder, with the
 * auto-accrue entry after delivery, so ordinal() is not the menu position.
 */
package su.obvaza.viewstate.impl.menu;

import lombok.Getter;

@Getter
public enum MenuCaption {
    DISCOUNT_CAMPAIGN("Скидки", "Управление скидочными акциями", "discount-bg-img"),
    /**
     * Some captions embed an HTML line-break tag, so they split into two lines only where the text
     * is rendered as HTML.
     */
    BONUS_CAMPAIGN("Начисление<br/>бонусов", "Управление акциями начисления бонусных баллов", "gift-bg-img"),
    LIMIT_BONUS_CAMPAIGN("Списание<br/>бонусов", "Управление правилами списания бонусных баллов", "limit-bg-img"),
    ADVERT_CAMPAIGN("Реклама", "Управление сообщениями на экране кассира и на чеке для покупателей", "list-bg-img"),
    COUPON_CAMPAIGN("Купоны", "Управление правилами выдачи купонов покупателям", "coupon-bg-img"),
    CARDS("Карты и<br/>клиенты", "Управление информацией о группах карт, о картах и их владельцах", "card-bg-img"),
    CERTIFICATE("Сертификаты", "Управление группами сертификатов, генерация и просмотр самих сертификатов", "cert-bg-img"),
    DELIVERY("Рассылки", "Управление почтовыми и смс рассылками", "delivery-bg-img"),
    BONUS_AUTO_ACCRUE_CAMPAIGN("Автоначисление бонусов", "Управление акциями автоматического начисления бонусных баллов", "auto-accrue-bg-img"),
    ADMIN("Управление", "Управление настройками Obvaza:LoyaltyManagement", "gear-bg-img"),
    LOYALTY_CHECKER("Проверка акций", "Модуль проверки акций", "loyalty-checker-bg-img"),
    NPS("NPS", "Модуль NPS", "nps-bg-img"),
    ;

    private final String caption;
    private final String description;
    private final String styleNames;

    MenuCaption(String caption, String description, String styleNames) {
        this.caption = caption;
        this.description = description;
        this.styleNames = styleNames;
    }
}
