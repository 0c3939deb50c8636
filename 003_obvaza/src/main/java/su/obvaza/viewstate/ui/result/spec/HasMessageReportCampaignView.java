package su.obvaza.viewstate.ui.result.spec;

import su.obvaza.loyalty.api.models.CampaignResultMessageReport;
import su.obvaza.viewstate.IResultMessageViewStateBuilder;

/**
 * Type-level correspondence between a campaign view and report message campaign result view.
 */
public interface HasMessageReportCampaignView extends CanEnableButtons, CampaignViewHasTextNotificationFlavour {

  /**
   * Buttons of the report message view.
   *
   * @return set of buttons to create linkage over Views of wizard
   */
  ResultButtonSet getReportButtons();

  /**
   * Getter for abstract Message impact builder.
   *
   * @return builder of the report message result view
   */
  IResultMessageViewStateBuilder<CampaignResultMessageReport> getResultMessageReportView();

  /**
   * Augments buttons of report message impact.
   */
  void augmentMessageReportButtons();
}
