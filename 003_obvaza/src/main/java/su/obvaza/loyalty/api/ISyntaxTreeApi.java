/*
 * Works on condition-expression syntax. It builds a DOM Document of syntax elements from the given
 * resources, extracts the condition types present in an expression as an Optional list, and tests
 * whether a node with a given name occurs in an expression.
 */
package su.obvaza.loyalty.api;

import java.util.List;
import java.util.Optional;

import org.w3c.dom.Document;

import su.obvaza.loyalty.api.models.template.ConditionTypeLM;
import su.obvaza.loyalty.api.models.xml.SyntaxResources;

public interface ISyntaxTreeApi {
    /**
     * @return дерево элементов синтаксиса выражений из перечисленных ресурсов
     */
    Document getTree(SyntaxResources[] resources);

    Optional<List<ConditionTypeLM>> parseConditionExpressionForTypesPresent(String expression);

    boolean isExistNodeByName(String expression, String nodeName);
}
