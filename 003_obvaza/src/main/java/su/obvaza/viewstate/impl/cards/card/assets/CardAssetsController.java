/*
 * Session-scoped Spring component, bound by Clara to a template, that fills
 * AbstractAssetsController's hooks for bonus cards. Card, asset and transaction calls pass
 * straight to IBonusDataApi, campaign lookup goes to the Mongo-backed campaign API, and access
 * checks go to BonusApiChecker. The rest returns fixed captions, the Freemarker template name,
 * true for limits and bonus mode, warning notifications, and the Clara-injected buttons.
 */
package su.obvaza.viewstate.impl.cards.card.assets;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;

import java.util.List;

import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.cards.bonuses.Asset;
import su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCardExtended;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.card.BonusApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.certificate.CertificateService;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

/**
 * Session scope gives each user session its own instance, so the injected buttons are not shared
 * between sessions.
 */
@Component
@ClaraWired(templates = "cards--assets-form.xml")
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CardAssetsController extends AbstractAssetsController {

  private static final String TITLE = "Операции по карте ";
  private static final String STATUS_TITLE = "Статус карты";
  private static final String BALANCE_CAPTION = "Баланс карты:";
  /**
   * Returned by getShowLimits; true here, unlike modes that hide restrictions.
   */
  private static final Boolean SHOW_LIMITS = true;
  private static final Boolean BONUS_MODE = true;
  /**
   * Template name handed to the base class through getFtlName.
   */
  private static final String FTL_NAME = "card-extended-asset-properties-template.ftl";

  /**
   * Buttons injected by Clara from cards--assets-form.xml by matching ids.
   */
  @UiField("cancelAssetButton") @Permission private Button cancelAssetButton;
  @UiField("addBalanceAssetButton") @Permission private Button addBalanceAssetButton;
  @UiField("subBalanceAssetButton") @Permission private Button subBalanceAssetButton;
  @UiField("statusButton") @Permission private Button statusButton;
  @UiField("transactionsInfoButton") @Permission private Button transactionsInfoButton;

  private final IBonusDataApi bonusDataApi;
  private final IBonusCampaignMongoBaseApi bonusCampaignMongoApi;
  private final BonusApiChecker bonusApiChecker;

  @Autowired
  public CardAssetsController(@Lazy ICampaignDataApi campaignDataApi,
      @Lazy DozerBeanMapper dozerBeanMapper,
      IFreemarkerService freemarkerApi,
      @Lazy LongRequestService longRequestService,
      SessionService sessionService,
      @Lazy CardService cardService,
      @Lazy CertificateService certificateService,
      @Lazy IBonusDataApi bonusDataApi,
      @Lazy IBonusCampaignMongoBaseApi bonusCampaignMongoApi,
      @Lazy BonusApiChecker bonusApiChecker) {
    // Shared services go to the base class; only the bonus-specific APIs are kept here.
    super(campaignDataApi,
        dozerBeanMapper,
        freemarkerApi,
        longRequestService,
        sessionService,
        cardService,
        certificateService);
    this.bonusDataApi = bonusDataApi;
    this.bonusCampaignMongoApi = bonusCampaignMongoApi;
    this.bonusApiChecker = bonusApiChecker;
  }

  @Override
  public String getTitle() {
    return TITLE;
  }

  @Override
  public String getStatusTitle() {
    return STATUS_TITLE;
  }

  /**
   * The answer comes entirely from BonusApiChecker with a fixed true argument.
   */
  @Override
  public Boolean isApiAccessible() {
    return bonusApiChecker.isApiAccessible(true);
  }

  @Override
  public Campaign getCampaign(String id) {
    return bonusCampaignMongoApi.getCampaign(id);
  }

  @Override
  public List<AssetExtended> getExtendedAssets(String number, int page, int pageSize) throws ServiceLoyaltyException {
    return bonusDataApi.getExtendedAssets(number, page, pageSize);
  }

  @Override
  public List<AssetExtended> getAssetTransactions(String sessionId) throws ServiceLoyaltyException {
    return bonusDataApi.getAssetTransactions(sessionId);
  }

  @Override
  public BonusCardExtended getBonusCard(String number) throws ServiceLoyaltyException {
    return bonusDataApi.getBonusCard(number);
  }

  @Override
  public void applyAsset(Asset asset, Boolean nonConfirm, Boolean cancelOthers, String transactionReason) throws ServiceLoyaltyException {
    bonusDataApi.applyAsset(asset, nonConfirm, cancelOthers, transactionReason);
  }

  @Override
  public void cancelAsset(String sessionId, String transactionReason) throws ServiceLoyaltyException {
    bonusDataApi.cancelAsset(sessionId, transactionReason);
  }

  @Override
  public void putBonusCard(String number, BonusCard card, Boolean forceBindAccount) throws ServiceLoyaltyException {
    bonusDataApi.putBonusCard(number, card, forceBindAccount);
  }

  @Override
  public String getBalanceCaption() {
    return BALANCE_CAPTION;
  }

  @Override
  public Boolean getShowLimits() {
    return SHOW_LIMITS;
  }

  @Override
  public String getFtlName() {
    return FTL_NAME;
  }

  @Override
  public void showCardBlockedNotification() {
    Notification.show("Ошибка выполнения запроса. Карта заблокирована", Notification.Type.WARNING_MESSAGE);
  }

  @Override
  public void showGetCardErrorNotification() {
    Notification.show("Ошибка при получении карты с сервера", Notification.Type.WARNING_MESSAGE);
  }

  @Override
  public void showCardEarnOnlyNotification() {
    Notification.show("Ошибка выполнения запроса. Статус карты - только оплата", Notification.Type.WARNING_MESSAGE);
  }

  /**
   * These getters expose the injected buttons to the base class.
   */
  @Override
  public Button getCancelAssetButton() {
    return cancelAssetButton;
  }

  @Override
  public Button getAddBalanceAssetButton() {
    return addBalanceAssetButton;
  }

  @Override
  public Button getSubBalanceAssetButton() {
    return subBalanceAssetButton;
  }

  @Override
  public Button getStatusButton() {
    return statusButton;
  }

  @Override
  public Button getTransactionsInfoButton() {
    return transactionsInfoButton;
  }

  /**
   * Always true for this controller, from the BONUS_MODE constant.
   */
  @Override
  public Boolean isViewBonusMode() {
    return BONUS_MODE;
  }
}
