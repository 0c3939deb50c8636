/*
 * Exercises the card tab end to end. The tests seed cards and bonus accounts through ICardDataApi
 * and IBonusDataApi, or create them in the tab's dialogs. They then drive the tab with the
 * inherited locator helpers and read results back through the same APIs or from table rows. Each
 * test uses its own number prefix, and the card group is always 1. Bonus amounts are entered in
 * whole units and stored in hundredths: 100 in a form reads back as 10000. The private helpers at
 * the end wrap the repeated steps, such as searching, selecting the first row, picking a group in
 * its lookup dialog, running a bonus operation and sending a paste through the client RPC.
 */
package su.obvaza.loyalty.cards;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.vaadin.server.ServerRpcManager;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.Window;
import com.vaadin.v7.ui.CheckBox;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TextField;
import com.vaadin.v7.ui.TreeTable;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import su.obvaza.gwt.components.tableextensions.TextFieldExtension;
import su.obvaza.gwt.components.tableextensions.client.TextFieldExtensionServerRpc;
import su.obvaza.loyalty.api.IBonusDataApi;
import su.obvaza.loyalty.api.ICardDataApi;
import su.obvaza.loyalty.api.models.cards.Card;
import su.obvaza.loyalty.api.models.cards.bonuses.Asset;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.loyalty.vaadin.ui.composite.v8.ObjectSelectComposite;
import su.obvaza.viewstate.impl.cards.vo.AssetExtended;
import su.obvaza.viewstate.impl.cards.vo.VOCard;
import su.obvaza.viewstate.impl.cards.vo.VOCardGroup;

/**
 * Cards (K01-K07): the tab "Карты" of the section "Карты и клиенты".
 */
public class CardsTest extends CardsUITest {

    /**
     * Cash-side card records: create, paged search, read, update and delete.
     */
    @Autowired
    private ICardDataApi cardDataApi;

    /**
     * Bonus server side: bonus accounts, balance operations (assets), status and pincodes.
     */
    @Autowired
    private IBonusDataApi bonusDataApi;

    @Test
    public void k01SearchesCardsByNumberAndByPartPagesAndRefreshesTheBonusStatus() {
        // Creates 17 cards, 9010100000010 to 9010100000026, so a prefix search fills one page of
        // 15 and leaves 2 for the second page.
        for (int i = 10; i < 27; i++) {
            cardDataApi.postCard(null, card("90101000000" + i, 1));
        }
        // Only the first card gets a bonus account. It is credited 12345 in hundredths, which the
        // tab shows as 123,45 with a comma as the decimal separator.
        BonusCard bonusCard = new BonusCard();
        bonusCard.setNumber("9010100000010");
        bonusDataApi.postBonusCard(bonusCard);
        Asset asset = new Asset();
        asset.setType("ADD_BALANCE");
        asset.setAmount(12345);
        asset.setCardNumber("9010100000010");
        bonusDataApi.applyAsset(asset, false, false, "K01");
        Component tab = openTab("admin", "cardTab");

        // Passing true ticks the like box, so the filter matches all seventeen numbers by prefix.
        search(tab, "9010100000", true);
        assertEquals("1/2", in(tab, com.vaadin.v7.ui.Label.class, "pageNumber").getValue());
        assertEquals(15, cardNumbers(tab).size());
        click(tab, "tableForwardButton");
        assertEquals("2/2", in(tab, com.vaadin.v7.ui.Label.class, "pageNumber").getValue());
        assertEquals(List.of("9010100000025", "9010100000026"), cardNumbers(tab));

        // With like off only the exact number matches, leaving the single row that is selected
        // below.
        search(tab, "9010100000010", false);
        assertEquals(List.of("9010100000010"), cardNumbers(tab));
        Table table = in(tab, Table.class, "cardTable");
        selectFirst(table);
        // The balance is read from the selected VOCard after updateBonusStateBtn, and the
        // properties label has to name the bonus card section and show the same amount.
        click(tab, "updateBonusStateBtn");
        assertEquals("123,45", ((VOCard) table.getValue()).getBalance());
        String properties = in(tab, Label.class, "properties").getValue();
        assertTrue(properties, properties.contains("Бонусные карты") && properties.contains("123,45"));
    }

    @Test
    public void k02CreatesEditsAndDeletesACardOnTheCashAndBonusServers() {
        Component tab = openTab("admin", "cardTab");
        click(tab, "addCardBtn");
        Component editor = find(Component.class, "cardEditorRoot");
        _setValue(in(editor, com.vaadin.ui.TextField.class, "number"), "9020000000001");
        // Saving with only a number filled fails validation with a notification, and an
        // exact-number search of up to 10 rows confirms that nothing was stored.
        click(editor, "okBtn");
        assertEquals("Не все поля заполнены корректно", lastNotification());
        assertTrue(cardDataApi.findCardByPage(null, "", 0, 10, "9020000000001", false, null, null).getContent().isEmpty());

        // Group 1 must exist in the test data; card() and the other tests use the same id.
        pickCardGroup(editor, 1);
        _setValue(in(editor, ComboBox.class, "bonusState"), BonusCard.StatusEnum.EARN_PAY);
        _setValue(in(editor, com.vaadin.ui.TextField.class, "pincode"), "2468");
        click(editor, "okBtn");

        // One save writes to both servers. The cash card gets group 1, and the bonus account gets
        // the chosen status, its own number as account number, and the pincode.
        Card created = cardDataApi.findCardByPage(null, "", 0, 10, "9020000000001", false, null, null).getContent().get(0);
        assertEquals(Integer.valueOf(1), created.getIdcardgroup());
        assertEquals(BonusCard.StatusEnum.EARN_PAY, bonusDataApi.getBonusCard("9020000000001").getStatus());
        assertEquals("9020000000001", bonusDataApi.getBonusCard("9020000000001").getAccountNumber());
        assertEquals("2468", bonusDataApi.getPincodeByCardNumber("9020000000001"));

        search(tab, "9020000000001", false);
        Table table = in(tab, Table.class, "cardTable");
        // Selects the only row left by the exact search; the same table reference is reused after
        // the edit.
        table.select(table.getItemIds().iterator().next());
        click(tab, "editCardBtn");
        editor = find(Component.class, "cardEditorRoot");
        // Purchases are typed as text and read back as the Integer 7.
        _setValue(in(editor, com.vaadin.ui.TextField.class, "purchases"), "7");
        _setValue(in(editor, ComboBox.class, "bonusState"), BonusCard.StatusEnum.EARN_ONLY);
        click(editor, "okBtn");
        assertEquals(Integer.valueOf(7), cardDataApi.getCard(null, created.getIdcard()).getPurchases());
        assertEquals(BonusCard.StatusEnum.EARN_ONLY, bonusDataApi.getBonusCard("9020000000001").getStatus());

        // A row is selected again before removal; after confirm the card must be gone both from
        // the API and from the table.
        table.select(table.getItemIds().iterator().next());
        click(tab, "removeCardBtn");
        confirm();
        assertNull(cardDataApi.getCard(null, created.getIdcard()));
        assertTrue(cardNumbers(tab).isEmpty());
    }

    @Test
    public void k03CreatesCardsOfARangeAndOfAPastedListAndEditsThemTogether() {
        Component tab = openTab("admin", "cardTab");
        click(tab, "multiAddCardBtn");
        Component creator = find(Component.class, "multiCardCreatorRoot");
        pickCardGroup(creator, 1);
        _setValue(in(creator, ComboBox.class, "bonusState"), BonusCard.StatusEnum.EARN_PAY);
        // Prefix 903000 is six digits plus a seven-digit counter, so range 1 to 3 yields
        // 9030000000001 to 9030000000003, the first three entries of the expected list.
        in(creator, TextField.class, "prefix").setValue("903000");
        in(creator, TextField.class, "countNumber").setValue("7");
        in(creator, TextField.class, "startRange").setValue("1");
        in(creator, TextField.class, "endRange").setValue("3");
        click(creator, "generateNumbers");
        // The pasted list ends with a newline and adds two numbers to the three generated, five in
        // all.
        paste(in(creator, TextField.class, "numberField"), "9031000000001\n9031000000002\n");
        click(creator, "okBtn");

        List<String> numbers = List.of("9030000000001", "9030000000002", "9030000000003", "9031000000001", "9031000000002");
        // The result window reports 5 of 5 and is closed with exitBtn before the stored cards are
        // checked.
        assertEquals("Успешно обработано карт: 5 из 5", find(Label.class, "info").getValue());
        click(find(Component.class, "showAssetsResultRoot"), "exitBtn");
        for (String number : numbers) {
            assertEquals(Integer.valueOf(1), cardByNumber(number).getIdcardgroup());
            assertEquals(BonusCard.StatusEnum.EARN_PAY, bonusDataApi.getBonusCard(number).getStatus());
        }

        click(tab, "multiEditCardBtn");
        Component editor = find(Component.class, "multiCardEditorRoot");
        paste(in(editor, TextField.class, "numberField"), String.join("\n", numbers));
        // The disabled box is cleared before 5 is typed, so the percent is set while its field is
        // enabled.
        _setValue(in(editor, com.vaadin.ui.CheckBox.class, "discountpercentDisabled"), false);
        _setValue(in(editor, com.vaadin.ui.TextField.class, "discountpercent"), "5");
        click(editor, "okBtn");
        assertEquals("Успешно обработано карт: 5 из 5", find(Label.class, "info").getValue());
        click(find(Component.class, "showAssetsResultRoot"), "exitBtn");
        for (String number : numbers) {
            // compareTo is used because the stored BigDecimal may differ from 5 in scale, which
            // equals() would reject.
            assertEquals(0, new BigDecimal("5").compareTo(cardByNumber(number).getDiscountpercent()));
        }
    }

    @Test
    public void k04AccruesChargesAndCancelsBonusesOfACard() {
        createBonusCard("9040000000001");
        Component tab = openTab("admin", "cardTab");
        search(tab, "9040000000001", false);
        selectFirst(in(tab, Table.class, "cardTable"));
        click(tab, "cardAssetsBtn");
        Component assets = find(Component.class, "cardAssetsRoot");

        // Adding 100 and subtracting 30 leaves 70,00, and the operations table then holds exactly
        // two rows.
        bonusOperation(assets, "addBalanceAssetButton", "100");
        bonusOperation(assets, "subBalanceAssetButton", "30");
        assertEquals("70,00", in(assets, com.vaadin.v7.ui.Label.class, "balanceLbl").getValue());
        Table operations = in(assets, Table.class, "assetsTable");
        assertEquals(2, operations.size());
        // The charge is the row with a negative amount, -30 here; cancelling it with a reason
        // restores 100,00, which the API reports as 10000 hundredths.
        operations.select(operations.getItemIds().stream()
                .filter(id -> ((AssetExtended) id).getAmount() < 0).findFirst().get());
        click(assets, "cancelAssetButton");
        in(find(Component.class, "AssetWindow"), TextField.class, "transactionReason").setValue("K04 отмена");
        click(find(Component.class, "AssetWindow"), "acceptBtn");

        assertEquals("100,00", in(assets, com.vaadin.v7.ui.Label.class, "balanceLbl").getValue());
        assertEquals(Long.valueOf(10000), bonusDataApi.getBonusCard("9040000000001").getBalance());
        // The cancelled operation must remain in the table with state CANCELLED.
        assertTrue(operations.getItemIds().stream()
                .anyMatch(id -> ((AssetExtended) id).getState() == AssetExtended.StateEnum.CANCELLED));
    }

    @Test
    public void k04RefusesAccrualsToAPayOnlyOrBlockedCard() {
        createBonusCard("9041000000001");
        Component tab = openTab("admin", "cardTab");
        search(tab, "9041000000001", false);
        selectFirst(in(tab, Table.class, "cardTable"));
        click(tab, "cardAssetsBtn");
        Component assets = find(Component.class, "cardAssetsRoot");

        // PAY_ONLY makes the accrual fail with a notification; the asset window is then closed
        // with cancelBtn before the next status change.
        changeStatus(assets, BonusCard.StatusEnum.PAY_ONLY);
        assertEquals(BonusCard.StatusEnum.PAY_ONLY, bonusDataApi.getBonusCard("9041000000001").getStatus());
        bonusOperation(assets, "addBalanceAssetButton", "100");
        assertEquals("Ошибка выполнения запроса. Статус карты - только оплата", lastNotification());
        click(find(Component.class, "AssetWindow"), "cancelBtn");

        // NO_OPERATION gives the blocked-card message, and after both refused accruals the stored
        // balance is still 0.
        changeStatus(assets, BonusCard.StatusEnum.NO_OPERATION);
        bonusOperation(assets, "addBalanceAssetButton", "100");
        assertEquals("Ошибка выполнения запроса. Карта заблокирована", lastNotification());
        assertEquals(Long.valueOf(0), bonusDataApi.getBonusCard("9041000000001").getBalance());
    }

    @Test
    public void k05AccruesBonusesToAListOfCardsAndReportsAnUnknownNumber() {
        createBonusCard("9050000000001");
        createBonusCard("9050000000002");
        Component tab = openTab("admin", "cardTab");
        click(tab, "cardGroupAssetBtn");
        Component form = find(Component.class, "GroupAssetForm");
        // Each number is typed and added one at a time; the third has no card, so it is the one
        // failure out of three.
        for (String number : List.of("9050000000001", "9050000000002", "9059999999999")) {
            _setValue(in(form, com.vaadin.ui.TextField.class, "numberField"), number);
            click(form, "addNumber");
        }
        // 50 typed in the form becomes 5000 hundredths on each existing account.
        _setValue(in(form, com.vaadin.ui.TextField.class, "amountFld"), "50");
        _setValue(in(form, com.vaadin.ui.TextField.class, "transactionReason"), "K05 акция");
        click(form, "saveGroupAssetBtn");

        assertEquals("Успешно обработано карт: 2 из 3", find(Label.class, "info").getValue());
        // Results are keyed by card number, so the unknown number's message can be read directly.
        assertEquals("Не выполнено - карта не найдена", results().get("9059999999999"));
        assertEquals(Long.valueOf(5000), bonusDataApi.getBonusCard("9050000000001").getBalance());
        assertEquals(Long.valueOf(5000), bonusDataApi.getBonusCard("9050000000002").getBalance());
    }

    @Test
    public void k05APastedListIsTakenAfterTheBalanceColumnWasShownAndHiddenAgain() {
        click(openTab("admin", "cardTab"), "cardGroupAssetBtn");
        Component form = find(Component.class, "GroupAssetForm");
        // The balance column is shown and hidden before pasting; the footer must still count the
        // two pasted numbers afterwards.
        _setValue(in(form, com.vaadin.ui.CheckBox.class, "showBalanceCheckBox"), true);
        _setValue(in(form, com.vaadin.ui.CheckBox.class, "showBalanceCheckBox"), false);
        paste(in(form, com.vaadin.ui.TextField.class, "numberField"), "9051000000001\n9051000000002\n");
        assertEquals("В таблице 2 записей", in(form, Label.class, "gridFooterLabel").getValue());
    }

    @Test
    public void k06ShowsTheHistoryOfACardAndTheDifferenceOfAChange() {
        // The card is stored and then changed in two fields, which gives the two history entries
        // asserted below.
        Card card = card("9060000000001", 1);
        card.setShopcode("101");
        card.setBlocked(0);
        cardDataApi.postCard(null, card);
        // Re-read by number to get the stored record with its id before it is changed and put
        // back.
        card = cardByNumber("9060000000001");
        card.setShopcode("102");
        card.setBlocked(1);
        cardDataApi.putCard(null, card);
        Component tab = openTab("admin", "cardTab");
        search(tab, "9060000000001", false);
        selectFirst(in(tab, Table.class, "cardTable"));
        click(tab, "historyChangeBtn");

        Component history = find(Component.class, "historyChangeRoot");
        Table changes = in(history, Table.class, "historyChangeTable");
        assertEquals(2, changes.size());
        // The first history row is selected; its diff has to hold both changes as adjacent HTML
        // table cells of label, old value and new value.
        selectFirst(changes);
        click(history, "viewHistoryChange");
        String diff = find(com.vaadin.v7.ui.Label.class, "changedLbl").getValue();
        assertTrue(diff, diff.contains("Заблокирована</td><td>Нет</td><td>Да")
                && diff.contains("Код домашнего магазина</td><td>101</td><td>102"));
    }

    @Test
    public void k07MovesACardToTheAccountOfAnotherCard() {
        createBonusCard("9070000000001");
        createBonusCard("9070000000002");
        Component tab = openTab("admin", "cardTab");
        search(tab, "9070000000001", false);
        selectFirst(in(tab, Table.class, "cardTable"));
        click(tab, "editCardBtn");
        // The bind dialog is opened from the card editor and filtered to the second card's number.
        click(find(Component.class, "cardEditorRoot"), "bindAccountBtn");
        Component bind = find(Component.class, "bindAccountForm");
        _setValue(in(bind, com.vaadin.ui.TextField.class, "cardNumberFilter"), "9070000000002");
        click(bind, "applyFilrterBtn");
        // A button with id bindAccountBtn exists both in the editor and inside the bind form, so
        // this one is searched within the form.
        _click(_get(bind, com.vaadin.ui.Button.class, spec -> spec.withId("bindAccountBtn")));
        // This confirmation is found by its caption, not by the yesConfirmBtn style that confirm()
        // looks for.
        _click(_get(com.vaadin.ui.Button.class, spec -> spec.withCaption("Подтвердить")));
        awaitLongOperations();

        // After binding, the first card's account number is the second card's number, and the form
        // shows its already-bound label.
        assertEquals("9070000000002", bonusDataApi.getBonusCard("9070000000001").getAccountNumber());
        assertTrue(in(bind, Label.class, "alreadyBindedLabel").isVisible());
    }

    /**
     * The status dialog is found by caption, then its v7 ComboBox and the button styled save; _get
     * fails unless exactly one component matches.
     */
    private static void changeStatus(Component assets, BonusCard.StatusEnum status) {
        click(assets, "statusButton");
        Window window = _get(Window.class, spec -> spec.withCaption("Изменение статуса"));
        _get(window, com.vaadin.v7.ui.ComboBox.class).setValue(status);
        _click(_get(window, com.vaadin.ui.Button.class, spec -> spec.withStyles("save")));
    }

    /**
     * Creates the cash card in group 1 and a bonus account with no credit, so the k04 tests start
     * from a zero balance.
     */
    private void createBonusCard(String number) {
        cardDataApi.postCard(null, card(number, 1));
        BonusCard bonusCard = new BonusCard();
        bonusCard.setNumber(number);
        bonusDataApi.postBonusCard(bonusCard);
    }

    /**
     * Takes the first match of an exact-number search on page 0 with size 1; get(0) throws if the
     * card is absent.
     */
    private Card cardByNumber(String number) {
        return cardDataApi.findCardByPage(null, "", 0, 1, number, false, null, null).getContent().get(0);
    }

    /**
     * Opens the asset window from the given button, fills amount and a fixed K04 reason, and
     * accepts; on a refusal the window is left open for the caller.
     */
    private static void bonusOperation(Component assets, String buttonId, String amount) {
        click(assets, buttonId);
        Component window = find(Component.class, "AssetWindow");
        in(window, TextField.class, "amount").setValue(amount);
        in(window, TextField.class, "transactionReason").setValue("K04");
        click(window, "acceptBtn");
    }

    /** Picks the card group of that id in the card group table opened by the editor's group field. */
    private static void pickCardGroup(Component editor, int groupId) {
        // The lookup dialog opens after a long operation; the parent of its contentPanel serves as
        // the dialog root, so only one contentPanel may be open at that moment.
        _click(in(editor, ObjectSelectComposite.class, "cardgroup").getSelect());
        awaitLongOperations();
        Component groups = find(Panel.class, "contentPanel").getParent();
        Table groupTable = in(groups, Table.class, "cardGroupTable");
        // Selects the row whose id equals groupId; get() fails if the group is not listed.
        groupTable.select(groupTable.getItemIds().stream()
                .filter(id -> ((VOCardGroup) id).getIdCardGroup() == groupId).findFirst().get());
        click(groups, "okBtn");
    }

    /** The results of the group operation window: number - result. */
    private static Map<String, String> results() {
        TreeTable table = find(TreeTable.class, "generateResultsTable");
        // Result rows are the children of the root items 0 and 1 of the tree table;
        // Collectors.toMap throws on a duplicate number, so each number may appear only once.
        return Stream.of(0, 1).flatMap(parent -> table.getChildren(parent).stream()).collect(Collectors.toMap(
                id -> (String) table.getContainerProperty(id, "Key").getValue(),
                id -> (String) table.getContainerProperty(id, "Value").getValue()));
    }

    /** Pastes the text into the field as the browser's paste extension passes it. */
    private static void paste(com.vaadin.ui.AbstractComponent field, String text) {
        // Calls the paste method of the field's extension RPC, so the server handles the text as
        // it would a browser paste; get() fails if the field has no TextFieldExtension.
        TextFieldExtension extension = (TextFieldExtension) field.getExtensions().stream()
                .filter(TextFieldExtension.class::isInstance).findFirst().get();
        ServerRpcManager.getRpcProxy(extension, TextFieldExtensionServerRpc.class).paste(text);
    }

    private static void selectFirst(Table table) {
        // Throws NoSuchElementException on an empty table.
        table.select(table.getItemIds().iterator().next());
    }

    private static void search(Component tab, String number, boolean like) {
        // Sets both the number filter and the like box each time, so a search never inherits the
        // previous mode.
        in(tab, TextField.class, "cardNumberFilter").setValue(number);
        in(tab, CheckBox.class, "likeCheckBox").setValue(like);
        click(tab, "searchButton");
    }

    private static List<String> cardNumbers(Component tab) {
        // Reads the numbers of the rows on the current page only.
        return in(tab, Table.class, "cardTable").getItemIds().stream()
                .map(id -> ((VOCard) id).getNumber()).collect(Collectors.toList());
    }

    /**
     * Builds an unsaved card with only its number and group set.
     */
    private static Card card(String number, int group) {
        Card card = new Card();
        card.setNumber(number);
        card.setIdcardgroup(group);
        return card;
    }
}
