package su.obvaza.viewstate.impl.permission;

import java.util.ArrayList;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.models.PermissionField;
import su.obvaza.loyalty.api.models.PermissionRole;
import su.obvaza.viewstate.impl.bonusautoaccrue.BonusAutoAccrueMainView;
import su.obvaza.viewstate.impl.cards.CardMainView;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit1LevelController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit22LevelController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit2LevelController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit3LevelController;
import su.obvaza.viewstate.impl.cards.cardgroup.CardGroupController;
import su.obvaza.viewstate.impl.cards.cardgroup.CardGroupEditController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit1LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit22LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit2LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit3LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientTable2LevelController;
import su.obvaza.viewstate.impl.cards.client.OperatorClientController;
import su.obvaza.viewstate.impl.cards.client.SimpleClientController;
import su.obvaza.viewstate.impl.coupon.CouponCampaignTableView;

@Service
public class PermissionServiceImpl implements PermissionService {

    private static final String CARD_EDIT1_LEVEL_CONTROLLER = CardEdit1LevelController.class.getName();
    private static final String CARD_EDIT2_LEVEL_CONTROLLER = CardEdit2LevelController.class.getName();
    private static final String CARD_EDIT3_LEVEL_CONTROLLER = CardEdit3LevelController.class.getName();
    private static final String CARD_EDIT22_LEVEL_CONTROLLER = CardEdit22LevelController.class.getName();

    private static final String CLIENT_EDIT1_LEVEL_CONTROLLER = ClientEdit1LevelController.class.getName();
    private static final String CLIENT_EDIT2_LEVEL_CONTROLLER = ClientEdit2LevelController.class.getName();
    private static final String CLIENT_EDIT3_LEVEL_CONTROLLER = ClientEdit3LevelController.class.getName();

    private static final String CARD_MAIN_VIEW = CardMainView.class.getName();

    private static final String SIMPLE_CLIENT_CONTROLLER = SimpleClientController.class.getName();
    private static final String OPERATOR_CLIENT_CONTROLLER = OperatorClientController.class.getName();
    private static final String CLIENT_EDIT22_LEVEL_CONTROLLER = ClientEdit22LevelController.class.getName();
    private static final String CLIENT_TABLE2_LEVEL_CONTROLLER = ClientTable2LevelController.class.getName();
    private static final String CARD_GROUP_CONTROLLER = CardGroupController.class.getName();
    private static final String CARD_GROUP_EDIT_CONTROLLER = CardGroupEditController.class.getName();
    private static final String BONUS_AUTO_ACCRUE_MAIN_VIEW = BonusAutoAccrueMainView.class.getName();
    private static final String COUPON_CAMPAIGN_TABLE_VIEW = CouponCampaignTableView.class.getName();

    /**
     * Роль-темплейт для разрешений - Просмотр клиентов
     */
    private static PermissionRole getViewClient() {
        final PermissionRole viewClient = new PermissionRole();
        viewClient.setId("80");
        viewClient.setName("Просмотр клиентов");
        final ArrayList<PermissionField> rightViewClient = new ArrayList<>();
        rightViewClient.add(new PermissionField(CARD_MAIN_VIEW, "clientTab", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "removeClientBtn", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "historyChangeBtn", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "removeClientBtn", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "historyChangeBtn", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate1Enabled", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate1VL", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate2VL", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate3VL", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate1Name", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate2Name", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate3Name", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "extendedOptions", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "removeBtn", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "baseFields", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "moreFields", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "organizationCompositeFld", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate1Enabled", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate1VL", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate2VL", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate3VL", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate1Name", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate2Name", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate3Name", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "extendedOptions", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "removeBtn", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "baseFields", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "moreFields", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "organizationCompositeFld", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "specialDate1VL", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "specialDate1Enabled", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "specialDate2VL", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "specialDate3VL", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "specialDate1Name", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "specialDate2Name", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "specialDate3Name", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "extendedOptions", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "removeBtn", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "baseFields", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "moreFields", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "organizationCompositeFld", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "specialDate1VL", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "specialDate1Enabled", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "specialDate2VL", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "specialDate3VL", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "specialDate1Name", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "specialDate2Name", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "specialDate3Name", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "extendedOptions", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "removeBtn", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "baseFields", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "moreFields", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "organizationCompositeFld", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));
        rightViewClient.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "removeClientBtn", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
        rightViewClient.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));
        viewClient.setPermissions(rightViewClient);
        return viewClient;
    }

    /**
     * Роль-темплейт для разрешений - Управление группами карт
     */
    private static PermissionRole getEditorCardGroup() {
        final PermissionRole editorCardGroup = new PermissionRole();
        editorCardGroup.setId("90");
        editorCardGroup.setName("Управление группами карт");
        final ArrayList<PermissionField> rightEditorCardGroup = new ArrayList<>();
        rightEditorCardGroup.add(new PermissionField(CARD_MAIN_VIEW, "cardGroupTab", PermissionField.PermissionRight.ENABLE));
        rightEditorCardGroup.add(new PermissionField(CARD_GROUP_CONTROLLER, "addCardGroup", PermissionField.PermissionRight.ENABLE));
        rightEditorCardGroup.add(new PermissionField(CARD_GROUP_CONTROLLER, "editCardGroup", PermissionField.PermissionRight.ENABLE));
        rightEditorCardGroup.add(new PermissionField(CARD_GROUP_CONTROLLER, "removeCardGroup", PermissionField.PermissionRight.ENABLE));
        rightEditorCardGroup.add(new PermissionField(CARD_GROUP_EDIT_CONTROLLER, "okBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorCardGroup.add(new PermissionField(CARD_GROUP_EDIT_CONTROLLER, "cardGroupEditPanel", PermissionField.PermissionRight.ENABLE));
        rightEditorCardGroup.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
        rightEditorCardGroup.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));
        editorCardGroup.setPermissions(rightEditorCardGroup);
        return editorCardGroup;
    }
}
