/*
 * Supplies the certificate variant of the group asset view, following the same inherited
 * GroupAssetViewStateBuilder flow as the card variant. The base class gets these pieces from this
 * class: the certificate API checker, the certificate data API as its asset transaction server,
 * the result view, the table headings, the error texts and the slide panel locations. changeState
 * reads a certificate by number and sets a BonusCard.StatusEnum on it. It then maps the
 * certificate into a BonusCard with Dozer, because putCertificate takes that type, and stores it.
 * Saving runs the inherited saveCommand only while the certificate service is in certificate mode.
 */
package su.obvaza.viewstate.impl.group.asset;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.dozer.Mapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.AssetTransactionApi;
import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.Certificate;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.utils.AwesomeIconAttributeParser;
import su.obvaza.viewstate.impl.RestrictionView;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.SlidePanelService.Location;
import su.obvaza.viewstate.impl.cards.RestApiChecker;
import su.obvaza.viewstate.impl.cards.card.GroupAssetsChangerFormController;
import su.obvaza.viewstate.impl.certificate.CertificateApiChecker;
import su.obvaza.viewstate.impl.certificate.CertificateService;
import su.obvaza.viewstate.impl.group.result.AbstractShowAssetsResults;
import su.obvaza.viewstate.impl.group.result.CertificateGroupShowOperationResultsView;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

/**
 * The session scope with ScopedProxyMode.NO gives each HTTP session its own builder, separate from
 * other users' sessions.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "certificate-group-asset-form.xml", attributeParsers = AwesomeIconAttributeParser.class)
public class CertificateGroupAssetViewStateBuilder extends GroupAssetViewStateBuilder {

    /**
     * These collaborators are private and only the certificate-specific overrides in this class
     * read them; the base class gets its own services through the super call.
     */
    private final CertificateApiChecker certificateApiChecker;
    private final ICertificateDataApi certificateDataApi;
    private final CertificateService certificateService;
    private final CertificateGroupShowOperationResultsView certificateShowOperationResultsView;
    private final Mapper mapper;

    @Autowired
    public CertificateGroupAssetViewStateBuilder(SlidePanelService slidePanelService,
                                                 LongRequestService longRequestService,
                                                 GroupAssetsChangerFormController groupAssetsChangerFormController,
                                                 CertificateGroupShowOperationResultsView certificateShowOperationResultsView,
                                                 CertificateApiChecker certificateApiChecker,
                                                 ICertificateDataApi certificateDataApi,
                                                 CertificateService certificateService, Mapper mapper,
                                                 RestrictionView restrictionView) {
        // Only the slide panel, long request, changer form and restriction services are passed up;
        // the constructor arguments arrive in a different order from the card builder, which
        // matters only to direct callers.
        super(slidePanelService, longRequestService, groupAssetsChangerFormController, restrictionView);
        this.certificateApiChecker = certificateApiChecker;
        this.certificateDataApi = certificateDataApi;
        this.certificateService = certificateService;
        this.certificateShowOperationResultsView = certificateShowOperationResultsView;
        this.mapper = mapper;
    }

    /**
     * Returning the certificate checker and data API as generic types points the shared flow at
     * the certificate server instead of the bonus server.
     */
    @Override
    public RestApiChecker getRestApiChecker() {
        return certificateApiChecker;
    }

    @Override
    public AssetTransactionApi getServerAssetTransaction() {
        return certificateDataApi;
    }

    /**
     * The keys match those of the card builder, so the same failure identifier yields certificate
     * wording here; instance initializers run after the super constructor returns, so this map is
     * filled only once construction finishes.
     */
    private final Map<String, String> certificateTextMessage = Collections.unmodifiableMap(Stream.of(
            new AbstractMap.SimpleEntry<>("UNAUTHORIZED", "Не выполнено - не удалось авторизоваться на сервере сертификатов"),
            new AbstractMap.SimpleEntry<>("CardNotFoundException", "Не выполнено - сертификат не найден"),
            new AbstractMap.SimpleEntry<>("CardBlockedException", "Не выполнено - сертификат заблокирован"),
            new AbstractMap.SimpleEntry<>("EarnOnPayOnlyCardException", "Не выполнено - статус сертификата: только оплата"))
            .collect(Collectors.toMap(AbstractMap.SimpleEntry::getKey, AbstractMap.SimpleEntry::getValue)));

    @Override
    public Map<String, String> getErrorTextMessage() {
        return certificateTextMessage;
    }

    @Override
    public void save() {
        // Outside certificate mode, save returns at once and saveCommand is not run.
        if (!certificateService.isCertificateMode()) {
            return;
        }
        saveCommand();
    }

    @Override
    public String changeState(String number, BonusCard.StatusEnum status) {
        try {
            // The certificate is fetched fresh so the write carries its current fields with only
            // the status changed.
            Certificate certificate = certificateDataApi.getCertificate(number);
            certificate.setStatus(status);
            // The Dozer mapper builds a BonusCard from the updated Certificate, since
            // putCertificate is given that type; fields that do not map across are left at their
            // defaults in the copy.
            BonusCard newCertificate = mapper.map(certificate, BonusCard.class);
            // The copy is sent under the same number, with null as the third argument.
            certificateDataApi.putCertificate(number, newCertificate, null);
            return "Успешно";
        } catch (ServiceLoyaltyException e) {
            // A ServiceLoyaltyException becomes the text from the inherited handlingException;
            // other exceptions propagate to the caller.
            return handlingException(e);
        }
    }

    /**
     * These views and headings are the certificate counterparts of the card builder's, so the
     * shared result table shows certificate wording.
     */
    @Override
    public AbstractShowAssetsResults getShowAssetsResults() {
        return certificateShowOperationResultsView;
    }

    @Override
    public String getSuccessTableMessage() {
        return "Успешно обработанные сертификаты";
    }

    @Override
    public String getFailTableMessage() {
        return "Не удалось обработать сертификаты";
    }

    /**
     * The view opens at CERTIFICATE_ASSET with CERTIFICATE_GROUP_TABLE as its parent location,
     * unlike the card builder's GROUP_ASSET and CARDS_MAIN_FORM pair.
     */
    @Override
    protected Location getViewLocation() {
        return Location.CERTIFICATE_ASSET;
    }

    @Override
    protected Location getParentLocation() {
        return Location.CERTIFICATE_GROUP_TABLE;
    }
}
