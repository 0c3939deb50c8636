/*
 * Shows a certificate group's range and face value in a dialog, then creates one certificate for
 * each number in that range. When OK is pressed, the handler re-reads the group from the campaign
 * server and validates it. It then posts the certificates inside a long-running request and shows
 * the outcome for each number in a results window, which is handed the caller's callback. The
 * template must have wired the fields and claraReadyPhase must have attached the listeners before
 * open is used. The voCertificateGroup field is shared between open and the OK handler.
 */
package su.obvaza.viewstate.impl.certificate;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;
import com.vaadin.ui.UI;
import com.vaadin.ui.Window;
import com.vaadin.v7.ui.Label;

import java.io.IOException;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.dozer.DozerBeanMapper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.CertificateGroup;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.SlidePanelService;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificateGroup;
import su.obvaza.viewstate.impl.group.result.CertificateShowOperationResultsView;
import su.obvaza.viewstate.impl.longresuest.LongRequestService;

/**
 * Session scope gives one instance per session, so the group, the callback and the window are
 * reused each time the dialog is opened.
 */
@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
@ClaraWired(templates = "certificate-generate.xml")
public class GenerateCertificateView implements ClaraWireCallback {
    private static final Logger log = LoggerFactory.getLogger(GenerateCertificateView.class);

    /**
     * Stored for every number before posting and replaced only when posting fails.
     */
    private static final String SUCCESS_MESSAGE = "Успешно";

    /**
     * Set by open, then replaced in the OK handler by the server copy mapped with Dozer, so the
     * checks and the generation use server values rather than the ones displayed.
     */
    private VOCertificateGroup voCertificateGroup;

    @UiField("certificateGenerateRoot")
    private Window certificateGenerateRoot;

    @UiField("rangefrom")
    private Label rangefrom;

    @UiField("rangeto")
    private Label rangeto;

    @UiField("sum")
    private Label sum;

    @UiField("cancelBtn")
    private Button cancelBtn;

    @UiField("okBtn")
    private Button okBtn;

    @Lazy
    private ICertificateDataApi certificateDataApi;

    @Lazy
    private LongRequestService longRequestService;

    @Lazy
    private SlidePanelService slidePanelService;

    @Lazy
    private CertificateGroupApiChecker certificateGroupApiChecker;

    @Lazy
    private ICampaignDataApi restCampaignDataApi;

    @Lazy
    private DozerBeanMapper dozerBeanMapper;

    @Lazy
    private CertificateService certificateService;

    private SessionService sessionService;

    private CertificateShowOperationResultsView certificateShowOperationResultsView;

    private GenerateCertificateViewCallback callback;

    @Autowired
    public GenerateCertificateView(ICertificateDataApi certificateDataApi, LongRequestService longRequestService, SlidePanelService slidePanelService, CertificateGroupApiChecker certificateGroupApiChecker, ICampaignDataApi restCampaignDataApi, DozerBeanMapper dozerBeanMapper, SessionService sessionService, CertificateShowOperationResultsView certificateShowOperationResultsView, CertificateService certificateService) {
        this.certificateDataApi = certificateDataApi;
        this.longRequestService = longRequestService;
        this.slidePanelService = slidePanelService;
        this.certificateGroupApiChecker = certificateGroupApiChecker;
        this.restCampaignDataApi = restCampaignDataApi;
        this.dozerBeanMapper = dozerBeanMapper;
        this.sessionService = sessionService;
        this.certificateShowOperationResultsView = certificateShowOperationResultsView;
        this.certificateService = certificateService;
    }

    @Override
    public void claraReadyPhase() {

        // Cancel only closes the window; the callback is not run.
        cancelBtn.addClickListener((Button.ClickListener & Serializable) event -> this.certificateGenerateRoot.close());

        // Each check returns early and leaves the window open; the order keeps the server fetch
        // ahead of the range and sum checks, so those checks validate the fetched data.
        okBtn.addClickListener((Button.ClickListener & Serializable) event -> {

            if (!certificateGroupApiChecker.isApiAccessible(true)) {
                return;
            }

            if(!certificateService.isCertificateMode()) {
                return;
            }

            try {
                // The group is looked up by its code for the session's user.
                CertificateGroup domainCertificateGroup =
                        restCampaignDataApi.getCertificateGroup(SessionService.getUser(), voCertificateGroup.getCode());

                // если группа не найдена на сервере
                if (domainCertificateGroup == null) {
                    Notification.show("Группа сертификатов не найдена на сервере", Notification.Type.WARNING_MESSAGE);
                    return;
                }
                this.voCertificateGroup = dozerBeanMapper.map(domainCertificateGroup, VOCertificateGroup.class);
            } catch (ServiceLoyaltyException e) {
                Notification.show("Не удалось выполнить запрос к серверу при получении группы сертификатов.", Notification.Type.WARNING_MESSAGE);
                // Only the exception message is logged, not the stack trace.
                log.warn("Cash server has rejected card retrieve request. {}", e.getMessage());
                return;
            }

            // если нет связи с сервером сертификатов
            if (!certificateDataApi.isAccessServer()) {
                Notification.show("Нет связи с сервером сертификатов", Notification.Type.ERROR_MESSAGE);
                return;
            }

            // если не указаны диапазоны генерации
            if (this.voCertificateGroup.getRangeto() == null || this.voCertificateGroup.getRangefrom() == null) {
                Notification.show("Не указан диапазон создания сертификатов", Notification.Type.WARNING_MESSAGE);
                return;
            }

            // если не указан номинал
            if (this.voCertificateGroup.getSum() == null) {
                Notification.show("Не указан номинал сертификатов", Notification.Type.WARNING_MESSAGE);
                return;
            }

            // все проверки пройдены, можно добавлять сертификаты
            generateCertificate(this.voCertificateGroup);

            // Closing happens right after generation is handed to the long request service; the
            // results appear later in their own window.
            this.certificateGenerateRoot.close();
        });
    }

    /**
     * Labels are cleared first, so a bound missing from this group does not keep showing the
     * previous group's value.
     */
    public void open(VOCertificateGroup certificateGroup, GenerateCertificateView.GenerateCertificateViewCallback callback) {
        this.voCertificateGroup = certificateGroup;
        this.callback = callback;

        this.rangefrom.setValue(null);
        this.rangeto.setValue(null);
        this.sum.setValue(null);

        if (certificateGroup.getRangefrom() != null) {
            this.rangefrom.setValue(certificateGroup.getRangefrom().toString());
        }
        if (certificateGroup.getRangeto() != null) {
            this.rangeto.setValue(certificateGroup.getRangeto().toString());
        }
        if (certificateGroup.getSum() != null) {
            this.sum.setValue(certificateGroup.getSum().toString());
        }

        this.certificateGenerateRoot.center();

        // The window instance lives for the whole session, so it is detached from any earlier
        // parent before being added to the current UI.
        if (this.certificateGenerateRoot.getParent() != null) {
            this.certificateGenerateRoot.setParent(null);
        }

        UI.getCurrent().addWindow(this.certificateGenerateRoot);
    }

    private void generateCertificate(VOCertificateGroup certificateGroup) {
        // результаты создания по номерам сертификатов
        Map<String, String> generateResults = new LinkedHashMap<>();

        // для разбора сообщений исключений
        ObjectMapper mapper = new ObjectMapper();

        // текущий номер в диапазоне и общее количество сертификатов
        AtomicReference<BigDecimal> current = new AtomicReference<>(new BigDecimal(certificateGroup.getRangefrom().toPlainString()));
        BigDecimal count = certificateGroup.getRangeto().subtract(current.get()).add(BigDecimal.ONE);

        // The count is passed as the number of steps, and the loop calls updateProgressBar once
        // per number.
        this.longRequestService.run(UI.getCurrent(), "Выполнение", count.longValue(),  (currentUI, longOperation) -> {
            BigDecimal i = BigDecimal.ZERO;
            // The range is inclusive at both ends; if rangeto is below rangefrom, no iteration
            // runs and the results window gets an empty map.
            while (current.get().compareTo(certificateGroup.getRangeto()) <= 0) {
                BonusCard certificate = new BonusCard();
                // The same plain-string form serves as both the card number and the account
                // number, so a value such as 1E+3 becomes "1000".
                certificate.setNumber(current.get().toPlainString());
                certificate.setAccountNumber(current.get().toPlainString());
                certificate.setStatus(BonusCard.StatusEnum.EARN_PAY);

                // LinkedHashMap keeps the results in range order; a failure below overwrites this
                // entry for the same number.
                generateResults.put(certificate.getNumber(), SUCCESS_MESSAGE);

                try {
                    certificateDataApi.postCertificate(certificate);
                } catch (ServiceLoyaltyException ex) {
                    // The substring check runs before any JSON parsing, so an authorization
                    // failure never reaches the parser.
                    if (ex.getMessage().contains("UNAUTHORIZED")) {
                        generateResults.put(certificate.getNumber(), "Не выполнено - не удалось авторизоваться на сервере сертификатов");
                    } else {
                        try {
                            // разбор исключения
                            Map<String, String> result = mapper.readValue(ex.getMessage(), Map.class);
                            if ("Card already exists.".equals(result.get("message"))) {
                                generateResults.put(certificate.getNumber(), "Не выполнено - сертификат уже существует");
                            } else {
                                log.error("Unable to post certificate on certificate generation: {}", ex.getMessage());
                                generateResults.put(certificate.getNumber(), "Не выполнено - ошибка сервера сертификатов");
                            }
                        } catch (IOException e) {
                            log.error("Unable to post certificate on certificate generation: {}", ex.getMessage());
                            generateResults.put(certificate.getNumber(), "Не выполнено - ошибка сервера сертификатов");
                        }
                    }
                }

                longOperation.updateProgressBar();
                i = i.add(BigDecimal.ONE);
                current.set(current.get().add(BigDecimal.ONE));
            }
            // показать окно результатов
            showAssetsResults(generateResults, currentUI);

        });
    }

    /**
     * Sets both table headings on the shared results view before showing it, and passes a runnable
     * that runs the caller's callback only when one was supplied to open.
     */
    private void showAssetsResults(Map<String, String> assetsResults, UI ui) {
        this.certificateShowOperationResultsView.setSuccessTableMessage("Успешно созданные сертификаты");
        this.certificateShowOperationResultsView.setFailTableMessage("Не удалось создать сертификаты");
        this.certificateShowOperationResultsView.showWindow(assetsResults, ui, () -> {
            if (this.callback != null) {
                this.callback.exec();
            }
        });
    }

    /**
     * Supplied to open; its exec method is wrapped in the runnable given to the results window.
     */
    public interface GenerateCertificateViewCallback {
        public void exec();
    }
}
