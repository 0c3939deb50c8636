/*
 * Session-scoped Spring component that shows the cash receipt behind a bonus transaction. load()
 * picks one of three outcomes: a prompt when no transaction is given, an error when any of the
 * shop, cash code, shift or check number is missing, or the HTML body returned by the sales
 * renderer API. That body gets the error style when the response reports an error. Each outcome is
 * wrapped in a StateLoad, and its Label replaces the panel content.
 */
package su.obvaza.viewstate.impl.cards.client.transaction;

import com.vaadin.shared.ui.ContentMode;
import com.vaadin.ui.CustomComponent;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.ISalesRendererControllerApi;
import su.obvaza.loyalty.api.models.SaleRendererResponseEntity;
import su.obvaza.viewstate.impl.SessionService;

/**
 * Содержимое подменяется вызовом {@link #load(BonusTransaction)}
 * Предусматриваются состояния
 *   - когда открыли при не выбранной операции
 *   - когда не удалось получить информацию о чеке
 */
@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
public class CashDocumentView extends CustomComponent {

  /**
   * Field injection, so the API is still unset while the constructor runs; load() relies on Spring
   * having wired the bean.
   */
  @Autowired
  private ISalesRendererControllerApi salesRendererControllerApi;

  private final Panel content = new Panel();

  public CashDocumentView() {
    setCompositionRoot(content);
  }

  public void load(BonusTransaction bonusTransaction) {
    StateLoad stateLoad;
    if (bonusTransaction == null) {
      stateLoad = StateLoad.error("Выберите операцию для отображения кассового чека");
    } else if (   bonusTransaction.getShopId() == null
               || bonusTransaction.getCashCode() == null
               || bonusTransaction.getShiftNum() == null
               || bonusTransaction.getCheckNum() == null) {
      stateLoad = StateLoad.error("Невозможно найти кассовый чек по выбранной операции");
    } else {
      // Shift and check numbers go through Integer.valueOf, and the current session user is passed
      // with the request.
      SaleRendererResponseEntity<String> check = salesRendererControllerApi.get(
          bonusTransaction.getShopId(),
          bonusTransaction.getCashCode(),
          Integer.valueOf(bonusTransaction.getShiftNum()),
          Integer.valueOf(bonusTransaction.getCheckNum()),
          bonusTransaction.getTimeFromCash(),
          SessionService.getUser()
      );
      // An error body is shown as the message and rendered as HTML, just like a successful
      // receipt.
      if (check.isError()) {
        stateLoad = StateLoad.error(check.body());
      } else {
        stateLoad = StateLoad.ok(check.body());
      }
    }
    content.setContent(stateLoad.getContent());
  }

  /**
   * Pairs HTML text with a CSS style name; getContent() builds a new Label on every call.
   */
  private static class StateLoad {

    private final String htmlContent;
    private final String styleName;

    private StateLoad(String htmlContent, String styleName) {
      this.htmlContent = htmlContent;
      this.styleName = styleName;
    }

    public static StateLoad ok(String check) {
      return new StateLoad(check, "load-state-ok");
    }

    public static StateLoad error(String errorMessage) {
      return new StateLoad(errorMessage, "load-state-error");
    }

    public Label getContent() {
      Label content = new Label(htmlContent, ContentMode.HTML);
      content.addStyleName(styleName);
      return content;
    }


  }


}
