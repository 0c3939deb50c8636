/*
 * Hands the Context.Register command an "Auth.Sections" strategy. That strategy returns the string
 * form of each rights section held by the session's current user, or an empty collection when the
 * session has no user. The session is read on every call, so the result follows the caller's
 * current session.
 */
package su.obvaza.loyalty.plugins;

import java.util.ArrayList;
import java.util.Collection;

import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.models.RightsSection;
import su.obvaza.loyalty.plugin.api.context.ICommand;
import su.obvaza.loyalty.plugin.api.context.PluginContext;
import su.obvaza.loyalty.plugin.api.context.ResolverStrategy;
import su.obvaza.viewstate.impl.SessionService;

@Service
public class ContextInitializerAuth implements IPluginContextInitializer{

    @Override
    public void init() {
        ((ICommand) PluginContext.resolve("Context.Register", new Object[]{"Auth.Sections", (ResolverStrategy) args -> {
            Collection<String> sections = new ArrayList<>();
            if (SessionService.getUser() != null) {
                for (RightsSection rightSection : SessionService.getUser().getRightsSectionsUser()) {
                    sections.add(rightSection.toString());
                }
            }
            return sections;
        }})).execute();
    }
}
