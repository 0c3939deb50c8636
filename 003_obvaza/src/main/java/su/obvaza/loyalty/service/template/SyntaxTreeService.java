package su.obvaza.loyalty.service.template;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import su.obvaza.loyalty.api.ISyntaxTreeApi;
import su.obvaza.loyalty.api.models.template.ConditionTypeLM;
import su.obvaza.loyalty.api.models.xml.SyntaxResources;

/**
 * Синтаксис выражений шаблонов: дерево элементов для конструктора шаблонов (из файла {@code syntax-tree.xml}
 * рядом с классом, разделы по {@link SyntaxResources}) и разбор выражений.
 */
@Service
public class SyntaxTreeService implements ISyntaxTreeApi {

    private static final Logger log = LoggerFactory.getLogger(SyntaxTreeService.class);

    private static final String RESOURCE = "syntax-tree.xml";
    private static final String ROOT = "syntax";
    private static final String SECTION = "section";
    private static final String SECTION_RESOURCE = "resource";
    /** имя, по которому условие обращается к позиции чека */
    private static final String POSITION_OBJECT = "object";
    /** функции условий, которые обращаются к позиции чека */
    private static final String POSITION_FUNCTION = "hasInventOptions";

    private final DocumentBuilder documentBuilder;
    private final Document syntax;

    public SyntaxTreeService() throws ParserConfigurationException, IOException, SAXException {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setIgnoringComments(true);
        documentBuilder = factory.newDocumentBuilder();
        try (InputStream stream = SyntaxTreeService.class.getResourceAsStream(RESOURCE)) {
            syntax = documentBuilder.parse(stream);
        }
    }

    /**
     * @return документ с корневым элементом {@code syntax}, потомки которого - элементы перечисленных разделов
     */
    @Override
    public synchronized Document getTree(SyntaxResources[] resources) {
        Document tree = documentBuilder.newDocument();
        Element root = tree.createElement(ROOT);
        tree.appendChild(root);
        if (resources == null) {
            return tree;
        }
        NodeList sections = syntax.getDocumentElement().getElementsByTagName(SECTION);
        for (SyntaxResources resource : resources) {
            for (int i = 0; i < sections.getLength(); i++) {
                Element section = (Element) sections.item(i);
                if (!resource.name().equals(section.getAttribute(SECTION_RESOURCE))) {
                    continue;
                }
                NodeList children = section.getChildNodes();
                for (int j = 0; j < children.getLength(); j++) {
                    if (children.item(j).getNodeType() == Node.ELEMENT_NODE) {
                        root.appendChild(tree.importNode(children.item(j), true));
                    }
                }
            }
        }
        return tree;
    }

    /**
     * @return объекты, к которым обращается выражение (позиция чека - через {@code object} или функции по позиции);
     * пусто, если в выражении синтаксическая ошибка
     */
    @Override
    public Optional<List<ConditionTypeLM>> parseConditionExpressionForTypesPresent(String expression) {
        try {
            ExpressionParser.References references = ExpressionParser.parse(expression);
            List<ConditionTypeLM> types = new ArrayList<>();
            if (references.names.contains(POSITION_OBJECT) || references.attributes.contains(POSITION_FUNCTION)) {
                types.add(ConditionTypeLM.POSITION);
            }
            return Optional.of(Collections.unmodifiableList(types));
        } catch (ExpressionParser.SyntaxException e) {
            log.debug("Syntax error in expression {}: {}", expression, e.getMessage());
            return Optional.empty();
        }
    }

    /**
     * @return обращается ли выражение к элементу с таким именем (имя, атрибут или ключ в квадратных скобках);
     * для выражения с синтаксической ошибкой - false
     */
    @Override
    public boolean isExistNodeByName(String expression, String nodeName) {
        try {
            return ExpressionParser.parse(expression).contains(nodeName);
        } catch (ExpressionParser.SyntaxException e) {
            log.debug("Syntax error in expression {}: {}", expression, e.getMessage());
            return false;
        }
    }
}
