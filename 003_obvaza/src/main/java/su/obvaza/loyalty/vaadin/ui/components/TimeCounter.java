/*
 * JavaScript component loading timecounter.js, with the given time string stored as its caption.
 */
package su.obvaza.loyalty.vaadin.ui.components;

import com.vaadin.annotations.JavaScript;
import com.vaadin.ui.AbstractJavaScriptComponent;

@JavaScript(value = { "timecounter/timecounter.js" })
public class TimeCounter extends AbstractJavaScriptComponent {

    public TimeCounter(String time) {
        super();
        this.setCaption(time);
    }
}
