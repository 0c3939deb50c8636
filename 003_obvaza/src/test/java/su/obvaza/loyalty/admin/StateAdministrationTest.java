/*
 * Tests the program state tab of administration. One test covers connection checks for the cash,
 * bonus and counters servers, the server info window and the table of logged-in users. The other
 * covers the unloading views: waiting and locked campaigns, catalogs not yet synced, counters
 * waiting to be sent and the discount system download. The unloading test builds its own active
 * campaign, with a counter and a catalog, through the Mongo and state-changer APIs and locks it as
 * the marketer user. It then walks each window in turn, closing one before the next info button is
 * used. At the end the campaign is unlocked and moved to CLOSE.
 */
package su.obvaza.loyalty.admin;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.GridKt._findAll;
import static com.github.mvysny.kaributesting.v8.DownloadKt.download;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static su.obvaza.loyalty.admin.FormatsAdministrationTest.openAdminTab;

import com.vaadin.server.FileDownloader;
import com.vaadin.server.VaadinSession;
import com.vaadin.ui.Button;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.Window;
import com.vaadin.v7.ui.Table;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICampaignLockApi;
import su.obvaza.loyalty.api.ICatalogMongoApi;
import su.obvaza.loyalty.api.ICatalogsControllerApi;
import su.obvaza.loyalty.api.ICounterToUnloadMongoRepositoryApi;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.IDiscountCampaignStateChangerApi;
import su.obvaza.loyalty.api.ILoyaltyGenerateIdApi;
import su.obvaza.loyalty.api.models.CampaignLockInfo;
import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignResultImpact;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.Counter;
import su.obvaza.loyalty.api.models.CounterToUnload;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.api.models.DiscountRate;
import su.obvaza.loyalty.api.models.catalogs.Catalog;
import su.obvaza.loyalty.api.models.catalogs.CatalogItem;
import su.obvaza.viewstate.impl.CountersToUnloadQueueWindow;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.VOStateUser;

/**
 * Administration: the state of the program ("Состояние LM"): server connections and server info,
 * logged-in users (AD7); campaign unloading (AD8).
 */
public class StateAdministrationTest extends LoyaltyUITest {

    @Autowired
    private IDiscountCampaignMongoBaseApi discountCampaignApi;

    @Autowired
    private IDiscountCampaignStateChangerApi discountStateChanger;

    @Autowired
    private ICatalogMongoApi catalogMongoApi;

    @Autowired
    private ILoyaltyGenerateIdApi generateIdApi;

    @Autowired
    private ICampaignLockApi campaignLockApi;

    @Autowired
    private ICampaignDataApi cashServer;

    @Autowired
    private ICatalogsControllerApi cashServerCatalogs;

    @Autowired
    private ICounterToUnloadMongoRepositoryApi countersToUnload;

    @Test
    public void ad7ShowsTheServerConnectionsTheServerInfoAndTheLoggedInUsers() {
        loginAs("admin");
        openSection("ADMIN");
        openAdminTab("LmStateTab");

        // Both checks run as long operations. A single wait after both clicks covers them before
        // the labels are read.
        _click(_get(Button.class, spec -> spec.withId("updateCashSConnectionBtn")));
        _click(_get(Button.class, spec -> spec.withId("updateBonusSConnectionBtn")));
        awaitLongOperations();
        assertEquals("Связь установлена", _get(Label.class, spec -> spec.withId("cashSConnectionLbl")).getValue());
        assertEquals("Связь установлена", _get(Label.class, spec -> spec.withId("bonusSConnectionLbl")).getValue());

        // The server info window is present right after the click, with no wait. The counters
        // connection label is read only after awaitLongOperations.
        _click(_get(Button.class, spec -> spec.withId("infoCountersConnectionBtn")));
        Window info = _get(Window.class, spec -> spec.withId("ServerInfoWindow"));
        assertEquals("Counters server stand-in 1.0", _get(info, com.vaadin.v7.ui.Label.class, spec -> spec.withId("version")).getValue());
        awaitLongOperations();
        assertEquals("Связь установлена", _get(Label.class, spec -> spec.withId("countersConnectionLbl")).getValue());

        Table users = _get(Table.class, spec -> spec.withId("stateUsersTable"));
        _click(_get(Button.class, spec -> spec.withId("updateStateUsers")));
        // The current user's row is found by identity with the user stored in the session. get()
        // fails the test if that user is not listed.
        Object mine = users.getItemIds().stream()
                .filter(user -> ((VOStateUser) user).getLoyaltyUser() == SessionService.getUser(VaadinSession.getCurrent()))
                .findFirst().get();
        assertEquals("Google Chrome 120.0", users.getContainerProperty(mine, "browserApplication").getValue());
        assertEquals("Linux", users.getContainerProperty(mine, "os").getValue());
    }

    @Test
    public void ad8ShowsWaitingAndLockedCampaignsForcesTheResyncOfCatalogsAndTheExchangeOfCountersAndGivesTheYaml() {
        loginAs("admin");
        // The campaign is built after login because its activation passes SessionService.getUser()
        // as the acting user.
        DiscountCampaign campaign = activeCampaignWithCounterAndCatalog("AD8 выгрузка");
        // The counter sits in the first result, which is a CampaignResultImpact, and the catalog
        // is the only one the helper adds.
        Counter counter = ((CampaignResultImpact) campaign.getResults().get(0)).getCounters().get(0);
        Catalog catalog = campaign.getCampaignCatalogs().iterator().next();
        CampaignLockInfo lockInfo = new CampaignLockInfo();
        lockInfo.setIpAddress("127.0.0.1");
        lockInfo.setBrowserName("Mozilla Firefox");
        lockInfo.setOs("Linux");
        // Logs in as marketer on the cash-server API to get that user's uid. The uid owns the lock
        // and must appear in the locked table's user column.
        String marketer = cashServer.authorize("marketer", "marketer").getUid();
        campaignLockApi.lockCampaign(campaign.getId(), marketer, lockInfo);
        openSection("ADMIN");
        openAdminTab("LmStateTab");

        _click(_get(Button.class, spec -> spec.withId("infoWaitingUploadBtn")));
        Window waiting = _get(Window.class, spec -> spec.withId("waitingCampaignsWindow"));
        // The campaign is among those waiting to unload. The label text has an HTML line break
        // before the count.
        assertTrue(column(_get(waiting, Table.class), "campaignName").contains("AD8 выгрузка"));
        assertTrue(label("waitingUploadLbl").startsWith("Акций, ожидающих<br/>выгрузки: "));
        _click(_get(waiting, Button.class, spec -> spec.withId("closeBtn")));

        _click(_get(Button.class, spec -> spec.withId("infoLockedCampaignsBtn")));
        Window locked = _get(Window.class, spec -> spec.withId("LockedCampaignsWindow"));
        Table lockedTable = _get(locked, Table.class);
        // Columns are read as parallel lists, so one row index links the campaign id to its user.
        // If the campaign is missing, indexOf gives -1 and get throws.
        int row = column(lockedTable, "campaignId").indexOf(campaign.getId());
        assertEquals(marketer, column(lockedTable, "user").get(row));
        assertTrue(label("lockedCampaignsLbl").startsWith("Заблокировано: "));
        _click(_get(locked, Button.class, spec -> spec.withId("closeBtn")));
        // The lock is released once the locked view has been checked.
        campaignLockApi.unlockCampaign(campaign.getId(), marketer);

        _click(_get(Button.class, spec -> spec.withId("infoCatalogsStateBtn")));
        Window desync = _get(Window.class, spec -> spec.withId("deSyncCatalogsWindow"));
        Table catalogs = _get(desync, Table.class);
        // The desync table pairs campaign ids with catalog names by row, as the locked view does.
        assertEquals("AD8 выгрузка каталог", column(catalogs, "catalogs").get(column(catalogs, "campaignId").indexOf(campaign.getId())));
        assertTrue(label("catalogsStateLbl").startsWith("Каталогов, подлежащих <br/>выгрузке: "));
        // Unloading sends the catalogs to the cash server. Afterwards a rescan must no longer list
        // the campaign, and the cash server must report the catalog id as existing.
        _click(_get(desync, Button.class, spec -> spec.withId("catalogsUnload")));
        assertTrue(lastNotification().startsWith("Выгрузка прошла успешно. Каталогов выгружено: "));
        _click(_get(desync, Button.class, spec -> spec.withId("catalogsScan")));
        assertFalse(column(catalogs, "campaignId").contains(campaign.getId()));
        assertEquals(List.of(catalog.getCatalogId()), cashServerCatalogs.getExistsCatalogsIds(List.of(catalog.getCatalogId()), null));
        _click(_get(desync, Button.class, spec -> spec.withId("closeBtn")));

        // The update button refreshes the waiting-counters label before the queue window is
        // opened.
        _click(_get(Button.class, spec -> spec.withId("updateCountersUploadBtn")));
        assertTrue(_get(Label.class, spec -> spec.withId("counterUploadLbl")).getValue().startsWith("Счетчиков, ожидающих<br/>выгрузки: "));
        _click(_get(Button.class, spec -> spec.withId("infoCountersUploadBtn")));
        CountersToUnloadQueueWindow queue = _get(CountersToUnloadQueueWindow.class);
        // Queue rows are CounterToUnload items. After the unload click the counter must be gone
        // from both the window's grid and the stored queue.
        assertTrue(counterIds(_findAll(_get(queue, Grid.class))).contains(counter.getId()));
        _click(_get(queue, Button.class, spec -> spec.withId("countersUnload")));
        assertEquals("Выгрузка прошла успешно", lastNotification());
        assertFalse(counterIds(_findAll(_get(queue, Grid.class))).contains(counter.getId()));
        assertFalse(counterIds(countersToUnload.getCounters()).contains(counter.getId()));

        _click(_get(Button.class, spec -> spec.withId("updateStateUnload")));
        // The last discount system is downloaded through the button's FileDownloader, and the YAML
        // must name the test campaign.
        Button discountYaml = _get(Button.class, spec -> spec.withId("unloadLastDiscountSystem"));
        FileDownloader downloader = (FileDownloader) discountYaml.getExtensions().iterator().next();
        String yaml = new String(download(downloader.getFileDownloadResource()), StandardCharsets.UTF_8);
        assertTrue(yaml.contains("AD8 выгрузка"));

        // The campaign is closed at the end with the session user, the same way it was activated.
        discountStateChanger.changeStatus(campaign, CampaignState.CLOSE, SessionService.getUser());
    }

    /**
     * An active discount campaign whose result counts a counter and which refers to a catalog, made as the campaign
     * editor and the state change make it.
     */
    private DiscountCampaign activeCampaignWithCounterAndCatalog(String name) {
        // A catalog with one item, code A1. It gets an id from the catalog sequence before it is
        // saved.
        Catalog catalog = Catalog.builder().name(name + " каталог")
                .catalogItems(List.of(CatalogItem.builder().code("A1").name("Товар A1").price(150.0).build())).build();
        catalog.setCatalogId(generateIdApi.generateId("SEQUENCE_CATALOG"));
        catalogMongoApi.saveCatalog(catalog);
        CampaignResultImpact result = new CampaignResultImpact();
        result.setName(name + " скидка");
        DiscountRate rate = new DiscountRate();
        // A 5 percent discount rate on a campaign whose object type is the check.
        rate.setType(DiscountRate.RateType.PERCENT);
        rate.setCalculateExpression("5");
        result.setRate(rate);
        // The ArrayList copy makes the counters list mutable, unlike List.of. The counter's id
        // comes from the counter id generator.
        result.setCounters(new ArrayList<>(List.of(Counter.builder().id(generateIdApi.generateIdCounter())
                .counterId("counterId").name(name + " счётчик").calculation("check['sumb']").build())));
        DiscountCampaign campaign = new DiscountCampaign();
        campaign.setName(name);
        campaign.setObjectType(CampaignObjectType.CHECK);
        campaign.getResults().add(result);
        campaign.getCampaignCatalogs().add(catalog);
        // The campaign is stored before changeStatus moves it to ACTIVE with the session user.
        discountCampaignApi.saveCampaign(campaign);
        discountStateChanger.changeStatus(campaign, CampaignState.ACTIVE, SessionService.getUser());
        return campaign;
    }

    private static String label(String id) {
        // Reads the value of a v7 label found by id anywhere in the UI.
        return _get(com.vaadin.v7.ui.Label.class, spec -> spec.withId(id)).getValue();
    }

    private static List<Object> column(Table table, String property) {
        // One value per item, in the table's item order, so the lists of two properties line up by
        // index.
        return table.getItemIds().stream().map(item -> table.getContainerProperty(item, property).getValue())
                .collect(Collectors.toList());
    }

    private static List<String> counterIds(List<?> counters) {
        // Casts each item to CounterToUnload. It serves both the grid rows and the stored queue.
        return counters.stream().map(counter -> ((CounterToUnload) counter).getId()).collect(Collectors.toList());
    }
}
