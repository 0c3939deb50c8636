package su.obvaza.viewstate.impl.permission;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import su.obvaza.loyalty.api.models.PermissionRole;
import su.obvaza.viewstate.impl.bonusautoaccrue.BonusAutoAccrueMainView;
import su.obvaza.viewstate.impl.cards.CardMainView;
import su.obvaza.viewstate.impl.cards.card.CardController;
import su.obvaza.viewstate.impl.cards.card.assets.CardAssetsController;
import su.obvaza.viewstate.impl.cards.card.assets.CertificateAssetsController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit1LevelController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit22LevelController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit2LevelController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit3LevelController;
import su.obvaza.viewstate.impl.cards.card.multi.MultiCardEditorController;
import su.obvaza.viewstate.impl.cards.card.tableext.CardTableExt1LevelController;
import su.obvaza.viewstate.impl.cards.card.tableext.CardTableExt2LevelController;
import su.obvaza.viewstate.impl.cards.cardgroup.CardGroupController;
import su.obvaza.viewstate.impl.cards.cardgroup.CardGroupEditController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit1LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit22LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit2LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit3LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientTable2LevelController;
import su.obvaza.viewstate.impl.cards.client.OperatorClientController;
import su.obvaza.viewstate.impl.cards.client.SimpleClientController;
import su.obvaza.viewstate.impl.cards.organization.OrganizationController;
import su.obvaza.viewstate.impl.cards.organization.OrganizationEditController;
import su.obvaza.viewstate.impl.certificate.CertificateGroupController;
import su.obvaza.viewstate.impl.certificate.CertificateGroupEditController;
import su.obvaza.viewstate.impl.coupon.CouponCampaignTableView;
import su.obvaza.viewstate.impl.coupon.serverview.ServerCouponsView;

@Service
public class PermissionServiceImpl implements PermissionService {

  private static final Logger log = LoggerFactory.getLogger(PermissionServiceImpl.class);

  private static final String CARD_EDIT1_LEVEL_CONTROLLER = CardEdit1LevelController.class.getName();
  private static final String CARD_EDIT2_LEVEL_CONTROLLER = CardEdit2LevelController.class.getName();
  private static final String CARD_CONTROLLER = CardController.class.getName();
  private static final String CARD_EDIT3_LEVEL_CONTROLLER = CardEdit3LevelController.class.getName();
  private static final String CARD_EDIT22_LEVEL_CONTROLLER = CardEdit22LevelController.class
      .getName();
  private static final String CLIENT_EDIT1_LEVEL_CONTROLLER = ClientEdit1LevelController.class
      .getName();
  private static final String CLIENT_EDIT2_LEVEL_CONTROLLER = ClientEdit2LevelController.class
      .getName();
  private static final String CLIENT_EDIT3_LEVEL_CONTROLLER = ClientEdit3LevelController.class
      .getName();
  private static final String CARD_TABLE_EXT1_LEVEL_CONTROLLER = CardTableExt1LevelController.class
      .getName();
  private static final String CARD_TABLE_EXT2_LEVEL_CONTROLLER = CardTableExt2LevelController.class
      .getName();
  private static final String MULTI_CARD_EDITOR_CONTROLLER = MultiCardEditorController.class
      .getName();
  private static final String CARD_MAIN_VIEW = CardMainView.class.getName();
  private static final String SIMPLE_CLIENT_CONTROLLER = SimpleClientController.class.getName();
  private static final String OPERATOR_CLIENT_CONTROLLER = OperatorClientController.class.getName();
  private static final String CLIENT_EDIT22_LEVEL_CONTROLLER = ClientEdit22LevelController.class
      .getName();
  private static final String CLIENT_TABLE2_LEVEL_CONTROLLER = ClientTable2LevelController.class
      .getName();
  private static final String CARD_GROUP_CONTROLLER = CardGroupController.class.getName();
  private static final String CARD_GROUP_EDIT_CONTROLLER = CardGroupEditController.class.getName();
  private static final String COUPON_VIEW_CONTROLLER = ServerCouponsView.class.getName();
  private static final String ORGANIZATION_CONTROLLER = OrganizationController.class.getName();
  private static final String ORGANIZATION_EDIT_CONTROLLER = OrganizationEditController.class
      .getName();
  private static final String CERTIFICATE_GROUP_CONTROLLER = CertificateGroupController.class
      .getName();
  private static final String CERTIFICATE_GROUP_EDIT_CONTROLLER = CertificateGroupEditController.class
      .getName();
  private static final String CARD_ASSETS_CONTROLLER = CardAssetsController.class.getName();
  private static final String CERTIFICATE_ASSETS_CONTROLLER = CertificateAssetsController.class
      .getName();
  private static final String BONUS_AUTO_ACCRUE_MAIN_VIEW = BonusAutoAccrueMainView.class
      .getName();

  private static final String COUPON_CAMPAIGN_TABLE_VIEW = CouponCampaignTableView.class.getName();

  private static final String CARD_TAB = "cardTab";
  private static final String ADD_CARD_BTN = "addCardBtn";
  private static final String EDIT_CARD_BTN = "editCardBtn";
  private static final String REMOVE_CARD_BTN = "removeCardBtn";
  private static final String HISTORY_CHANGE_BTN = "historyChangeBtn";
  private static final String MULTI_ADD_CARD_BTN = "multiAddCardBtn";
  private static final String MULTI_EDIT_CARD_BTN = "multiEditCardBtn";
  private static final String CLIENT = "client";
  private static final String OK_BUTTON = "okButton";
  private static final String ID_CARD = "idcard";
  private static final String BEG_DATE = "begDate";
  private static final String END_DATE = "endDate";
  private static final String CARD_SUM = "cardSum";
  private static final String MULTIPLICATOR = "multiplicator";
  private static final String MULTIPLICATOR_CURRENT = "multiplicatorcurrent";
  private static final String DISCOUNT_PERCENT = "discountpercent";
  private static final String PINCODE = "pincode";
  private static final String PURCHASES = "purchases";
  private static final String SELECT_CLIENT = "selectClient";
  private static final String CLEAR_CLIENT = "clearClient";
  private static final String BASE_CARD_FIELDS = "baseCardFields";
  private static final String MORE_CARD_FIELDS = "moreCardFields";
  private static final String COLLAPSEABLE_FIELDS = "collapseableFields";
  private static final String CARDGROUP = "cardgroup";
  private static final String SPECIAL_DATE1_ENABLED = "specialDate1Enabled";
  private static final String EDIT_CLIENT = "editClient";
  private static final String BONUS_STATE_COMBOBOX = "bonusState";
  private static final String BIND_ACCOUNT_BTN = "bindAccountBtn";
  private static final String CANCEL_ASSET_BUTTON = "cancelAssetButton";
  private static final String ADD_BALANCE_ASSET_BUTTON = "addBalanceAssetButton";
  private static final String SUB_BALANCE_ASSET_BUTTON = "subBalanceAssetButton";
  private static final String STATUS_BUTTON = "statusButton";
  private static final String TRANSACTIONS_INFO_BUTTON = "transactionsInfoButton";
  private static final String ORGANIZATION_COMPOSITE_FLD = "organizationCompositeFld";
  private static final String OK_BTN = "okBtn";
  private static final String ORGANIZATION_TAB = "organizationTab";
  private static final String ADD_NEW_CARD = "addNewCard";
  private static final String CLIENT_TAB = "clientTab";
  private static final String ADD_CLIENT_BTN = "addClientBtn";
  private static final String REMOVE_CLIENT_BTN = "removeClientBtn";
  private static final String EDIT_CLIENT_BTN = "editClientBtn";
  private static final String SPECIAL_DATE1_VL = "specialDate1VL";
  private static final String SPECIAL_DATE2_VL = "specialDate2VL";
  private static final String SPECIAL_DATE3_VL = "specialDate3VL";
  private static final String SPECIAL_DATE1_NAME = "specialDate1Name";
  private static final String SPECIAL_DATE2_NAME = "specialDate2Name";
  private static final String SPECIAL_DATE3_NAME = "specialDate3Name";
  private static final String EXTENDED_OPTIONS = "extendedOptions";
  private static final String BASE_FIELDS = "baseFields";
  private static final String MORE_FIELDS = "moreFields";
  private static final String REMOVE_BTN = "removeBtn";
  private static final String UPDATE_BONUS_STATE_BTN = "updateBonusStateBtn";
  private static final String CARD_ASSETS_BTN = "cardAssetsBtn";
  private static final String ASSETS_BTN = "assetsBtn";
  private static final String CARDGROUP_LAYOUT = "cardgroupLayout";
  private static final String CARD_GROUP_TAB = "cardGroupTab";
  private static final String ADD_CARD_GROUP = "addCardGroup";
  private static final String EDIT_CARD_GROUP = "editCardGroup";
  private static final String REMOVE_CARD_GROUP = "removeCardGroup";
  private static final String CARD_GROUP_EDIT_PANEL = "cardGroupEditPanel";
  private static final String ADD_ORGANIZATION = "addOrganization";
  private static final String EDIT_ORGANIZATION = "editOrganization";
  private static final String REMOVE_ORGANIZATION = "removeOrganization";
  private static final String CARD_GROUP_ASSET_BTN = "cardGroupAssetBtn";
  private static final String ORGANIZATION_EDIT_PANEL = "organizationEditPanel";
  private static final String CERTIFICATE_GROUP_GRID_ROOT = "certificateGroupGridRoot";
  private static final String ADD_CERTIFICATE_GROUP_BTN = "addCertificateGroupBtn";
  private static final String EDIT_CERTIFICATE_GROUP_BTN = "editCertificateGroupBtn";
  private static final String REMOVE_CERTIFICATE_GROUP_BTN = "removeCertificateGroupBtn";
  private static final String GENERATE_CERTIFICATE_BTN = "generateCertificateBtn";
  private static final String INPUT_METHOD_SELECT = "inputMethodSelect";
  private static final String CODE = "code";
  private static final String NAME = "name";
  private static final String RANGEFROM = "rangefrom";
  private static final String RANGETO = "rangeto";
  private static final String SUM = "sum";
  private static final String MINSUM = "minsum";
  private static final String MAXSUM = "maxsum";

  private static final String MULTIPLESUM = "multiplesum";
  private static final String TMCCODE = "tmccode";

  private static final String FULLY_SPEND_CHECK = "fullySpendCheck";
  private static final String DEPTCODE = "deptcode";
  private static final String REGEXPATTERN = "regexpattern";
  private static final String SKIP_LAST_SYMBOL_CHECK = "skipLastSymbolCheck";

  private static final String VATCODE = "vatcode";
  private static final String PAYMANT_OBJECT = "paymentobject";

  private static final String CERTIFICATE_ASSETS_BTN = "certificateAssetsBtn";
  private static final String CERTIFICATE_LIST_ASSETS_BTN = "certificateListAssetsBtn";
  private static final String CERTIFICATE_GROUP_ASSETS_BTN = "certificateGroupAssetsBtn";
  private static final String REMOVE_COUPON_BTN = "removeCouponsBtn";
  private static final String SHOPCODE = "shopcode";
  private static final String SCHEDULE_TAB = "scheduleTab";

  private static final String SERVER_COUPONS_BTN = "serverCouponsBtn";
  private static final String LIFE_LIMIT_BTN = "addHeaderLiveLimitBtn";

  private MongoTemplate mongoTemplate;

  @Autowired
  public PermissionServiceImpl(MongoTemplate mongoTemplate) {
    this.mongoTemplate = mongoTemplate;
  }

  private static List<PermissionRole> createPermissionRoles() {
    List<PermissionRole> permissionRoles = new ArrayList<>();

    permissionRoles.add(getSeniorOperatorCC());
    permissionRoles.add(getOperatorCC());
    permissionRoles.add(getOperatorLoyalty());

    permissionRoles.add(getEditorCard());
    permissionRoles.add(getViewCard());

    permissionRoles.add(getEditorClient());
    permissionRoles.add(getViewClient());

    permissionRoles.add(getEditorCardGroup());
    permissionRoles.add(getViewCardGroup());
    permissionRoles.add(getEditorBonus());
    permissionRoles.add(getViewBonus());

    permissionRoles.add(getEditorCertGroup());
    permissionRoles.add(getViewCertGroup());

    permissionRoles.add(getEditorOrganization());
    permissionRoles.add(getViewOrganization());
    permissionRoles.add(getEditorBonusCertGroup());
    permissionRoles.add(getCouponsControl());

    // built-in system role
    PermissionRole systemRoot = new PermissionRole();
    systemRoot.setId("10");
    systemRoot.setName("Системная");
    permissionRoles.add(systemRoot);

    return permissionRoles;
  }

}
