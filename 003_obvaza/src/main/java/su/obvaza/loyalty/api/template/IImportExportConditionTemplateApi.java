/*
 * Condition templates travel through byte streams: one template or a list is exported to an
 * OutputStream, and a list is imported from an InputStream.
 */
package su.obvaza.loyalty.api.template;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;

/**
 * Импорт и экспорт шаблонов условий в JSON.
 */
public interface IImportExportConditionTemplateApi {
    /**
     * Writes a single template; every failure is reported as ServiceLoyaltyException.
     */
    void exportTemplate(ConditionTemplate template, OutputStream outputStream) throws ServiceLoyaltyException;

    void exportTemplates(List<ConditionTemplate> templates, OutputStream outputStream) throws ServiceLoyaltyException;

    /**
     * Returns the templates read from the stream.
     */
    List<ConditionTemplate> importTemplates(InputStream inputStream) throws ServiceLoyaltyException;
}
