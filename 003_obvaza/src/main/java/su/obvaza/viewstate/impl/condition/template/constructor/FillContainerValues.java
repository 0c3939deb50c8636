package su.obvaza.viewstate.impl.condition.template.constructor;

import com.vaadin.v7.data.Item;
import com.vaadin.v7.data.util.HierarchicalContainer;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import su.obvaza.loyalty.api.models.xml.ConstructorWidgetType;

/**
 * Заполняет словарь элементов выражения (дерево "attName" — элемент, "desc" — название) по синтаксическому дереву.
 * Синтаксическое дерево — XML-документ: каждый вложенный элемент с атрибутами {@code name} (элемент выражения),
 * {@code desc} (название), необязательными {@code widget} (тип поля ввода переменной, имя константы
 * {@link ConstructorWidgetType} без учёта регистра) и {@code bi="true"} (элемент доступен только при включенной функции BI).
 * Типы полей ввода запоминаются по имени элемента для {@link #getVariableType(String)}.
 */
public final class FillContainerValues {
    private static final Logger log = LoggerFactory.getLogger(FillContainerValues.class);

    private static final String PROPERTY_ATTNAME = "attName";
    private static final String PROPERTY_DESC = "desc";

    private static final Map<String, ConstructorWidgetType> VARIABLE_TYPES = new ConcurrentHashMap<>();

    private FillContainerValues() {
    }

    /**
     * @param container  дерево словаря со свойствами "attName" и "desc"
     * @param tree       синтаксическое дерево: элементы словаря — потомки корневого элемента документа
     * @param biEnabled  показывать ли элементы функции BI
     */
    public static void fill(HierarchicalContainer container, Document tree, boolean biEnabled) {
        addChildren(container, null, tree.getDocumentElement(), biEnabled);
    }

    /**
     * @param elementName имя элемента выражения (без номера переменной)
     * @return тип поля ввода переменной, если элемент с таким именем был в заполненных словарях
     */
    public static Optional<ConstructorWidgetType> getVariableType(String elementName) {
        return Optional.ofNullable(VARIABLE_TYPES.get(elementName));
    }

    @SuppressWarnings("unchecked")
    private static void addChildren(HierarchicalContainer container, Object parentId, Element parent, boolean biEnabled) {
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE) {
                continue;
            }
            Element element = (Element) node;
            if (!biEnabled && Boolean.parseBoolean(element.getAttribute("bi"))) {
                continue;
            }
            String name = element.getAttribute("name");
            Object itemId = container.addItem();
            Item item = container.getItem(itemId);
            item.getItemProperty(PROPERTY_ATTNAME).setValue(name);
            item.getItemProperty(PROPERTY_DESC).setValue(element.getAttribute("desc"));
            if (parentId != null) {
                container.setParent(itemId, parentId);
            }
            registerWidgetType(name, element.getAttribute("widget"));

            addChildren(container, itemId, element, biEnabled);
            container.setChildrenAllowed(itemId, container.hasChildren(itemId));
        }
    }

    private static void registerWidgetType(String name, String widget) {
        if (name.isEmpty() || widget.isEmpty()) {
            return;
        }
        for (ConstructorWidgetType widgetType : ConstructorWidgetType.values()) {
            if (widgetType.name().equalsIgnoreCase(widget)) {
                VARIABLE_TYPES.put(name, widgetType);
                return;
            }
        }
        log.warn("Unknown widget type {} of syntax element {}", widget, name);
    }
}
