/*
 * Hands the Context.Register command a "Resources.RegisterJarResource" strategy, which takes a URL
 * context, a path inside a jar and a class loader. The command it returns adds a handler to the
 * shared resource servlet. That handler serves the jar entry at the context plus its file name,
 * with a MIME type chosen from the file extension.
 */
package su.obvaza.loyalty.plugins;

import java.io.IOException;
import java.nio.file.Path;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.plugin.api.context.ICommand;
import su.obvaza.loyalty.plugin.api.context.PluginContext;
import su.obvaza.loyalty.plugin.api.context.ResolverStrategy;

@Service
public class ContextInitializerResources implements IPluginContextInitializer{

    private static final Logger log = LoggerFactory.getLogger(ContextInitializerResources.class);

    @Override
    public void init() {
        ((ICommand) PluginContext.resolve("Context.Register", new Object[]{"Resources.RegisterJarResource", (ResolverStrategy) args -> (ICommand) () -> {
            // Arguments are positional: args[0] is the URL prefix, args[1] the jar path, and
            // args[2] the loader that can read that path.
            String context = (String) args[0];
            Path pathInJar = (Path) args[1];
            ClassLoader classLoader = (ClassLoader) args[2];
            String filePathInJAR;
            // Class loader resource names carry no leading slash, so "/web/app.js" becomes
            // "web/app.js".
            if (pathInJar.toString().startsWith("/")) {
                filePathInJAR = pathInJar.toString().substring(1, pathInJar.toString().length());
            } else {
                filePathInJAR = pathInJar.toString();
            }
            // Only the file name is appended, so context "/plugin/" and path "/web/app.js" give
            // "/plugin/app.js".
            String url = context + pathInJar.getFileName();

            String mimeType = MimeTypeConstants.getMimeTypeByExtensionFile(pathInJar.getFileName().toString());

            // Register a handler in the shared servlet that serves the jar resource
            // for requests to the given url with the matching mime-type
            ResourceServletFactory.resolve().addHandler(pathInJar.toString(), (request, response) -> {
                // Returning false lets the servlet try the next handler; returning true ends
                // dispatch, even after a failed copy.
                if (url.equals(request.getPathInfo())) {
                    try {
                        response.setContentType(mimeType);
                        IOUtils.copy(classLoader.getResourceAsStream(filePathInJAR), response.getOutputStream());
                    } catch (IOException e) {
                        log.error("Filed to load file from shared servlet");
                    }
                    return true;
                }
                return false;
            });
        }})).execute();
    }
}
