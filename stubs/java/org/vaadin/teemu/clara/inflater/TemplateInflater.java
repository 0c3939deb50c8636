// Stand-in for the Clara add-on (org.vaadin.teemu.clara), written from this project's callers.
package org.vaadin.teemu.clara.inflater;

import com.vaadin.server.Sizeable;
import com.vaadin.server.SizeWithUnit;
import com.vaadin.ui.AbsoluteLayout;
import com.vaadin.ui.AbstractOrderedLayout;
import com.vaadin.ui.AbstractSplitPanel;
import com.vaadin.ui.Alignment;
import com.vaadin.ui.Component;
import com.vaadin.ui.ComponentContainer;
import com.vaadin.ui.Layout;
import com.vaadin.ui.SingleComponentContainer;
import com.vaadin.ui.TabSheet;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.vaadin.teemu.clara.ClaraException;
import org.vaadin.teemu.clara.inflater.parser.AttributeParser;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Turns one XML template into a component tree (see the project's Clara dialect):
 * <ul>
 * <li>element = instance of {@code <package of urn:import:...>.<local name>} made by its no-argument constructor;</li>
 * <li>{@code id} = {@code setId}; other attributes = one-argument setters, the value converted to the parameter
 * type (String, numbers, booleans, enum constants, sizes with units, other types through the attribute
 * parsers);</li>
 * <li>child elements are put into the parent in document order; {@code urn:vaadin:parent} attributes
 * ({@code alignment}, {@code expandRatio}, {@code position}) place the child in its parent.</li>
 * </ul>
 * One instance inflates one template and remembers its components by id.
 */
public class TemplateInflater {

    private static final String IMPORT_PREFIX = "urn:import:";

    private static final String PARENT_NAMESPACE = "urn:vaadin:parent";

    private static final String READ_ONLY = "readOnly";

    private final List<AttributeParser> attributeParsers;

    private final Map<String, Component> componentsById = new LinkedHashMap<>();

    public TemplateInflater(List<AttributeParser> attributeParsers) {
        this.attributeParsers = new ArrayList<>(attributeParsers);
    }

    /**
     * @return the components of the inflated template that have an id, by id
     */
    public Map<String, Component> getComponentsById() {
        return componentsById;
    }

    public Component inflate(InputStream xml) {
        if (xml == null) {
            throw new ClaraException("Template stream is null (the template resource was not found)");
        }
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            factory.setIgnoringComments(true);
            document = factory.newDocumentBuilder().parse(xml);
        } catch (Exception e) {
            throw new ClaraException("Template is not well-formed XML: " + e.getMessage(), e);
        }
        return createComponent(document.getDocumentElement(), "");
    }

    private Component createComponent(Element element, String parentPath) {
        String path = parentPath + "/" + element.getTagName()
                + (element.hasAttribute("id") ? "#" + element.getAttribute("id") : "");
        Component component = instantiate(element, path);
        applyAttributes(element, component, path);

        int index = 0;
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element childElement = (Element) node;
                Component child = createComponent(childElement, path);
                addChild(component, child, childElement, index++, path);
            }
        }
        return component;
    }

    private Component instantiate(Element element, String path) {
        String namespace = element.getNamespaceURI();
        if (namespace == null || !namespace.startsWith(IMPORT_PREFIX)) {
            throw new ClaraException(path + ": element namespace must be 'urn:import:<java package>', found '"
                    + namespace + "'");
        }
        String className = namespace.substring(IMPORT_PREFIX.length()) + "." + element.getLocalName();
        Class<?> type;
        try {
            type = Class.forName(className, true, classLoader());
        } catch (ClassNotFoundException e) {
            throw new ClaraException(path + ": class " + className + " not found", e);
        }
        if (!Component.class.isAssignableFrom(type)) {
            throw new ClaraException(path + ": " + className + " is not a com.vaadin.ui.Component");
        }
        try {
            return (Component) type.getConstructor().newInstance();
        } catch (NoSuchMethodException e) {
            throw new ClaraException(path + ": " + className + " has no public no-argument constructor", e);
        } catch (InvocationTargetException e) {
            throw new ClaraException(path + ": constructor of " + className + " failed: " + e.getCause(),
                    e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new ClaraException(path + ": cannot create " + className + ": " + e, e);
        }
    }

    private static ClassLoader classLoader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : TemplateInflater.class.getClassLoader();
    }

    private void applyAttributes(Element element, Component component, String path) {
        NamedNodeMap attributes = element.getAttributes();
        Attr readOnly = null;
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            String namespace = attribute.getNamespaceURI();
            if (XMLConstants.XMLNS_ATTRIBUTE_NS_URI.equals(namespace) || PARENT_NAMESPACE.equals(namespace)) {
                continue; // namespace declarations; placement attributes are read when the child is added
            }
            if (namespace != null) {
                throw new ClaraException(path + ": attribute " + attribute.getName() + " has an unknown namespace "
                        + namespace);
            }
            String name = attribute.getLocalName();
            if ("id".equals(name)) {
                setId(component, attribute.getValue(), path);
            } else if (READ_ONLY.equals(name)) {
                readOnly = attribute; // last: a read-only field refuses the value
            } else {
                setAttribute(component, name, attribute.getValue(), path);
            }
        }
        if (readOnly != null) {
            setAttribute(component, READ_ONLY, readOnly.getValue(), path);
        }
    }

    private void setId(Component component, String id, String path) {
        if (componentsById.containsKey(id)) {
            throw new ClaraException(path + ": id '" + id + "' is used twice in the template");
        }
        component.setId(id);
        componentsById.put(id, component);
    }

    private void setAttribute(Component component, String name, String value, String path) {
        String setterName = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        List<Method> setters = new ArrayList<>();
        Method sizeSetter = null;
        for (Method method : component.getClass().getMethods()) {
            if (!method.getName().equals(setterName) || method.isBridge()) {
                continue;
            }
            Class<?>[] parameters = method.getParameterTypes();
            if (parameters.length == 1) {
                setters.add(method);
            } else if (parameters.length == 2 && parameters[0] == float.class
                    && parameters[1] == Sizeable.Unit.class) {
                sizeSetter = method;
            }
        }
        if (setters.isEmpty() && sizeSetter == null) {
            throw new ClaraException(path + ": attribute " + name + ": " + component.getClass().getName()
                    + " has no one-argument setter " + setterName);
        }
        setters.sort(Comparator.comparingInt(method -> rank(method.getParameterTypes()[0])));

        Exception failure = null;
        for (Method setter : setters) {
            Object argument;
            try {
                argument = convert(value, setter.getParameterTypes()[0], component, name);
            } catch (RuntimeException e) {
                failure = e;
                continue;
            }
            if (argument != NOT_CONVERTIBLE) {
                invoke(component, setter, path, name, value, argument);
                return;
            }
        }
        if (sizeSetter != null) {
            // e.g. splitPosition="30%": value with a unit for set<Name>(float, Unit)
            SizeWithUnit size;
            try {
                size = SizeWithUnit.parseStringSize(value);
            } catch (RuntimeException e) {
                size = null;
                failure = e;
            }
            if (size != null) {
                invoke(component, sizeSetter, path, name, value, size.getSize(), size.getUnit());
                return;
            }
        }
        List<String> parameterTypes = new ArrayList<>();
        setters.forEach(setter -> parameterTypes.add(setter.getParameterTypes()[0].getName()));
        throw new ClaraException(path + ": attribute " + name + "=\"" + value + "\": value cannot be converted for "
                + setterName + parameterTypes + " of " + component.getClass().getName()
                + (failure != null ? " (" + failure.getMessage() + ")" : " (no attribute parser for the type)"),
                failure);
    }

    private static void invoke(Component component, Method setter, String path, String name, String value,
                               Object... arguments) {
        try {
            setter.invoke(component, arguments);
        } catch (InvocationTargetException e) {
            throw new ClaraException(path + ": attribute " + name + "=\"" + value + "\": " + setter.getName()
                    + " failed: " + e.getCause(), e.getCause());
        } catch (IllegalAccessException e) {
            throw new ClaraException(path + ": attribute " + name + ": " + setter + " is not accessible", e);
        }
    }

    /** Order of trial among overloaded setters: text first, the catch-all Object last. */
    private static int rank(Class<?> type) {
        if (type == String.class || type == CharSequence.class) {
            return 0;
        }
        if (type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class) {
            return 1;
        }
        if (type.isEnum()) {
            return 2;
        }
        return type == Object.class ? 4 : 3;
    }

    private static final Object NOT_CONVERTIBLE = new Object();

    private Object convert(String value, Class<?> type, Component component, String name) {
        if (type == String.class || type == CharSequence.class) {
            return value;
        }
        if (type == Object.class) {
            // a v7 field takes its value through setValue(Object): convert to the field's own type
            if ("value".equals(name) && component instanceof com.vaadin.v7.data.Property) {
                Class<?> fieldType = ((com.vaadin.v7.data.Property<?>) component).getType();
                if (fieldType != null && fieldType != Object.class) {
                    Object converted = convert(value, fieldType, component, name);
                    if (converted != NOT_CONVERTIBLE) {
                        return converted;
                    }
                }
            }
            return value;
        }
        if (type == int.class || type == Integer.class) {
            return Integer.valueOf(value.trim());
        }
        if (type == long.class || type == Long.class) {
            return Long.valueOf(value.trim());
        }
        if (type == float.class || type == Float.class) {
            return Float.valueOf(value.trim());
        }
        if (type == double.class || type == Double.class) {
            return Double.valueOf(value.trim());
        }
        if (type == short.class || type == Short.class) {
            return Short.valueOf(value.trim());
        }
        if (type == byte.class || type == Byte.class) {
            return Byte.valueOf(value.trim());
        }
        if (type == boolean.class || type == Boolean.class) {
            if ("true".equalsIgnoreCase(value.trim()) || "false".equalsIgnoreCase(value.trim())) {
                return Boolean.valueOf(value.trim());
            }
            throw new IllegalArgumentException("'" + value + "' is not true/false");
        }
        if (type.isEnum()) {
            return enumConstant(type, value.trim());
        }
        for (AttributeParser parser : attributeParsers) {
            if (parser.isSupported(type)) {
                return parser.getValueAs(value, type, component);
            }
        }
        return NOT_CONVERTIBLE;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object enumConstant(Class<?> type, String name) {
        return Enum.valueOf((Class<? extends Enum>) type, name);
    }

    private void addChild(Component parent, Component child, Element childElement, int index, String parentPath) {
        Map<String, String> placement = new LinkedHashMap<>();
        NamedNodeMap attributes = childElement.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            if (PARENT_NAMESPACE.equals(attribute.getNamespaceURI())) {
                placement.put(attribute.getLocalName(), attribute.getValue());
            }
        }
        String childPath = parentPath + "/" + childElement.getTagName()
                + (childElement.hasAttribute("id") ? "#" + childElement.getAttribute("id") : "");
        String position = placement.remove("position");
        String alignment = placement.remove("alignment");
        String expandRatio = placement.remove("expandRatio");
        if (!placement.isEmpty()) {
            throw new ClaraException(childPath + ": unknown parent attribute(s) " + placement.keySet()
                    + " (known: alignment, expandRatio, position)");
        }
        if (position != null && !(parent instanceof AbsoluteLayout)) {
            throw new ClaraException(childPath + ": l:position is for children of an AbsoluteLayout");
        }

        if (parent instanceof AbstractSplitPanel) {
            AbstractSplitPanel splitPanel = (AbstractSplitPanel) parent;
            if (index == 0) {
                splitPanel.setFirstComponent(child);
            } else if (index == 1) {
                splitPanel.setSecondComponent(child);
            } else {
                throw new ClaraException(childPath + ": a split panel takes two child elements");
            }
        } else if (parent instanceof TabSheet) {
            // the tab takes the child's caption (and icon)
            ((TabSheet) parent).addTab(child);
        } else if (parent instanceof SingleComponentContainer) {
            if (index > 0) {
                throw new ClaraException(childPath + ": " + parent.getClass().getSimpleName()
                        + " takes exactly one child element (its content)");
            }
            ((SingleComponentContainer) parent).setContent(child);
        } else if (parent instanceof AbsoluteLayout) {
            if (position != null) {
                ((AbsoluteLayout) parent).addComponent(child, position);
            } else {
                ((AbsoluteLayout) parent).addComponent(child);
            }
        } else if (parent instanceof ComponentContainer) {
            ((ComponentContainer) parent).addComponent(child);
        } else {
            throw new ClaraException(childPath + ": parent " + parent.getClass().getName()
                    + " cannot contain child elements");
        }

        // the layout that really holds the child (a container may add it into an inner layout)
        Component holder = child.getParent() != null ? child.getParent() : parent;
        if (alignment != null) {
            if (!(holder instanceof Layout.AlignmentHandler)) {
                throw new ClaraException(childPath + ": l:alignment needs a parent layout with alignments, not "
                        + holder.getClass().getName());
            }
            ((Layout.AlignmentHandler) holder).setComponentAlignment(child, alignment(alignment, childPath));
        }
        if (expandRatio != null) {
            if (!(holder instanceof AbstractOrderedLayout)) {
                throw new ClaraException(childPath + ": l:expandRatio needs an ordered layout parent, not "
                        + holder.getClass().getName());
            }
            try {
                ((AbstractOrderedLayout) holder).setExpandRatio(child, Float.parseFloat(expandRatio.trim()));
            } catch (NumberFormatException e) {
                throw new ClaraException(childPath + ": l:expandRatio=\"" + expandRatio + "\" is not a number", e);
            }
        }
    }

    private static Alignment alignment(String name, String path) {
        try {
            return (Alignment) Alignment.class.getField(name.trim()).get(null);
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new ClaraException(path + ": l:alignment=\"" + name + "\" is not an Alignment constant", e);
        }
    }
}
