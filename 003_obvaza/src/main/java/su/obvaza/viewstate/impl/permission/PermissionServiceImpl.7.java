package su.obvaza.viewstate.impl.permission;

import static su.obvaza.loyalty.api.models.PermissionField.PermissionRight.DISABLE;
import static su.obvaza.loyalty.api.models.PermissionField.PermissionRight.ENABLE;

import java.util.ArrayList;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.models.PermissionField;
import su.obvaza.loyalty.api.models.PermissionRole;
import su.obvaza.viewstate.impl.bonusautoaccrue.BonusAutoAccrueMainView;
import su.obvaza.viewstate.impl.cards.card.CardController;
import su.obvaza.viewstate.impl.cards.card.assets.CardAssetsController;
import su.obvaza.viewstate.impl.cards.card.assets.CertificateAssetsController;
import su.obvaza.viewstate.impl.cards.card.tableext.CardTableExt1LevelController;
import su.obvaza.viewstate.impl.cards.card.tableext.CardTableExt2LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit1LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit22LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit2LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit3LevelController;
import su.obvaza.viewstate.impl.certificate.CertificateGroupController;
import su.obvaza.viewstate.impl.coupon.CouponCampaignTableView;

@Service
public class PermissionServiceImpl implements PermissionService {

	private static final String CARD_CONTROLLER = CardController.class.getName();
	private static final String CLIENT_EDIT1_LEVEL_CONTROLLER = ClientEdit1LevelController.class.getName();
	private static final String CLIENT_EDIT2_LEVEL_CONTROLLER = ClientEdit2LevelController.class.getName();
	private static final String CLIENT_EDIT3_LEVEL_CONTROLLER = ClientEdit3LevelController.class.getName();
	private static final String CARD_TABLE_EXT1_LEVEL_CONTROLLER = CardTableExt1LevelController.class.getName();
	private static final String CARD_TABLE_EXT2_LEVEL_CONTROLLER = CardTableExt2LevelController.class.getName();
	private static final String CLIENT_EDIT22_LEVEL_CONTROLLER = ClientEdit22LevelController.class.getName();
	private static final String CERTIFICATE_GROUP_CONTROLLER = CertificateGroupController.class.getName();
	private static final String CARD_ASSETS_CONTROLLER = CardAssetsController.class.getName();
	private static final String CERTIFICATE_ASSETS_CONTROLLER = CertificateAssetsController.class.getName();
	private static final String BONUS_AUTO_ACCRUE_MAIN_VIEW = BonusAutoAccrueMainView.class.getName();
	private static final String COUPON_CAMPAIGN_TABLE_VIEW = CouponCampaignTableView.class.getName();


	private static PermissionRole getEditorBonus()
	{
		PermissionRole editorBonus = new PermissionRole();
		editorBonus.setId("110");
		editorBonus.setName("Управление бонусами");
		ArrayList<PermissionField> rightEditorBonus = new ArrayList<>();
		rightEditorBonus.add(new PermissionField(CARD_CONTROLLER, "updateBonusStateBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CARD_CONTROLLER, "cardAssetsBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CARD_CONTROLLER, "cardGroupAssetBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "assetsBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "updateBonusStateBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "assetsBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "updateBonusStateBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "assetsBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "updateBonusStateBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "assetsBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "updateBonusStateBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "assetsBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "updateBonusStateBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CARD_TABLE_EXT2_LEVEL_CONTROLLER, "assetsBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CARD_TABLE_EXT2_LEVEL_CONTROLLER, "updateBonusStateBtn", ENABLE));
		rightEditorBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "cancelAssetButton", ENABLE));
		rightEditorBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "addBalanceAssetButton", ENABLE));
		rightEditorBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "subBalanceAssetButton", ENABLE));
		rightEditorBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "statusButton", ENABLE));
		rightEditorBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "transactionsInfoButton", ENABLE));
		rightEditorBonus.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", DISABLE));
		rightEditorBonus.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", DISABLE));
		editorBonus.setPermissions(rightEditorBonus);
		return editorBonus;
	}

	private static PermissionRole getEditorBonusCertGroup()
	{
		PermissionRole editorBonusCertGroup = new PermissionRole();
		editorBonusCertGroup.setId("150");
		editorBonusCertGroup.setName("Управление начислениями по сертификатам");
		ArrayList<PermissionField> rightEditorBonusCertGroup = new ArrayList<>();
		rightEditorBonusCertGroup.add(new PermissionField(CERTIFICATE_ASSETS_CONTROLLER, "cancelAssetButton", ENABLE));
		rightEditorBonusCertGroup.add(new PermissionField(CERTIFICATE_ASSETS_CONTROLLER, "addBalanceAssetButton", ENABLE));
		rightEditorBonusCertGroup.add(new PermissionField(CERTIFICATE_ASSETS_CONTROLLER, "subBalanceAssetButton", ENABLE));
		rightEditorBonusCertGroup.add(new PermissionField(CERTIFICATE_ASSETS_CONTROLLER, "statusButton", ENABLE));
		rightEditorBonusCertGroup.add(new PermissionField(CERTIFICATE_ASSETS_CONTROLLER, "transactionsInfoButton", ENABLE));

		rightEditorBonusCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "certificateAssetsBtn", ENABLE));
		rightEditorBonusCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "certificateListAssetsBtn", ENABLE));
		rightEditorBonusCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "certificateGroupAssetsBtn", ENABLE));

		rightEditorBonusCertGroup.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", DISABLE));
		rightEditorBonusCertGroup.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", DISABLE));


		editorBonusCertGroup.setPermissions(rightEditorBonusCertGroup);
		return editorBonusCertGroup;
	}

	private static PermissionRole getViewBonus()
	{
		PermissionRole viewBonus = new PermissionRole();
		viewBonus.setId("120");
		viewBonus.setName("Просмотр бонусов");
		ArrayList<PermissionField> rightViewBonus = new ArrayList<>();
		rightViewBonus.add(new PermissionField(CARD_CONTROLLER, "updateBonusStateBtn", ENABLE));
		rightViewBonus.add(new PermissionField(CARD_CONTROLLER, "cardAssetsBtn", ENABLE));
		rightViewBonus.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "assetsBtn", ENABLE));
		rightViewBonus.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "updateBonusStateBtn", ENABLE));
		rightViewBonus.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "assetsBtn", ENABLE));
		rightViewBonus.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "updateBonusStateBtn", ENABLE));
		rightViewBonus.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "assetsBtn", ENABLE));
		rightViewBonus.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "updateBonusStateBtn", ENABLE));
		rightViewBonus.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "assetsBtn", ENABLE));
		rightViewBonus.add(new PermissionField(CLIENT_EDIT22_LEVEL_CONTROLLER, "updateBonusStateBtn", ENABLE));
		rightViewBonus.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "assetsBtn", ENABLE));
		rightViewBonus.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "updateBonusStateBtn", ENABLE));
		rightViewBonus.add(new PermissionField(CARD_TABLE_EXT2_LEVEL_CONTROLLER, "assetsBtn", ENABLE));
		rightViewBonus.add(new PermissionField(CARD_TABLE_EXT2_LEVEL_CONTROLLER, "updateBonusStateBtn", ENABLE));
		rightViewBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "cancelAssetButton", DISABLE));
		rightViewBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "addBalanceAssetButton", DISABLE));
		rightViewBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "subBalanceAssetButton", DISABLE));
		rightViewBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "statusButton", DISABLE));
		rightViewBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "transactionsInfoButton", ENABLE));
		rightViewBonus.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", DISABLE));
		rightViewBonus.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", DISABLE));
		viewBonus.setPermissions(rightViewBonus);
		return viewBonus;
	}
}
