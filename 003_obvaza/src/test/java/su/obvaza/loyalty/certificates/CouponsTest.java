/*
 * Tests the server coupons of the coupon section: filtering by mask and state, paying and
 * reactivating a coupon, deleting by filter, and the batch creator that generates numbers and
 * exports the issued ones as CSV. Coupons are seeded and checked through the injected coupon API,
 * and the UI is driven by ids and captions. Filters live in the grid's header, reached by column
 * index. The rows helper is shared with the certificate tests in the same package.
 */
package su.obvaza.loyalty.certificates;

import static com.github.mvysny.kaributesting.v8.LocatorJ._assertNone;
import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.github.mvysny.kaributesting.v8.DownloadKt;
import com.github.mvysny.kaributesting.v8.GridKt;
import com.vaadin.server.FileDownloader;
import com.vaadin.ui.Button;
import com.vaadin.ui.ComboBox;
import com.vaadin.ui.Component;
import com.vaadin.ui.DateField;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.vaadin.viritinv7.fields.MTable;

import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.ICouponDataApi;
import su.obvaza.loyalty.api.models.coupons.Coupon;

/**
 * Coupons on the coupon server (P02, P03): the server coupons of the COUPON tile and their batch creation.
 */
public class CouponsTest extends LoyaltyUITest {

    /**
     * Column indexes of the coupon grid, used both to reach a filter in the header and to read a
     * formatted cell.
     */
    private static final int STATE_COLUMN = 1;
    private static final int MASK_COLUMN = 2;

    @Autowired
    private ICouponDataApi couponServer;

    @Test
    public void p02FindsCouponsByMaskChangesTheStateOfOneAndDeletesThemByTheMask() {
        couponServer.postCouponsBatch(List.of("P02-1", "P02-2", "P02-3"), "P02MASK", null, null);
        // A second batch under another mask proves that deleting by mask leaves other masks alone.
        couponServer.postCouponsBatch(List.of("P02-KEPT"), "P02KEEP", null, null);
        Grid<Coupon> coupons = openServerCoupons();

        _setValue(filter(coupons, MASK_COLUMN, TextField.class), "P02MASK");
        assertEquals(List.of("P02-1", "P02-2", "P02-3"), numbers(coupons));

        coupons.select(GridKt._get(coupons, 0));
        assertTrue(_get(Label.class, spec -> spec.withId("properties")).getValue().contains("P02-1"));
        _click(_get(Button.class, spec -> spec.withCaption("Погасить купон")));
        assertEquals(Coupon.CouponStatus.PAID, couponServer.getCouponByNumber("P02-1").getState());
        // The state column shows the paid caption once the coupon is paid; the next button puts
        // the coupon back to active.
        assertEquals("Погашен", GridKt._getFormattedRow(coupons, 0).get(STATE_COLUMN));
        _click(_get(Button.class, spec -> spec.withCaption("Активировать купон")));
        assertEquals(Coupon.CouponStatus.ACTIVE, couponServer.getCouponByNumber("P02-1").getState());

        _click(_get(Button.class, spec -> spec.withId("removeCouponsBtn")));
        _click(_get(Button.class, spec -> spec.withCaption("Да")));
        // Deleting by mask asks for confirmation and runs as a long operation, after which no
        // coupon of that mask remains.
        awaitLongOperations();

        assertEquals(0, GridKt._size(coupons));
        assertEquals(0, (int) couponServer.getCountCouponsByFilter(null, "P02MASK", null, null, null, null));
        assertEquals("P02KEEP", couponServer.getCouponByNumber("P02-KEPT").getMask());
    }

    @Test
    public void p02DeletesNothingWithoutAFilterAndOnlyTheFilteredStateWithoutAsking() {
        couponServer.postCouponsBatch(List.of("P02S-1", "P02S-2"), "P02SMASK", null, null);
        couponServer.deactivateCoupon("P02S-2");
        Grid<Coupon> coupons = openServerCoupons();

        _click(_get(Button.class, spec -> spec.withId("removeCouponsBtn")));
        // With no filter set, deletion is refused with a notification instead of deleting
        // everything.
        assertEquals("Фильтр не настроен", lastNotification());

        _setValue(filter(coupons, MASK_COLUMN, TextField.class), "P02SMASK");
        // With a state filter as well as the mask, deletion runs without the confirmation dialog
        // and removes only the coupon in that state, leaving the active one.
        _setValue(filter(coupons, STATE_COLUMN, ComboBox.class), Coupon.CouponStatus.PAID);
        _click(_get(Button.class, spec -> spec.withId("removeCouponsBtn")));
        _assertNone(Button.class, spec -> spec.withCaption("Да"));
        awaitLongOperations();

        assertEquals(1, (int) couponServer.getCountCouponsByFilter(null, "P02SMASK", null, null, null, null));
        assertEquals(Coupon.CouponStatus.ACTIVE, couponServer.getCouponByNumber("P02S-1").getState());
    }

    @Test
    public void p03IssuesABatchOfCouponsAndExportsTheIssuedOnesAsCsv() {
        couponServer.postCouponsBatch(List.of("P03-TAKEN"), "P03OLD", null, null);
        VerticalLayout creator = openCouponCreator();
        _setValue(_get(creator, TextField.class, spec -> spec.withId("maskCoupon")), "P03MASK");
        _setValue(_get(creator, DateField.class, spec -> spec.withId("beginDate")), LocalDate.of(2030, 1, 1));
        _setValue(_get(creator, DateField.class, spec -> spec.withId("endDate")), LocalDate.of(2030, 12, 31));
        // A prefix of 903, six generated characters and a count of three yield three numbers
        // shaped like 903 followed by six letters or digits.
        field(creator, "prefixCash").setValue("903");
        field(creator, "countNumber").setValue("6");
        field(creator, "countCoupon").setValue("3");
        _click(_get(creator, Button.class, spec -> spec.withId("generateNumbers")));
        // An already existing number is added by hand, so the list holds four numbers while only
        // three can be issued.
        field(creator, "numberField").setValue("P03-TAKEN");
        _click(_get(creator, Button.class, spec -> spec.withId("addNumber")));
        Set<String> generated = _get(creator, MTable.class, spec -> spec.withId("couponsTable")).getItemIds().stream()
                .map(String::valueOf).filter(number -> !number.equals("P03-TAKEN")).collect(Collectors.toSet());
        assertEquals(3, generated.size());
        assertTrue(generated.stream().allMatch(number -> number.matches("903[0-9A-Za-z]{6}")));

        _click(_get(creator, Button.class, spec -> spec.withId("okBtn")));
        awaitLongOperations();

        Window results = _get(Window.class, spec -> spec.withCaption("Результат выполнения групповой операции"));
        // Three of four succeed because the hand-added number is taken; the CSV lists only the
        // three issued numbers, one per line, and the taken coupon keeps its old mask.
        assertEquals("Успешно обработано купонов: 3 из 4", _get(results, Label.class, spec -> spec.withId("info")).getValue());
        FileDownloader csv = (FileDownloader) _get(results, Button.class, spec -> spec.withId("uploadBtn")).getExtensions().iterator().next();
        String content = new String(DownloadKt.download(csv.getFileDownloadResource()), StandardCharsets.UTF_8);
        assertEquals(generated, new HashSet<>(Arrays.asList(content.split("\n"))));
        for (String number : generated) {
            Coupon coupon = couponServer.getCouponByNumber(number);
            assertEquals("P03MASK", coupon.getMask());
            assertEquals(LocalDate.of(2030, 1, 1), coupon.getDateBeg());
            assertEquals(LocalDate.of(2030, 12, 31), coupon.getDateEnd());
        }
        assertEquals("P03OLD", couponServer.getCouponByNumber("P03-TAKEN").getMask());
    }

    @Test
    public void p03RefusesAnEmptyListAndAMaskWithForbiddenCharacters() {
        VerticalLayout creator = openCouponCreator();
        _setValue(_get(creator, TextField.class, spec -> spec.withId("maskCoupon")), "P03<BAD");
        _click(_get(creator, Button.class, spec -> spec.withId("okBtn")));
        // An empty coupon list is refused before the mask is checked.
        assertEquals("Не указаны купоны для создания", lastNotification());

        field(creator, "numberField").setValue("P03-REFUSED");
        _click(_get(creator, Button.class, spec -> spec.withId("addNumber")));
        _click(_get(creator, Button.class, spec -> spec.withId("okBtn")));
        // Once the list has a number, the mask with a forbidden character is refused and the
        // coupon is not created.
        assertTrue(lastNotification().startsWith("Присутствуют запрещенные символы"));
        assertEquals(0, (int) couponServer.getCountCouponsByFilter("P03-REFUSED", null, null, null, null, null));
    }

    @SuppressWarnings("unchecked")
    private Grid<Coupon> openServerCoupons() {
        loginAs("admin");
        openSection("COUPON");
        _click(_get(Button.class, spec -> spec.withId("serverCouponsBtn")));
        return _get(Grid.class, spec -> spec.withId("couponsTable"));
    }

    private VerticalLayout openCouponCreator() {
        openServerCoupons();
        _click(_get(Button.class, spec -> spec.withId("multiCreateBtn")));
        return _get(VerticalLayout.class, spec -> spec.withId("multiCouponCreatorRoot"));
    }

    private static <T extends Component> T filter(Grid<Coupon> grid, int column, Class<T> type) {
        // Filters sit in the grid's second header row; the component of the cell for the given
        // column holds a field of the requested type.
        return _get(grid.getHeaderRow(1).getCell(grid.getColumns().get(column)).getComponent(), type);
    }

    private static List<String> numbers(Grid<Coupon> grid) {
        return rows(grid).stream().map(Coupon::getNumber).collect(Collectors.toList());
    }

    /** The rows of a grid as the browser gets them: the size first, then the rows. */
    static <T> List<T> rows(Grid<T> grid) {
        // The size is requested first and used as the fetch length, so the whole grid is returned,
        // and an empty one gives an empty list.
        return GridKt._fetch(grid, 0, GridKt._size(grid));
    }

    /**
     * The creator's number fields are old-generation Vaadin fields, so they are found by that
     * class and set directly.
     */
    private static com.vaadin.v7.ui.TextField field(VerticalLayout creator, String id) {
        return _get(creator, com.vaadin.v7.ui.TextField.class, spec -> spec.withId(id));
    }
}
