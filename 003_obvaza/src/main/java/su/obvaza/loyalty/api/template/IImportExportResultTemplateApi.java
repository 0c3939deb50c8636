/*
 * Result templates travel through byte streams: one template or a list is exported to an
 * OutputStream, and a list is imported from an InputStream.
 */
package su.obvaza.loyalty.api.template;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.template.ResultTemplate;

/**
 * Импорт и экспорт шаблонов результатов в JSON.
 */
public interface IImportExportResultTemplateApi {
    /**
     * Writes a single template; every failure is reported as ServiceLoyaltyException.
     */
    void exportTemplate(ResultTemplate template, OutputStream outputStream) throws ServiceLoyaltyException;

    void exportTemplates(List<ResultTemplate> templates, OutputStream outputStream) throws ServiceLoyaltyException;

    /**
     * Returns the templates read from the stream.
     */
    List<ResultTemplate> importTemplates(InputStream inputStream) throws ServiceLoyaltyException;
}
