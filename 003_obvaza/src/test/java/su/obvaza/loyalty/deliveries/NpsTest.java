/*
 * Checks, as admin, that opening the NPS section asks the page to open exactly one external
 * address, and that this address really serves the NPS page. The mock session never delivers the
 * open request to a browser. So openedUrls reads the current Page's pending open list by
 * reflection, and it must run in the same session as the click.
 */
package su.obvaza.loyalty.deliveries;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.vaadin.server.ExternalResource;
import com.vaadin.server.Page;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

import su.obvaza.loyalty.LoyaltyUITest;

/**
 * The NPS tile (N01): opens the NPS service's page.
 */
public class NpsTest extends LoyaltyUITest {

    @Test
    public void n01TheTileOpensTheNpsServicesPage() throws Exception {
        loginAs("admin");
        openSection("NPS");

        assertEquals(List.of("http://localhost:8098/nps/"), openedUrls());
        // The body is passed as the assertion message so that a failed check prints what was
        // actually served.
        ResponseEntity<String> page = new TestRestTemplate().getForEntity(URI.create(openedUrls().get(0)), String.class);
        assertEquals(200, page.getStatusCodeValue());
        assertTrue(page.getBody(), page.getBody().contains("Сервис NPS"));
    }

    /** The addresses the page was told to open in the browser ({@link Page#open}), not yet sent to it. */
    private static List<String> openedUrls() throws ReflectiveOperationException {
        Field openList = Page.class.getDeclaredField("openList");
        openList.setAccessible(true);
        Field resource = Class.forName("com.vaadin.server.Page$OpenResource").getDeclaredField("resource");
        resource.setAccessible(true);
        List<String> urls = new ArrayList<>();
        // Each pending entry is assumed to wrap an ExternalResource, since the cast would throw
        // for any other resource type.
        for (Object open : (List<?>) openList.get(Page.getCurrent())) {
            urls.add(((ExternalResource) resource.get(open)).getURL());
        }
        return urls;
    }
}
