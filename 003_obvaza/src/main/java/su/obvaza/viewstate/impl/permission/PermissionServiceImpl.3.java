package su.obvaza.viewstate.impl.permission;

import java.util.ArrayList;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.models.PermissionField;
import su.obvaza.loyalty.api.models.PermissionRole;
import su.obvaza.viewstate.impl.bonusautoaccrue.BonusAutoAccrueMainView;
import su.obvaza.viewstate.impl.cards.CardMainView;
import su.obvaza.viewstate.impl.cards.card.CardController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit1LevelController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit22LevelController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit2LevelController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit3LevelController;
import su.obvaza.viewstate.impl.cards.card.tableext.CardTableExt1LevelController;
import su.obvaza.viewstate.impl.cards.card.tableext.CardTableExt2LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit1LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit2LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit3LevelController;
import su.obvaza.viewstate.impl.coupon.CouponCampaignTableView;

@Service
public class PermissionServiceImpl implements PermissionService {

    private static final String CARD_EDIT1_LEVEL_CONTROLLER = CardEdit1LevelController.class.getName();
    private static final String CARD_EDIT2_LEVEL_CONTROLLER = CardEdit2LevelController.class.getName();
    private static final String CARD_CONTROLLER = CardController.class.getName();
    private static final String CARD_EDIT3_LEVEL_CONTROLLER = CardEdit3LevelController.class.getName();
    private static final String CARD_EDIT22_LEVEL_CONTROLLER = CardEdit22LevelController.class.getName();

    private static final String CLIENT_EDIT1_LEVEL_CONTROLLER = ClientEdit1LevelController.class.getName();
    private static final String CLIENT_EDIT2_LEVEL_CONTROLLER = ClientEdit2LevelController.class.getName();
    private static final String CLIENT_EDIT3_LEVEL_CONTROLLER = ClientEdit3LevelController.class.getName();
    private static final String CARD_TABLE_EXT1_LEVEL_CONTROLLER = CardTableExt1LevelController.class.getName();
    private static final String CARD_TABLE_EXT2_LEVEL_CONTROLLER = CardTableExt2LevelController.class.getName();
    private static final String CARD_MAIN_VIEW = CardMainView.class.getName();
    private static final String BONUS_AUTO_ACCRUE_MAIN_VIEW = BonusAutoAccrueMainView.class.getName();
    private static final String COUPON_CAMPAIGN_TABLE_VIEW = CouponCampaignTableView.class.getName();

    private static PermissionRole getViewCard() {
        PermissionRole viewCard = new PermissionRole();
        viewCard.setId("60");
        viewCard.setName("Просмотр карт");
        ArrayList<PermissionField> rightViewCard = new ArrayList<PermissionField>();

        rightViewCard.add(new PermissionField(CARD_MAIN_VIEW, "cardTab", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_CONTROLLER, "removeCardBtn", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_CONTROLLER, "historyChangeBtn", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_CONTROLLER, "multiAddCardBtn", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_CONTROLLER, "multiEditCardBtn", PermissionField.PermissionRight.DISABLE));

        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "client", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "idcard", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "cardgroup", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "begDate", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "endDate", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "cardSum", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "multiplicator", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "multiplicatorcurrent", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "discountpercent", PermissionField.PermissionRight.DISABLE));

        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "pincode", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "purchases", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "baseCardFields", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "moreCardFields", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "shopcode", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "bonusState", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "bindAccountBtn", PermissionField.PermissionRight.DISABLE));

        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "client", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "idcard", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "cardgroup", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "begDate", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "endDate", PermissionField.PermissionRight.ENABLE));

        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "cardSum", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "multiplicator", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "multiplicatorcurrent", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "discountpercent", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "pincode", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "purchases", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "baseCardFields", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "moreCardFields", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "shopcode", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "bonusState", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "bindAccountBtn", PermissionField.PermissionRight.DISABLE));

        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "client", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "idcard", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "begDate", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "endDate", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "cardSum", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "multiplicator", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "multiplicatorcurrent", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "discountpercent", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "pincode", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "purchases", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "baseCardFields", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "moreCardFields", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "shopcode", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "bonusState", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "bindAccountBtn", PermissionField.PermissionRight.DISABLE));

        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "client", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "idcard", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "begDate", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "endDate", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "cardSum", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "multiplicator", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "multiplicatorcurrent", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "discountpercent", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "pincode", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "purchases", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "baseCardFields", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "moreCardFields", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "shopcode", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "bonusState", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "bindAccountBtn", PermissionField.PermissionRight.DISABLE));

        rightViewCard.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));
        rightViewCard.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));

        rightViewCard.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "addNewCard", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));

        rightViewCard.add(new PermissionField(CARD_TABLE_EXT2_LEVEL_CONTROLLER, "addNewCard", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(CARD_TABLE_EXT2_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));

        rightViewCard.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
        rightViewCard.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));

        viewCard.setPermissions(rightViewCard);

        return viewCard;
    }

}
