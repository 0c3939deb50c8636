package su.obvaza.viewstate.ui.result.spec;

import java.util.List;

import su.obvaza.loyalty.api.models.ShopGroupLabel;

/**
 * Completes a picture for impacts through providing an access into API tag facilities.
 */
public interface ViewWithProductGroups {

  /**
   * Gives a list of tags.
   *
   * @return list of labels. Labels are holder for tag selection state
   */
  List<ShopGroupLabel> getTags();

  String getShopIdForProductGroups();
}
