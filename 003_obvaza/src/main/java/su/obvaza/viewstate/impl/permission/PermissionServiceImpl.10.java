package su.obvaza.viewstate.impl.permission;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.models.PermissionField;
import su.obvaza.loyalty.api.models.PermissionRole;
import su.obvaza.viewstate.impl.bonusautoaccrue.BonusAutoAccrueMainView;
import su.obvaza.viewstate.impl.cards.CardMainView;
import su.obvaza.viewstate.impl.cards.card.CardController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit1LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit1LevelController;
import su.obvaza.viewstate.impl.cards.client.ClientEdit2LevelController;
import su.obvaza.viewstate.impl.cards.client.OperatorClientController;
import su.obvaza.viewstate.impl.cards.client.SimpleClientController;
import su.obvaza.viewstate.impl.coupon.CouponCampaignTableView;

@Service
public class PermissionServiceImpl implements PermissionService {
	
	private static final Logger log = LoggerFactory.getLogger(PermissionServiceImpl.class);

	private static final String CARD_EDIT1_LEVEL_CONTROLLER = CardEdit1LevelController.class.getName();
	private static final String CARD_CONTROLLER = CardController.class.getName();
	private static final String CLIENT_EDIT1_LEVEL_CONTROLLER = ClientEdit1LevelController.class.getName();
	private static final String CLIENT_EDIT2_LEVEL_CONTROLLER=ClientEdit2LevelController.class.getName();
	private static final String CARD_MAIN_VIEW = CardMainView.class.getName();
	private static final String SIMPLE_CLIENT_CONTROLLER = SimpleClientController.class.getName();
	private static final String OPERATOR_CLIENT_CONTROLLER = OperatorClientController.class.getName();
	
	private static final String BONUS_AUTO_ACCRUE_MAIN_VIEW = BonusAutoAccrueMainView.class.getName();
	private static final String COUPON_CAMPAIGN_TABLE_VIEW=CouponCampaignTableView.class.getName();
	
	private MongoTemplate mongoTemplate;
	
	private static PermissionRole getOperatorLoyalty() {
		final PermissionRole operatorLoyalty = new PermissionRole();
		operatorLoyalty.setId("40");
		operatorLoyalty.setName("Оператор лояльности");
		final ArrayList<PermissionField> rightOperatorLoyalty = new ArrayList<>();

		rightOperatorLoyalty.add(
				new PermissionField(CARD_MAIN_VIEW, "clientTab", PermissionField.PermissionRight.ENABLE));
		rightOperatorLoyalty
				.add(new PermissionField(CARD_MAIN_VIEW, "cardTab", PermissionField.PermissionRight.ENABLE));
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
		rightOperatorLoyalty.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "collapseableFields",
				PermissionField.PermissionRight.ENABLE));
		rightOperatorLoyalty.add(
				new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "shopcode", PermissionField.PermissionRight.DISABLE));
		rightOperatorLoyalty.add(
				new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "bonusState", PermissionField.PermissionRight.DISABLE));
		rightOperatorLoyalty.add(new PermissionField(CARD_EDIT1_LEVEL_CONTROLLER, "bindAccountBtn",
				PermissionField.PermissionRight.DISABLE));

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

		operatorLoyalty.setPermissions(rightOperatorLoyalty);
		return operatorLoyalty;
	}
	
	@PostConstruct
	public void init() {
		mongoTemplate.dropCollection(PermissionRole.class);
		if (mongoTemplate.getCollection(PermissionRole.class.getName()).count() == 0) {
			log.info("Init permission roles");
			save(createPermissionRoles());
		}
	}

	@Override
	public List<PermissionRole> findAllPermissionRole(){
		return mongoTemplate.findAll(PermissionRole.class);
	}

	public <S extends PermissionRole> Iterable<S> save(Iterable<S> entities) {
		for (final PermissionRole permissionRole : entities) {
			save(permissionRole);
			log.debug("Save role {}",permissionRole);
		}
		return entities;
	}

	public PermissionRole save(PermissionRole role) {
		mongoTemplate.save(role);
		return role;
	}
	
}
