/*
 * Parses a SpEL string once at construction and evaluates it on demand against a fresh context,
 * then casts the result to R. The context holds the caller's variables and the registered modules.
 * Modules must be added before calculate to be visible. They are bound after the params, so a
 * module whose name matches a param replaces it.
 */
package su.obvaza.viewstate.impl.cards.spel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import org.springframework.expression.Expression;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.SpelParseException;
import org.springframework.expression.spel.SpelParserConfiguration;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;
import org.springframework.expression.spel.support.StandardTypeLocator;
import org.yaml.snakeyaml.parser.ParserException;

public class SpELExpression<R> {

    private final Expression expression;
    private final Collection<SpELModule> modules = new ArrayList<>();

    public SpELExpression(String strExpression) {
        SpelParserConfiguration configuration = configure();
        ExpressionParser parser = new SpelExpressionParser(configuration);
        try {
            expression = parser.parseExpression(strExpression);
        } catch (ParserException | SpelParseException | IllegalStateException ex) {
            throw new IllegalArgumentException("Ошибка в синтаксисе SpEL выражения", ex);
        }

    }

    public void addModule(SpELModule module) {
        modules.add(module);
    }

    public R calculate(Map<String, Object> params) {
        // A new context for each call keeps variables from one evaluation out of the next.
        StandardEvaluationContext context = new StandardEvaluationContext();
        ((StandardTypeLocator) context.getTypeLocator()).registerImport("su.obvaza.viewstate.impl.cards.spel");
        ((StandardTypeLocator) context.getTypeLocator()).registerImport("su.obvaza.loyalty.vaadin.utils.html");
        context.setVariables(params);
        for (SpELModule module : modules) {
            context.setVariable(module.getName(), module);
        }
        return (R) expression.getValue(context);
    }

    /**
     * The two flags switch on auto-growing of null references and of collections. Navigating
     * through a null property, or indexing past a list's end, then creates the element instead of
     * failing.
     */
    private SpelParserConfiguration configure() {
        return new SpelParserConfiguration(
                true,
                true);
    }

}
