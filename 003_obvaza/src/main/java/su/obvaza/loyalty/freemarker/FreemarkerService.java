/*
 * Renders named FreeMarker templates, loaded from the classpath folder
 * /su/obvaza/loyalty/templates, into strings. Any lookup or evaluation failure becomes a
 * FreemarkerException. One Configuration is built in the constructor and reused by every call.
 * singleVariableCall wraps a single object as "value" and delegates to processTemplate.
 */
package su.obvaza.loyalty.freemarker;

import freemarker.cache.ClassTemplateLoader;
import freemarker.template.Configuration;
import freemarker.template.Template;
import freemarker.template.TemplateException;
import freemarker.template.TemplateExceptionHandler;

import java.io.IOException;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import no.api.freemarker.java8.Java8ObjectWrapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class FreemarkerService implements IFreemarkerService{

    private static final Logger log = LoggerFactory.getLogger(FreemarkerService.class);
    private Configuration cfg;

    public FreemarkerService(){
        // FreeMarker caches loaded templates per Configuration, so one shared instance avoids
        // reparsing on each call.
        cfg = new Configuration(Configuration.DEFAULT_INCOMPATIBLE_IMPROVEMENTS);
        cfg.setDefaultEncoding("UTF-8");
        cfg.setLocale(Locale.forLanguageTag("ru"));
        // RETHROW_HANDLER makes evaluation errors surface as TemplateException instead of being
        // written into the output, and processTemplate then wraps them.
        cfg.setTemplateExceptionHandler(
                TemplateExceptionHandler.RETHROW_HANDLER);
        cfg.setTemplateLoader(
                new ClassTemplateLoader(getClass(), "/su/obvaza/loyalty/templates"));
        // Java8ObjectWrapper lets templates work with java.time values placed in the context.
        cfg.setObjectWrapper(new Java8ObjectWrapper(Configuration.VERSION_2_3_28));
    }

    @Override
    public String processTemplate(final Object context, final String templateName)
            throws FreemarkerException{

        // A missing or unreadable template is only logged here; temp stays null, and the null
        // check below raises the exception.
        Template temp = null;
        try {
            temp = cfg.getTemplate(templateName);
        } catch (IOException e) {
            log.error("Unable to find specified template {}", templateName);
            log.error("Template not found", e);
        }
        StringWriter sw = new StringWriter();
        try {
            if (temp == null){
                throw new FreemarkerException("Template "+templateName+" is null ");
            }
            // Output is buffered in the StringWriter, so a failed evaluation returns no partial
            // text.
            temp.process(context, sw);
            return sw.toString();

        } catch (TemplateException e) {
            log.error("Template evaluation error ", e);
            throw new FreemarkerException("Template evaluation error ", e);
        } catch (IOException e) {
            log.error("Retrieving template access error", e);
            throw new FreemarkerException("Retrieving template access error", e);
        }

    }

    @Override
    public String singleVariableCall(final Object value, final String template) throws FreemarkerException {
        // The template sees the argument as ${value}; for example, singleVariableCall(42, "x.ftl")
        // renders x.ftl with the map {value=42}.
        Map<String, Object> ctx = new HashMap<>();
        ctx.put("value", value);
        return processTemplate(ctx, template);
    }
}
