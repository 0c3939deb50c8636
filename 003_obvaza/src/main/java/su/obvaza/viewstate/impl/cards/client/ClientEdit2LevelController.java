/*
 * Configures the client edit screen at location CARDS_CARD_CLIENT by giving
 * AbstractClientEditController the full set of nested controllers and the place where each opens.
 * These cover card edit, extended card table, card assets, organization table and card table. Each
 * controller getter returns a field-injected bean, and a matching Location getter names its
 * slide-panel position, so the two must be changed together. The constructor only forwards its
 * dependencies to the base class, and applyRules hides just the organization field's edit control.
 */
package su.obvaza.viewstate.impl.cards.client;

import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.SlidePanelService.Location;
import su.obvaza.viewstate.impl.cards.StyleHandler;
import su.obvaza.viewstate.impl.cards.card.BonusApiChecker;
import su.obvaza.viewstate.impl.cards.card.CSCardChecker;
import su.obvaza.viewstate.impl.cards.card.CardApiChecker;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.cards.card.assets.CardAssetsController;
import su.obvaza.viewstate.impl.cards.card.edit.AbstractCardEditController;
import su.obvaza.viewstate.impl.cards.card.edit.CardEdit3LevelController;
import su.obvaza.viewstate.impl.cards.card.table.AbstractCardTableController;
import su.obvaza.viewstate.impl.cards.card.table.CardTable4LevelController;
import su.obvaza.viewstate.impl.cards.card.tableext.AbstractCardTableExtController;
import su.obvaza.viewstate.impl.cards.card.tableext.CardTableExt2LevelController;
import su.obvaza.viewstate.impl.cards.organization.AbstractOrganizationTableController;
import su.obvaza.viewstate.impl.cards.organization.OrganizationApiChecker;
import su.obvaza.viewstate.impl.cards.organization.OrganizationTable2LevelController;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
public class ClientEdit2LevelController extends AbstractClientEditController {

  /**
   * Spring sets these autowired fields after construction, so they are null inside the constructor
   * and are read only via the getters below.
   */
  @Autowired
  private OrganizationTable2LevelController organizationTable2LevelController;
  @Autowired
  private CardEdit3LevelController cardEdit3LevelController;
  @Autowired
  private CardAssetsController cardAssetsController;
  @Autowired
  private CardTableExt2LevelController cardTableExt2LevelController;
  @Autowired
  private CardTable4LevelController cardTable4LevelController;

  /**
   * Forwards every dependency to the base class unchanged.
   */
  public ClientEdit2LevelController(SlidePanelService slidePanelService, IFreemarkerService freemarkerApi, StyleHandler styleHandler, ICampaignDataApi restCampaignDataApi, DozerBeanMapper dozerBeanMapper, CardApiChecker cardApiChecker, ClientApiChecker clientApiChecker, BonusApiChecker bonusApiChecker, CSCardChecker csCardChecker, IBonusDataApi bonusDataApi, CardService cardService, IPropertiesApi propertiesApi, OrganizationApiChecker organizationApiChecker, LongRequestService longRequestService, ICardDataApi cardDataApi) {
    super(slidePanelService, freemarkerApi, styleHandler, restCampaignDataApi, dozerBeanMapper, cardApiChecker, clientApiChecker, bonusApiChecker, csCardChecker, bonusDataApi, cardService, propertiesApi, organizationApiChecker, longRequestService, cardDataApi);
  }

  @Override
  protected Location getCurrentLocation() {
    return Location.CARDS_CARD_CLIENT;
  }

  /**
   * Paired with getCardLocation: this card edit panel opens at CARDS_CARD_CLIENT_CARD.
   */
  @Override
  protected AbstractCardEditController getCardEdit() {
    return cardEdit3LevelController;
  }

  @Override
  protected Location getCardLocation() {
    return Location.CARDS_CARD_CLIENT_CARD;
  }

  /**
   * Paired with getCardTableLocation, which places the extended card table at
   * CARDS_CARD_CLIENT_CARDTABLE.
   */
  @Override
  protected AbstractCardTableExtController getCardTable() {
    return cardTableExt2LevelController;
  }

  @Override
  protected Location getCardTableLocation() {
    return Location.CARDS_CARD_CLIENT_CARDTABLE;
  }

  /**
   * Paired with getCardAssetsLocation, CARDS_CARD_CLIENT_ASSETS.
   */
  @Override
  protected CardAssetsController getCardAssetsController() {
    return cardAssetsController;
  }

  @Override
  protected Location getCardAssetsLocation() {
    return Location.CARDS_CARD_CLIENT_ASSETS;
  }

  /**
   * Places the organization table under this screen's own CARDS_CARD_CLIENT path, not the
   * client-table path used by the 22-level variant.
   */
  @Override
  protected Location getOrganizationTableLocation() {
    return Location.CARDS_CARD_CLIENT_ORGANIZATIONTABLE;
  }

  @Override
  protected AbstractOrganizationTableController getOrganizationTableController() {
    return organizationTable2LevelController;
  }

  /**
   * Uses CardTable4LevelController, whereas the client-table variant uses
   * CardTable7LevelController.
   */
  @Override
  protected AbstractCardTableController getCardTableController() {
    return cardTable4LevelController;
  }

  /**
   * Unlike the client-table variant, this sets no button state and only hides the organization
   * field's edit control.
   */
  @Override
  protected void applyRules() {
    getOrganizationCompositeFld().getEdit().setVisible(false);
  }
}
