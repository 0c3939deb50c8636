/*
 * Tests the loyalty checker section through its UI: a purchase is built from goods and card combo
 * boxes, the discount scheme is pushed with unloadBtn, and the check is computed. The resulting
 * discount grid and receipt HTML are then read. The virtual cash computes with the scheme as last
 * pushed. So a campaign counts only if it existed at the time of a push, and it still counts after
 * it is removed from storage, where its row then shows the state "Не найдена". Each test saves its
 * own campaigns under random names, and removeCampaigns deletes them afterwards.
 */
package su.obvaza.loyalty.checker;

import static com.github.mvysny.kaributesting.v8.LocatorJ._assertNone;
import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.github.mvysny.kaributesting.v8.ComboBoxKt;
import com.github.mvysny.kaributesting.v8.GridKt;
import com.vaadin.data.HasValue;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.components.grid.EditorImpl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.junit.After;
import org.junit.Test;

import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.IDiscountCampaignMongoBaseApi;
import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignResultImpact;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.DiscountCampaign;
import su.obvaza.loyalty.api.models.DiscountRate;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.viewstate.impl.loyaltychecker.vo.VODiscountCampaign;
import su.obvaza.viewstate.impl.loyaltychecker.vo.VOProductListItem;

/**
 * The loyalty checker (LC1, LC2): a purchase computed by the virtual cash with the discount engine over the pushed
 * discount scheme, and the push itself.
 */
public class LoyaltyCheckerTest extends LoyaltyUITest {

    private static final String MILK = "1001";
    private static final String KEFIR = "1002";

    /**
     * Every campaign saved by activeTenPercentCampaign, kept for cleanup after each test.
     */
    private final List<DiscountCampaign> campaigns = new ArrayList<>();

    @After
    public void removeCampaigns() {
        campaigns.forEach(campaign -> context.getBean(IDiscountCampaignMongoBaseApi.class).removeCampaign(campaign.getId()));
    }

    @Test
    public void lc1PurchaseWithTwoGoodsAndACardGetsTheCampaignsDiscountAndItsReceipt() {
        DiscountCampaign campaign = activeTenPercentCampaign("LC1-" + unique());
        openChecker("admin");
        // Pushes the scheme after the campaign is saved and before the check is made; otherwise
        // the campaign would not take part.
        _click(_get(Button.class, spec -> spec.withId("unloadBtn")));
        VOProductListItem milk = addGoods(MILK);
        VOProductListItem kefir = addGoods(KEFIR);
        ComboBox<Object> searchCard = _get(ComboBox.class, spec -> spec.withId("searchCard"));
        // Selects the first card the combo box suggests for this number.
        _setValue(searchCard, suggest(searchCard, "7770000000001").get(0));
        _click(_get(Button.class, spec -> spec.withId("addCard")));

        makeCheck();

        // The row columns are id, name, discount and state; 10 % of each goods price gives 8.99
        // and 7.99.
        assertEquals(List.of(campaign.getId(), campaign.getName(), "8.99", "Активна"), discountRow(milk, campaign));
        assertEquals(List.of(campaign.getId(), campaign.getName(), "7.99", "Активна"), discountRow(kefir, campaign));
        String receipt = _get(Label.class, spec -> spec.withId("documentHTML")).getValue();
        assertTrue(receipt, receipt.contains("Скидка «" + campaign.getName() + "» (акция " + campaign.getId() + "): 8.99"));
        assertTrue(receipt, receipt.contains("Скидка «" + campaign.getName() + "» (акция " + campaign.getId() + "): 7.99"));
        assertTrue(receipt, receipt.contains("<p>Карта 7770000000001 (Бонусные карты)"));

        _click(_get(Button.class, spec -> spec.withId("editCheck")));
        // Editing a made check asks for confirmation first.
        _click(_get(Button.class, spec -> spec.withCaption("Да")));
        editQuantity(milk, "2");
        makeCheck();

        // Doubling the milk quantity doubles its discount, 2 x 8.99 = 17.98, while kefir's stays
        // 7.99.
        assertEquals("17.98", discountRow(milk, campaign).get(2));
        assertEquals("7.99", discountRow(kefir, campaign).get(2));
    }

    @Test
    public void lc2PushedSchemeIsTheOneTheVirtualCashComputesWith() {
        DiscountCampaign campaign = activeTenPercentCampaign("LC2-" + unique());
        openChecker("admin");
        VOProductListItem milk = addGoods(MILK);
        makeCheck();
        // The campaign was saved but not yet pushed, so the check has no row for it.
        assertEquals(Optional.empty(), discountRowOf(milk, campaign));

        _click(_get(Button.class, spec -> spec.withId("editCheck")));
        _click(_get(Button.class, spec -> spec.withCaption("Да")));
        _click(_get(Button.class, spec -> spec.withId("unloadBtn")));
        assertEquals("Дисконт успешно выгружен", lastNotification());
        // Removed from storage after the push: the next check still gives 8.99, and the state
        // column reads "Не найдена".
        context.getBean(IDiscountCampaignMongoBaseApi.class).removeCampaign(campaign.getId());
        makeCheck();

        assertEquals(List.of(campaign.getId(), campaign.getName(), "8.99", "Не найдена"), discountRow(milk, campaign));
    }

    @Test
    public void discountsOfAPositionAreReadPageByPageAsAtOnce() {
        DiscountCampaign kept = activeTenPercentCampaign("LC2-" + unique());
        DiscountCampaign removed = activeTenPercentCampaign("LC2-" + unique());
        openChecker("admin");
        _click(_get(Button.class, spec -> spec.withId("unloadBtn")));
        VOProductListItem milk = addGoods(MILK);
        // removed was pushed and then deleted, so its row comes from the pushed scheme while no
        // longer being stored.
        context.getBean(IDiscountCampaignMongoBaseApi.class).removeCampaign(removed.getId());
        makeCheck();

        _get(Grid.class, spec -> spec.withId("tmcGrid")).select(milk);
        Grid<VODiscountCampaign> discounts = _get(Grid.class, spec -> spec.withId("discountGrid"));
        List<String> atOnce = GridKt._findAll(discounts).stream().map(VODiscountCampaign::getId).collect(Collectors.toList());
        // Fetches the same rows one index at a time; the grid must give the same ids in the same
        // order as the full fetch.
        List<String> pageByPage = IntStream.range(0, atOnce.size())
                .mapToObj(row -> GridKt._get(discounts, row).getId()).collect(Collectors.toList());
        assertTrue(atOnce.containsAll(List.of(kept.getId(), removed.getId())));
        assertEquals(atOnce, pageByPage);
    }

    @Test
    public void onlyAnApproverPushesTheScheme() {
        openChecker("marketer");
        // The push button is disabled for a marketer, while it is enabled for admin in the tests
        // above.
        assertFalse(_get(Button.class, spec -> spec.withId("unloadBtn")).isEnabled());
    }

    @Test
    public void goodsNotSoldInTheChosenShopAreRefusedByTheVirtualCash() {
        openChecker("admin");
        ComboBox<ShopInfo> shop = _get(ComboBox.class, spec -> spec.withId("shopCode"));
        // Chooses the shop of code 103 from the suggestions; adding goods 1004 there makes the
        // virtual cash refuse the check.
        _setValue(shop, ComboBoxKt.getSuggestionItems(shop).stream()
                .filter(item -> "103".equals(item.getShopCode())).findFirst().orElseThrow());
        addGoods("1004");
        makeCheck();

        assertEquals("При выполнении запроса для расчёта дисконта и получения чека произошла ошибка!", lastNotification());
        // On the error no check panel is shown.
        _assertNone(Panel.class, spec -> spec.withId("checkPanel"));
    }

    private void openChecker(String user) {
        loginAs(user);
        openSection("LOYALTY_CHECKER");
    }

    /** An active discount campaign of this name, summed with all others: 10 % off every position. */
    private DiscountCampaign activeTenPercentCampaign(String name) {
        DiscountRate rate = new DiscountRate();
        rate.setType(DiscountRate.RateType.PERCENT);
        rate.setCalculateExpression("10");
        CampaignResultImpact impact = new CampaignResultImpact();
        impact.setRate(rate);
        DiscountCampaign campaign = new DiscountCampaign();
        campaign.setName(name);
        campaign.setState(CampaignState.ACTIVE);
        // actualWithAll lets this campaign sum with any other active campaign; POSITION applies
        // the rate to each position.
        campaign.setActualWithAll(true);
        campaign.setObjectType(CampaignObjectType.POSITION);
        // Active from a day ago to 30 days ahead, so its dates hold whenever the test runs.
        campaign.setBegin(new Date(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1)));
        campaign.setEnd(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(30)));
        campaign.getResults().add(impact);
        context.getBean(IDiscountCampaignMongoBaseApi.class).saveCampaign(campaign);
        campaigns.add(campaign);
        return campaign;
    }

    private static VOProductListItem addGoods(String code) {
        ComboBox<VOProductListItem> searchTmc = _get(ComboBox.class, spec -> spec.withId("searchTmc"));
        // Keeps only the exact code, since the search may also suggest other goods.
        VOProductListItem goods = suggest(searchTmc, code).stream()
                .filter(item -> code.equals(item.getCode())).findFirst().orElseThrow();
        _setValue(searchTmc, goods);
        _click(_get(Button.class, spec -> spec.withId("addTmc")));
        return goods;
    }

    private static void makeCheck() {
        _click(_get(Button.class, spec -> spec.withId("makeCheck")));
        // The check is computed in a long operation, so the grids are read only after it has
        // finished.
        awaitLongOperations();
    }

    /** Code, name, discount and state of the campaign in the discounts of the position, which is selected. */
    private static Optional<List<String>> discountRowOf(VOProductListItem goods, DiscountCampaign campaign) {
        // Selecting the position fills the discount grid with that position's discounts; the
        // result is empty when the campaign is not among them.
        _get(Grid.class, spec -> spec.withId("tmcGrid")).select(goods);
        Grid<VODiscountCampaign> discounts = _get(Grid.class, spec -> spec.withId("discountGrid"));
        return GridKt._findAll(discounts).stream().filter(row -> campaign.getId().equals(row.getId()))
                .map(row -> GridKt._getFormattedRow(discounts, row)).findFirst();
    }

    private static List<String> discountRow(VOProductListItem goods, DiscountCampaign campaign) {
        // Fails the test with the campaign's name when it has no row.
        return discountRowOf(goods, campaign).orElseThrow(() -> new AssertionError("no discount of " + campaign.getName()));
    }

    /**
     * Changes the quantity of the goods in the goods table through its row editor, as the browser does: the editor
     * opens on the row, the quantity is typed, the editor saves.
     */
    private static void editQuantity(VOProductListItem goods, String quantity) {
        Grid<VOProductListItem> table = _get(Grid.class, spec -> spec.withId("tmcGrid"));
        // Opens the editor on the row through the private doEdit, so no browser round trip is
        // needed; reflective failures are wrapped in IllegalStateException.
        EditorImpl<VOProductListItem> editor = (EditorImpl<VOProductListItem>) table.getEditor();
        try {
            Method doEdit = EditorImpl.class.getDeclaredMethod("doEdit", Object.class);
            doEdit.setAccessible(true);
            doEdit.invoke(editor, goods);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Takes the first field bound in the editor's binder as the quantity field.
        HasValue<String> field = (HasValue<String>) editor.getBinder().getFields().findFirst().orElseThrow();
        field.setValue(quantity);
        // save returns true only when the editor has stored the edited row.
        assertTrue(editor.save());
    }

    private static String unique() {
        return UUID.randomUUID().toString().substring(0, 8);
    }

    /** What the combo box suggests for this input: the browser asks for the size of the filtered list, then its items. */
    private static <T> List<T> suggest(ComboBox<T> comboBox, String input) {
        ComboBoxKt.setUserInput(comboBox, input);
        // The size call is made only for its effect, as the browser asks for the size before the
        // items; the returned value is ignored.
        comboBox.getDataCommunicator().getDataProviderSize();
        return ComboBoxKt.getSuggestionItems(comboBox);
    }
}
