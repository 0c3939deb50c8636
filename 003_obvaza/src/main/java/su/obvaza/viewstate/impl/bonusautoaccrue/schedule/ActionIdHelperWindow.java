/*
 * Session-scoped modal window whose body is a static help page, loaded from the
 * action_id_helper.html resource in CustomLayoutsPlaceHolder's package, and whose title names the
 * macros allowed in an operation identifier. The two overrides supply the body and the title to
 * BaseModalWindow.
 */
package su.obvaza.viewstate.impl.bonusautoaccrue.schedule;

import com.vaadin.ui.CustomLayout;
import com.vaadin.ui.VerticalLayout;

import java.io.IOException;

import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Component;
import org.springframework.web.context.WebApplicationContext;

import su.obvaza.loyalty.vaadin.layouts.CustomLayoutsPlaceHolder;
import su.obvaza.viewstate.impl.BaseModalWindow;

@Component
@Scope(value = WebApplicationContext.SCOPE_SESSION, proxyMode = ScopedProxyMode.NO)
public class ActionIdHelperWindow extends BaseModalWindow {

    @Override
    protected com.vaadin.ui.Component getWindowContent() {
        VerticalLayout contentLayout = new VerticalLayout();
        CustomLayout helpLayout;
        try {
            // getResourceAsStream resolves the name relative to CustomLayoutsPlaceHolder's
            // package.
            helpLayout = new CustomLayout(CustomLayoutsPlaceHolder.class.getResourceAsStream("action_id_helper.html"));
        } catch (IOException e) {
            // A read failure is rethrown as an unchecked exception, so the override keeps the
            // parent's signature without a throws clause.
            throw new RuntimeException("Error creating helper layout");
        }
        contentLayout.addComponent(helpLayout);
        return contentLayout;
    }

    @Override
    protected String getWindowTitle() {
        return "Допустимые макроподстановки для идентификатора операции";
    }
}
