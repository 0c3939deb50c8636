/*
 * Adapts the shared assets form for certificates. Every card-data operation goes to the
 * certificate data API, and campaigns are read from the bonus-campaign Mongo API. Constants supply
 * the titles, the FreeMarker template name and two fixed flags. It is a session-scoped Spring
 * component tied to the Clara template "cards--assets-form.xml". Its `@UiField` buttons come from
 * that template and are handed to the parent only through the getters. `isApiAccessible` needs
 * both the certificate group check and a reachable certificate server, and `open` narrows the
 * table columns after the parent has opened the form.
 */
package su.obvaza.viewstate.impl.cards.card.assets;

import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;

import java.util.List;

import org.dozer.DozerBeanMapper;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.Permission;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.IBonusCampaignMongoBaseApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.Campaign;
import su.obvaza.loyalty.api.models.cards.bonuses.Asset;
import su.obvaza.loyalty.api.models.cards.bonuses.AssetExtended;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCardExtended;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.cards.card.CardService;
import su.obvaza.viewstate.impl.certificate.CertificateGroupApiChecker;
import su.obvaza.viewstate.impl.certificate.CertificateService;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

@Component
@ClaraWired(templates = "cards--assets-form.xml")
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class CertificateAssetsController extends AbstractAssetsController {

    /**
     * Fixed texts for the form header, the status section and the balance label, returned by the
     * matching getters.
     */
    private static final String TITLE = "Операции по сертификату ";
    private static final String STATUS_TITLE = "Статус сертификата";
    private static final String BALANCE_CAPTION = "Баланс сертификата:";
    /**
     * Boxed `Boolean` constants returned by `getShowLimits` and `isViewBonusMode`; because they
     * are constants those getters never return null.
     */
    private static final Boolean SHOW_LIMITS = true;
    private static final Boolean BONUS_MODE = false;
    /**
     * FreeMarker template name handed to the parent through `getFtlName`.
     */
    private static final String FTL_NAME = "certificate-extended-asset-properties-template.ftl";

    /**
     * Buttons are matched by field name to components of the Clara template; each field stays null
     * until that binding has run, so the getters below return null before it.
     */
    @Permission
    @UiField
    private Button cancelAssetButton;

    @Permission
    @UiField
    private Button addBalanceAssetButton;

    @Permission
    @UiField
    private Button subBalanceAssetButton;

    @Permission
    @UiField
    private Button statusButton;

    @Permission
    @UiField
    private Button transactionsInfoButton;

    /**
     * Certificate-only services kept in this subclass; every other dependency is passed up to the
     * parent constructor.
     */
    private final ICertificateDataApi certificateDataApi;
    private final IBonusCampaignMongoBaseApi bonusCampaignMongoApi;
    private final CertificateGroupApiChecker certificateGroupApiChecker;

    public CertificateAssetsController(@Lazy ICampaignDataApi campaignDataApi,
                                       @Lazy DozerBeanMapper dozerBeanMapper,
                                       IFreemarkerService freemarkerApi,
                                       @Lazy LongRequestService longRequestService,
                                       SessionService sessionService,
                                       @Lazy CardService cardService,
                                       @Lazy CertificateService certificateService,
                                       @Lazy ICertificateDataApi certificateDataApi,
                                       @Lazy IBonusCampaignMongoBaseApi bonusCampaignMongoApi,
                                       @Lazy CertificateGroupApiChecker certificateGroupApiChecker) {
        super(campaignDataApi, dozerBeanMapper, freemarkerApi, longRequestService, sessionService, cardService, certificateService);
        this.certificateDataApi = certificateDataApi;
        this.bonusCampaignMongoApi = bonusCampaignMongoApi;
        this.certificateGroupApiChecker = certificateGroupApiChecker;
    }

    @Override
    public String getTitle() {
        return TITLE;
    }

    @Override
    public String getStatusTitle() {
        return STATUS_TITLE;
    }

    @Override
    public String getBalanceCaption() {
        return BALANCE_CAPTION;
    }

    @Override
    public Boolean isApiAccessible() {
        // The `&&` short-circuits, so when the group check fails the certificate server is not
        // queried and its warning is not shown.
        return certificateGroupApiChecker.isApiAccessible(true) && checkCertificateServer();
    }

    @Override
    public Campaign getCampaign(String id) {
        // Campaigns come from the bonus-campaign Mongo API rather than from the certificate API
        // used by every other data method here.
        return bonusCampaignMongoApi.getCampaign(id);
    }

    @Override
    public List<AssetExtended> getExtendedAssets(String number, int page, int pageSize) throws ServiceLoyaltyException {
        // Page and page size are passed through unchanged; their meaning is defined by the
        // certificate data API.
        return certificateDataApi.getExtendedAssets(number, page, pageSize);
    }

    @Override
    public List<AssetExtended> getAssetTransactions(String sessionId) throws ServiceLoyaltyException {
        return certificateDataApi.getAssetTransactions(sessionId);
    }

    @Override
    public BonusCardExtended getBonusCard(String number) throws ServiceLoyaltyException {
        // The certificate is returned as a `BonusCardExtended`, so the parent handles it with the
        // same code it uses for cards.
        return certificateDataApi.getCertificate(number);
    }

    @Override
    public void applyAsset(Asset asset, Boolean nonConfirm, Boolean cancelOthers, String transactionReason) throws ServiceLoyaltyException {
        // Flags and reason are forwarded as given; any `ServiceLoyaltyException` propagates to the
        // caller.
        certificateDataApi.applyAsset(asset, nonConfirm, cancelOthers, transactionReason);
    }

    @Override
    public void cancelAsset(String sessionId, String transactionReason) throws ServiceLoyaltyException {
        certificateDataApi.cancelAsset(sessionId, transactionReason);
    }

    @Override
    public void putBonusCard(String number, BonusCard card, Boolean forceBindAccount) throws ServiceLoyaltyException {
        // Saves the card data under the certificate number, with `forceBindAccount` forwarded
        // unchanged.
        certificateDataApi.putCertificate(number, card, forceBindAccount);
    }

    /**
     * Shows a warning notification and returns false when the server reports no access; used only
     * by `isApiAccessible`.
     */
    private Boolean checkCertificateServer() {
        if (!certificateDataApi.isAccessServer()) {
            Notification.show("Сервер сертификатов недоступен", Notification.Type.WARNING_MESSAGE);
            return false;
        }
        return true;
    }

    @Override
    public Boolean getShowLimits() {
        return SHOW_LIMITS;
    }

    @Override
    public void open(BonusCardExtended card, CloseEventHandler closeEventHandler) {
        // The parent's `open` runs first with the card and close handler.
        super.open(card, closeEventHandler);
        // Limits the table to four columns: amount, time, state and type. This runs after
        // `super.open`, so it applies to the table in the state the parent left it.
        assetsTable.setVisibleColumns("amount", "time", "state", "type");
    }

    @Override
    public String getFtlName() {
        return FTL_NAME;
    }

    /**
     * These three overrides show certificate-specific warning notifications for a blocked
     * certificate, a failed fetch from the server and an earn-only status.
     */
    @Override
    public void showCardBlockedNotification() {
        Notification.show("Ошибка выполнения запроса. Сертификат заблокирован", Notification.Type.WARNING_MESSAGE);
    }

    @Override
    public void showGetCardErrorNotification() {
        Notification.show("Ошибка при получении сертификата с сервера", Notification.Type.WARNING_MESSAGE);
    }

    @Override
    public void showCardEarnOnlyNotification() {
        Notification.show("Ошибка выполнения запроса. Статус сертификата - только оплата", Notification.Type.WARNING_MESSAGE);
    }

    /**
     * The getters expose the template-bound buttons to the parent; each returns the injected field
     * as is.
     */
    @Override
    public Button getCancelAssetButton() {
        return cancelAssetButton;
    }

    @Override
    public Button getAddBalanceAssetButton() {
        return addBalanceAssetButton;
    }

    @Override
    public Button getSubBalanceAssetButton() {
        return subBalanceAssetButton;
    }

    @Override
    public Button getStatusButton() {
        return statusButton;
    }

    @Override
    public Button getTransactionsInfoButton() {
        return transactionsInfoButton;
    }

    @Override
    public Boolean isViewBonusMode() {
        return BONUS_MODE;
    }
}
