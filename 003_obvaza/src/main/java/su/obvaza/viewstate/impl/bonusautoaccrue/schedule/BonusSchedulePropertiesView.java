/*
 * Session-scoped panel that shows one schedule's properties as text produced by a FreeMarker
 * template. The caller sets the schedule and then calls render; setSchedule alone does not change
 * what is on screen.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue.schedule;

import com.vaadin.ui.Label;
import com.vaadin.ui.VerticalLayout;

import java.util.HashMap;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.vaadin.teemu.clara.binder.annotation.UiField;

import su.obvaza.loyalty.api.models.Schedule;
import su.obvaza.loyalty.boot.webapp.ClaraWired;
import su.obvaza.loyalty.freemarker.FreemarkerException;
import su.obvaza.loyalty.freemarker.IFreemarkerService;

@Component
@Scope(value = "session", proxyMode = ScopedProxyMode.NO)
@ClaraWired(templates = "bonus-schedule/bonus-schedule-properties.xml")
public class BonusSchedulePropertiesView {

    /**
     * Null when no row is selected; it is passed to the template unchanged.
     */
    private Schedule schedule;

    @UiField("mainBonusSchedulePropertiesRoot")
    private VerticalLayout rootLayout;

    @UiField("properties")
    private Label properties;

    @Autowired
    private IFreemarkerService freemarkerService;

    /**
     * Builds a fresh model on each call with the single key schedule. If template processing
     * throws, the exception propagates before the label is touched, so the label keeps its old
     * text.
     */
    public void render() throws FreemarkerException {
        Map<String, Object> ctx = new HashMap<>();
        ctx.put("schedule", schedule);
        String props = freemarkerService.processTemplate(ctx, "bonus-schedule-properties-template.ftl");
        properties.setWidth("100%");
        properties.setValue(props);
    }


    public Schedule getSchedule() {
        return schedule;
    }

    public void setSchedule(Schedule schedule) {
        this.schedule = schedule;
    }

    public VerticalLayout getRootLayout() {
        return rootLayout;
    }
}
