/*
 * Builds a modal window from a Clara XML layout for crediting, debiting or cancelling an asset,
 * then hands a filled Asset and the reason text to a FormCallback. The constructor wires
 * validators, listeners that keep the begin date no later than the end date, and checkboxes that
 * disable optional restriction fields, then adds the window to the current UI. On accept, a mode
 * check through CardService or CertificateService comes first, then visible enabled fields are
 * validated, and only if all pass are amount and restrictions copied into the Asset. The accept
 * handler does not close the window; the cancel button and closeForm do.
 */
package su.obvaza.viewstate.impl.cards.card.assets;

import com.vaadin.data.HasValue;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Notification;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.data.Property;
import com.vaadin.v7.ui.AbstractField;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.DateField;
import com.vaadin.v7.ui.TextField;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.vaadin.teemu.clara.Clara;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.cards.bonuses.Asset;
import su.obvaza.loyalty.domain.utils.CampaignUtils;
import su.obvaza.viewstate.impl.cards.VaadinComponentTraverser;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.certificate.CertificateService;
import su.obvaza.viewstate.impl.validator.DoubleValidator;
import su.obvaza.viewstate.impl.validator.WhiteSpaceValidator;
import su.obvaza.viewstate.impl.validator.ZeroValidator;

public class AssetView {

  private static final Logger log = LoggerFactory.getLogger(AssetView.class);

  /**
   * Base acceptId used when restrictions are on; a chosen weight is appended, e.g.
   * "LM_ACCEPT_ID_300".
   */
  private static final String ACCEPT_ID_DEFINE = "LM_ACCEPT_ID";

  /**
   * Filled by Clara from the asset-form.xml layout; each id must match a component there, or the
   * field stays null and the constructor fails on its first use.
   */
  @UiField("AssetWindow") private Window assetWindow;
  @UiField("amount") private TextField amount;
  @UiField("transactionReason") private TextField transactionReason;
  @UiField("restrictionsCheckBox") private CheckBox restrictionsCheckBox;
  @UiField("restrictionsPanel") private Panel restrictionsPanel;
  @UiField("acceptId") private TextField acceptId;
  @UiField("timeBeginAccept") private DateField timeBeginAccept;
  @UiField("timeEndAccept") private DateField timeEndAccept;
  @UiField("acceptWeight") private ComboBox acceptWeight;
  @UiField("timeBeginAcceptCheckBox") private CheckBox timeBeginAcceptCheckBox;
  @UiField("timeEndAcceptCheckBox") private CheckBox timeEndAcceptCheckBox;
  @UiField("acceptWeightCheckBox") private CheckBox acceptWeightCheckBox;
  @UiField("cancelBtn") private Button cancel;
  @UiField("acceptBtn") private Button accept;

  private FormCallback formCallback;

  /**
   * One Asset per view, created in the constructor and mutated on every accept, so values set by
   * an earlier accept remain if a later one skips them.
   */
  private Asset asset;
  /**
   * Kept as a field because the traversal lambda cannot assign a local; reset to true at the start
   * of each accept click.
   */
  private Boolean fieldsValid;
  private Boolean viewBonusMode;

  private CardService cardService;
  private CertificateService certificateService;

  public FormCallback getFormCallback() {
    return formCallback;
  }

  public void setFormCallback(FormCallback formCallback) {
    this.formCallback = formCallback;
  }

  /**
   * Called only when every checked field is valid and a callback is set; receives the raw reason
   * text unchanged.
   */
  public interface FormCallback {
    void accept(Asset asset, String transactionReason);
  }

  public AssetView(Boolean viewBonusMode,
      CertificateService certificateService,
      CardService cardService,
      FormMode formMode,
      FormCallback formCallback,
      Boolean showLimits) {
    // Must run before any field access, since it is what injects the @UiField components.
    Clara.build()
        .withController(this)
        .createFrom(AssetView.class.getResourceAsStream("/su/obvaza/loyalty/vaadin/clara/asset-form.xml"));
    this.viewBonusMode = viewBonusMode;
    this.certificateService = certificateService;
    this.cardService = cardService;
    asset = new Asset();
    // The enum constant name becomes the Asset type, e.g. "ADD".
    asset.setType(formMode.name());
    this.formCallback = formCallback;
    // Three weight items, highest value listed first with the first ordinal caption; 300 is
    // preselected.
    acceptWeight.addItem(300);
    acceptWeight.setItemCaption(300, "Первая");
    acceptWeight.addItem(200);
    acceptWeight.setItemCaption(200, "Вторая");
    acceptWeight.addItem(100);
    acceptWeight.setItemCaption(100, "Третья");
    acceptWeight.select(300);
    // Neither date can be picked earlier than construction time; both start at that moment.
    timeBeginAccept.setRangeStart(new Date());
    timeBeginAccept.setValue(new Date());
    // Validation marks appear only after the user changes the value, not on first display.
    timeBeginAccept.addValueChangeListener((Property.ValueChangeListener & Serializable) (Property.ValueChangeEvent event) -> {
      timeBeginAccept.setValidationVisible(true);
    });
    timeEndAccept.setRangeStart(new Date());
    timeEndAccept.setValue(new Date());
    timeEndAccept.addValueChangeListener((Property.ValueChangeListener & Serializable) (Property.ValueChangeEvent event) -> {
      timeEndAccept.setValidationVisible(true);
    });
    assetWindow.center();
    assetWindow.setCaption(formMode.getDescription());
    accept.addClickListener(new acceptClick());
    cancel.addClickListener(new cancelClick());
    transactionReason.addValidator(new WhiteSpaceValidator("Укажите причину"));
    // 21474836.47 times 100 is 2147483647, the int maximum, so the later intValue conversion of
    // the amount stays in range.
    BigDecimal maxAmount = new BigDecimal("21474836.47");
    amount.addValidator(new DoubleValidator(BigDecimal.ZERO, maxAmount));
    amount.addValidator(new ZeroValidator());
    amount.addValueChangeListener((Property.ValueChangeListener & Serializable) (Property.ValueChangeEvent event) -> {
      amount.setValidationVisible(true);
    });
    // Hidden, so the accept traversal skips it; its validator never blocks submit while it stays
    // invisible.
    acceptId.setVisible(false);
    acceptId.addValidator(new WhiteSpaceValidator("Укажите идентификатор группы"));
    acceptId.setMaxLength(100);
    acceptId.addValueChangeListener((Property.ValueChangeListener & Serializable) (Property.ValueChangeEvent event) -> {
      acceptId.setValidationVisible(true);
    });
    timeBeginAccept.addValidator(new WhiteSpaceValidator("Укажите дату и время начала"));
    timeEndAccept.addValidator(new WhiteSpaceValidator("Укажите дату и время окончания"));
    // If begin moves past end, end follows it; e.g. begin set to the 10th with end on the 5th
    // makes end the 10th. End's own listener then sees no conflict, so the two do not loop.
    timeBeginAccept.addValueChangeListener((Property.ValueChangeListener & Serializable) (Property.ValueChangeEvent event) -> {
      if (timeBeginAccept.getValue() != null && timeEndAccept.getValue() != null) {
        if (timeEndAccept.getValue().before(timeBeginAccept.getValue())) {
          timeEndAccept.setValue(timeBeginAccept.getValue());
        }
      }
    });
    timeEndAccept.addValueChangeListener((Property.ValueChangeListener & Serializable) (Property.ValueChangeEvent event) -> {
      if (timeEndAccept.getValue() != null && timeBeginAccept.getValue() != null) {
        if (timeBeginAccept.getValue().after(timeEndAccept.getValue())) {
          timeBeginAccept.setValue(timeEndAccept.getValue());
        }
      }
    });
    // Toggling restrictions enables or disables the panel and acceptId, and hides old validation
    // marks so stale errors do not show.
    restrictionsCheckBox.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) (HasValue.ValueChangeEvent<Boolean> event) -> {
      restrictionsPanel.setEnabled(event.getValue());
      acceptId.setEnabled(event.getValue());
      acceptId.setValidationVisible(false);
      timeBeginAccept.setValidationVisible(false);
      timeEndAccept.setValidationVisible(false);
      acceptWeight.setValidationVisible(false);
    });
    // Ticking this checkbox disables the date field, which both skips its validation and keeps its
    // value out of the Asset.
    timeBeginAcceptCheckBox.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) (HasValue.ValueChangeEvent<Boolean> event) -> {
      timeBeginAccept.setEnabled(!event.getValue());
      timeBeginAccept.setValidationVisible(false);
    });
    timeEndAcceptCheckBox.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) (HasValue.ValueChangeEvent<Boolean> event) -> {
      timeEndAccept.setEnabled(!event.getValue());
      timeEndAccept.setValidationVisible(false);
    });
    acceptWeightCheckBox.addValueChangeListener((HasValue.ValueChangeListener<Boolean> & Serializable) (HasValue.ValueChangeEvent<Boolean> event) -> {
      acceptWeight.setEnabled(!event.getValue());
      acceptWeight.setValidationVisible(false);
    });
    // SUB, or ADD with showLimits false, hides restrictions; CANCEL also hides amount, which then
    // skips validation and leaves the Asset amount unset while empty.
    if (formMode == FormMode.SUB || (formMode == FormMode.ADD && !showLimits)) {
      restrictionsCheckBox.setVisible(false);
      restrictionsPanel.setVisible(false);
    } else if (formMode == FormMode.CANCEL) {
      amount.setVisible(false);
      restrictionsCheckBox.setVisible(false);
      restrictionsPanel.setVisible(false);
    }
    // Needs a current UI, so the view must be built on a Vaadin request thread.
    UI.getCurrent().addWindow(assetWindow);
  }

  private class acceptClick implements Button.ClickListener {

    private static final long serialVersionUID = 1L;

    @Override
    public void buttonClick(Button.ClickEvent event) {
      // When the relevant service reports its mode off, the click is ignored with no message.
      if  (viewBonusMode) {
        if (!cardService.isBonusMode()) {
          return;
        }
      } else {
        if (!certificateService.isCertificateMode()) {
          return;
        }
      }
      fieldsValid = true;
      // Only v7 AbstractField components that are both visible and enabled are checked, so hidden
      // or disabled fields never block submit; each checked field gets its marks shown.
      VaadinComponentTraverser.traverseComponentTree(assetWindow, (Component component) -> {
        if (component instanceof AbstractField) {
          if (component.isVisible() && component.isEnabled()) {
            ((AbstractField) component).setValidationVisible(true);
            if (!((AbstractField) component).isValid()) {
              log.warn("Field '{}' is not valid", component.getId());
              fieldsValid = false;
            }
          }
        }
      });
      // A missing callback also falls through to the same warning as invalid fields.
      if (formCallback != null && fieldsValid) {
        // An empty amount leaves the Asset amount untouched; e.g. "12.34" becomes 1234.
        if (!amount.getValue().isEmpty()) {
          // amount is passed in hundredths of a unit
          asset.setAmount(new BigDecimal(amount.getValue()).multiply(BigDecimal.valueOf(100)).intValue());
        }
        // With restrictions on, acceptId is reset to the base each time before an optional weight
        // suffix.
        if (restrictionsCheckBox.getValue()) {
          asset.setAcceptId(ACCEPT_ID_DEFINE);
          if (!timeBeginAcceptCheckBox.getValue()) {
            // Begin and end go through the same CampaignUtils conversion with time arguments
            // 0,0,0,0 and 23,59,59,0 respectively.
            Date beginValue = CampaignUtils.convertFromDateTimeFormatWithTime(timeBeginAccept.getValue(), 0, 0, 0, 0);
            asset.setTimeBeginAccept(beginValue);
          }
          if (!timeEndAcceptCheckBox.getValue()) {
            Date endValue = CampaignUtils.convertFromDateTimeFormatWithTime(timeEndAccept.getValue(), 23, 59, 59, 0);
            asset.setTimeEndAccept(endValue);
          }
          if (!acceptWeightCheckBox.getValue()) {
            // E.g. weight 200 sets acceptWeight 200 and acceptId "LM_ACCEPT_ID_200"; a ticked
            // weight checkbox keeps the plain base id.
            asset.setAcceptWeight((Integer) acceptWeight.getValue());
            asset.setAcceptId(asset.getAcceptId() + "_" + acceptWeight.getValue());
          }
        }
        formCallback.accept(asset, transactionReason.getValue());
      } else {
        Notification.show("Не все поля заполнены корректно", Notification.Type.WARNING_MESSAGE);
      }
    }
  }

  /**
   * Closes the window without calling the callback.
   */
  private class cancelClick implements Button.ClickListener {

    private static final long serialVersionUID = 1L;

    @Override
    public void buttonClick(Button.ClickEvent event) {
      assetWindow.close();
    }
  }

  /**
   * The constant name is stored as the Asset type and the description becomes the window caption;
   * the mode also decides which fields the constructor hides.
   */
  public enum FormMode {

    CANCEL("Отмена операции"),
    ADD("Начисление"),
    SUB("Списание");

    private final String description;

    FormMode(String description) {
      this.description = description;
    }

    public String getDescription() {
      return description;
    }
  }

  /**
   * Lets callers close the form, since acceptClick leaves it open.
   */
  public void closeForm() {
    assetWindow.close();
  }
}
