/*
 * Hands the Context.Register command three storage strategies backed by the custom repository API:
 * "Storage.Save", "Storage.Fetch" and "Storage.GetById". Each one prefixes the caller's collection
 * name, so a collection "orders" is stored as "pluginContext_orders". Save returns a command that
 * does the work when executed, while Fetch and GetById return the repository result directly.
 */
package su.obvaza.loyalty.plugins;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.ICustomRepositoryApi;
import su.obvaza.loyalty.plugin.api.context.ICommand;
import su.obvaza.loyalty.plugin.api.context.PluginContext;
import su.obvaza.loyalty.plugin.api.context.ResolverStrategy;

@Service
class ContextInitializerStorage implements IPluginContextInitializer {

    private static final Logger log = LoggerFactory.getLogger(ContextInitializerStorage.class);

    @Autowired
    private ICustomRepositoryApi repositoryApi;

    @Override
    public void init() {
        ((ICommand) PluginContext.resolve("Context.Register", new Object[]{"Storage.Save", (ResolverStrategy) args -> (ICommand) () -> {
            // args[0] is the collection name, args[1] the key field name, and args[2] the object
            // to store.
            String collectionName = transmuteCollectionName((String)args[0]);
            String keyName = (String) args[1];
            try {
                ObjectMapper mapper = new ObjectMapper();
                ObjectWriter writer = mapper.writer().withDefaultPrettyPrinter();
                // The round trip through JSON turns any bean into a plain field map for the
                // repository, and pretty printing does not change the parsed map. If serialization
                // fails, the error is logged and nothing is saved.
                String json = writer.writeValueAsString(args[2]);
                Map<String, Object> fields = mapper.readValue(json,  Map.class);
                repositoryApi.saveDocument(fields, collectionName, keyName);
            } catch (IOException e) {
                log.error("Error serializing JSON", e);
            }
        }})).execute();

        ((ICommand) PluginContext.resolve("Context.Register", new Object[]{"Storage.Fetch", (ResolverStrategy) args -> {
            String collectionName = transmuteCollectionName((String)args[0]);
            return repositoryApi.fetch(collectionName);
        }})).execute();

        ((ICommand) PluginContext.resolve("Context.Register", new Object[]{"Storage.GetById", (ResolverStrategy) args -> {
            String collectionName = transmuteCollectionName((String)args[0]);
            // args[1] names the key field and args[2] is the key value to match.
            return repositoryApi.getOneByKey((String) args[1], args[2], collectionName);
        }})).execute();
    }

    private static String transmuteCollectionName(String collectionName) {
        return "pluginContext_" + collectionName;
    }
}
