package su.obvaza.gwt.components.tokeneditor.client;

import com.vaadin.shared.AbstractFieldState;

import java.util.ArrayList;
import java.util.List;

public class TemplateFieldState extends AbstractFieldState {

    /**
     * Текст шаблона (HTML) с макросами
     */
    public String text = "";

    /**
     * Макросы, которые предлагаются для вставки в текст
     */
    public List<MacroPillState> pills = new ArrayList<>();
}
