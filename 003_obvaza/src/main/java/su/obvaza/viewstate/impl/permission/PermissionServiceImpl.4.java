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
    private static final String BONUS_AUTO_ACCRUE_MAIN_VIEW = BonusAutoAccrueMainView.class.getName();
    private static final String COUPON_CAMPAIGN_TABLE_VIEW = CouponCampaignTableView.class.getName();

    private static PermissionRole getEditorClient() {
        PermissionRole editorClient = new PermissionRole();

        editorClient.setId("70");
        editorClient.setName("Управление клиентами");

        final ArrayList<PermissionField> rightEditorClient = new ArrayList<>();

        rightEditorClient.add(new PermissionField(CARD_MAIN_VIEW, "clientTab", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "removeClientBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "historyChangeBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "removeClientBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "historyChangeBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "organizationCompositeFld", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate1VL", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate2VL", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate3VL", PermissionField.PermissionRight.ENABLE));

        rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate1Name", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate2Name", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate3Name", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "extendedOptions", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "okButton", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "baseFields", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "moreFields", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "removeBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "organizationCompositeFld", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate1Enabled", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate1VL", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate2VL", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate3VL", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate1Name", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate2Name", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate3Name", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "extendedOptions", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "okButton", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "baseFields", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "moreFields", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "removeBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "organizationCompositeFld", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "specialDate1Enabled", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "specialDate1VL", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "specialDate2VL", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "specialDate3VL", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "specialDate1Name", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "specialDate2Name", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "specialDate3Name", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "extendedOptions", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "okButton", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "baseFields", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "moreFields", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "removeBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "organizationCompositeFld", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "specialDate1Enabled", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "specialDate1VL", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "specialDate2VL", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "specialDate3VL", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "specialDate1Name", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "specialDate2Name", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "specialDate3Name", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "extendedOptions", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "okButton", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "baseFields", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "moreFields", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "removeBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));
        rightEditorClient.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "removeClientBtn", PermissionField.PermissionRight.ENABLE));
        // скрыть вкладку расписания в автоначислении бонусов
        rightEditorClient.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
        // скрыть кнопку серверного формирования купонов
        rightEditorClient.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));

        editorClient.setPermissions(rightEditorClient);
        return editorClient;
    }
}
