/*
 * Moves result templates between JSON streams and objects by delegating each method to one
 * TemplateJson bound to ResultTemplate; nothing else is held between calls.
 */
package su.obvaza.loyalty.service.template;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.template.IImportExportResultTemplateApi;

/**
 * Импорт и экспорт шаблонов результатов в JSON-файлы.
 */
@Service
public class ImportExportResultTemplateService implements IImportExportResultTemplateApi {

    /**
     * Created once with the element class and shared by export and import.
     */
    private final TemplateJson<ResultTemplate> json = new TemplateJson<>(ResultTemplate.class);

    @Override
    public void exportTemplate(ResultTemplate template, OutputStream outputStream) throws ServiceLoyaltyException {
        // Writing a one-element list keeps single and bulk exports in one format, so either can be
        // fed to importTemplates.
        json.write(Collections.singletonList(template), outputStream);
    }

    @Override
    public void exportTemplates(List<ResultTemplate> templates, OutputStream outputStream)
            throws ServiceLoyaltyException {
        json.write(templates, outputStream);
    }

    @Override
    public List<ResultTemplate> importTemplates(InputStream inputStream) throws ServiceLoyaltyException {
        return json.read(inputStream);
    }
}
