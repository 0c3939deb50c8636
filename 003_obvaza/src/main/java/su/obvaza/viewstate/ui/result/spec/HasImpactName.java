package su.obvaza.viewstate.ui.result.spec;

/**
 * Declares the notion of having impact name.
 */
public interface HasImpactName {

  /**
   * Gives the impact name.
   *
   * @return impact name
   */
  String getImpactName();
}
