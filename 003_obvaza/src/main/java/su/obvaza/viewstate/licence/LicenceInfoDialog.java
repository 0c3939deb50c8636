/*
 * Shows licence status as HTML above an accordion that offers two ways to supply a licence:
 * uploading a key file, or requesting a key online by a legal-entity identifier. Both ways pass
 * the key text or identifier to a function given to the constructor. Each returned LicenceResponse
 * goes to afterCallback, which closes the window on OK and otherwise shows the error message. The
 * hardware-id supplier is called once, while the constructor builds the manual tab. The upload
 * receiver puts its buffer in a field that the succeeded listener later reads, so that listener
 * depends on the receiver having run for the same upload.
 */
package su.obvaza.viewstate.licence;

import com.vaadin.data.HasValue;
import com.vaadin.icons.VaadinIcons;
import com.vaadin.shared.ui.ContentMode;
import com.vaadin.spring.annotation.SpringComponent;
import com.vaadin.spring.annotation.UIScope;
import com.vaadin.ui.Accordion;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Button;
import com.vaadin.ui.Component;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Notification;
import com.vaadin.ui.TabSheet;
import com.vaadin.ui.TextField;
import com.vaadin.ui.Upload;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.Objects;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.models.licence.LicenceResponse;
import su.obvaza.loyalty.api.models.licence.LoyaltyLicenceError;

@UIScope
@SpringComponent
public class LicenceInfoDialog extends Window {

    private static final Logger log = LoggerFactory.getLogger(LicenceInfoDialog.class);

    private final Supplier<String> hardwareIdCallback;
    private final Function<String, LicenceResponse> uploadLicence;
    private final Function<String, LicenceResponse> getLicenceByContragent;

    private final Accordion accordion = new Accordion();
    private final Upload upload = new Upload();
    private final Label label = new Label("", ContentMode.HTML);

    private String currentLicenceString;
    protected OutputStream outputStream;

    public LicenceInfoDialog(Supplier<String> hardwareIdCallback, Function<String, LicenceResponse> uploadLicence,
                             Function<String, LicenceResponse> getLicenceByContragent) {
        this.hardwareIdCallback = hardwareIdCallback;
        this.uploadLicence = uploadLicence;
        this.getLicenceByContragent = getLicenceByContragent;

        setResizable(false);
        setWidth("100%");
        setClosable(true);
        addStyleName("licence-window");
        // The blank label is added first, so it is the tab selected at start and both update
        // panels stay collapsed until the user picks one.
        accordion.addTab(new Label(), 0);
        accordion.addSelectedTabChangeListener(
                (TabSheet.SelectedTabChangeListener & Serializable) selectedTabChangeEvent -> {
                    Component selected = accordion.getSelectedTab();
                    if (selectedTabChangeEvent.getComponent().equals(selected))
                        accordion.setSelectedTab(0);
                });
        accordion.addSelectedTabChangeListener(
                (TabSheet.SelectedTabChangeListener & Serializable) selectedTabChangeEvent -> {
                    Component selected = accordion.getSelectedTab();
                    if (selectedTabChangeEvent.getComponent().equals(selected))
                        accordion.setSelectedTab(0);
                });

        // Building the manual tab also configures the shared upload field, which is why this tab
        // is built here in the constructor.
        accordion.addTab(getManualUpdateLayout(), "Обновление вручную", VaadinIcons.ARROW_DOWN);
        accordion.addTab(getAutomaticUpdateLayout(), "Автоматический режим", VaadinIcons.ARROW_DOWN);

        final VerticalLayout contentLayout = new VerticalLayout();
        contentLayout.addStyleName("licenceInfoLayout");
        contentLayout.addComponents(label, accordion);

        setContent(contentLayout);
    }

    /**
     * The label is in HTML mode, so the string is rendered as markup, not as literal text.
     */
    public void setHtmlContent(String htmlContent) {
        label.setValue(htmlContent);
    }

    /**
     * The accordion stays in the component tree; only the window gains a style name, so any hiding
     * comes from styling.
     */
    public void hideAccordionLayout() {
        this.addStyleName("accordion-hidden");
    }

    /**
     * The hardware id is fetched at build time and inserted at %s, so the text shows the id as it
     * was when the dialog was created.
     */
    private String getManualUpdateTextContent() {
        final String hwid = hardwareIdCallback.get();
        return String.format("Напишите на электронную почту вашему Партнеру" +
                " или нам на адрес <a href=\"mailto:licence@vendor.example\">licence@vendor.example</a>." +
                "<br>В письме укажите HID вашего сервера, который указан далее: <b>%s</b>" +
                "<br>Ключ, полученный в ответном письме, загрузите, нажав кнопку “Загрузить файл”.", hwid);
    }

    private static String getAutomaticUpdateTextContent() {
        return "<b>Важно:</b> должен быть доступ до <b>https://ls.vendor.example/</b>.<br>" +
                "Введите идентификатор юрлица и нажмите кнопку “Получить ключ”:<br>" +
                "Obvaza:Loyalty свяжется с Сервером лицензирования и самостоятельно получит файл лицензии.";
    }

    private HorizontalLayout getManualUpdateLayout() {
        final Label manualUpdateLabel = new Label(getManualUpdateTextContent(), ContentMode.HTML);
        configureUploadComponent();
        final HorizontalLayout manualUpdateLayout = new HorizontalLayout(manualUpdateLabel, upload);
        manualUpdateLayout.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
        manualUpdateLayout.addStyleName("licenceInfoLayout");
        return manualUpdateLayout;
    }

    private HorizontalLayout getAutomaticUpdateLayout() {
        final Label automaticUpdateLabel = new Label(getAutomaticUpdateTextContent(), ContentMode.HTML);
        final TextField contragentId = new TextField();
        contragentId.setPlaceholder("идентификатор юр.лица");
        final Button getOnlineLicence = new Button("Получить ключ");
        // A new TextField is empty, so the button starts disabled.
        getOnlineLicence.setEnabled(!contragentId.isEmpty());
        // isNotBlank already requires a non-whitespace character: "   " keeps the button disabled,
        // while "123" enables it.
        contragentId.addValueChangeListener((HasValue.ValueChangeListener<String> & Serializable) valueChangeEvent ->
                getOnlineLicence.setEnabled(StringUtils.isNotEmpty(valueChangeEvent.getValue()) && StringUtils.isNotBlank(valueChangeEvent.getValue()))
        );
        getOnlineLicence.addClickListener((Button.ClickListener & Serializable) clickEvent -> {
            // The field value is sent untrimmed, and the response alone decides whether the dialog
            // closes.
            var response = getLicenceByContragent.apply(contragentId.getValue());
            afterCallback(response);
        });
        final HorizontalLayout res = new HorizontalLayout(automaticUpdateLabel, contragentId, getOnlineLicence);
        res.setDefaultComponentAlignment(Alignment.MIDDLE_CENTER);
        res.addStyleName("licenceInfoLayout");
        return res;
    }

    private void configureUploadComponent() {
        // This only sets the accept filter of the browser's file picker; the started listener
        // checks the filename suffix on the server.
        upload.setAcceptMimeTypes("text/li4");
        upload.setButtonCaption("Загрузить файл");
        // A new buffer is made for each upload, so bytes from an earlier attempt are not mixed in;
        // the succeeded listener reads this same field.
        upload.setReceiver((Upload.Receiver & Serializable) (filename, mimeType) -> {
            // Create upload stream
            outputStream = new ByteArrayOutputStream();
            return outputStream;
        });

        upload.addFailedListener((Upload.FailedListener & Serializable) event ->
                Notification.show("Ошибка загрузки", Notification.Type.ERROR_MESSAGE)
        );

        // The checks are independent, so one file can fail several of them, with one notification
        // each. For example, a 12,000,000-byte file exceeds UPLOAD_LIMIT and is interrupted.
        upload.addStartedListener((Upload.StartedListener & Serializable) event -> {
            if (!event.getFilename().endsWith("li4")) {
                upload.interruptUpload();
                Notification.show("Неподдерживаемый формат", Notification.Type.ERROR_MESSAGE);
            }
            if (event.getContentLength() == 0) {
                upload.interruptUpload();
                Notification.show("Файл пустой!", Notification.Type.ERROR_MESSAGE);
            }
            if (event.getContentLength() > UPLOAD_LIMIT) {
                upload.interruptUpload();
                Notification.show("Файл слишком большой!", Notification.Type.ERROR_MESSAGE);
            }
        });

        // The buffered upload is turned into text, kept in currentLicenceString, and handed to
        // uploadLicence.
        upload.addSucceededListener((Upload.SucceededListener & Serializable) event -> {
            byte[] bytes = outputStream.toString().getBytes();
            currentLicenceString = new String(bytes, StandardCharsets.UTF_8);
            var response = uploadLicence.apply(currentLicenceString);
            afterCallback(response);
        });
    }

    /**
     * On OK the window closes before the success notice is shown. Any other code leaves the dialog
     * open for a retry and shows the response message. A null response throws NullPointerException
     * at getCode.
     */
    private void afterCallback(LicenceResponse licenceResponse) {
        if (Objects.equals(LoyaltyLicenceError.OK, licenceResponse.getCode())) {
            this.close();
            Notification.show("Ключ лицензии успешно активирован", Notification.Type.HUMANIZED_MESSAGE);
        } else {
            Notification.show(String.format("Ошибка загрузки файла лицензии: %s", licenceResponse.getMessage()), Notification.Type.ERROR_MESSAGE);
        }
    }

    /**
     * 10 * 1000L * 1000L is computed in long arithmetic, giving 10,000,000 bytes, a decimal 10 MB.
     */
    private static final long UPLOAD_LIMIT  = 10 * 1000L * 1000L;
}
