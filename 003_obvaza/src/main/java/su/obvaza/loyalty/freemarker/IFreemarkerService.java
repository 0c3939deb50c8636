package su.obvaza.loyalty.freemarker;

public interface IFreemarkerService {

    /**
     * Process target freemarker template (ftl file)
     * @param context context may be java Object or list of objects (Collection)
     * @param templateName name of template
     * @return processed text
     */
    String processTemplate(final Object context, final String templateName)
            throws FreemarkerException;

    /**
     * Method construct simple map with one "value" property
     * @param value list of objects or single object
     * @param template template freemarker file
     * @return evaluated text
     * @throws FreemarkerException error processing template
     */
    String singleVariableCall(final Object value, final String template) throws FreemarkerException;
}
