/*
 * Serializable bean for one macro that can be inserted, made of its menu title, the macro text and
 * a description, and carried to the client inside the field state's pills list.
 */
package su.obvaza.gwt.components.tokeneditor.client;

import java.io.Serializable;

/**
 * Макрос, который пользователь может вставить в текст шаблона: название в меню, сам макрос и его описание
 */
public class MacroPillState implements Serializable {

    private String title;
    private String macro;
    private String description;

    /**
     * The no-argument constructor and the setters let the shared-state serializer create and fill
     * instances.
     */
    public MacroPillState() {
    }

    public MacroPillState(String title, String macro, String description) {
        this.title = title;
        this.macro = macro;
        this.description = description;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMacro() {
        return macro;
    }

    public void setMacro(String macro) {
        this.macro = macro;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
