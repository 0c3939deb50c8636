/*
 * Session-scoped tab sheet with two views of the selected bonus transaction: a properties tab
 * rendered from a FreeMarker template, and a cash receipt tab that delegates to CashDocumentView.
 * setBonusTransaction() stores the transaction and fills only the tab that is currently selected.
 * Switching tabs calls loadContent() again, so the other tab is filled lazily and the receipt is
 * requested anew on each switch to it.
 */
package su.obvaza.viewstate.impl.cards.client.transaction;

import com.vaadin.server.Page;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import javax.validation.constraints.NotNull;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.loyalty.vaadin.utils.script.AccordionScripts;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class InfoTransactionTabSheet extends TabSheet {

  private final Label propertiesContent = new Label();
  private final CashDocumentView cashDocumentView;
  private final Tab tabProperties;
  private final Tab tabCashDocument;

  private BonusTransaction bonusTransaction;

  /**
   * Field-injected, unlike the constructor argument, so it is not yet available while the
   * constructor runs.
   */
  @Autowired
  private IFreemarkerService freemarkerService;

  @Autowired
  public InfoTransactionTabSheet(CashDocumentView cashDocumentView) {
    this.cashDocumentView = cashDocumentView;

    setSizeFull();
    addStyleName("rightPanelTabSheet");
    Panel propertiesPanel = new Panel();

    propertiesContent.setContentMode(ContentMode.HTML);
    propertiesContent.setSizeFull();
    propertiesPanel.setContent(propertiesContent);
    propertiesPanel.addStyleName("propertiesRightPanel");
    propertiesPanel.setSizeFull();
    tabProperties = addTab(propertiesPanel, "Данные операции");

    tabCashDocument = addTab(cashDocumentView, "Кассовый чек");
    addSelectedTabChangeListener(
        (SelectedTabChangeListener & Serializable)selectedTabEvent -> loadContent()
    );
  }

  public void setBonusTransaction(@NotNull BonusTransaction bonusTransaction) {
    this.bonusTransaction = bonusTransaction;
    loadContent();
  }

  private BonusTransaction getBonusTransaction() {
    return bonusTransaction;
  }

  @Override
  public void attach() {
    super.attach();
    // Runs the accordion script each time the component is attached to the UI.
    Page.getCurrent().getJavaScript().execute(AccordionScripts.ATTACH_ACCORDION_SCRIPT);
  }

  private void loadContent() {
    // Tabs are compared by identity with the stored Tab objects; any tab other than the receipt
    // tab gets the properties view.
    if (getTab(getSelectedTab()) == tabCashDocument) {
      cashDocumentView.load(getBonusTransaction());
    } else {
      Map<String, Object> ctx = new HashMap<>();
      ctx.put("bonusTransaction", bonusTransaction);
      String props;
      try {
        props = freemarkerService.processTemplate(
            ctx, "card-bonus-transaction-properties-template.ftl"
        );
        // The script runs again after each successful template render; a template failure shows a
        // fixed error text instead.
        Page.getCurrent().getJavaScript().execute(AccordionScripts.ATTACH_ACCORDION_SCRIPT);
      } catch (FreemarkerException e) {
        props = "Ошибка построения шаблона";
      }
      propertiesContent.setValue(props);
    }
  }

}
