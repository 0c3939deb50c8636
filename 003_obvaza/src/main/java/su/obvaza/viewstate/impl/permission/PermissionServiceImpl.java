/*
 * Seeds a MongoDB store with fixed permission roles and reads them back. Each role pairs an id and
 * a display name with a list of PermissionField entries. Each entry binds three things: a view or
 * controller, identified by its fully-qualified class name; a component key; and an ENABLE or
 * DISABLE right. After injection, init drops the collection mapped to PermissionRole and counts
 * documents in the collection named by the class's full name. When that count is zero, it builds
 * the role list through the static builders and hands it to save, which writes each role through
 * MongoTemplate. findAllPermissionRole returns whatever the mapped collection holds, and the
 * builders share no state: each creates a fresh role and a fresh list.
 */
package su.obvaza.viewstate.impl.permission;

import static su.obvaza.loyalty.api.models.PermissionField.PermissionRight.DISABLE;
import static su.obvaza.loyalty.api.models.PermissionField.PermissionRight.ENABLE;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;
import su.obvaza.loyalty.api.models.PermissionField;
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

// Class-name constants identify views and controllers; the editor-card role
// is built from a list of field rights bound to them.
@Service
public class PermissionServiceImpl implements PermissionService {

  /**
   * Shared static logger. init writes one info line when it seeds, and save(Iterable) writes one
   * debug line per role after that role has been written.
   */
  private static final Logger log = LoggerFactory.getLogger(PermissionServiceImpl.class);

  /**
   * Each view or controller key is the fully-qualified name from Class.getName(), for example
   * "su.obvaza.viewstate.impl.cards.card.edit.CardEdit1LevelController" here. Moving or renaming
   * one of these classes therefore changes the key carried by every PermissionField built with
   * that constant. Because the key comes from a class literal, a removed or renamed class breaks
   * compilation here instead of leaving a stale string behind.
   */
  private static final String CARD_EDIT1_LEVEL_CONTROLLER = CardEdit1LevelController.class.getName();
  private static final String CARD_EDIT2_LEVEL_CONTROLLER = CardEdit2LevelController.class.getName();
  /**
   * Key for the card list controller. Its add, edit, remove, multi-add, multi-edit, bonus refresh
   * and asset buttons are the entries that vary most between the operator roles (20, 30, 40), the
   * card roles (50, 60) and the bonus roles (110, 120).
   */
  private static final String CARD_CONTROLLER = CardController.class.getName();
  /**
   * Key for the level 3 card editor. Only the card roles 50 and 60 and the client roles 70 and 80
   * reference it, the latter through editClient. Roles 20, 30 and 40 add no entry for it.
   */
  private static final String CARD_EDIT3_LEVEL_CONTROLLER = CardEdit3LevelController.class.getName();
  /**
   * Key for the level 22 card editor. Role 30 is the one operator role that lists its fields,
   * mostly as DISABLE. Roles 50 and 60 list its value keys, and roles 70 and 80 list its
   * editClient key.
   */
  private static final String CARD_EDIT22_LEVEL_CONTROLLER = CardEdit22LevelController.class
      .getName();
  /**
   * Client editor keys at levels 1, 2, 3 and 22. Levels 1 and 2 get entries from roles 20, 30 and
   * 40. Level 3 appears in roles 70, 80, 110 and 120 and in the editCardBtn entries of roles 50
   * and 60. Level 22 appears only in roles 70, 80, 110 and 120.
   */
  private static final String CLIENT_EDIT1_LEVEL_CONTROLLER = ClientEdit1LevelController.class
      .getName();
  private static final String CLIENT_EDIT2_LEVEL_CONTROLLER = ClientEdit2LevelController.class
      .getName();
  private static final String CLIENT_EDIT3_LEVEL_CONTROLLER = ClientEdit3LevelController.class
      .getName();
  /**
   * Card table extension keys. Level 1 is configured by roles 20, 30, 50, 60, 110 and 120, and
   * level 2 only by 50, 60, 110 and 120. On these windows the add key is addNewCard, not
   * addCardBtn.
   */
  private static final String CARD_TABLE_EXT1_LEVEL_CONTROLLER = CardTableExt1LevelController.class
      .getName();
  private static final String CARD_TABLE_EXT2_LEVEL_CONTROLLER = CardTableExt2LevelController.class
      .getName();
  /**
   * Key for the multi-card editor. Its single cardgroupLayout entry is DISABLE in roles 20 and 30
   * and ENABLE in role 50; no other role lists it.
   */
  private static final String MULTI_CARD_EDITOR_CONTROLLER = MultiCardEditorController.class
      .getName();
  /**
   * Key for the main card view, whose four tabs (clientTab, cardTab, cardGroupTab and
   * organizationTab) are switched per role. The certificate, bonus and coupon roles add no tab
   * entry under this key.
   */
  private static final String CARD_MAIN_VIEW = CardMainView.class.getName();
  /**
   * Keys for the two client list controllers. In every role that lists them, both get identical
   * entries: four buttons in roles 20, 30, 70 and 80, and three in role 40, which has no
   * historyChangeBtn.
   */
  private static final String SIMPLE_CLIENT_CONTROLLER = SimpleClientController.class.getName();
  private static final String OPERATOR_CLIENT_CONTROLLER = OperatorClientController.class.getName();
  private static final String CLIENT_EDIT22_LEVEL_CONTROLLER = ClientEdit22LevelController.class
      .getName();
  /**
   * Key for the level 2 client table. Roles 20 and 80 enable only its edit button, while roles 30
   * and 70 enable add, edit and remove.
   */
  private static final String CLIENT_TABLE2_LEVEL_CONTROLLER = ClientTable2LevelController.class
      .getName();
  /**
   * Card group keys. The list controller carries add, edit and remove entries, and the edit
   * controller carries okBtn and cardGroupEditPanel. Only roles 90 and 100 use these keys.
   */
  private static final String CARD_GROUP_CONTROLLER = CardGroupController.class.getName();
  private static final String CARD_GROUP_EDIT_CONTROLLER = CardGroupEditController.class.getName();
  /**
   * This key holds ServerCouponsView's class name, whatever the constant is called. Role 180 is
   * the only role that references it, and it enables removeCouponsBtn there.
   */
  private static final String COUPON_VIEW_CONTROLLER = ServerCouponsView.class.getName();
  /**
   * Organization keys, used only by roles 160 and 170. They follow the same shape as the card
   * group keys: add, edit and remove on the list, and okBtn plus a panel on the edit controller.
   */
  private static final String ORGANIZATION_CONTROLLER = OrganizationController.class.getName();
  private static final String ORGANIZATION_EDIT_CONTROLLER = OrganizationEditController.class
      .getName();
  /**
   * Certificate group keys. Besides the grid and the add, edit, remove and generate buttons set by
   * roles 130 and 140, the list controller carries the three certificate asset buttons that only
   * role 150 lists.
   */
  private static final String CERTIFICATE_GROUP_CONTROLLER = CertificateGroupController.class
      .getName();
  private static final String CERTIFICATE_GROUP_EDIT_CONTROLLER = CertificateGroupEditController.class
      .getName();
  /**
   * Asset window keys for cards and for certificates. Both windows use the same five button keys:
   * statusButton, addBalanceAssetButton, subBalanceAssetButton, cancelAssetButton and
   * transactionsInfoButton. The class key is therefore the only thing that separates a card asset
   * right from a certificate asset right.
   */
  private static final String CARD_ASSETS_CONTROLLER = CardAssetsController.class.getName();
  private static final String CERTIFICATE_ASSETS_CONTROLLER = CertificateAssetsController.class
      .getName();
  /**
   * Key for the bonus auto-accrue view. Each of the seventeen builder roles adds its scheduleTab
   * key as DISABLE, and no role in the seed list sets it to ENABLE.
   */
  private static final String BONUS_AUTO_ACCRUE_MAIN_VIEW = BonusAutoAccrueMainView.class
      .getName();

  /**
   * Key for the coupon campaign table. serverCouponsBtn is DISABLE in every builder role except
   * role 180, which sets it to ENABLE.
   */
  private static final String COUPON_CAMPAIGN_TABLE_VIEW = CouponCampaignTableView.class.getName();

  /**
   * Component keys form the second PermissionField argument and name a tab, button, field or panel
   * inside the window given by the class key. The same key, such as editCardBtn, can appear under
   * several class keys and is told apart only by that class.
   */
  private static final String CARD_TAB = "cardTab";
  /**
   * addCardBtn is the add key on the card list and on client editors, while card tables use
   * addNewCard. Role 50 enables the card list one; roles 20, 30, 40 and 60 disable it.
   */
  private static final String ADD_CARD_BTN = "addCardBtn";
  private static final String EDIT_CARD_BTN = "editCardBtn";
  private static final String REMOVE_CARD_BTN = "removeCardBtn";
  /**
   * historyChangeBtn is set on the client lists by roles 20, 30, 70 and 80, and on the card list
   * by roles 50 and 60; all of these entries are ENABLE.
   */
  private static final String HISTORY_CHANGE_BTN = "historyChangeBtn";
  private static final String MULTI_ADD_CARD_BTN = "multiAddCardBtn";
  private static final String MULTI_EDIT_CARD_BTN = "multiEditCardBtn";
  /**
   * client is a card editor key. Roles 20 and 30 enable it at level 1 and disable it at level 2,
   * role 40 disables it at level 1, and role 60 disables it at level 1 but enables it at levels 2,
   * 3 and 22.
   */
  private static final String CLIENT = "client";
  /**
   * okButton is the confirm key in card and client editors. The card group, organization and
   * certificate group edit controllers use okBtn instead, so the two spellings are not
   * interchangeable.
   */
  private static final String OK_BUTTON = "okButton";
  /**
   * idcard is listed only by roles 40, 50 and 60; roles 20 and 30 set no right for it at any card
   * editor level.
   */
  private static final String ID_CARD = "idcard";
  /**
   * Card date keys. Only roles 50 and 60 ever set them to ENABLE, and role 60 does so only at card
   * editor levels 2, 3 and 22; every operator role disables them.
   */
  private static final String BEG_DATE = "begDate";
  private static final String END_DATE = "endDate";
  /**
   * cardSum and pincode are DISABLE in every operator role and at role 60's level 1. They are
   * ENABLE only in role 50 and in role 60's editors above level 1.
   */
  private static final String CARD_SUM = "cardSum";
  /**
   * multiplicator and multiplicatorcurrent are separate keys, but each role that lists them gives
   * both the same right within the same window.
   */
  private static final String MULTIPLICATOR = "multiplicator";
  private static final String MULTIPLICATOR_CURRENT = "multiplicatorcurrent";
  /**
   * discountpercent is where roles 20 and 30 differ in the card editors: role 20 enables it at
   * levels 1 and 2, while role 30 disables it at levels 1, 2 and 22.
   */
  private static final String DISCOUNT_PERCENT = "discountpercent";
  private static final String PINCODE = "pincode";
  /**
   * purchases: role 20 enables it at card editor levels 1 and 2, role 30 only at level 1, and role
   * 40 disables it.
   */
  private static final String PURCHASES = "purchases";
  /**
   * selectClient and clearClient appear only as card editor keys. Roles 20 and 30 enable them at
   * levels 1 and 2, role 30 disables them at level 22, and role 50 lists them at level 1 only.
   */
  private static final String SELECT_CLIENT = "selectClient";
  private static final String CLEAR_CLIENT = "clearClient";
  /**
   * On card editors, baseCardFields, moreCardFields and collapseableFields play the part that
   * baseFields, moreFields and collapseableFields play on client editors. collapseableFields is
   * the one key shared by both window kinds.
   */
  private static final String BASE_CARD_FIELDS = "baseCardFields";
  private static final String MORE_CARD_FIELDS = "moreCardFields";
  private static final String COLLAPSEABLE_FIELDS = "collapseableFields";
  private static final String CARDGROUP = "cardgroup";
  /**
   * specialDate1Enabled has no counterpart for dates 2 and 3 and appears only in roles 70 and 80.
   * Role 70 lists it for client levels 2, 3 and 22 but not level 1, while role 80 lists it at all
   * four levels.
   */
  private static final String SPECIAL_DATE1_ENABLED = "specialDate1Enabled";
  private static final String EDIT_CLIENT = "editClient";
  /**
   * bonusState and bindAccountBtn are card editor keys that only role 50 enables; roles 20, 30, 40
   * and 60 list them as DISABLE.
   */
  private static final String BONUS_STATE_COMBOBOX = "bonusState";
  private static final String BIND_ACCOUNT_BTN = "bindAccountBtn";
  private static final String CANCEL_ASSET_BUTTON = "cancelAssetButton";
  private static final String ADD_BALANCE_ASSET_BUTTON = "addBalanceAssetButton";
  private static final String SUB_BALANCE_ASSET_BUTTON = "subBalanceAssetButton";
  private static final String STATUS_BUTTON = "statusButton";
  private static final String TRANSACTIONS_INFO_BUTTON = "transactionsInfoButton";
  /**
   * organizationCompositeFld is a client editor key, not an organization window key. Roles 20, 30
   * and 70 enable it, and roles 40 and 80 disable it.
   */
  private static final String ORGANIZATION_COMPOSITE_FLD = "organizationCompositeFld";
  private static final String OK_BTN = "okBtn";
  /**
   * organizationTab and cardGroupTab sit on the same main view class key as clientTab and cardTab.
   * Only roles 160 and 170 list the first, and only 90 and 100 the second.
   */
  private static final String ORGANIZATION_TAB = "organizationTab";
  private static final String ADD_NEW_CARD = "addNewCard";
  private static final String CLIENT_TAB = "clientTab";
  private static final String ADD_CLIENT_BTN = "addClientBtn";
  private static final String REMOVE_CLIENT_BTN = "removeClientBtn";
  private static final String EDIT_CLIENT_BTN = "editClientBtn";
  /**
   * Special date value and name keys come in three numbered pairs. Roles 20 and 30 enable the
   * values but disable the names, roles 70 and 80 enable both, and role 40 disables both.
   */
  private static final String SPECIAL_DATE1_VL = "specialDate1VL";
  private static final String SPECIAL_DATE2_VL = "specialDate2VL";
  private static final String SPECIAL_DATE3_VL = "specialDate3VL";
  private static final String SPECIAL_DATE1_NAME = "specialDate1Name";
  private static final String SPECIAL_DATE2_NAME = "specialDate2Name";
  private static final String SPECIAL_DATE3_NAME = "specialDate3Name";
  /**
   * extendedOptions is enabled at client level 1 by roles 20, 30, 70 and 80 and disabled by role
   * 40. At level 2, role 20 enables it while role 30 disables it.
   */
  private static final String EXTENDED_OPTIONS = "extendedOptions";
  private static final String BASE_FIELDS = "baseFields";
  private static final String MORE_FIELDS = "moreFields";
  /**
   * removeBtn is the client editor's key, distinct from removeClientBtn on client lists. Roles 20
   * and 30 enable it at client level 1 and disable it at level 2.
   */
  private static final String REMOVE_BTN = "removeBtn";
  /**
   * updateBonusStateBtn, cardAssetsBtn and assetsBtn appear on card list, client editor and card
   * table windows. Roles 110 and 120 enable them across all of those windows, while role 40
   * disables them everywhere it lists them.
   */
  private static final String UPDATE_BONUS_STATE_BTN = "updateBonusStateBtn";
  private static final String CARD_ASSETS_BTN = "cardAssetsBtn";
  /**
   * cardAssetsBtn is the card list's asset key, and assetsBtn the asset key on client editors and
   * card tables.
   */
  private static final String ASSETS_BTN = "assetsBtn";
  private static final String CARDGROUP_LAYOUT = "cardgroupLayout";
  private static final String CARD_GROUP_TAB = "cardGroupTab";
  private static final String ADD_CARD_GROUP = "addCardGroup";
  private static final String EDIT_CARD_GROUP = "editCardGroup";
  private static final String REMOVE_CARD_GROUP = "removeCardGroup";
  /**
   * The two edit panel keys are the only edit controller entries that view roles 100 and 170 list,
   * both as DISABLE; editor roles 90 and 160 enable them together with okBtn.
   */
  private static final String CARD_GROUP_EDIT_PANEL = "cardGroupEditPanel";
  private static final String ADD_ORGANIZATION = "addOrganization";
  private static final String EDIT_ORGANIZATION = "editOrganization";
  private static final String REMOVE_ORGANIZATION = "removeOrganization";
  /**
   * cardGroupAssetBtn sits on the card list controller, not a card group controller. Role 110 is
   * the only role that enables it; roles 20, 30 and 40 disable it, and role 120 has no entry for
   * it.
   */
  private static final String CARD_GROUP_ASSET_BTN = "cardGroupAssetBtn";
  private static final String ORGANIZATION_EDIT_PANEL = "organizationEditPanel";
  /**
   * certificateGroupGridRoot is the first certificate list key. Roles 130 and 140 both set it to
   * ENABLE.
   */
  private static final String CERTIFICATE_GROUP_GRID_ROOT = "certificateGroupGridRoot";
  private static final String ADD_CERTIFICATE_GROUP_BTN = "addCertificateGroupBtn";
  private static final String EDIT_CERTIFICATE_GROUP_BTN = "editCertificateGroupBtn";
  private static final String REMOVE_CERTIFICATE_GROUP_BTN = "removeCertificateGroupBtn";
  /**
   * generateCertificateBtn joins add, edit and remove on the certificate group list, and only role
   * 130 enables it.
   */
  private static final String GENERATE_CERTIFICATE_BTN = "generateCertificateBtn";
  private static final String INPUT_METHOD_SELECT = "inputMethodSelect";
  private static final String CODE = "code";
  private static final String NAME = "name";
  /**
   * rangefrom, rangeto, sum, minsum, maxsum and multiplesum are separate keys. Role 130 sets all
   * of them to ENABLE and role 140 sets all of them to DISABLE.
   */
  private static final String RANGEFROM = "rangefrom";
  private static final String RANGETO = "rangeto";
  private static final String SUM = "sum";
  private static final String MINSUM = "minsum";
  private static final String MAXSUM = "maxsum";

  private static final String MULTIPLESUM = "multiplesum";
  private static final String TMCCODE = "tmccode";

  /**
   * fullySpendCheck and skipLastSymbolCheck are listed by both certificate roles, while deptcode
   * and regexpattern are listed only by role 130.
   */
  private static final String FULLY_SPEND_CHECK = "fullySpendCheck";
  private static final String DEPTCODE = "deptcode";
  private static final String REGEXPATTERN = "regexpattern";
  private static final String SKIP_LAST_SYMBOL_CHECK = "skipLastSymbolCheck";

  private static final String VATCODE = "vatcode";
  private static final String PAYMANT_OBJECT = "paymentobject";

  /**
   * The three certificate asset keys on the certificate group list are listed by role 150 alone.
   */
  private static final String CERTIFICATE_ASSETS_BTN = "certificateAssetsBtn";
  private static final String CERTIFICATE_LIST_ASSETS_BTN = "certificateListAssetsBtn";
  private static final String CERTIFICATE_GROUP_ASSETS_BTN = "certificateGroupAssetsBtn";
  /**
   * Holds removeCouponsBtn, in the plural, which is the key role 180 enables on the server coupon
   * view.
   */
  private static final String REMOVE_COUPON_BTN = "removeCouponsBtn";
  /**
   * shopcode is DISABLE for roles 20, 30 and 40 and ENABLE for role 50. Role 60 enables it only at
   * card editor levels 2, 3 and 22.
   */
  private static final String SHOPCODE = "shopcode";
  private static final String SCHEDULE_TAB = "scheduleTab";

  private static final String SERVER_COUPONS_BTN = "serverCouponsBtn";
  /**
   * Holds addHeaderLiveLimitBtn, the last certificate group edit key; role 130 enables it and role
   * 140 disables it.
   */
  private static final String LIFE_LIMIT_BTN = "addHeaderLiveLimitBtn";

  /**
   * Set once by the constructor. Every read and write in this service goes through it, so the
   * roles live in whatever database this MongoTemplate is bound to.
   */
  private MongoTemplate mongoTemplate;

  @Autowired
  public PermissionServiceImpl(MongoTemplate mongoTemplate) {
    this.mongoTemplate = mongoTemplate;
  }

  /**
   * Runs once after injection. A Mongo failure while dropping, counting or saving propagates out
   * of this method and so out of the bean's creation.
   */
  @PostConstruct
  public void init() {
    // Drops the collection Spring Data maps to PermissionRole before any seeding, so every role
    // document saved there earlier is removed first, whatever its contents.
    mongoTemplate.dropCollection(PermissionRole.class);
    // Counts documents in the collection whose name is the string Class.getName() returns,
    // "su.obvaza.loyalty.api.models.PermissionRole". Seeding happens only when that count is zero.
    if (mongoTemplate.getCollection(PermissionRole.class.getName()).count() == 0) {
      // Logged only on the seeding path, so if this line is missing from the log, the count above
      // was non-zero.
      log.info("Init permission roles");
      // The builders run only here, and each call produces new role objects. save then writes them
      // in list order, from role 20 first to the system role 10 last.
      save(createPermissionRoles());
    }
  }

  /**
   * Returns every document in the collection mapped to PermissionRole, in the order Mongo yields
   * them. An empty collection gives an empty list rather than null.
   */
  @Override
  public List<PermissionRole> findAllPermissionRole(){
    return mongoTemplate.findAll(PermissionRole.class);
  }

  /**
   * Saves each role through the single-role overload: one Mongo write per role, with no batching
   * and no transaction. If a write throws, roles earlier in the iteration stay stored and later
   * ones are not written. The method returns the same iterable it was given.
   */
  public <S extends PermissionRole> Iterable<S> save(Iterable<S> entities) {
    for (final PermissionRole permissionRole : entities) {
      save(permissionRole);
      // Logged after the write returns, so each debug line marks a role MongoTemplate accepted.
      // The role is printed through its toString.
      log.debug("Save role {}",permissionRole);
    }
    // Returning the argument itself keeps the caller's generic subtype S.
    return entities;
  }

  /**
   * MongoTemplate.save inserts when no document has the role's id and replaces the stored document
   * when one does. Because the builders set fixed ids from "10" to "180", each role stays at one
   * document however often it is saved.
   */
  public PermissionRole save(PermissionRole role) {
    mongoTemplate.save(role);
    return role;
  }

  /**
   * Assembles the seed list in a fixed order. The three operator roles come first, then editor and
   * viewer pairs for cards, clients, card groups, bonuses, certificate groups and organizations.
   * The certificate bonus role, the coupon role and finally the system role close the list,
   * eighteen roles in all.
   */
  private static List<PermissionRole> createPermissionRoles() {
    List<PermissionRole> permissionRoles = new ArrayList<>();

    // Ids go up in steps of ten. List order follows id order except that role 150 is added after
    // roles 160 and 170.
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
    // The system role gets only an id and a name. No permission list is set on it, so it carries
    // whatever PermissionRole holds by default.
    systemRoot.setId("10");
    systemRoot.setName("Системная");
    // Added last, so it is the final document save writes during seeding.
    permissionRoles.add(systemRoot);

    // A new mutable list on every call; nothing else in this class keeps a reference to it.
    return permissionRoles;
  }

  /**
   * Builds role 20. It covers the main view tabs, the card asset window, the card list, both
   * client lists, card and client editors at levels 1 and 2, card table level 1, the multi-card
   * editor and client table level 2. It has no entries for card editor levels 3 and 22 or client
   * editor levels 3 and 22.
   */
  private static PermissionRole getSeniorOperatorCC() {
    PermissionRole seniorOperatorCC = new PermissionRole();
    seniorOperatorCC.setId("20");
    seniorOperatorCC.setName("Старший оператор call-центра");
    // Each pair of class key and component key appears at most once in this list. The list is
    // attached to the role only at the end of the builder.
    ArrayList<PermissionField> rightSeniorOperatorCC = new ArrayList<>();
    // на карте
    rightSeniorOperatorCC.add(new PermissionField(CARD_MAIN_VIEW,
        "clientTab",
        PermissionField.PermissionRight.ENABLE));
    rightSeniorOperatorCC.add(new PermissionField(CARD_MAIN_VIEW,
        "cardTab",
        PermissionField.PermissionRight.ENABLE));

    // All five card asset buttons are ENABLE for role 20, whereas role 30 keeps only statusButton
    // enabled among them.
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
    // On the card list, role 20 disables adding one card, adding several and the group asset
    // button. Editing, removing, bonus refresh, card assets and multi-edit stay enabled, and the
    // list has no historyChangeBtn entry.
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
    // SIMPLE_CLIENT_CONTROLLER receives the same four buttons, with the same rights, that
    // OPERATOR_CLIENT_CONTROLLER received just above.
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

    // Card editor level 1 gets twenty entries here, one per component key. idcard is not among
    // them, so this role sets no right for that field at this level.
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

    // Both multiplicator keys, both dates, cardSum, pincode, shopcode, bonusState and
    // bindAccountBtn are DISABLE here. That leaves client, cardgroup, the client buttons,
    // discountpercent, purchases and the three section keys enabled in this window.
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
    // discountpercent is enabled here and again at level 2 for role 20; it is the key where role
    // 30's level 1 entries differ from these.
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
    // Level 2 mirrors level 1 entry for entry, except that client is DISABLE here while
    // selectClient, clearClient and editClient stay ENABLE.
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
    // This closes the twenty card editor level 2 entries. As at level 1, idcard is not listed.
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
    // At client editor level 1, every button role 20 lists is enabled: add card, remove, assets,
    // bonus refresh, edit card and extended options. Among the client level 1 entries, only the
    // three special date names are DISABLE.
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
    // The three specialDate VL keys are enabled while the matching Name keys below are disabled.
    // Roles 20 and 30 share this split at client levels 1 and 2.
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
    // Level 2 lists the same seventeen keys as level 1 in a different order. Nothing in this class
    // reads that order back.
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
    // Unlike level 1, addCardBtn, removeBtn and editCardBtn are DISABLE at level 2 for role 20,
    // while assets and bonus refresh stay enabled.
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
    // All four card table level 1 keys are DISABLE for role 20, whereas role 30 enables edit,
    // bonus refresh and assets on the same window.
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
    // Role 20 enables only the edit button on client table level 2. Add and remove are disabled
    // here, but role 30 enables them.
    rightSeniorOperatorCC.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER,
        "editClientBtn",
        PermissionField.PermissionRight.ENABLE)); // редактировать
    rightSeniorOperatorCC.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER,
        "removeClientBtn",
        PermissionField.PermissionRight.DISABLE)); // удалить

    // This scheduleTab entry, DISABLE, is repeated near the end of all seventeen builder lists,
    // with the same class key and the same right each time.
    rightSeniorOperatorCC.add(new PermissionField(
        BONUS_AUTO_ACCRUE_MAIN_VIEW,
        "scheduleTab",
        PermissionField.PermissionRight.DISABLE)); // запрещаем переходить на таб "Расписание"

    // купоны - запрещаем переходить на управление серверными купонами
    rightSeniorOperatorCC.add(new PermissionField(
        COUPON_CAMPAIGN_TABLE_VIEW,
        "serverCouponsBtn",
        PermissionField.PermissionRight.DISABLE));

    // The list is handed to the role only after all entries are added. The role is returned
    // unsaved; init persists it later through save.
    seniorOperatorCC.setPermissions(rightSeniorOperatorCC);
    return seniorOperatorCC;
  }

  /**
  * id = 30 Оператор call-центра
  * */
  private static PermissionRole getOperatorCC() {
    // Builds role 30, covering role 20's windows plus a card editor level 22 block. It disables
    // the card asset add, subtract, cancel and transaction buttons, discountpercent, level 2
    // purchases and level 2 extendedOptions. It enables more on card table level 1 and client
    // table level 2 than role 20 does.
    PermissionRole operatorCC = new PermissionRole();
    operatorCC.setId("30");
    operatorCC.setName("Оператор call-центра");

    ArrayList<PermissionField> rightOperatorCC = new ArrayList<>();
    rightOperatorCC.add(new PermissionField(CARD_MAIN_VIEW, "clientTab", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_MAIN_VIEW, "cardTab", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_ASSETS_CONTROLLER, "statusButton", PermissionField.PermissionRight.ENABLE));
    // Of the five card asset buttons, only statusButton stays ENABLE for role 30.
    rightOperatorCC.add(new PermissionField(CARD_ASSETS_CONTROLLER, "addBalanceAssetButton", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_ASSETS_CONTROLLER, "subBalanceAssetButton", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_ASSETS_CONTROLLER, "cancelAssetButton", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_ASSETS_CONTROLLER, "transactionsInfoButton", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_CONTROLLER, "removeCardBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_CONTROLLER, "updateBonusStateBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_CONTROLLER, "cardAssetsBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_CONTROLLER, "cardGroupAssetBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_CONTROLLER, "multiAddCardBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_CONTROLLER, "multiEditCardBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "removeClientBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "historyChangeBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "removeClientBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "historyChangeBtn", PermissionField.PermissionRight.ENABLE));
    // Card editor level 1 for role 30 has the same twenty keys as role 20, and discountpercent is
    // the only one whose right differs.
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "client", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "cardgroup", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "selectClient", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "clearClient", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "multiplicatorcurrent", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "multiplicator", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "okButton", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "begDate", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "endDate", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "pincode", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "cardSum", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "purchases", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "baseCardFields", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "moreCardFields", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "discountpercent", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "shopcode", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "bonusState", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "bindAccountBtn", PermissionField.PermissionRight.DISABLE));
    // At card editor level 2, role 30 disables client, discountpercent and purchases; of these,
    // only client is also disabled by role 20.
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "client", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "cardgroup", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "selectClient", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "clearClient", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "multiplicatorcurrent", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "multiplicator", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "okButton", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "begDate", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "endDate", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "discountpercent", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "pincode", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "cardSum", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "purchases", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "baseCardFields", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "moreCardFields", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "shopcode", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "bonusState", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "bindAccountBtn", PermissionField.PermissionRight.DISABLE));
    // Client editor level 1 rights here match role 20's, key for key and right for right.
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "organizationCompositeFld", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "okButton", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "removeBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "assetsBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "updateBonusStateBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "extendedOptions", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate1VL", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate2VL", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate3VL", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate1Name", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate2Name", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate3Name", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "baseFields", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "moreFields", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.ENABLE));
    // Client editor level 2 differs from role 20 only in extendedOptions, which is DISABLE here.
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "organizationCompositeFld", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate1VL", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate2VL", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate3VL", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate1Name", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate2Name", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate3Name", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "extendedOptions", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "okButton", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "removeBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "assetsBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "updateBonusStateBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "baseFields", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "moreFields", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.ENABLE));
    // On card table level 1, addNewCard is DISABLE but edit, bonus refresh and assets are ENABLE,
    // unlike role 20, which disables all four.
    rightOperatorCC.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "addNewCard", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "updateBonusStateBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "assetsBtn", PermissionField.PermissionRight.ENABLE));
    // Among the operator roles, only role 30 lists card editor level 22. Of its twenty keys, only
    // okButton, baseCardFields, moreCardFields and collapseableFields are ENABLE.
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "client", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "cardgroup", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "selectClient", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "clearClient", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "multiplicatorcurrent", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "multiplicator", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "okButton", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "begDate", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "endDate", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "discountpercent", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "purchases", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "baseCardFields", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "moreCardFields", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "collapseableFields", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "pincode", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "cardSum", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "shopcode", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "bonusState", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "bindAccountBtn", PermissionField.PermissionRight.DISABLE));
    // The multi-card editor's group layout is disabled, the same as in role 20.
    rightOperatorCC.add(new PermissionField(MULTI_CARD_EDITOR_CONTROLLER, "cardgroupLayout", PermissionField.PermissionRight.DISABLE));
    // All three client table level 2 buttons are ENABLE for role 30, where role 20 enables only
    // edit.
    rightOperatorCC.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "removeClientBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorCC.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
    rightOperatorCC.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));
    // Role 30's list is attached whole at the end, in the same way as in role 20's builder.
    operatorCC.setPermissions(rightOperatorCC);
    return operatorCC;
  }

  /**
   * Builds role 40, whose entries are mostly DISABLE. Apart from the two main view tabs, the only
   * ENABLE entries are editCardBtn on the card list, editClientBtn on both client lists and
   * collapseableFields in card editor level 1. The client editors at levels 1 and 2 get no ENABLE
   * entry at all.
   */
  private static PermissionRole getOperatorLoyalty() {
    final PermissionRole operatorLoyalty = new PermissionRole();
    operatorLoyalty.setId("40");
    operatorLoyalty.setName("Оператор лояльности");
    final ArrayList<PermissionField> rightOperatorLoyalty = new ArrayList<>();

    rightOperatorLoyalty.add(
        new PermissionField(CARD_MAIN_VIEW, "clientTab", PermissionField.PermissionRight.ENABLE));
    rightOperatorLoyalty
        .add(new PermissionField(CARD_MAIN_VIEW, "cardTab", PermissionField.PermissionRight.ENABLE));
    // Every card list button except editCardBtn is disabled, including the bonus refresh and card
    // asset buttons that roles 20 and 30 enable.
    rightOperatorLoyalty
        .add(new PermissionField(CARD_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty
        .add(new PermissionField(CARD_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CARD_CONTROLLER, "removeCardBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CARD_CONTROLLER, "updateBonusStateBtn",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CARD_CONTROLLER, "cardAssetsBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CARD_CONTROLLER, "cardGroupAssetBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CARD_CONTROLLER, "multiAddCardBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CARD_CONTROLLER, "multiEditCardBtn", PermissionField.PermissionRight.DISABLE));

    // Role 40 lists add, remove and edit on both client lists, but no historyChangeBtn entry.
    rightOperatorLoyalty.add(
        new PermissionField(OPERATOR_CLIENT_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "removeClientBtn",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(OPERATOR_CLIENT_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));

    rightOperatorLoyalty.add(
        new PermissionField(SIMPLE_CLIENT_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "removeClientBtn",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(SIMPLE_CLIENT_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));

    // Card editor level 1 is the only card editor this role configures. It lists idcard, which
    // roles 20 and 30 do not, and lists no okButton, editClient, selectClient or clearClient.
    rightOperatorLoyalty.add(
        new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "client", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "idcard", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "cardgroup",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty
        .add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "begDate", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty
        .add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "endDate", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty
        .add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "cardSum", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "multiplicator",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "multiplicatorcurrent",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "discountpercent",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty
        .add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "pincode", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty
        .add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "purchases", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "baseCardFields",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "moreCardFields",
        PermissionField.PermissionRight.DISABLE));
    // collapseableFields is the one ENABLE entry among this role's card editor keys.
    rightOperatorLoyalty.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "collapseableFields",
        PermissionField.PermissionRight.ENABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "shopcode", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "bonusState", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "bindAccountBtn",
        PermissionField.PermissionRight.DISABLE));

    // Every client editor level 1 entry is DISABLE, and no okButton entry is listed for that
    // window.
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "organizationCompositeFld",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty
        .add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "removeBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty
        .add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "assetsBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "updateBonusStateBtn",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "extendedOptions",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate1VL",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate2VL",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate3VL",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate1Name",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate2Name",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate3Name",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "baseFields", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "moreFields", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "collapseableFields",
        PermissionField.PermissionRight.DISABLE));

    // Client editor level 2 repeats level 1's DISABLE entries, without organizationCompositeFld:
    // fifteen keys against sixteen.
    rightOperatorLoyalty.add(
        new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "addCardBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty
        .add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "removeBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty
        .add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "assetsBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "updateBonusStateBtn",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "extendedOptions",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate1VL",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate2VL",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate3VL",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate1Name",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate2Name",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "specialDate3Name",
        PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "baseFields", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(
        new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "moreFields", PermissionField.PermissionRight.DISABLE));
    rightOperatorLoyalty.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "collapseableFields",
        PermissionField.PermissionRight.DISABLE));

    rightOperatorLoyalty.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab",
        PermissionField.PermissionRight.DISABLE));

    rightOperatorLoyalty.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn",
        PermissionField.PermissionRight.DISABLE));

    // The finished list is attached just before return, as in the other builders.
    operatorLoyalty.setPermissions(rightOperatorLoyalty);
    return operatorLoyalty;
  }

  /**
   * Builds role 50, whose entries are all ENABLE except the closing scheduleTab and
   * serverCouponsBtn pair. It covers the card list, all four card editor levels, card editing from
   * client editors 1 to 3, both card table levels and the multi-card editor.
   */
  private static PermissionRole getEditorCard() {
    PermissionRole editorCard = new PermissionRole();
    editorCard.setId("50");
    editorCard.setName("Управление картами");
    ArrayList<PermissionField> rightEditorCard = new ArrayList<>();
    // From here on, the static imports let the builders write ENABLE and DISABLE without the
    // PermissionField.PermissionRight prefix; they are the same enum constants the other builders
    // spell out. Only cardTab is listed on the main view, so this role has no clientTab entry.
    rightEditorCard.add(new PermissionField(CARD_MAIN_VIEW, "cardTab", ENABLE));
    // The card list entries include historyChangeBtn but none of the bonus refresh or asset
    // buttons; those are listed by roles 110 and 120.
    rightEditorCard.add(new PermissionField(CARD_CONTROLLER, "addCardBtn", ENABLE));
    rightEditorCard.add(new PermissionField(CARD_CONTROLLER, "editCardBtn", ENABLE));
    rightEditorCard.add(new PermissionField(CARD_CONTROLLER, "removeCardBtn", ENABLE));
    rightEditorCard.add(new PermissionField(CARD_CONTROLLER, "historyChangeBtn", ENABLE));
    rightEditorCard.add(new PermissionField(CARD_CONTROLLER, "multiAddCardBtn", ENABLE));
    rightEditorCard.add(new PermissionField(CARD_CONTROLLER, "multiEditCardBtn", ENABLE));

    // Card editor level 1 gets twenty keys, including selectClient and clearClient, which levels
    // 2, 3 and 22 below do not list. editClient appears in no card editor entry of this role.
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

    // Levels 2, 3 and 22 each get the same eighteen keys, all ENABLE.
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

    // editCardBtn is enabled inside client editors 1 to 3. Client editor level 22 has no
    // editCardBtn entry in this role.
    rightEditorCard.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "editCardBtn", ENABLE));
    rightEditorCard.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "editCardBtn", ENABLE));
    rightEditorCard.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "editCardBtn", ENABLE));

    // Card tables at levels 1 and 2 get addNewCard and editCardBtn. The bonus refresh and asset
    // keys on these windows come only from roles 20 and 30 (level 1) and from roles 110 and 120.
    rightEditorCard.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "addNewCard", ENABLE));
    rightEditorCard.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "editCardBtn", ENABLE));

    rightEditorCard.add(new PermissionField(CARD_TABLE_EXT2_LEVEL_CONTROLLER, "addNewCard", ENABLE));
    rightEditorCard.add(new PermissionField(CARD_TABLE_EXT2_LEVEL_CONTROLLER, "editCardBtn", ENABLE));

    // Role 50 is the only role that enables the multi-card editor's cardgroupLayout; roles 20 and
    // 30 disable it.
    rightEditorCard.add(new PermissionField(MULTI_CARD_EDITOR_CONTROLLER, "cardgroupLayout", ENABLE));

    // This closing pair holds the only DISABLE rights in role 50.
    rightEditorCard.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", DISABLE));
    rightEditorCard.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn",    DISABLE));
    editorCard.setPermissions(rightEditorCard);
    return editorCard;
  }

  /**
   * Builds role 60. On its card list, only editCardBtn and historyChangeBtn are enabled. Card
   * editor level 1 is almost all DISABLE, while levels 2, 3 and 22 enable the value keys and
   * disable the three section keys, bonusState and bindAccountBtn.
   */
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

    // At level 1, every key is DISABLE except collapseableFields, and no okButton entry is listed.
    // These are the same seventeen keys and rights that role 40 lists for this window.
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

    // Level 2 turns around most of level 1: the value keys from client through purchases, plus
    // shopcode, are ENABLE, while baseCardFields, moreCardFields, collapseableFields, bonusState
    // and bindAccountBtn are DISABLE.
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

    // Levels 3 and 22 repeat level 2's rights for each key they list, but they list no cardgroup
    // entry, giving sixteen keys each.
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

    // editCardBtn is enabled in client editors 1 to 3, matching role 50's entries for those
    // windows.
    rightViewCard.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));
    rightViewCard.add(new PermissionField(CLIENT_EDIT2_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));
    rightViewCard.add(new PermissionField(CLIENT_EDIT3_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));

    // On both card table levels, addNewCard is DISABLE and editCardBtn is ENABLE.
    rightViewCard.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "addNewCard", PermissionField.PermissionRight.DISABLE));
    rightViewCard.add(new PermissionField(CARD_TABLE_EXT1_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));

    rightViewCard.add(new PermissionField(CARD_TABLE_EXT2_LEVEL_CONTROLLER, "addNewCard", PermissionField.PermissionRight.DISABLE));
    rightViewCard.add(new PermissionField(CARD_TABLE_EXT2_LEVEL_CONTROLLER, "editCardBtn", PermissionField.PermissionRight.ENABLE));

    rightViewCard.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
    rightViewCard.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));

    // The list is attached once all entries are added; the role is returned without being saved.
    viewCard.setPermissions(rightViewCard);

    return viewCard;
  }

  /**
   * Builds role 70, all ENABLE apart from the closing pair. It covers the client tab, both client
   * lists, client editors at levels 1, 2, 3 and 22, editClient in each card editor level and
   * client table level 2.
   */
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
    // Client editor level 1 gets fourteen keys. specialDate1Enabled is listed from level 2 on, so
    // levels 2, 3 and 22 get fifteen each.
    rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "organizationCompositeFld", PermissionField.PermissionRight.ENABLE));
    rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate1VL", PermissionField.PermissionRight.ENABLE));
    rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate2VL", PermissionField.PermissionRight.ENABLE));
    rightEditorClient.add(new PermissionField(CLIENT_EDIT1_LEVEL_CONTROLLER, "specialDate3VL", PermissionField.PermissionRight.ENABLE));

    // The special date name keys are ENABLE here, whereas roles 20 and 30 disable them.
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
    // editClient on every card editor level is set ENABLE here and in role 80, while role 50 never
    // lists it.
    rightEditorClient.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
    rightEditorClient.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
    rightEditorClient.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
    rightEditorClient.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
    // All three client table level 2 buttons are enabled, as in role 30.
    rightEditorClient.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.ENABLE));
    rightEditorClient.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));
    rightEditorClient.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "removeClientBtn", PermissionField.PermissionRight.ENABLE));
    // скрыть вкладку расписания в автоначислении бонусов
    rightEditorClient.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
    // скрыть кнопку серверного формирования купонов
    rightEditorClient.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));

    // No assetsBtn, updateBonusStateBtn or editCardBtn entry appears in this role; those client
    // editor keys come from the bonus and card roles.
    editorClient.setPermissions(rightEditorClient);
    return editorClient;
  }

  /**
  * Роль-темплейт для разрешений - Просмотр клиентов
  */
  private static PermissionRole getViewClient() {
    // Role 80 covers role 70's windows. On every client editor level, the special date keys and
    // extendedOptions are ENABLE, while addCardBtn, removeBtn, the three section keys and
    // organizationCompositeFld are DISABLE. No okButton entry is listed.
    final PermissionRole viewClient = new PermissionRole();
    viewClient.setId("80");
    viewClient.setName("Просмотр клиентов");
    final ArrayList<PermissionField> rightViewClient = new ArrayList<>();
    // Only the edit and history buttons are enabled on the two client lists.
    rightViewClient.add(new PermissionField(CARD_MAIN_VIEW, "clientTab", PermissionField.PermissionRight.ENABLE));
    rightViewClient.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.DISABLE));
    rightViewClient.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "removeClientBtn", PermissionField.PermissionRight.DISABLE));
    rightViewClient.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));
    rightViewClient.add(new PermissionField(OPERATOR_CLIENT_CONTROLLER, "historyChangeBtn", PermissionField.PermissionRight.ENABLE));
    rightViewClient.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.DISABLE));
    rightViewClient.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "removeClientBtn", PermissionField.PermissionRight.DISABLE));
    rightViewClient.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));
    rightViewClient.add(new PermissionField(SIMPLE_CLIENT_CONTROLLER, "historyChangeBtn", PermissionField.PermissionRight.ENABLE));
    // Unlike role 70, this role also lists specialDate1Enabled at client editor level 1, giving
    // fourteen keys at each of the four levels.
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
    // At level 3, specialDate1VL is listed before specialDate1Enabled; the set of keys and rights
    // is the same as at the other levels.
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
    // editClient stays ENABLE on every card editor level, even in this view role.
    rightViewClient.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
    rightViewClient.add(new PermissionField(CARD_EDIT2_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
    rightViewClient.add(new PermissionField(CARD_EDIT3_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
    rightViewClient.add(new PermissionField(CARD_EDIT22_LEVEL_CONTROLLER, "editClient", PermissionField.PermissionRight.ENABLE));
    // Client table level 2 keeps only editClientBtn enabled, matching role 20's entries for that
    // window.
    rightViewClient.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "addClientBtn", PermissionField.PermissionRight.DISABLE));
    rightViewClient.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "editClientBtn", PermissionField.PermissionRight.ENABLE));
    rightViewClient.add(new PermissionField(CLIENT_TABLE2_LEVEL_CONTROLLER, "removeClientBtn", PermissionField.PermissionRight.DISABLE));
    rightViewClient.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
    rightViewClient.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));
    // The list is attached whole just before the role is returned.
    viewClient.setPermissions(rightViewClient);
    return viewClient;
  }

  /**
  * Роль-темплейт для разрешений - Управление группами карт
  */
  private static PermissionRole getEditorCardGroup() {
    // Role 90 enables the card group tab, the three list buttons and both edit controller keys.
    final PermissionRole editorCardGroup = new PermissionRole();
    editorCardGroup.setId("90");
    editorCardGroup.setName("Управление группами карт");
    final ArrayList<PermissionField> rightEditorCardGroup = new ArrayList<>();
    rightEditorCardGroup.add(new PermissionField(CARD_MAIN_VIEW, "cardGroupTab", PermissionField.PermissionRight.ENABLE));
    rightEditorCardGroup.add(new PermissionField(CARD_GROUP_CONTROLLER, "addCardGroup", PermissionField.PermissionRight.ENABLE));
    rightEditorCardGroup.add(new PermissionField(CARD_GROUP_CONTROLLER, "editCardGroup", PermissionField.PermissionRight.ENABLE));
    rightEditorCardGroup.add(new PermissionField(CARD_GROUP_CONTROLLER, "removeCardGroup", PermissionField.PermissionRight.ENABLE));
    // okBtn and cardGroupEditPanel are the edit controller's keys. Role 100 lists only the panel,
    // as DISABLE.
    rightEditorCardGroup.add(new PermissionField(CARD_GROUP_EDIT_CONTROLLER, "okBtn", PermissionField.PermissionRight.ENABLE));
    rightEditorCardGroup.add(new PermissionField(CARD_GROUP_EDIT_CONTROLLER, "cardGroupEditPanel", PermissionField.PermissionRight.ENABLE));
    rightEditorCardGroup.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
    rightEditorCardGroup.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));
    editorCardGroup.setPermissions(rightEditorCardGroup);
    return editorCardGroup;
  }

  private static PermissionRole getCouponsControl() {
    // Role 180 has three entries. It is the only role that enables serverCouponsBtn, and the only
    // one that calls setOnlyCS4(true).
    PermissionRole editorCoupone = new PermissionRole();
    editorCoupone.setId("180");
    editorCoupone.setName("Управление купонами");
    ArrayList<PermissionField> rightEditorCoupone = new ArrayList<>();
    // removeCouponsBtn is bound to ServerCouponsView through COUPON_VIEW_CONTROLLER.
    rightEditorCoupone.add(new PermissionField(COUPON_VIEW_CONTROLLER, "removeCouponsBtn", PermissionField.PermissionRight.ENABLE));
    rightEditorCoupone.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
    // Within this role the key is ENABLE, whereas each of the other sixteen builders lists it as
    // DISABLE.
    rightEditorCoupone.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.ENABLE));
    editorCoupone.setPermissions(rightEditorCoupone);
    // No other builder calls setOnlyCS4, so the other seventeen roles keep PermissionRole's
    // default for this flag.
    editorCoupone.setOnlyCS4(true);
    return editorCoupone;
  }

  private static PermissionRole getViewCardGroup() {
    // Role 100 enables the tab and editCardGroup, disables add, remove and the edit panel, and
    // lists no okBtn entry.
    PermissionRole viewCardGroup = new PermissionRole();
    viewCardGroup.setId("100");
    viewCardGroup.setName("Просмотр групп карт");
    ArrayList<PermissionField> rightViewCardGroup = new ArrayList<>();
    rightViewCardGroup.add(new PermissionField(CARD_MAIN_VIEW, "cardGroupTab", PermissionField.PermissionRight.ENABLE));
    rightViewCardGroup.add(new PermissionField(CARD_GROUP_CONTROLLER, "addCardGroup", PermissionField.PermissionRight.DISABLE));
    rightViewCardGroup.add(new PermissionField(CARD_GROUP_CONTROLLER, "editCardGroup", PermissionField.PermissionRight.ENABLE));
    rightViewCardGroup.add(new PermissionField(CARD_GROUP_CONTROLLER, "removeCardGroup", PermissionField.PermissionRight.DISABLE));
    rightViewCardGroup.add(new PermissionField(CARD_GROUP_EDIT_CONTROLLER, "cardGroupEditPanel",
        PermissionField.PermissionRight.DISABLE));
    rightViewCardGroup.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
    rightViewCardGroup.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));
    viewCardGroup.setPermissions(rightViewCardGroup);
    return viewCardGroup;
  }

  private static PermissionRole getEditorOrganization() {
    // Role 160 has the same shape as role 90, applied to the organization tab, the organization
    // list and the organization edit controller.
    PermissionRole editorOrganization = new PermissionRole();
    editorOrganization.setId("160");
    editorOrganization.setName("Управление организациями");
    ArrayList<PermissionField> rightEditorOrganization = new ArrayList<>();
    rightEditorOrganization.add(new PermissionField(CARD_MAIN_VIEW, "organizationTab", PermissionField.PermissionRight.ENABLE));
    rightEditorOrganization.add(new PermissionField(ORGANIZATION_CONTROLLER, "addOrganization",
        PermissionField.PermissionRight.ENABLE));
    rightEditorOrganization.add(new PermissionField(ORGANIZATION_CONTROLLER, "editOrganization",
        PermissionField.PermissionRight.ENABLE));
    rightEditorOrganization.add(new PermissionField(ORGANIZATION_CONTROLLER, "removeOrganization",
        PermissionField.PermissionRight.ENABLE));
    rightEditorOrganization.add(new PermissionField(ORGANIZATION_EDIT_CONTROLLER, "okBtn", PermissionField.PermissionRight.ENABLE));
    rightEditorOrganization.add(new PermissionField(ORGANIZATION_EDIT_CONTROLLER, "organizationEditPanel",
        PermissionField.PermissionRight.ENABLE));
    rightEditorOrganization.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
    rightEditorOrganization.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));
    editorOrganization.setPermissions(rightEditorOrganization);
    return editorOrganization;
  }

  private static PermissionRole getViewOrganization() {
    // Role 170 mirrors role 100: the tab and editOrganization are ENABLE, while add, remove and
    // organizationEditPanel are DISABLE. It lists no okBtn entry.
    PermissionRole viewOrganization = new PermissionRole();
    viewOrganization.setId("170");
    viewOrganization.setName("Просмотр организвций");
    ArrayList<PermissionField> rightViewOrganization = new ArrayList<>();
    rightViewOrganization.add(new PermissionField(CARD_MAIN_VIEW, "organizationTab", PermissionField.PermissionRight.ENABLE));
    rightViewOrganization.add(new PermissionField(ORGANIZATION_CONTROLLER, "addOrganization",
        PermissionField.PermissionRight.DISABLE));
    rightViewOrganization.add(new PermissionField(ORGANIZATION_CONTROLLER, "editOrganization",
        PermissionField.PermissionRight.ENABLE));
    rightViewOrganization.add(new PermissionField(ORGANIZATION_CONTROLLER, "removeOrganization",
        PermissionField.PermissionRight.DISABLE));
    rightViewOrganization.add(new PermissionField(ORGANIZATION_EDIT_CONTROLLER, "organizationEditPanel",
        PermissionField.PermissionRight.DISABLE));
    rightViewOrganization.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
    rightViewOrganization.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));
    viewOrganization.setPermissions(rightViewOrganization);
    return viewOrganization;
  }

  private static PermissionRole getEditorCertGroup() {
    // Role 130 enables the certificate group grid, its four list buttons and eighteen edit
    // controller keys, from inputMethodSelect to addHeaderLiveLimitBtn.
    PermissionRole editorCertGroup = new PermissionRole();
    editorCertGroup.setId("130");
    editorCertGroup.setName("Управление группами сертификатов");

    ArrayList<PermissionField> rightEditorCertGroup = new ArrayList<>();
    // Certificate roles add no main view tab entry. The first entry here is
    // certificateGroupGridRoot, which roles 130 and 140 both set to ENABLE.
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "certificateGroupGridRoot", PermissionField.PermissionRight.ENABLE));

    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "addCertificateGroupBtn", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "editCertificateGroupBtn", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "removeCertificateGroupBtn", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "generateCertificateBtn", PermissionField.PermissionRight.ENABLE));


    // inputMethodSelect is the first of the edit controller keys; role 130 sets all of them to
    // ENABLE.
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "inputMethodSelect", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "code", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "name", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "rangefrom", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "rangeto", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "sum", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "minsum", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "maxsum", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "multiplesum", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "tmccode", PermissionField.PermissionRight.ENABLE));
    // okBtn sits among the field keys here, and role 140 does not list it.
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "okBtn", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "fullySpendCheck", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "skipLastSymbolCheck", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "deptcode", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "regexpattern", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "vatcode", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "paymentobject", PermissionField.PermissionRight.ENABLE));
    rightEditorCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "addHeaderLiveLimitBtn", PermissionField.PermissionRight.ENABLE));

    rightEditorCertGroup.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
    rightEditorCertGroup.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));

    editorCertGroup.setPermissions(rightEditorCertGroup);
    return editorCertGroup;
  }

  private static PermissionRole getViewCertGroup() {
    // Role 140 keeps the grid and editCertificateGroupBtn ENABLE and sets every other certificate
    // key it lists to DISABLE. It lists fifteen edit controller keys, three fewer than role 130:
    // okBtn, deptcode and regexpattern are absent.
    PermissionRole viewCertGroup = new PermissionRole();
    viewCertGroup.setId("140");
    viewCertGroup.setName("Просмотр групп сертификатов");

    ArrayList<PermissionField> rightViewCertGroup = new ArrayList<>();
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "certificateGroupGridRoot", PermissionField.PermissionRight.ENABLE));

    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "addCertificateGroupBtn", PermissionField.PermissionRight.DISABLE));
    // editCertificateGroupBtn is the one list button that roles 130 and 140 both enable.
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "editCertificateGroupBtn", PermissionField.PermissionRight.ENABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "removeCertificateGroupBtn", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_CONTROLLER, "generateCertificateBtn", PermissionField.PermissionRight.DISABLE));

    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "inputMethodSelect", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "code", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "name", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "rangefrom", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "rangeto", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "sum", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "minsum", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "maxsum", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "multiplesum", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "tmccode", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "fullySpendCheck", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "skipLastSymbolCheck", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "vatcode", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "paymentobject", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(CERTIFICATE_GROUP_EDIT_CONTROLLER, "addHeaderLiveLimitBtn", PermissionField.PermissionRight.DISABLE));

    rightViewCertGroup.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", PermissionField.PermissionRight.DISABLE));
    rightViewCertGroup.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", PermissionField.PermissionRight.DISABLE));

    viewCertGroup.setPermissions(rightViewCertGroup);
    return viewCertGroup;
  }

  private static PermissionRole getEditorBonus()
  {
    // Role 110 enables bonus refresh and asset buttons on the card list, on client editors 1, 2, 3
    // and 22 and on card tables 1 and 2, plus all five card asset window buttons.
    PermissionRole editorBonus = new PermissionRole();
    editorBonus.setId("110");
    editorBonus.setName("Управление бонусами");
    ArrayList<PermissionField> rightEditorBonus = new ArrayList<>();
    rightEditorBonus.add(new PermissionField(CARD_CONTROLLER, "updateBonusStateBtn", ENABLE));
    rightEditorBonus.add(new PermissionField(CARD_CONTROLLER, "cardAssetsBtn", ENABLE));
    // cardGroupAssetBtn is enabled only by this role, and role 120 has no entry for it.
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
    // The five card asset buttons are all ENABLE here, while role 120 keeps only
    // transactionsInfoButton enabled.
    rightEditorBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "cancelAssetButton", ENABLE));
    rightEditorBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "addBalanceAssetButton", ENABLE));
    rightEditorBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "subBalanceAssetButton", ENABLE));
    rightEditorBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "statusButton", ENABLE));
    rightEditorBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "transactionsInfoButton", ENABLE));
    // Even this bonus role sets the auto-accrue scheduleTab to DISABLE.
    rightEditorBonus.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", DISABLE));
    rightEditorBonus.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", DISABLE));
    editorBonus.setPermissions(rightEditorBonus);
    return editorBonus;
  }

  private static PermissionRole getEditorBonusCertGroup()
  {
    // Role 150 covers certificate assets only: the five asset buttons on
    // CertificateAssetsController and the three asset buttons on the certificate group list.
    PermissionRole editorBonusCertGroup = new PermissionRole();
    editorBonusCertGroup.setId("150");
    editorBonusCertGroup.setName("Управление начислениями по сертификатам");
    ArrayList<PermissionField> rightEditorBonusCertGroup = new ArrayList<>();
    rightEditorBonusCertGroup.add(new PermissionField(CERTIFICATE_ASSETS_CONTROLLER, "cancelAssetButton", ENABLE));
    rightEditorBonusCertGroup.add(new PermissionField(CERTIFICATE_ASSETS_CONTROLLER, "addBalanceAssetButton", ENABLE));
    rightEditorBonusCertGroup.add(new PermissionField(CERTIFICATE_ASSETS_CONTROLLER, "subBalanceAssetButton", ENABLE));
    rightEditorBonusCertGroup.add(new PermissionField(CERTIFICATE_ASSETS_CONTROLLER, "statusButton", ENABLE));
    rightEditorBonusCertGroup.add(new PermissionField(CERTIFICATE_ASSETS_CONTROLLER, "transactionsInfoButton", ENABLE));

    // These buttons share CERTIFICATE_GROUP_CONTROLLER with the grid and list keys of roles 130
    // and 140, but neither of those roles lists them.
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
    // Role 120 repeats role 110's card list, client editor and card table entries, all ENABLE,
    // without cardGroupAssetBtn. It sets four of the five card asset buttons to DISABLE.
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
    // transactionsInfoButton is the one card asset button this role enables.
    rightViewBonus.add(new PermissionField(CARD_ASSETS_CONTROLLER, "transactionsInfoButton", ENABLE));
    rightViewBonus.add(new PermissionField(BONUS_AUTO_ACCRUE_MAIN_VIEW, "scheduleTab", DISABLE));
    rightViewBonus.add(new PermissionField(COUPON_CAMPAIGN_TABLE_VIEW, "serverCouponsBtn", DISABLE));
    // As in every builder, nothing is saved here. The role reaches Mongo only through
    // createPermissionRoles and save, when init seeds.
    viewBonus.setPermissions(rightViewBonus);
    return viewBonus;
  }

}
