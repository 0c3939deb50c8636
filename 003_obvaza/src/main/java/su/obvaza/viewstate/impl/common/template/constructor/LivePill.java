/*
 * Common view of the two pill kinds, a Button and a MenuBar, for caption, data and styling.
 */
package su.obvaza.viewstate.impl.common.template.constructor;

public interface LivePill {
    Object getData();

    void setData(Object data);

    void setCaption(String caption);

    String getCaption();

    void addStyleName(String variablePill);
}
