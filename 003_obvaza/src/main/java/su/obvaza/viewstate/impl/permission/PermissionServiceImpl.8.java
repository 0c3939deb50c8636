package su.obvaza.viewstate.impl.permission;

import java.util.ArrayList;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.models.PermissionField;
import su.obvaza.loyalty.api.models.PermissionRole;
import su.obvaza.viewstate.impl.bonusautoaccrue.BonusAutoAccrueMainView;
import su.obvaza.viewstate.impl.cards.CardMainView;
import su.obvaza.viewstate.impl.cards.card.CardController;
import su.obvaza.viewstate.impl.cards.card.assets.CardAssetsController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit1LevelController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit2LevelController;
import su.obvaza.viewstate.impl.cards.card.multi.MultiCardEditorController;
import su.obvaza.viewstate.impl.cards.card.tableext.CardTableExt1LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit1LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit2LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientTable2LevelController;
import su.obvaza.viewstate.impl.cards.client.OperatorClientController;
import su.obvaza.viewstate.impl.cards.client.SimpleClientController;
import su.obvaza.viewstate.impl.coupon.CouponCampaignTableView;

@Service
public class PermissionServiceImpl implements PermissionService {

    private static final String CARD_EDIT1_LEVEL_CONTROLLER = CardEdit1LevelController.class.getName();
    private static final String CARD_EDIT2_LEVEL_CONTROLLER = CardEdit2LevelController.class.getName();
    private static final String CARD_CONTROLLER = CardController.class.getName();
    private static final String CLIENT_EDIT1_LEVEL_CONTROLLER = ClientEdit1LevelController.class.getName();
    private static final String CLIENT_EDIT2_LEVEL_CONTROLLER = ClientEdit2LevelController.class.getName();
    private static final String CARD_TABLE_EXT1_LEVEL_CONTROLLER = CardTableExt1LevelController.class.getName();
    private static final String MULTI_CARD_EDITOR_CONTROLLER = MultiCardEditorController.class.getName();
    private static final String CARD_MAIN_VIEW = CardMainView.class.getName();
    private static final String SIMPLE_CLIENT_CONTROLLER = SimpleClientController.class.getName();
    private static final String OPERATOR_CLIENT_CONTROLLER = OperatorClientController.class.getName();
    private static final String CLIENT_TABLE2_LEVEL_CONTROLLER = ClientTable2LevelController.class.getName();
    private static final String CARD_ASSETS_CONTROLLER = CardAssetsController.class.getName();
    private static final String BONUS_AUTO_ACCRUE_MAIN_VIEW = BonusAutoAccrueMainView.class.getName();
    private static final String COUPON_CAMPAIGN_TABLE_VIEW = CouponCampaignTableView.class.getName();

    private static PermissionRole getSeniorOperatorCC() {
        PermissionRole seniorOperatorCC = new PermissionRole();
        seniorOperatorCC.setId("20");
        seniorOperatorCC.setName("Старший оператор call-центра");
        ArrayList<PermissionField> rightSeniorOperatorCC = new ArrayList<>();
        // на карте
        rightSeniorOperatorCC.add(new PermissionField(CARD_MAIN_VIEW,
                "clientTab",
                PermissionField.PermissionRight.ENABLE));
        rightSeniorOperatorCC.add(new PermissionField(CARD_MAIN_VIEW,
                "cardTab",
                PermissionField.PermissionRight.ENABLE));

        rightSeniorOperatorCC.add(new PermissionField(CARD_ASSETS_CONTROLLER,
                "statusButton",
                PermissionField.PermissionRight.ENABLE));
        rightSeniorOperatorCC.add(new PermissionField(CARD_ASSETS_CONTROLLER,
                "addBalanceAssetButton",
                PermissionField.PermissionRight.ENABLE));
        rightSeniorOperatorCC.add(new PermissionField(CARD_ASSETS_CONTROLLER,
                "subBalanceAssetButton",
                PermissionField.PermissionRight.ENABLE));
        rightSeniorOperatorCC.add(new PermissionField(CARD_ASSETS_CONTROLLER,
                "cancelAssetButton",
                PermissionField.PermissionRight.ENABLE));
        rightSeniorOperatorCC.add(new PermissionField(CARD_ASSETS_CONTROLLER,
                "transactionsInfoButton",
                PermissionField.PermissionRight.ENABLE));
        rightSeniorOperatorCC.add(new PermissionField(
                CARD_CONTROLLER,
                "addCardBtn",
                PermissionField.PermissionRight.DISABLE)); //добавить карту
        rightSeniorOperatorCC.add(new PermissionField(
                CARD_CONTROLLER,
                "editCardBtn",
                PermissionField.PermissionRight.ENABLE)); // редактировать карту
        rightSeniorOperatorCC.add(new PermissionField(
                CARD_CONTROLLER,
                "removeCardBtn",
                PermissionField.PermissionRight.ENABLE)); // удалить
        rightSeniorOperatorCC.add(new PermissionField(CARD_CONTROLLER,
                "updateBonusStateBtn",
                PermissionField.PermissionRight.ENABLE)); //обновить бонусное состояние
        rightSeniorOperatorCC.add(new PermissionField(
                CARD_CONTROLLER,
                "cardAssetsBtn",
                PermissionField.PermissionRight.ENABLE)); // энергия
        rightSeniorOperatorCC.add(new PermissionField(
                CARD_CONTROLLER,
                "cardGroupAssetBtn",
                PermissionField.PermissionRight.DISABLE)); // энергия группы
        rightSeniorOperatorCC.add(new PermissionField(CARD_CONTROLLER,
                "multiAddCardBtn",
                PermissionField.PermissionRight.DISABLE)); //добавить несколько
        rightSeniorOperatorCC.add(new PermissionField(CARD_CONTROLLER,
                "multiEditCardBtn",
                PermissionField.PermissionRight.ENABLE)); //редактировать несколько

        //на клиенте
        // у клиента
        rightSeniorOperatorCC.add(new PermissionField(
                OPERATOR_CLIENT_CONTROLLER,
                "addClientBtn",
                PermissionField.PermissionRight.ENABLE)); // добавить
        rightSeniorOperatorCC.add(new PermissionField(
                OPERATOR_CLIENT_CONTROLLER,
                "removeClientBtn",
                PermissionField.PermissionRight.ENABLE)); // удалить
        rightSeniorOperatorCC.add(new PermissionField(
                OPERATOR_CLIENT_CONTROLLER,
                "editClientBtn",
                PermissionField.PermissionRight.ENABLE)); // редактировать
        rightSeniorOperatorCC.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER,
                "historyChangeBtn",
                PermissionField.PermissionRight.ENABLE));// история изменений
        // у партнёра
        rightSeniorOperatorCC.add(new PermissionField(
                SIMPLE_CLIENT_CONTROLLER,
                "addClientBtn",
                PermissionField.PermissionRight.ENABLE)); // добавить
        rightSeniorOperatorCC.add(new PermissionField(
                SIMPLE_CLIENT_CONTROLLER,
                "removeClientBtn",
                PermissionField.PermissionRight.ENABLE)); // удалить
        rightSeniorOperatorCC.add(new PermissionField(
                SIMPLE_CLIENT_CONTROLLER,
                "editClientBtn",
                PermissionField.PermissionRight.ENABLE)); // редактировать
        rightSeniorOperatorCC.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER,
                "historyChangeBtn",
                PermissionField.PermissionRight.ENABLE));// история изменений

        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "client",
                PermissionField.PermissionRight.ENABLE)); //клиент
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "cardgroup",
                PermissionField.PermissionRight.ENABLE)); //группа
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "editClient",
                PermissionField.PermissionRight.ENABLE)); // редактировать клиента (режим 1)
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "selectClient",
                PermissionField.PermissionRight.ENABLE)); //выбрать клиента
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "clearClient",
                PermissionField.PermissionRight.ENABLE)); //сбросить клиента

        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "multiplicatorcurrent",
                PermissionField.PermissionRight.DISABLE)); //кратность списания bonusFactor
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "multiplicator",
                PermissionField.PermissionRight.DISABLE)); //кратность начисления
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "okButton",
                PermissionField.PermissionRight.ENABLE)); //ок
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "begDate",
                PermissionField.PermissionRight.DISABLE)); // дата выдачи
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "endDate",
                PermissionField.PermissionRight.DISABLE)); // дата окончания
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "discountpercent",
                PermissionField.PermissionRight.ENABLE)); // процент скидки
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "cardSum",
                PermissionField.PermissionRight.DISABLE)); // сумма на карте
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "pincode",
                PermissionField.PermissionRight.DISABLE)); // пин код
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "purchases",
                PermissionField.PermissionRight.ENABLE)); // покупки
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "baseCardFields",
                PermissionField.PermissionRight.ENABLE)); // основные поля
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "moreCardFields",
                PermissionField.PermissionRight.ENABLE)); // дополнительные поля
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "collapseableFields",
                PermissionField.PermissionRight.ENABLE)); // свернуть все поля на карте
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "shopcode",
                PermissionField.PermissionRight.DISABLE)); // шоп-код
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "bonusState",
                PermissionField.PermissionRight.DISABLE)); // бонусное состояние
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER,
                "bindAccountBtn",
                PermissionField.PermissionRight.DISABLE)); // кнопка привязки к счёту

        //windows card2 (режим редактирования 2)
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "client",
                PermissionField.PermissionRight.DISABLE));
                //клиент
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "cardgroup",
                PermissionField.PermissionRight.ENABLE)); //группа
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "editClient",
                PermissionField.PermissionRight.ENABLE));
                // редактировать клиента
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "selectClient",
                PermissionField.PermissionRight.ENABLE)); //выбрать клиента
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "clearClient",
                PermissionField.PermissionRight.ENABLE)); //сбросить клиента

        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "multiplicatorcurrent",
                PermissionField.PermissionRight.DISABLE)); //кратность списания bonusFactor
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "multiplicator",
                PermissionField.PermissionRight.DISABLE)); //кратность начисления
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "okButton",
                PermissionField.PermissionRight.ENABLE)); //ок
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "begDate",
                PermissionField.PermissionRight.DISABLE)); // дата выдачи
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "endDate",
                PermissionField.PermissionRight.DISABLE)); // дата окончания
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "discountpercent",
                PermissionField.PermissionRight.ENABLE)); // процент скидки
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "cardSum",
                PermissionField.PermissionRight.DISABLE)); // сумма на карте
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "pincode",
                PermissionField.PermissionRight.DISABLE)); // пин код
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "purchases",
                PermissionField.PermissionRight.ENABLE)); // покупки
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "baseCardFields",
                PermissionField.PermissionRight.ENABLE)); // основные поля
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "moreCardFields",
                PermissionField.PermissionRight.ENABLE)); // дополнительные поля
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "collapseableFields",
                PermissionField.PermissionRight.ENABLE)); // свернуть все поля на карте
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "shopcode",
                PermissionField.PermissionRight.DISABLE)); // шоп-код
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "bonusState",
                PermissionField.PermissionRight.DISABLE)); // бонусное состояние
        rightSeniorOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER,
                "bindAccountBtn",
                PermissionField.PermissionRight.DISABLE)); // кнопка привязки к счёту
        //на клиенте

        //window editClient1Level
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "organizationCompositeFld",
                PermissionField.PermissionRight.ENABLE));
                //организация
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "okButton",
                PermissionField.PermissionRight.ENABLE)); // ок
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "addCardBtn",
                PermissionField.PermissionRight.ENABLE)); // добавить карту
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "removeBtn",
                PermissionField.PermissionRight.ENABLE)); // удалить клиента
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "assetsBtn",
                PermissionField.PermissionRight.ENABLE)); // активы
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "updateBonusStateBtn",
                PermissionField.PermissionRight.ENABLE)); // обновить бонусное состояние
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "editCardBtn",
                PermissionField.PermissionRight.ENABLE));
                // редактировать карту
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "extendedOptions",
                PermissionField.PermissionRight.ENABLE)); //кнопка Дополнительные опции
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "specialDate1VL",
                PermissionField.PermissionRight.ENABLE)); //спец дата1
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "specialDate2VL",
                PermissionField.PermissionRight.ENABLE)); //спец дата2
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "specialDate3VL",
                PermissionField.PermissionRight.ENABLE)); //спец дата3
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "specialDate1Name",
                PermissionField.PermissionRight.DISABLE)); // название спец даты1
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "specialDate2Name",
                PermissionField.PermissionRight.DISABLE)); // название спец даты2
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "specialDate3Name",
                PermissionField.PermissionRight.DISABLE)); // название спец даты3
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "baseFields",
                PermissionField.PermissionRight.ENABLE)); // основные поля
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "moreFields",
                PermissionField.PermissionRight.ENABLE)); // дополнительные поля
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER,
                "collapseableFields",
                PermissionField.PermissionRight.ENABLE)); // свернуть все поля
        //window editClient2Level
        rightSeniorOperatorCC.add(new PermissionField(
            CLIENT_EDIT2_LEVEL_CONTROLLER,
            "organizationCompositeFld",
                PermissionField.PermissionRight.ENABLE));
                //организация
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER,
                "specialDate1VL",
                PermissionField.PermissionRight.ENABLE)); //спец дата1
        rightSeniorOperatorCC.add(new PermissionField(
            CLIENT_EDIT2_LEVEL_CONTROLLER,
            "specialDate2VL",
                PermissionField.PermissionRight.ENABLE)); //спец дата2
        rightSeniorOperatorCC.add(new PermissionField(
            CLIENT_EDIT2_LEVEL_CONTROLLER,
            "specialDate3VL",
                PermissionField.PermissionRight.ENABLE)); //спец дата3
        rightSeniorOperatorCC.add(new PermissionField(
            CLIENT_EDIT2_LEVEL_CONTROLLER,
            "specialDate1Name",
                PermissionField.PermissionRight.DISABLE)); // название спец даты1
        rightSeniorOperatorCC.add(new PermissionField(
            CLIENT_EDIT2_LEVEL_CONTROLLER,
            "specialDate2Name",
                PermissionField.PermissionRight.DISABLE)); // название спец даты2
        rightSeniorOperatorCC.add(new PermissionField(
            CLIENT_EDIT2_LEVEL_CONTROLLER,
            "specialDate3Name",
                PermissionField.PermissionRight.DISABLE)); // название спец даты3
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER,
                "extendedOptions",
                PermissionField.PermissionRight.ENABLE)); //кнопка Дополнительные опции
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER,
                "okButton",
                PermissionField.PermissionRight.ENABLE)); // ок
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER,
                "addCardBtn",
                PermissionField.PermissionRight.DISABLE)); // добавить карту
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER,
                "removeBtn",
                PermissionField.PermissionRight.DISABLE)); // удалить клиента
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER,
                "assetsBtn",
                PermissionField.PermissionRight.ENABLE)); // активы
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER,
                "updateBonusStateBtn",
                PermissionField.PermissionRight.ENABLE)); // обновить бонусное состояние
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER,
                "editCardBtn",
                PermissionField.PermissionRight.DISABLE)); // редактировать карту
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER,
                "baseFields",
                PermissionField.PermissionRight.ENABLE)); // основные поля
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER,
                "moreFields",
                PermissionField.PermissionRight.ENABLE)); // дополнительные поля
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER,
                "collapseableFields",
                PermissionField.PermissionRight.ENABLE)); // свернуть все поля

        //Window cardTableExt1Level (в режиме 1 уровня на карте)
        rightSeniorOperatorCC.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER,
                "addNewCard",
                PermissionField.PermissionRight.DISABLE)); // добавить карту
        rightSeniorOperatorCC.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER,
                "editCardBtn",
                PermissionField.PermissionRight.DISABLE)); // редактировать карту
        rightSeniorOperatorCC.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER,
                "updateBonusStateBtn",
                PermissionField.PermissionRight.DISABLE)); // обновить бонусное состояние
        rightSeniorOperatorCC.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER,
                "assetsBtn",
                PermissionField.PermissionRight.DISABLE)); // активы

        //Window MultiCardEditor
        rightSeniorOperatorCC.add(new PermissionField(
                MULTI_CARD_EDITOR_CONTROLLER,
                "cardgroupLayout",
                PermissionField.PermissionRight.DISABLE));
                //группа

        // window clientTable2Level
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER,
                "addClientBtn",
                PermissionField.PermissionRight.DISABLE)); // добавить
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER,
                "editClientBtn",
                PermissionField.PermissionRight.ENABLE)); // редактировать
        rightSeniorOperatorCC.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER,
                "removeClientBtn",
                PermissionField.PermissionRight.DISABLE)); // удалить

        rightSeniorOperatorCC.add(new PermissionField(
                BONUS_AUTO_ACCRUE_MAIN_VIEW,
                "scheduleTab",
                PermissionField.PermissionRight.DISABLE)); // запрещаем переходить на таб "Расписание"

        // купоны - запрещаем переходить на управление серверными купонами
        rightSeniorOperatorCC.add(new PermissionField(
                COUPON_CAMPAIGN_TABLE_VIEW,
                "serverCouponsBtn",
                PermissionField.PermissionRight.DISABLE));

        seniorOperatorCC.setPermissions(rightSeniorOperatorCC);
        return seniorOperatorCC;
    }
}
