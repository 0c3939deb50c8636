/*
 * Builds the connections panel of the state dashboard. Each backend API is paired with a status
 * label and an update button, and some APIs also get an info button. claraReadyPhase attaches the
 * listeners and stores Object arrays in each button's data, which the shared listeners unpack. An
 * update click shows the updating text, asks ServerAvailabilityService to check the API, and in
 * the callback sets the label to success or failure inside UI.access. activateViewState puts the
 * root layout into the target container and resets every label to unknown, so setTargetComponent
 * must be called before it and claraReadyPhase before any click.
 */
package su.obvaza.viewstate.impl;

import com.vaadin.ui.Button;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.UI;
import com.vaadin.ui.VerticalLayout;

import java.io.Serializable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IObvazaBiApi;
import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.ICountersDataApi;
import su.obvaza.loyalty.api.ICouponDataApi;
import su.obvaza.loyalty.api.IDeliveryRestApi;
import su.obvaza.loyalty.api.ServerAccessibilityChecker;
import su.obvaza.loyalty.api.ServerInfoChecker;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.SingleComponentViewStateBuilder;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.certificate.CertificateService;
import su.obvaza.viewstate.impl.coupon.CouponService;
import su.obvaza.viewstate.impl.utils.ServerAvailabilityService;

/**
 * Part of LmStateForm showing the connection state of each server.
 * Each connection has its own update button; the result of the availability
 * check is shown in the matching label.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "lm-state-connections-form.xml" )
public class LmStateConnectionsForm implements SingleComponentViewStateBuilder {

    private static final Logger log = LoggerFactory.getLogger(LmStateConnectionsForm.class);

    /**
     * Container this panel is drawn into. It is set from outside through setTargetComponent and is
     * null until then, so activateViewState fails if it is called first.
     */
    private SingleComponentContainer target;
 
    // UI
    @UiField("connectionsPanel")
    private VerticalLayout root;
 
    /**
     * Status labels, one per server. After any of setSuccess, setFail or setUnknown, each label
     * holds exactly one of the three icon styles.
     */
    @UiField
    private Label cashSConnectionLbl, bonusSConnectionLbl, certificateSConnectionLbl, couponSConnectionLbl;
    
    @UiField
    private Label countersConnectionLbl, biConnectionLbl, deliveryConnectionLbl;
    
    /**
     * Update buttons start an availability check, and info buttons open the shared server info
     * window. The bi and delivery rows have update buttons only.
     */
    @UiField
    private Button updateCashSConnectionBtn, infoCashSConnectionBtn, updateBonusSConnectionBtn,
            infoBonusSConnectionBtn, updateCertificateSConnectionBtn, infoCertificateSConnectionBtn,
            updateCouponSConnectionBtn, infoCouponSConnectionBtn;
    
    /**
     * updateAllConnectionsBtn gets no data of its own; its listener clicks each update button in
     * turn.
     */
    @UiField
    private Button updateCountersConnectionBtn, infoCountersConnectionBtn,
            updateBiConnectionBtn, updateDeliveryConnectionBtn, updateAllConnectionsBtn;

    // SERVICES
    @Autowired
    private IBonusDataApi bonusDataApi;

    @Autowired
    private ICertificateDataApi certificateDataApi;

    /**
     * Backs the cash-server row. The cash update and info buttons both carry this API, so it must
     * implement both ServerAccessibilityChecker and ServerInfoChecker, or the casts in the
     * listeners throw ClassCastException on click; the same holds for every API placed in an info
     * button's data.
     */
    @Autowired
    private ICampaignDataApi restCampaignDataApi;
    
    @Autowired
    private ICouponDataApi couponDataApi;
    
    @Autowired
    private ICountersDataApi countersDataApi;
    
    @Autowired
    private IObvazaBiApi obvazaBiApi;
    
    @Autowired
    private IDeliveryRestApi iDeliveryRestApi;
    
    /**
     * A single window is shared by every info button; each opening first swaps in the callback of
     * the server that was clicked.
     */
    @Autowired
    private ServerInfoWindow serverInfoWindow;

    @Autowired
    @Lazy
    private CardService cardService;

    @Autowired
    @Lazy
    private CertificateService certificateService;
    
    @Autowired
    @Lazy
    private CouponService couponService;

    @Autowired
    private ServerAvailabilityService serverAvailabilityService;

    @UiField
    private HorizontalLayout deliveryConnectionLayout;
    
    @UiField
    private HorizontalLayout biConnectionLayout;

    /**
     * Comes from the enableBiFeature property and is false when that property is unset; only
     * activateFeatureToggles reads it.
     */
    @Value("${enableBiFeature:false}")
    private Boolean biToggle;

    // CALLBACKS
    private ServerInfoWindow.ServerInfoWindowCallBack cashCallBack = () -> {
        updateCashSConnectionBtn.click();
    };

    private ServerInfoWindow.ServerInfoWindowCallBack bonusCallBack = () -> {
        updateBonusSConnectionBtn.click();
    };

    private ServerInfoWindow.ServerInfoWindowCallBack certificateCallBack = () -> {
        updateCertificateSConnectionBtn.click();
    };
    
    private ServerInfoWindow.ServerInfoWindowCallBack couponCallBack = () -> {
        updateCouponSConnectionBtn.click();
    };
    
    private final ServerInfoWindow.ServerInfoWindowCallBack countersCallBack = () -> {
        updateCountersConnectionBtn.click();
    };

    /**
     * Shows the view and resets all connection labels.
     */
    @Override
    public void activateViewState() {
        log.info("Activate state view LmStateConnectionsForm");
        // Content is replaced before the labels are reset, so a reopened view drops results from
        // an earlier visit and shows every server as unknown until a check runs.
        target.setContent(root);
        restoreFields();
    }

    @Override
    public SingleComponentContainer getTargetComponent() {
        return target;
    }

    @Override
    public void setTargetComponent(SingleComponentContainer component) {
        this.target = component;
    }

    /**
     * Assigning controls data and listeners, status updating
     */
    @Override
    public void claraReadyPhase() {

        // Shared by the cash, counters, bi and delivery rows. The button's data must be an array
        // with the label at index 0 and the checker at index 1. The exception argument of the
        // callback is not read; only result decides the outcome.
        Button.ClickListener updateConnectionCL = (Button.ClickListener & Serializable) event -> {
            Object[] objects = (Object[]) event.getButton().getData();
            Label label = (Label) objects[0];
            ServerAccessibilityChecker accessibilityChecker = (ServerAccessibilityChecker) objects[1];
            event.getButton().getUI().access(() -> label.setValue("Обновляется..."));
            serverAvailabilityService.checkServerAccessibility(accessibilityChecker, (result, exception) -> {
                // The UI is looked up again when the callback runs, and access runs the label
                // change while holding the session lock.
                UI ui = event.getButton().getUI();
                ui.access(() -> {
                    // result is a Boolean, so both null and false lead to the no-connection text.
                    if (result != null && result) {
                        setSuccess(label);
                    } else {
                        setFail(label, "Связь не установлена");
                    }
                });
            });
        };

        // Bonus variant. It reads the label and API from fields rather than from button data and
        // adds a second step: a reachable server still gets the wrong-mode text unless
        // cardService.isBonusMode(false) returns true.
        Button.ClickListener updateConnectionBonusCL = (Button.ClickListener & Serializable) event -> {
            event.getButton().getUI().access(() -> bonusSConnectionLbl.setValue("Обновляется..."));
            serverAvailabilityService.checkServerAccessibility(bonusDataApi, (result, exception) -> {
                UI ui = event.getButton().getUI();
                ui.access(() -> {
                    if (result != null && result) {
                        if (cardService.isBonusMode(false)) {
                            setSuccess(bonusSConnectionLbl);
                        } else {
                            setFail(bonusSConnectionLbl, "Ошибочный режим");
                        }
                    } else {
                        setFail(bonusSConnectionLbl, "Связь не установлена");
                    }
                });
            });
        };

        // Same two-step check as the bonus listener, with certificateService deciding the mode.
        Button.ClickListener updateConnectionCertificateCL = (Button.ClickListener & Serializable) event -> {
            event.getButton().getUI().access(() -> certificateSConnectionLbl.setValue("Обновляется..."));
            serverAvailabilityService.checkServerAccessibility(certificateDataApi, (result, exception) -> {
                UI ui = event.getButton().getUI();
                ui.access(() -> {
                    if (result != null && result) {
                        if (certificateService.isCertificateMode(false)) {
                            setSuccess(certificateSConnectionLbl);
                        } else {
                            setFail(certificateSConnectionLbl, "Ошибочный режим");
                        }
                    } else {
                        setFail(certificateSConnectionLbl, "Связь не установлена");
                    }
                });
            });
        };

        // Same two-step check as the bonus listener, with couponService deciding the mode.
        Button.ClickListener updateConnectionCouponCL = (Button.ClickListener & Serializable) event -> {
            event.getButton().getUI().access(() -> couponSConnectionLbl.setValue("Обновляется..."));
            serverAvailabilityService.checkServerAccessibility(couponDataApi, (result, exception) -> {
                UI ui = event.getButton().getUI();
                ui.access(() -> {
                    if (result != null && result) {
                        if (couponService.isCouponMode(false)) {
                            setSuccess(couponSConnectionLbl);
                        } else {
                            setFail(couponSConnectionLbl, "Ошибочный режим");
                        }
                    } else {
                        setFail(couponSConnectionLbl, "Связь не установлена");
                    }
                });
            });
        };

        // Info buttons carry the callback at index 0 and the info checker at index 1. The callback
        // is set before open, so the window holds the callback for the server just clicked.
        Button.ClickListener openInfoWindowCL = (Button.ClickListener & Serializable) event -> {
            Object[] objects = (Object[]) event.getButton().getData();
            ServerInfoWindow.ServerInfoWindowCallBack callBack = (ServerInfoWindow.ServerInfoWindowCallBack) objects[0];
            ServerInfoChecker infoChecker = (ServerInfoChecker) objects[1];
            serverInfoWindow.setServerInfoWindowCallBack(callBack);
            serverInfoWindow.open(infoChecker);
        };

        // The array order must match the casts in updateConnectionCL: label first, checker second.
        updateCashSConnectionBtn.setData(new Object[]{cashSConnectionLbl, restCampaignDataApi});
        updateCashSConnectionBtn.addClickListener(updateConnectionCL);

        updateBonusSConnectionBtn.setData(new Object[]{bonusSConnectionLbl, bonusDataApi});
        updateBonusSConnectionBtn.addClickListener(updateConnectionBonusCL);
        updateCertificateSConnectionBtn.setData(new Object[]{certificateSConnectionLbl, certificateDataApi});
        updateCertificateSConnectionBtn.addClickListener(updateConnectionCertificateCL);

        updateCouponSConnectionBtn.setData(new Object[]{couponSConnectionLbl, couponDataApi});
        updateCouponSConnectionBtn.addClickListener(updateConnectionCouponCL);

        updateCountersConnectionBtn.setData(new Object[]{countersConnectionLbl, countersDataApi});
        updateCountersConnectionBtn.addClickListener(updateConnectionCL);

        // The bi button is wired even when the toggle hides its row; activateFeatureToggles
        // changes only the layout's visibility and enabled state.
        updateBiConnectionBtn.setData(new Object[]{biConnectionLbl, obvazaBiApi});
        updateBiConnectionBtn.addClickListener(updateConnectionCL);

        updateDeliveryConnectionBtn.setData(new Object[]{deliveryConnectionLbl, iDeliveryRestApi});
        updateDeliveryConnectionBtn.addClickListener(updateConnectionCL);

        // Info data layout is callback first and checker second, as openInfoWindowCL expects.
        infoCashSConnectionBtn.setData(new Object[]{cashCallBack, restCampaignDataApi});
        infoCashSConnectionBtn.addClickListener(openInfoWindowCL);

        infoBonusSConnectionBtn.setData(new Object[]{bonusCallBack, bonusDataApi});
        infoBonusSConnectionBtn.addClickListener(openInfoWindowCL);
        infoCertificateSConnectionBtn.setData(new Object[]{certificateCallBack, certificateDataApi});
        infoCertificateSConnectionBtn.addClickListener(openInfoWindowCL);

        infoCouponSConnectionBtn.setData(new Object[]{couponCallBack, couponDataApi});
        infoCouponSConnectionBtn.addClickListener(openInfoWindowCL);
        
        infoCountersConnectionBtn.setData(new Object[]{countersCallBack, countersDataApi});
        infoCountersConnectionBtn.addClickListener(openInfoWindowCL);

        updateAllConnectionsBtn.addClickListener(new UpdateAllConnections());

        activateFeatureToggles();

    }

    /**
     * Shows or hides optional features according to their toggles
     */
    private void activateFeatureToggles() {
        // Boolean.TRUE.equals treats a null toggle as false. The same value drives both enabled
        // and visible, so the bi row is either shown and usable or hidden and disabled.
        biConnectionLayout.setEnabled(Boolean.TRUE.equals(biToggle));
        biConnectionLayout.setVisible(Boolean.TRUE.equals(biToggle));
    }

    /**
     * Resets all connection labels - called when the view is activated.
     */
    private void restoreFields() {
        // Covers all seven labels, including the bi label when its row is hidden.
        setUnknown(cashSConnectionLbl);
        setUnknown(bonusSConnectionLbl);
        setUnknown(certificateSConnectionLbl);
        setUnknown(couponSConnectionLbl);
        setUnknown(countersConnectionLbl);
        setUnknown(biConnectionLbl);
        setUnknown(deliveryConnectionLbl);
    }

    /**
     * Refreshes the state of every connection at once.
     */
    private class UpdateAllConnections implements Button.ClickListener {
        /**
         * The notification is shown once all seven clicks have returned; it does not look at any
         * check result.
         */
        @Override
        public void buttonClick(Button.ClickEvent event) {

            updateCashSConnectionBtn.click();
            updateBonusSConnectionBtn.click();
            updateCertificateSConnectionBtn.click();
            updateCouponSConnectionBtn.click();
            updateCountersConnectionBtn.click();
            updateBiConnectionBtn.click();
            updateDeliveryConnectionBtn.click();

            Notification.show(
                    "Обновлено состояние всех данных о серверах",
                    Notification.Type.TRAY_NOTIFICATION);
        }

    }



    /**
     * Removing the other two icon styles and adding one leaves a single icon style whatever state
     * the label was in. For example, a label marked fail and then success ends with only
     * success-icon-small.
     */
    private static void setSuccess(Label label) {
        label.removeStyleName("fail-icon-small");
        label.addStyleName("success-icon-small");
        label.removeStyleName("unknown-icon-small");
        label.setValue("Связь установлена");
    }

    /**
     * The text is the caller's message, either the no-connection text or the wrong-mode text;
     * despite its name, buttonCaption is written to the label's value.
     */
    private static void setFail(Label label, String buttonCaption) {
        label.addStyleName("fail-icon-small");
        label.removeStyleName("success-icon-small");
        label.removeStyleName("unknown-icon-small");
        label.setValue(buttonCaption);
    }

    /**
     * Reset state used by restoreFields; it follows the same one-style rule as setSuccess.
     */
    private static void setUnknown(Label label) {
        label.removeStyleName("fail-icon-small");
        label.removeStyleName("success-icon-small");
        label.addStyleName("unknown-icon-small");
        label.setValue("Неизвестно");
    }
}
