/*
 * Coupon variant of the results window that adds a CSV download of the successful coupon keys. The
 * ready phase puts the download button first in the button row. Each showWindow call reaches the
 * overridden setInfo, which rebuilds the download resource from the current success list, or
 * detaches the downloader when that list is empty. The group-row labels are fixed, so their
 * setters reject any change.
 */
package su.obvaza.viewstate.impl.group.result;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.StreamResource;
import com.vaadin.ui.Button;
import com.vaadin.ui.Notification;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;

@Component
@Scope(proxyMode = ScopedProxyMode.NO, value = "session")
public class MultiCouponShowAssetsResults extends AbstractShowAssetsResults {
    private Button uploadBtn;
    /**
     * Created on the first non-empty result and reused after that, with a new resource set on each
     * call.
     */
    private FileDownloader fileDownloader;

    @Override
    public void claraReadyPhase() {
        super.claraReadyPhase();
        getWindow().setWidth("855px");

        uploadBtn = new Button();
        uploadBtn.setCaption("Скачать CSV");
        uploadBtn.setDescription("Скачать csv-список успешно добавленных купонов");
        uploadBtn.setId("uploadBtn");
        uploadBtn.addStyleName("btn-highlight-white");
        // The click only warns when there is nothing to export; the FileDownloader attached in
        // setInfo does the actual download.
        uploadBtn.addClickListener((Button.ClickListener & Serializable) event ->
        {
            if (getSuccessResult().isEmpty()) {
                Notification.show("Выгрузка невозможна. Успешно созданных купонов нет.",
                        Notification.Type.WARNING_MESSAGE);
            }
        });

        getClearAndCloseBtn().setVisible(true);
        getCloseBtn().setVisible(true);
        getButtonsLayout().addComponentAsFirst(uploadBtn);
        getButtonsLayout().setSizeUndefined();
    }

    @Override
    public void setInfo(Integer success, Integer size) {
        super.setInfo(success, size);
        StreamResource streamResource = getStreamResource();
        if (streamResource == null) {
            // Removing the extension stops the button from serving the file of an earlier
            // operation.
            if (fileDownloader != null && uploadBtn.getExtensions().contains(fileDownloader)) {
                uploadBtn.removeExtension(fileDownloader);
                fileDownloader = null;
            }
            return;
        }
        if (fileDownloader == null) {
            fileDownloader = new FileDownloader(streamResource);
        }
        fileDownloader.setFileDownloadResource(streamResource);
        fileDownloader.extend(uploadBtn);
    }

    /**
     * Returns null when no key succeeded. For three keys the file is named coupons-(3)_ followed
     * by today's date as dd.MM.yy and .csv.
     */
    private StreamResource getStreamResource() {
        if (getSuccessResult().isEmpty()) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yy");
        StreamResource resource = new StreamResource((StreamResource.StreamSource & Serializable) this::createExportContent,
                "coupons-(" + getSuccessResult().size() + ")_" + formatter.format(new Date()) + ".csv");
        resource.setCacheTime(0);// Disable browser caching
        return resource;
    }

    /**
     * Joins the success keys one per line in UTF-8, with no trailing newline. The list is read
     * when the stream is requested, so the file reflects the latest showWindow call.
     */
    private InputStream createExportContent() {
        String out = StringUtils.join(getSuccessResult(), '\n');
        return new ByteArrayInputStream(out.getBytes(StandardCharsets.UTF_8));

    }

    @Override
    public String getSuccessTableMessage() {
        return "Успешно созданные купоны";
    }

    @Override
    public String getFailTableMessage() {
        return "Не удалось создать купоны";
    }

    /**
     * The coupon labels are fixed, so setting them is rejected.
     */
    @Override
    public void setSuccessTableMessage(String msg) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setFailTableMessage(String msg) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getObjectName() {
        return "купонов";
    }

    @Override
    public String getKeyColumnHeader() {
        return "Номер купона";
    }
}
