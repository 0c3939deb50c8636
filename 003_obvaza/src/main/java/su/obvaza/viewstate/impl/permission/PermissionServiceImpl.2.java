package su.obvaza.viewstate.impl.permission;

import static su.obvaza.loyalty.api.models.PermissionField.PermissionRight.DISABLE;
import static su.obvaza.loyalty.api.models.PermissionField.PermissionRight.ENABLE;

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
import su.obvaza.viewstate.impl.cards.card.multi.MultiCardEditorController;
import su.obvaza.viewstate.impl.cards.card.tableext.CardTableExt1LevelController;
import su.obvaza.viewstate.impl.cards.card.tableext.CardTableExt2LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit1LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit2LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit3LevelController;
import su.obvaza.viewstate.impl.coupon.CouponCampaignTableView;

// Class-name constants identify views and controllers; the editor-card role
// is built from a list of field rights bound to them.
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
    private static final String MULTI_CARD_EDITOR_CONTROLLER = MultiCardEditorController.class.getName();
    private static final String CARD_MAIN_VIEW = CardMainView.class.getName();
    private static final String BONUS_AUTO_ACCRUE_MAIN_VIEW = BonusAutoAccrueMainView.class.getName();
    private static final String COUPON_CAMPAIGN_TABLE_VIEW = CouponCampaignTableView.class.getName();


    private static PermissionRole getEditorCard() {
        PermissionRole editorCard = new PermissionRole();
        editorCard.setId("50");
        editorCard.setName("Управление картами");
        ArrayList<PermissionField> rightEditorCard = new ArrayList<>();
        rightEditorCard.add(new PermissionField(CARD_MAIN_VIEW, "cardTab", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_CONTROLLER, "addCardBtn", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_CONTROLLER, "editCardBtn", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_CONTROLLER, "removeCardBtn", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_CONTROLLER, "historyChangeBtn", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_CONTROLLER, "multiAddCardBtn", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_CONTROLLER, "multiEditCardBtn", ENABLE));

        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "client", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "okButton", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "idcard", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "begDate", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "endDate", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "cardSum", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "multiplicator", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "multiplicatorcurrent", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "discountpercent", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "pincode", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "purchases", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "selectClient", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "clearClient", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "shopcode", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "bonusState", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "bindAccountBtn", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "baseCardFields", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "moreCardFields", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "collapseableFields", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "cardgroup", ENABLE));

        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "client", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "okButton", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "idcard", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "begDate", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "endDate", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "cardSum", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "multiplicator", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "multiplicatorcurrent", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "discountpercent", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "pincode", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "purchases", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "baseCardFields", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "moreCardFields", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "collapseableFields", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "cardgroup", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "shopcode", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "bonusState", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "bindAccountBtn", ENABLE));

        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "client", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "okButton", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "idcard", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "begDate", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "endDate", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "cardSum", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "multiplicator", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "multiplicatorcurrent", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "discountpercent", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "pincode", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "purchases", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "baseCardFields", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "moreCardFields", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "collapseableFields", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "cardgroup", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "shopcode", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "bonusState", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "bindAccountBtn", ENABLE));

        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "client", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "okButton", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "idcard", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "begDate", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "endDate", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "cardSum", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "multiplicator", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "multiplicatorcurrent", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "discountpercent", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "pincode", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "purchases", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "baseCardFields", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "moreCardFields", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "collapseableFields", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "cardgroup", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "shopcode", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "bonusState", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "bindAccountBtn", ENABLE));

        rightEditorCard.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "editCardBtn", ENABLE));
        rightEditorCard.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "editCardBtn", ENABLE));
        rightEditorCard.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "editCardBtn", ENABLE));

        rightEditorCard.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "addNewCard", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "editCardBtn", ENABLE));

        rightEditorCard.add(new PermissionField(CARD_TABLE_EXT2_LEVEL_CONTROLLER, "addNewCard", ENABLE));
        rightEditorCard.add(new PermissionField(CARD_TABLE_EXT2_LEVEL_CONTROLLER, "editCardBtn", ENABLE));

        rightEditorCard.add(new PermissionField(MULTI_CARD_EDITOR_CONTROLLER, "cardgroupLayout", ENABLE));

        rightEditorCard.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", DISABLE));
        rightEditorCard.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn",    DISABLE));
        editorCard.setPermissions(rightEditorCard);
        return editorCard;
    }

}
