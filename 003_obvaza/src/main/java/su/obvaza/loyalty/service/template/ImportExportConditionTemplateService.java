/*
 * Moves condition templates between JSON streams and objects; all three methods delegate to one
 * TemplateJson bound to ConditionTemplate, and the service keeps no other state.
 */
package su.obvaza.loyalty.service.template;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;

import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.template.IImportExportConditionTemplateApi;

/**
 * Импорт и экспорт шаблонов условий в JSON-файлы.
 */
@Service
public class ImportExportConditionTemplateService implements IImportExportConditionTemplateApi {

    /**
     * Built once with the element class and reused by every call.
     */
    private final TemplateJson<ConditionTemplate> json = new TemplateJson<>(ConditionTemplate.class);

    @Override
    public void exportTemplate(ConditionTemplate template, OutputStream outputStream) throws ServiceLoyaltyException {
        // A single template is wrapped in a one-element list, so its output has the same form as a
        // bulk export and importTemplates reads it back as a list.
        json.write(Collections.singletonList(template), outputStream);
    }

    @Override
    public void exportTemplates(List<ConditionTemplate> templates, OutputStream outputStream)
            throws ServiceLoyaltyException {
        json.write(templates, outputStream);
    }

    @Override
    public List<ConditionTemplate> importTemplates(InputStream inputStream) throws ServiceLoyaltyException {
        return json.read(inputStream);
    }
}
