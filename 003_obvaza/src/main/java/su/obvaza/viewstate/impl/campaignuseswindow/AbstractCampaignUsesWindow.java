/*
 * Base for Clara-wired popup windows that list campaigns in one tab and campaign templates in
 * another. claraReadyPhase must run before open. It adds the grid columns, wires the close and
 * reset buttons, looks up both tab objects and sets up the state filter box, and open dereferences
 * the tab fields it sets. open loads both lists into their grids, selects a tab, writes the counts
 * into the tab captions and adds the window to the current UI. Choosing a state in the combo box
 * filters only the campaigns grid, by the state's short value.
 */
package su.obvaza.viewstate.impl.campaignuseswindow;

import com.vaadin.data.HasValue;
import com.vaadin.data.ValueProvider;
import com.vaadin.data.provider.ListDataProvider;
import com.vaadin.server.SerializablePredicate;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.mongodb.core.MongoTemplate;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;

public abstract class AbstractCampaignUsesWindow implements ClaraWireCallback {



   private static final String CAPTION_CAMPAIGN = "Акции";
   private static final String CAPTION_CAMPAIGN_TEMPLATE = "Шаблоны акций";

   @Autowired
   private MongoTemplate mongoTemplate;

   @UiField
   private Window usesWindow;
   @UiField
   private VerticalLayout rootLayout;
   @UiField
   private Label headerInfoLabel;

   @UiField
   private HorizontalLayout tableFilterLayout;
   @UiField
   private Label filterLabel;
   @UiField
   private ComboBox<CampaignState> filterComboBox;
   @UiField
   private Button reset;
   @UiField
   private Grid<Campaign> usedCampaignsGrid;
   @UiField
   private Grid<Campaign> usedCampaignTemplatesGrid;
   @UiField
   private Button closeButton;
   @UiField
   private Button closeCampaignTemplateButton;
   @UiField
   private HorizontalLayout infoCampaignTemplateWindowHeaderLayout;
   @UiField
   private TabSheet infoUsedTabSheet;
   @UiField
   private VerticalLayout campaignTabVL;
   @UiField
   private VerticalLayout campaignTemplateTabVL;

   /**
    * Filled by claraReadyPhase from the tab sheet. open uses both fields, so they must be set
    * before open runs.
    */
   private TabSheet.Tab campaignTab;
   private TabSheet.Tab campaignTemplateTab;


   public void open(List<Campaign> campaigns, List<Campaign> templates) {
      // Detaches a window that is still attached, so the window can be attached afresh by
      // addWindow at the end of open.
      if (usesWindow.getParent() != null) {
         usesWindow.setParent(null);
      }
      usesWindow.center();
      // Relies on the template's tab order. With no campaigns the second tab (templates) is
      // selected, otherwise the first.
      infoUsedTabSheet.setSelectedTab(infoUsedTabSheet.getTab(campaigns.isEmpty() ? 1 : 0));
      // Each call installs a new provider with no filter, so a state still shown in the combo box
      // takes effect again only on its next change.
      usedCampaignsGrid.setDataProvider(new ListDataProvider<>(campaigns));
      usedCampaignTemplatesGrid.setDataProvider(new ListDataProvider<>(templates));
      // For example, 3 campaigns give the caption "Акции(3)", and 0 templates give "Шаблоны
      // акций(0)".
      campaignTab.setCaption(CAPTION_CAMPAIGN + "(" + campaigns.size() + ")");
      campaignTemplateTab.setCaption(CAPTION_CAMPAIGN_TEMPLATE + "(" + templates.size() + ")");
      UI.getCurrent().addWindow(usesWindow);
   }


   private void prepareFilterFields() {
      // Any value change, including reset to null, rebuilds the filter on the campaigns grid.
      filterComboBox.addValueChangeListener((HasValue.ValueChangeListener<CampaignState> & Serializable) event -> onFilterChange());
      filterComboBox.setItemCaptionGenerator( (state) -> state.getShortValue());
      // Offers every CampaignState constant, and each one is shown by its short value.
      filterComboBox.setItems(Arrays.asList(CampaignState.values()));
   }

   private void onFilterChange() {
      // The cast holds because open always installs a ListDataProvider on this grid.
      final ListDataProvider<Campaign> dataProvider = (ListDataProvider<Campaign>) usedCampaignsGrid.getDataProvider();

      // The predicate reads the combo box when rows are evaluated, not when it is built.
      dataProvider.setFilter((SerializablePredicate<Campaign> & Serializable)campnaign -> {
         boolean campaignStateFilterMatch = true;
         // An empty combo box lets every campaign pass.
         if (!filterComboBox.isEmpty()) {
            // Matches with contains on the short values, not with equality.
            campaignStateFilterMatch = campnaign.getState().getShortValue().contains(filterComboBox.getValue().getShortValue());
         }
         return campaignStateFilterMatch;
      });
   }

   @Override
   public void claraReadyPhase() {


      usedCampaignsGrid.addColumn((ValueProvider<Campaign, String> & Serializable) Campaign::getId).setId("id").setCaption("ID").setHidden(true);
      usedCampaignsGrid.addColumn((ValueProvider<Campaign, String> & Serializable) Campaign::getName).setId("name").setCaption("Название акции").setHidable(false);
      usedCampaignsGrid.addColumn((ValueProvider<Campaign, String> & Serializable) camp -> camp.getState().getShortValue()).setId("state").setCaption("Статус").setHidable(false);


      // The template grid has no state column, and the state filter never touches it.
      usedCampaignTemplatesGrid.addColumn((ValueProvider<Campaign, String> & Serializable) Campaign::getId).setId("id").setCaption("ID").setHidden(true);
      usedCampaignTemplatesGrid.addColumn((ValueProvider<Campaign, String> & Serializable) Campaign::getName).setId("name").setCaption("Название акции").setHidable(false);

      // Both close buttons close the same window, whichever tab is showing.
      closeButton.addClickListener((Button.ClickListener & Serializable) event -> usesWindow.close());
      closeCampaignTemplateButton.addClickListener((Button.ClickListener & Serializable) event -> usesWindow.close());
      // Setting null fires the value-change listener, which reinstalls a filter that matches every
      // campaign.
      reset.addClickListener((Button.ClickListener & Serializable) event -> filterComboBox.setValue(null));
      
      // Tabs are looked up by their content layouts, which keeps these fields independent of tab
      // order.
      campaignTab = infoUsedTabSheet.getTab(campaignTabVL);
      campaignTemplateTab = infoUsedTabSheet.getTab(campaignTemplateTabVL);

      prepareFilterFields();
   }


}
