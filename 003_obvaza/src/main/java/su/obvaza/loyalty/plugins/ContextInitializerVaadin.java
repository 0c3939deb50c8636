/*
 * Hands the Context.Register command five Vaadin strategies, each returning a command that acts
 * only when executed. Two of them add or clear injected CSS on the current page, and do nothing
 * when there is no current UI or page. Two more open or close the slide panel at a named location.
 * The last writes a file under the VAADIN resource folder.
 */
package su.obvaza.loyalty.plugins;

import com.vaadin.server.Page;
import com.vaadin.ui.Component;
import com.vaadin.ui.Panel;
import com.vaadin.ui.UI;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;
import org.springframework.stereotype.Service;
import org.springframework.util.ReflectionUtils;

import su.obvaza.loyalty.plugin.api.context.ICommand;
import su.obvaza.loyalty.plugin.api.context.PluginContext;
import su.obvaza.loyalty.plugin.api.context.ResolverStrategy;
import su.obvaza.viewstate.impl.SlidePanelService;

@Service
class ContextInitializerVaadin implements IPluginContextInitializer {

    private static final Logger log = LoggerFactory.getLogger(ContextInitializerVaadin.class);

    @Autowired
    @Lazy
    private SlidePanelService slidePanelService;

    @Override
    public void init() {
        ((ICommand) PluginContext.resolve("Context.Register", new Object[]{"Vaadin.Styles.Add", (ResolverStrategy) args -> (ICommand) () -> {
            String cssBody = (String) args[0];
            if (UI.getCurrent() != null && UI.getCurrent().getPage() != null) {
                UI.getCurrent().getPage().getStyles().add(cssBody);
            }
        }})).execute();
        ((ICommand) PluginContext.resolve("Context.Register", new Object[]{"Vaadin.Styles.Clear", (ResolverStrategy) args -> (ICommand) () -> {
            if (UI.getCurrent() != null && UI.getCurrent().getPage() != null) {
                Page.Styles styles = UI.getCurrent().getPage().getStyles();
                // Reflection reaches the private pendingInjections set of Page.Styles and empties
                // it, dropping queued CSS added through Vaadin.Styles.Add.
                Field pendingInjectionsField = ReflectionUtils.findField(Page.Styles.class, "pendingInjections");
                ReflectionUtils.makeAccessible(pendingInjectionsField);
                LinkedHashSet pendingInjections = (LinkedHashSet) ReflectionUtils.getField(pendingInjectionsField, styles);
                pendingInjections.clear();
                // Marking the UI dirty under its session lock makes the change reach the client on
                // the next response.
                UI.getCurrent().access(()-> UI.getCurrent().markAsDirty());
            }
        }})).execute();
        ((ICommand) PluginContext.resolve("Context.Register", new Object[]{"Vaadin.SlidePanel.Open", (ResolverStrategy) args -> (ICommand) () -> {
            String nameLocation = (String) args[0];
            Component form = (Component) args[1];
            // The form is stretched to the full height of the target panel before being placed in
            // it.
            form.setHeight("100%");
            // valueOf throws IllegalArgumentException for any name that is not exactly a Location
            // constant, including a name in a different letter case.
            SlidePanelService.Location location = SlidePanelService.Location.valueOf(nameLocation);
            Panel panel = slidePanelService.getTargetPanel(location);
            panel.setContent(form);
            slidePanelService.setExpanded(location, true);
        }})).execute();
        ((ICommand) PluginContext.resolve("Context.Register", new Object[]{"Vaadin.SlidePanel.Close", (ResolverStrategy) args -> (ICommand) () -> {
            String nameCurrentLocation = (String) args[0];
            SlidePanelService.Location currentLocation = SlidePanelService.Location.valueOf(nameCurrentLocation);
            slidePanelService.setExpanded(currentLocation, false);
        }})).execute();
        ((ICommand) PluginContext.resolve("Context.Register", new Object[]{"Vaadin.Resources.WriteToFile", (ResolverStrategy) args -> (ICommand) () -> {
            String name = (String) args[0];
            // args[0] is a path relative to the VAADIN folder, and args[1] holds the bytes to
            // write.
            byte[] content = (byte[]) args[1];

            // The resource URL's path is used as a file system path, so the VAADIN folder must
            // exist as a directory on disk.
            Path sourceVaadinDir = Paths.get(getClass().getResource("/VAADIN").getPath());
            Path newSourceFile = Paths.get(sourceVaadinDir.toAbsolutePath() + "/" + name);
            try {
                // Deleting first and creating parent folders lets a name such as "css/plugin.css"
                // replace an existing file or create a new subfolder; errors are only logged.
                Files.deleteIfExists(newSourceFile);
                Files.createDirectories(newSourceFile.getParent());
                Files.createFile(newSourceFile);
                Files.write(newSourceFile, content);
           } catch (IOException e) {
                log.error("{}", e);
            }
        }})).execute();
    }


}
