/*
 * Drives the client and organization tabs of the cards section through the server-side Vaadin UI,
 * the way a browser would. Each test seeds data through the injected data APIs where it needs it,
 * then opens a tab as a given user and works with grids, editors and dialogs. Results are checked
 * both in the server state, read back through the same APIs, and in the labels the UI shows. The
 * private helpers share a pattern: find a component by id or style, set a value or fire an event,
 * then read the outcome, so the grid's size is requested before its rows are fetched.
 */
package su.obvaza.loyalty.cards;

import static com.github.mvysny.kaributesting.v8.BasicUtilsKt._fireEvent;
import static com.github.mvysny.kaributesting.v8.GridKt._fetch;
import static com.github.mvysny.kaributesting.v8.GridKt._size;
import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._find;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.event.MouseEvents;
import com.vaadin.server.ServerRpcManager;
import com.vaadin.shared.MouseEventDetails;
import com.vaadin.shared.ui.orderedlayout.AbstractOrderedLayoutServerRpc;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Grid;
import com.vaadin.ui.HorizontalLayout;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.TextField;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.Client;
import su.obvaza.loyalty.api.models.cards.Organization;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.vaadin.ui.composite.v8.ObjectSelectComposite;
import su.obvaza.viewstate.impl.cards.client.transaction.CardTransactionInfo;
import su.obvaza.viewstate.impl.cards.organization.VOOrganization;
import su.obvaza.viewstate.impl.cards.vo.VOClient;

/**
 * Clients (K08, K09) and organizations (K12): the tabs "Клиенты" and "Организации" of the section "Карты и клиенты".
 */
public class ClientsTest extends CardsUITest {

    /**
     * The three data APIs seed clients, cards and bonus cards before a test and read back what the
     * UI saved.
     */
    @Autowired
    private ICampaignDataApi campaignDataApi;

    @Autowired
    private ICardDataApi cardDataApi;

    @Autowired
    private IBonusDataApi bonusDataApi;

    @Test
    public void k08CreatesEditsAndDeletesAClientAndShowsItsProperties() {
        // An admin session is used here because it can create, edit and remove clients; the
        // operator tests below only read and accrue.
        Component tab = openTab("admin", "clientTab");
        click(tab, "addClientBtn");
        Component editor = find(Component.class, "clientEditorRoot");
        in(editor, TextField.class, "lastname").setValue("Восьмёркин");
        // Only the last name is filled, so the save is refused with the validation notification
        // and nothing reaches the server, which the null lookup then proves.
        click(editor, "okBtn");
        assertEquals("Не все поля заполнены верно. Проверьте выделенные поля.", lastNotification());
        assertNull(client("Восьмёркин"));

        in(editor, TextField.class, "name").setValue("Олег");
        in(editor, ComboBox.class, "sex").setValue(0);
        in(editor, TextField.class, "phoneNumber").setValue("+79990000008");
        click(editor, "okBtn");
        // Sex is stored as an integer code: 0 here is shown in the properties label as the male
        // caption, and 1 further down as the female one.
        assertEquals(Integer.valueOf(0), client("Восьмёркин").getSex());
        Grid<VOClient> grid = filterByLastName(tab, "Восьмёркин");
        // Filtering alone does not select anything; the first matching row is selected so the
        // properties label and the edit and remove buttons act on this client.
        grid.select(rows(grid).get(0));
        assertTrue(properties(tab).contains("Мужской"));

        click(tab, "editClientBtn");
        // The editor opened by the edit button is looked up again instead of reusing the reference
        // taken while creating the client.
        in(find(Component.class, "clientEditorRoot"), ComboBox.class, "sex").setValue(1);
        click(find(Component.class, "clientEditorRoot"), "okBtn");
        assertEquals(Integer.valueOf(1), client("Восьмёркин").getSex());
        assertTrue(properties(tab).contains("Женский"));

        click(tab, "removeClientBtn");
        // Removal waits for a confirmation; after it the client is gone on the server and the
        // properties label falls back to its no-selection text.
        confirm();
        assertNull(client("Восьмёркин"));
        assertTrue(properties(tab).contains("Клиент не выбран"));
    }

    @Test
    public void k09OperatorSeesAClientsCardsTransactionsAndTheReceiptOfAPurchase() {
        Component tab = openTab("operator", "clientTab");
        Grid<VOClient> grid = filterByLastName(tab, "Иванов");
        // Several clients can share this last name, so the row is picked by client id; get()
        // throws if that id is not among the first fetched rows.
        grid.select(rows(grid).stream().filter(client -> "1".equals(client.getIdClient())).findFirst().get());
        // Each card is shown as a layout with a data label; the one whose label holds the wanted
        // card number is taken.
        HorizontalLayout card = _find(tab, HorizontalLayout.class, spec -> spec.withStyles("card-info-layout")).stream()
                .filter(layout -> _get(layout, Label.class, spec -> spec.withStyles("card-data-label")).getValue().contains("7770000000001"))
                .findFirst().get();
        // A layout click is sent through the server RPC, as the browser would send it, with the
        // layout's second child as the clicked component; that is what opens the card's
        // transaction list.
        ServerRpcManager.getRpcProxy(card, AbstractOrderedLayoutServerRpc.class)
                .layoutClick(new MouseEventDetails(), card.getComponent(1));

        CardTransactionInfo purchase = transaction(tab, "+500,00", "Супермаркет на Тверской");
        select(purchase);
        TabSheet info = _get(tab, TabSheet.class, spec -> spec.withStyles("rightPanelTabSheet"));
        // The second tab of the right-hand panel holds the receipt of the selected operation.
        info.setSelectedTab(1);
        String receipt = _get(info.getTab(1).getComponent(), Label.class).getValue();
        assertTrue(receipt, receipt.contains("смена 15, чек 42") && receipt.contains("Кофемолка электрическая"));
    }

    @Test
    public void k09OperatorAccruesBonusesAndSeesThemAsAnOperationOfTheLoyaltyManager() {
        Client client = new Client();
        client.setLastname("Девяткин");
        client.setName("Пётр");
        // The client, its card in card group 1 and a bonus card with the same number are created
        // through the APIs so the accrual has an account to land on.
        String clientId = campaignDataApi.postClient(null, client);
        Card card = new Card();
        card.setNumber("9090000000001");
        card.setIdcardgroup(1);
        card.setIdclient(clientId);
        cardDataApi.postCard(null, card);
        BonusCard bonusCard = new BonusCard();
        bonusCard.setNumber("9090000000001");
        bonusDataApi.postBonusCard(bonusCard);
        Component tab = openTab("operator", "clientTab");
        Grid<VOClient> grid = filterByLastName(tab, "Девяткин");
        grid.select(rows(grid).get(0));

        _click(_get(tab, Button.class, spec -> spec.withStyles("addCardBalanceButton")));
        Component window = find(Component.class, "AssetWindow");
        in(window, TextField.class, "amount").setValue("10");
        in(window, TextField.class, "transactionReason").setValue("Компенсация K09");
        click(window, "acceptBtn");

        // The balance is stored in hundredths: the 10 entered in the dialog becomes 1000 on the
        // bonus card.
        assertEquals(Long.valueOf(1000), bonusDataApi.getBonusCard("9090000000001").getBalance());
        // An accrual made from the UI is listed with the shop title of the loyalty manager rather
        // than a real shop, and the receipt tab then reports that no receipt exists.
        CardTransactionInfo accrual = transaction(tab, "+10,00", "Obvaza Loyalty Manager");
        select(accrual);
        TabSheet info = _get(tab, TabSheet.class, spec -> spec.withStyles("rightPanelTabSheet"));
        info.setSelectedTab(1);
        assertEquals("Невозможно найти кассовый чек по выбранной операции",
                _get(info.getTab(1).getComponent(), Label.class).getValue());
    }

    @Test
    public void k12CreatesAnOrganizationLinksAClientToItAndItsRemovalUnlinksTheClient() {
        Client client = new Client();
        client.setLastname("Двенадцатов");
        client.setName("Иван");
        campaignDataApi.postClient(null, client);
        Component organizations = openTab("admin", "organizationTab");
        click(organizations, "addOrganization");
        Component editor = find(Component.class, "organizationEditorRoot");
        _setValue(in(editor, com.vaadin.ui.TextField.class, "name"), "ООО «Двенадцать»");
        // These seven requisites are filled with the same value so the organization editor accepts
        // the save.
        for (String field : List.of("registeredAddress", "inn", "kpp", "operatingAccount", "bank", "correspondingAccount", "bik")) {
            _setValue(in(editor, com.vaadin.ui.TextField.class, field), "12");
        }
        click(editor, "okBtn");
        // The organization's generated code is read back by name, because the link made below and
        // the later checks compare codes.
        Organization organization = campaignDataApi.findOrganizationByPage(null, 0, 10, "", "ООО «Двенадцать»", false)
                .getContent().get(0);

        Component tab = showTab("clientTab");
        Grid<VOClient> grid = filterByLastName(tab, "Двенадцатов");
        grid.select(rows(grid).get(0));
        click(tab, "editClientBtn");
        Component clientEditor = find(Component.class, "clientEditorRoot");
        // The organization field opens a choice dialog; that dialog is reached as the parent of
        // its content panel.
        _click(in(clientEditor, ObjectSelectComposite.class, "organizationCompositeFld").getSelect());
        Component choice = find(Panel.class, "contentPanel").getParent();
        Grid<VOOrganization> organizationGrid = in(choice, Grid.class, "organizationGrid");
        organizationGrid.select(rows(organizationGrid).stream()
                .filter(vo -> vo.getCode().equals(organization.getCode())).findFirst().get());
        click(choice, "okBtn");
        click(clientEditor, "okBtn");
        // Both dialogs must be confirmed, the choice first and then the client editor, before the
        // link is saved.
        assertEquals(organization.getCode(), client("Двенадцатов").getOrganizationCode());
        assertTrue(properties(tab).contains("ООО «Двенадцать»"));

        showTab("organizationTab");
        // The organizations tab component found at the start is reused here after switching back
        // to it.
        _setValue(in(organizations, com.vaadin.ui.TextField.class, "organizationNameFilter"), "ООО «Двенадцать»");
        click(organizations, "searchBtn");
        Grid<VOOrganization> found = in(organizations, Grid.class, "organizationGrid");
        found.select(rows(found).get(0));
        click(organizations, "removeOrganization");
        confirm();
        assertNull(campaignDataApi.getOrganization(null, organization.getCode()));
        // Removing the organization also clears the organization code of the client linked to it.
        assertNull(client("Двенадцатов").getOrganizationCode());
    }

    /**
     * Asks the server for the first page of ten clients matching the last name and returns the
     * first, or null when there is none; with duplicates the first one wins.
     */
    private Client client(String lastName) {
        List<Client> found = campaignDataApi.findClientByPage(null, "", 0, 10, lastName, false, null, null, null, null,
                null, null, null, null, null, null, null, null).getContent();
        return found.isEmpty() ? null : found.get(0);
    }

    /** Filters the client grid by the last name in the grid's header and returns the grid. */
    @SuppressWarnings("unchecked")
    private static Grid<VOClient> filterByLastName(Component tab, String lastName) {
        // The unchecked cast is needed because the grid is located by its raw class.
        Grid<VOClient> grid = in(tab, Grid.class, "clientGrid");
        // The last-name text box has no id of its own, so it is found inside the parent it shares
        // with the last-name checkbox; setting its value filters the grid without a search button.
        Component filter = in(grid, CheckBox.class, "lastNameLike").getParent();
        _setValue(_get(filter, com.vaadin.ui.TextField.class), lastName);
        return grid;
    }

    /** The first rows of the grid, fetched as the browser does: its size first, then a page of rows. */
    private static <T> List<T> rows(Grid<T> grid) {
        // The rows are fetched only after the size has been requested; at most the first 50 rows
        // come back.
        _size(grid);
        return _fetch(grid, 0, 50);
    }

    private static String properties(Component tab) {
        return in(tab, Label.class, "properties").getValue();
    }

    private static Component showTab(String tabId) {
        // Switching tabs in the main tab sheet keeps the current session, unlike opening a tab as
        // a new user, and waits for the tab's background loading.
        TabSheet tabs = find(TabSheet.class, "mainTabSheet");
        Panel tab = in(tabs, Panel.class, tabId);
        tabs.setSelectedTab(tab);
        awaitLongOperations();
        return tab;
    }

    /** The operation of that amount made in that shop, in the card's transaction list. */
    private static CardTransactionInfo transaction(Component tab, String amount, String shopTitle) {
        // The amount is compared as the displayed text, such as "+500,00", not as a number.
        List<CardTransactionInfo> found = _find(tab, CardTransactionInfo.class).stream()
                .filter(info -> info.getBonusTransaction().getAmount().equals(amount)
                        && info.getBonusTransaction().getShopTitle().equals(shopTitle)).collect(Collectors.toList());
        // Exactly one match is required, so a duplicated or missing operation fails here instead
        // of selecting the wrong one.
        assertEquals(1, found.size());
        return found.get(0);
    }

    private static void select(CardTransactionInfo transaction) {
        Panel panel = _get(transaction, Panel.class);
        // The transaction becomes selected when its panel receives a click event, fired directly
        // on the server.
        _fireEvent(panel, new MouseEvents.ClickEvent(panel, new MouseEventDetails()));
    }
}
