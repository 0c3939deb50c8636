/*
 * Configures the client edit screen at location CARDS_CARD_CLIENTTABLE_CLIENT by plugging its own
 * pieces into AbstractClientEditController. It supplies the organization table and card table
 * controllers and the organization table location. It returns null for the card edit, extended
 * card table and card assets controllers and for their locations. In applyRules it fixes which
 * buttons can be used. All constructor arguments go straight to the base class, and the two nested
 * table controllers arrive later through field injection.
 */
package su.obvaza.viewstate.impl.cards.client;

import com.vaadin.ui.VerticalLayout;

import org.dozer.DozerBeanMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;
import org.vaadin.teemu.clara.binder.annotation.UiField;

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
import su.obvaza.viewstate.impl.cards.card.table.AbstractCardTableController;
import su.obvaza.viewstate.impl.cards.card.table.CardTable7LevelController;
import su.obvaza.viewstate.impl.cards.card.tableext.AbstractCardTableExtController;
import su.obvaza.viewstate.impl.cards.organization.AbstractOrganizationTableController;
import su.obvaza.viewstate.impl.cards.organization.OrganizationApiChecker;
import su.obvaza.viewstate.impl.cards.organization.OrganizationTable22LevelController;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = WebApplicationContext.SCOPE_SESSION)
public class ClientEdit22LevelController extends AbstractClientEditController {

  /**
   * Spring sets autowired fields after the constructor runs, so these are still null inside the
   * constructor and are read only through the getters below.
   */
  @Autowired
  private OrganizationTable22LevelController organizationTable22LevelController;
  @Autowired
  private CardTable7LevelController cardTable7LevelController;

  /**
   * Filled by the Clara binder from the declarative layout; showCardTable only toggles its
   * visibility.
   */
  @UiField
  private VerticalLayout cardTableLayout;

  /**
   * Forwards every dependency to the base class in the same order and adds no logic of its own.
   */
  public ClientEdit22LevelController(SlidePanelService slidePanelService, IFreemarkerService freemarkerApi, StyleHandler styleHandler, ICampaignDataApi restCampaignDataApi, DozerBeanMapper dozerBeanMapper, CardApiChecker cardApiChecker, ClientApiChecker clientApiChecker, BonusApiChecker bonusApiChecker, CSCardChecker csCardChecker, IBonusDataApi bonusDataApi, CardService cardService, IPropertiesApi propertiesApi, OrganizationApiChecker organizationApiChecker, LongRequestService longRequestService, ICardDataApi cardDataApi) {
    super(slidePanelService, freemarkerApi, styleHandler, restCampaignDataApi, dozerBeanMapper, cardApiChecker, clientApiChecker, bonusApiChecker, csCardChecker, bonusDataApi, cardService, propertiesApi, organizationApiChecker, longRequestService, cardDataApi);
  }

  @Override
  protected Location getCurrentLocation() {
    return Location.CARDS_CARD_CLIENTTABLE_CLIENT;
  }

  /**
   * Null here, and in the next five overrides, means this screen supplies no card edit, extended
   * card table or card assets panel, nor locations for them.
   */
  @Override
  protected AbstractCardEditController getCardEdit() {
    return null;
  }

  @Override
  protected Location getCardLocation() {
    return null;
  }

  @Override
  protected AbstractCardTableExtController getCardTable() {
    return null;
  }

  @Override
  protected Location getCardTableLocation() {
    return null;
  }

  @Override
  protected CardAssetsController getCardAssetsController() {
    return null;
  }

  @Override
  protected Location getCardAssetsLocation() {
    return null;
  }

  @Override
  protected Location getOrganizationTableLocation() {
    return Location.CARDS_CARD_CLIENTTABLE_CLIENT_ORGANIZATIONTABLE;
  }

  /**
   * The organization table controller is paired with
   * CARDS_CARD_CLIENTTABLE_CLIENT_ORGANIZATIONTABLE from the override above.
   */
  @Override
  protected AbstractOrganizationTableController getOrganizationTableController() {
    return organizationTable22LevelController;
  }

  @Override
  protected AbstractCardTableController getCardTableController() {
    return cardTable7LevelController;
  }

  /**
   * Changes only whether the card table section is visible, not the data in it.
   */
  public void showCardTable(boolean show) {
    cardTableLayout.setVisible(show);
  }

  /**
   * Client and bonus state can still be saved. Every card action button is disabled, matching the
   * null card controllers above, and the organization field's edit control is hidden.
   */
  @Override
  protected void applyRules() {
    getOkButton().setEnabled(true);
    getUpdateBonusStateBtn().setEnabled(true);
    getAddCardBtn().setEnabled(false);
    getEditCardBtn().setEnabled(false);
    getRemoveBtn().setEnabled(false);
    getAssetsBtn().setEnabled(false);
    getOrganizationCompositeFld().getEdit().setVisible(false);
  }
}
