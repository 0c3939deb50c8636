/*
 * Registers, via the plugin context, a resolver for the "Spring.InitBeanEvent.Subscribe" command
 * whose command subscribes a callback to the injected post-bean processor; init needs that field
 * injected first.
 */
package su.obvaza.loyalty.plugins;

import java.util.function.BiConsumer;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.plugin.api.context.ICommand;
import su.obvaza.loyalty.plugin.api.context.PluginContext;
import su.obvaza.loyalty.plugin.api.context.ResolverStrategy;

@Service
public class ContextInitializerSpring implements IPluginContextInitializer {

    @Autowired
    private PostBeanProcessor postBeanProcessor;

    @Override
    public void init() {
        ((ICommand) PluginContext.resolve("Context.Register", new Object[]{"Spring.InitBeanEvent.Subscribe", (ResolverStrategy) args -> (ICommand) () -> {
            // The first resolve argument is cast unchecked to a raw BiConsumer, so a mismatched
            // type fails only when the command executes.
            postBeanProcessor.subscribe((BiConsumer) args[0]);
        }})).execute();
    }
}
