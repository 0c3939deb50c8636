package su.obvaza.viewstate.impl;

import com.vaadin.ui.Panel;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.vaadin.ui.SlidePanelComposite;

/**
 * Сервис для связи основной формы и ейтора услоывий акции.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class SlidePanelService {

    private static final Logger log = LoggerFactory.getLogger(SlidePanelService.class);

    /**
     * окно вью с масштиабированием.
     */
    private final SlidePanelComposite spc;

    /**
     * перечисляются все возожбные локации slidepanel форм вью с их шириной.
     */
    public enum Location {
        MAIN(100),

        // акции
        DISCOUNT_TABLE(100), // список акций
        DISCOUNT_COMPOSITE_CAMPAIGN(85), // выбор источника запуска акции: бд сервер или все касссы ( блок перехода entrypoint-result)
        DISCOUNT_COMPOSITE_CAMPAIGN_TEMPLATE(75), // форма выбора шаблона взамен исходной формы списка акции
        DISCOUNT_CAMPAIGN_TEMPLATE(75), // для пакета обновления окно едитации основных полей шаблона
        DISCOUNT_CAMPAIGN(80), // окно едитации условий акции
        DISCOUNT_CONDITION(70), // окно едитации условий
        DISCOUNT_RESULT_IMPACT(70), // таблица действий
        //Начисление бонусов
        BONUS_TABLE(100), // список бонусных кампаний
        BONUS_COMPOSITE_CAMPAIGN(85), // выбор источника запуска акции: бд сервер или все кассы( блок перехода entrypoint-result)
        BONUS_COMPOSITE_CAMPAIGN_TEMPLATE(75), // форма выбора шаблона взамен исходной формы списка кампании бонусного начисления
        BONUS_CAMPAIGN_TEMPLATE(75), // для пакета обновления окно едитации основных полей шаблона
        BONUS_CAMPAIGN(80), // окно едитации условий акции
        BONUS_CONDITION(70), // окно едитации условий
        BONUS_RESULT_IMPACT(70), // таблица действий
        //Авто-начисление бонусов
        BONUS_AUTO_ACCRUE_TABLE(100), // список бонусных авто -кампаний
        BONUS_AUTO_ACCRUE_CAMPAIGN_TEMPLATE(75), // форма выбора шаблона взамен исходной формы списка кампании бонусного авто- начисления
        BONUS_AUTO_ACCRUE_CAMPAIGN(80), // окно едитации условий кампании
        BONUS_AUTO_ACCRUE_CONDITION(70), // окно едитации условий
        BONUS_AUTO_ACCRUE_RESULT_IMPACT(70), // таблица действий
        BONUS_IMPACT_SCHEDULE_TABLE(100),
        BONUS_IMPACT_SCHEDULE_EDIT(55),
        ACCOUNT_SCHEDULED_IMPACT_TABLE(60),
        //Лимит
        LIMIT_TABLE(100), // список  лимитов,
        LIMIT_CAMPAIGN_TEMPLATE(75), // окно едитации основных полей шаблона
        LIMIT_CAMPAIGN(80), // окно едитации условий кампании
        LIMIT_CONDITION(70), // окно едитации условий
        LIMIT_RESULT_IMPACT(70), // результаты действий
        // Объявление
        ADVERTISING_TABLE(100), // список помвилий
        ADVERTISING_CAMPAIGN_TEMPLATE(75), // окно с основными полями объявления
        ADVERTISING_CAMPAIGN(80), // окно с условиями объявления
        ADVERTISING_CONDITION(70), // окно едитации условий
        // Купон
        COUPON_TABLE(100), // список купонновых кампаний
        COUPON_CAMPAIGN_TEMPLATE(75), // окно едитации основных полей шаблона
        COUPON_SERVER(75), // окно едитации сервера для печати купонов
        COUPON_CAMPAIGN(80), // окно едитации условий кампании
        COUPON_CONDITION(70), // окно едитации условий
        COUPON_RESULT_IMPACT(70), // результаты действий
        //Карты
        CARDS_MAIN_FORM(100), // центральная форма, которая работает со все карточками
        CARDS_CARD(80), // окно по управлению карточкой
        CARDS_CARD_CLIENT(75), // окно по управлению клиентом
        CARDS_CARD_CLIENTTABLE(75), // окно со всеми клиентами
        CARDS_CARD_CLIENTTABLE_CLIENT(70), // окно по управлению клиентом из основного грида клиентов
        CARDS_CARD_CARDGROUP(75), // модальное окно по управлению группами.
        CARDS_CARD_CLIENT_CARD(70), // модальная карта.
        CARDS_CARD_CLIENT_ASSETS(70), // управление активами конкретной карты.
        CARDS_CARD_CLIENT_CARDTABLE(70), // управление списком клиентов при выставленной опции
        CARDS_CARD_CLIENT_ORGANIZATIONTABLE(70), // управление списком торговых точек мпривыставлекнной опции
        CARDS_CARD_CLIENT_CARDTABLE_ASSETS(65), // управление всеми карты клиента И АКТИВАМИ КАРТЫ
        CARDS_CLIENT(80), // окно по управлению клиентом
        CARDS_CLIENT_CARD(75), // окно модального управления картами
        CARDS_CLIENT_CARDTABLE(75), // окно со всеми картами
        CARDS_CLIENT_ORGANIZATIONTABLE(75), // окно с управлением список торговых точек
        CARDS_CLIENT_ASSETS(75), // окно  управления системными счетами клиента
        CARDS_CLIENT_CARD_CARDGROUP(70), // окно модального управления группами для 'CARD_CLIENT_CARD'
        CARDS_CLIENT_CARD_CARDGROUPTABLE(70),
        CARDS_CLIENT_CARDTABLE_CARD(70), // окно по управлению картами из основного грида карт
        CARDS_CLIENT_CARDTABLE_CARD_CRADGROUP(65), // окно по управлению карточными группами для 'CARDS_CLIENT_CARDTABLE_CARD'
        CARDS_CLIENT_CARDTABLE_ASSETS(70), // окно едитации активами
        CARDS_CLIENT_CARDTABLE_CARD_CLIENT(65), // окно едитации клиентами для 'CARDS_CLIENT_CARDTABLE_CARD'
        CARDS_CARD_CLIENTTABLE_CLIENT_ORGANIZATIONTABLE(65), // окно едитации организациями для 'CARDS_CLIENT_CARDTABLE_CARD_CLIENT'
        CARDS_ADD_CARD_GROUP_FORM(80), // окно для создания нового набора карт
        CARDS_TABLE_GROUP_CARD_VERIFICATION_VIEW(70), // окно показывающие ВСЕ таблицы связанные с картой
        CARDS_TABLE_VERIFICATION_VIEW(65), // окно показывающие ВСЕ таблицы связанные с картой
        CARDS_EDIT_VERIFICATION_VIEW(60), // окно едитации при добавлении карты в тбл
        RESULT_MESSAGE(70), // результаты действий кнопки в окно
        CARDS_ASSETS_FORM(70), // окно едитации  активами
        CARDS_TABLE_HISTORY_CHANGE(60), // окно таблицы истории созданий карты
        CARDS_VIEW_HISTORY_CHANGE(50), // окно показывающие историю карты
        CARDS_ADD_ORGANIZATION_FORM(80), // окно едитации добавления организации
        CATALOG(55), // Каталог
        PRODUCT_LIST(55), // список товаров в едитации каталога
        PRODUCT_OPTIONS(55),
        PRODUCT_GROUP(55), // список групп в едитации каталога
        VALUT(55),
        SEGMENT_GROUP_CHOICE(55),
        SEGMENT_CHOICE(45),
        BIND_ACCOUNT_FROM(65),
        GROUP_ASSET(50),
        COUPON_GENERATION(55),
        ACCUMULATION(50), // форма начисления при совершении затрат
        LIFE_LIMIT(45), // форма иремоного числа начислений
        CERTIFICATE_GROUP_TABLE(100), // список подарачных счетов
        CERTIFICATE_GROUP_ADD(75), // окно едитации полей подарочных счетов
        CERTIFICATE_ASSETS_FORM(70), // окно едитации активов для подарочных счетов
        CERTIFICATE_ASSET(50),
        CARDS_MULTI_CARD_CREATE(80), // окно создания  пачечного списка карт
        CARDS_MULTI_CARD_EDIT(80),
        CARDS_MULTI_CARD_CARDGROUPTABLE(70),
        DELIVERY_TABLE(100), // список  оповещений
        EDIT_DELIVERY(80),
        EDIT_DELIVERY_CONTENT(50),
        EDIT_DELIVERY_CONDITION(70),
        MULTI_CREATE_COUPON(50),
        ADMINISTRATION(100),
        LOYALTY_CHECKER_TABLE(100),
        EDIT_CHECK(80),
        CARD_GROUP(55),
        ORGANIZATION(55),
        NPS_MAIN(100)
        ;

        /**
         * Ширина.
         */
        private final float size;

        /**
         * Заполнение стандартного значения.
         *
         * @param size ширина
         */
        Location(float size) {
            this.size = size;
        }

        /**
         * Аналог ширины.
         *
         * @return ширина
         */
        public float width() {
            return size;
        }
    }

    /**
     * Стек для location.
     */
    private final Stack<Location> stackLocation = new Stack<>();

    public SlidePanelService() {
        int ziu = 1000;
        List<SlidePanelComposite.ComponentContext> ctxList = new ArrayList<>();
        for (Location id : Location.values()) {
            Panel pan = new Panel();
            pan.setSizeFull();
            SlidePanelComposite.ComponentContext ctx;
            if (ziu == 1000) {
                ctx = new SlidePanelComposite.ComponentContext(ziu, id.width(), id.name(), pan, true);
            } else {
                ctx = new SlidePanelComposite.ComponentContext(ziu, id.width(), id.name(), pan, false);
            }
            ctxList.add(ctx);
            ziu += 10;
        }

        SlidePanelComposite.ComponentContext[] aCtxs = new SlidePanelComposite.ComponentContext[ctxList.size()];
        for (int i = 0; i < aCtxs.length; i++) {
            aCtxs[i] = ctxList.get(i);
        }
        spc = new SlidePanelComposite(aCtxs);
        spc.setWidth("100%");
        spc.setHeight("100%");
    }

    /**
     * Получение панели-таргета по его id.
     *
     * @param locationId Location
     * @return Panel
     */
    public Panel getTargetPanel(Location locationId) {
        return (Panel) spc.getComponent(locationId.name());
    }

    /**
     * Композит для вывода в MainView.
     *
     * @return SlidePanelComposite
     */
    public SlidePanelComposite getSlidePanelComposite() {
        return spc;
    }

    /**
     * Включение, отключение визуазации для панели.
     *
     * @param locId    Location
     * @param expanded boolean
     */
    public void setExpanded(Location locId, boolean expanded) {
        if (expanded && ((stackLocation.isEmpty()) || (!locId.equals(stackLocation.peek())))) {
            stackLocation.push(locId);
        }
        if (!expanded && (!stackLocation.isEmpty()) && ((stackLocation.peek() != null) && (stackLocation.peek().equals(locId)))) {
            // если закрывали last element
            stackLocation.pop();
            // очищаем содержимое панели
            getTargetPanel(locId).setContent(null);
        }
        log.debug("Expanded {} {}", locId, expanded);
        spc.setExpanded(locId.name(), expanded);
    }

    /**
     * взять текущий эеемент стека.
     *
     * @return текущий эеемент стека
     */
    public Location getCurrentExpanded() {
        return !stackLocation.isEmpty() ? stackLocation.peek() : null;
    }
}
