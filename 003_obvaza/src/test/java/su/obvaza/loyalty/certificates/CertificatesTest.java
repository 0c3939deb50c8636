/*
 * Exercises the certificate section as an admin: certificate groups defined by a number range or a
 * prefix, issuing certificates for a range, single-certificate accruals, status changes and
 * cancellations, and group accruals. Groups and certificates are seeded through two injected APIs,
 * the UI is driven by component ids and captions, and the outcome is read back from those APIs and
 * from the grids, labels and result tables. Most tests follow the same order: seed, log in and
 * open the section, search the groups, click a group row, then act on the group or on a
 * certificate in it. Long UI operations are awaited before any assertion that depends on their
 * result.
 */
package su.obvaza.loyalty.certificates;

import static com.github.mvysny.kaributesting.v8.LocatorJ._click;
import static com.github.mvysny.kaributesting.v8.LocatorJ._get;
import static com.github.mvysny.kaributesting.v8.LocatorJ._setValue;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.github.mvysny.kaributesting.v8.GridKt;
import com.vaadin.ui.Button;
import com.vaadin.ui.CheckBox;
import com.vaadin.ui.Grid;
import com.vaadin.ui.Label;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TextField;
import com.vaadin.ui.VerticalLayout;
import com.vaadin.ui.Window;
import com.vaadin.v7.ui.ComboBox;
import com.vaadin.v7.ui.Table;
import com.vaadin.v7.ui.TreeTable;

import java.math.BigDecimal;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.Test;
import org.springframework.beans.factory.annotation.Autowired;

import su.obvaza.loyalty.LoyaltyUITest;
import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.ICertificateDataApi;
import su.obvaza.loyalty.api.models.CertificateGroup;
import su.obvaza.loyalty.api.models.cards.bonuses.BonusCard;
import su.obvaza.viewstate.impl.cards.vo.AssetExtended;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificate;
import su.obvaza.viewstate.impl.certificate.vo.VOCertificateGroup;

/**
 * Certificates (S01-S04) from the CERTIFICATE tile: certificate groups, issuing certificates, a certificate's
 * balance and group operations.
 */
public class CertificatesTest extends LoyaltyUITest {

    /**
     * Certificate groups are created and read through the campaign API, while certificates
     * themselves go through the certificate API.
     */
    @Autowired
    private ICampaignDataApi cashServer;

    @Autowired
    private ICertificateDataApi certificateServer;

    @Test
    public void s01CreatesFindsEditsAndDeletesACertificateGroup() {
        // Only the middle number of the range exists as a certificate; the other two appear in the
        // grid with "---" instead of a balance.
        certificateServer.postCertificate(certificate("7100000002", BonusCard.StatusEnum.EARN_PAY));
        openCertificates();
        _click(_get(Button.class, spec -> spec.withId("addCertificateGroupBtn")));
        VerticalLayout editor = _get(VerticalLayout.class, spec -> spec.withId("certificateGroupEditorRoot"));
        _setValue(_get(editor, TextField.class, spec -> spec.withId("code")), "S01G");
        _setValue(_get(editor, TextField.class, spec -> spec.withId("name")), "S01 group");
        _setValue(_get(editor, TextField.class, spec -> spec.withId("rangefrom")), "7100000001");
        _setValue(_get(editor, TextField.class, spec -> spec.withId("rangeto")), "7100000003");
        _click(_get(editor, Button.class, spec -> spec.withId("okBtn")));
        assertEquals("S01 group", cashServer.getCertificateGroup(null, "S01G").getName());

        Grid<VOCertificateGroup> groups = findGroups("S01");
        // The group search matches on text, so "S01" finds the one group created here, as the
        // assertion requires.
        assertEquals(List.of("S01G"), CouponsTest.rows(groups).stream().map(VOCertificateGroup::getCode).collect(Collectors.toList()));
        clickRow(groups, 0);
        Grid<VOCertificate> certificates = certificateGrid();
        // Rows are rendered as number plus displayed balance, so "0,00" marks a stored certificate
        // with an empty balance.
        assertEquals(List.of("7100000001 ---", "7100000002 0,00", "7100000003 ---"), rows(certificates));
        _setValue(_get(TextField.class, spec -> spec.withId("certificateNumberFilter")), "7100000002");
        _click(_get(Button.class, spec -> spec.withId("searchCertificateBtn")));
        assertEquals(List.of("7100000002 0,00"), rows(certificates));

        _click(_get(Button.class, spec -> spec.withId("editCertificateGroupBtn")));
        _setValue(_get(editor, TextField.class, spec -> spec.withId("name")), "S01 renamed");
        _click(_get(editor, Button.class, spec -> spec.withId("okBtn")));
        assertEquals("S01 renamed", cashServer.getCertificateGroup(null, "S01G").getName());
        // The grid already open shows the new name without a new search.
        assertEquals("S01 renamed", CouponsTest.rows(groups).get(0).getName());

        _click(_get(Button.class, spec -> spec.withId("removeCertificateGroupBtn")));
        _click(_get(Button.class, spec -> spec.withCaption("Да")));
        assertNull(cashServer.getCertificateGroup(null, "S01G"));
        // The group is deleted on the server and the grid empties after the confirmation.
        assertEquals(0, GridKt._size(groups));
    }

    @Test
    public void s01AGroupClickedAgainAfterASearchInAllCertificatesShowsItsOwnCertificates() {
        postGroup("S01S", "7120000001", "7120000003", null);
        certificateServer.postCertificate(certificate("7120000002", BonusCard.StatusEnum.EARN_PAY));
        openCertificates();
        Grid<VOCertificateGroup> groups = findGroups("S01S");
        clickRow(groups, 0);
        // The full-search checkbox makes the number filter search all certificates rather than
        // only those of the selected group.
        _setValue(_get(CheckBox.class, spec -> spec.withId("fullSearch")), true);
        _setValue(_get(TextField.class, spec -> spec.withId("certificateNumberFilter")), "7120000002");
        _click(_get(Button.class, spec -> spec.withId("searchCertificateBtn")));
        assertEquals(List.of("7120000002 0,00"), rows(certificateGrid()));

        // Clicking the same group again must drop the full search result and show the group's
        // whole range again.
        clickRow(groups, 0);
        assertEquals(List.of("7120000001 ---", "7120000002 0,00", "7120000003 ---"), rows(certificateGrid()));
    }

    @Test
    public void s01RefusesAGroupWithoutANameOrWithBothAPrefixAndARange() {
        openCertificates();
        _click(_get(Button.class, spec -> spec.withId("addCertificateGroupBtn")));
        VerticalLayout editor = _get(VerticalLayout.class, spec -> spec.withId("certificateGroupEditorRoot"));
        _setValue(_get(editor, TextField.class, spec -> spec.withId("code")), "S01BAD");
        // A blank name is refused even though the range is valid.
        _setValue(_get(editor, TextField.class, spec -> spec.withId("name")), " ");
        _setValue(_get(editor, TextField.class, spec -> spec.withId("rangefrom")), "7110000001");
        _setValue(_get(editor, TextField.class, spec -> spec.withId("rangeto")), "7110000002");
        _click(_get(editor, Button.class, spec -> spec.withId("okBtn")));
        assertEquals("Не все поля заполнены корректно", lastNotification());

        _setValue(_get(editor, TextField.class, spec -> spec.withId("name")), "S01 bad");
        // A prefix together with a range is refused as well, and the group is never stored.
        _setValue(_get(editor, TextField.class, spec -> spec.withId("prefix")), "S01P");
        _click(_get(editor, Button.class, spec -> spec.withId("okBtn")));
        assertEquals("Не все поля заполнены корректно", lastNotification());
        assertNull(cashServer.getCertificateGroup(null, "S01BAD"));
    }

    @Test
    public void s02IssuesTheCertificatesOfAGroup() {
        postGroup("S02G", "7200000001", "7200000003", null);
        openCertificates();
        clickRow(findGroups("S02G"), 0);
        _click(_get(Button.class, spec -> spec.withId("generateCertificateBtn")));
        Window issue = _get(Window.class, spec -> spec.withId("certificateGenerateRoot"));
        // The issue dialog shows the end of the group's range before issuing.
        assertEquals("7200000003", _get(issue, com.vaadin.v7.ui.Label.class, spec -> spec.withId("rangeto")).getValue());
        _click(_get(issue, Button.class, spec -> spec.withId("okBtn")));
        awaitLongOperations();

        // A range of three numbers gives three issued certificates, each created with the
        // accrue-and-pay status.
        assertEquals("Успешно обработано сертификатов: 3 из 3", resultInfo());
        _click(_get(Button.class, spec -> spec.withId("exitBtn")));
        for (String number : List.of("7200000001", "7200000002", "7200000003")) {
            assertEquals(BonusCard.StatusEnum.EARN_PAY, certificateServer.getCertificate(number).getStatus());
        }
        assertEquals(List.of("7200000001 0,00", "7200000002 0,00", "7200000003 0,00"), rows(certificateGrid()));
    }

    @Test
    public void s02ReportsAnExistingCertificateAndRefusesAPrefixGroup() {
        postGroup("S02X", "7210000001", "7210000002", null);
        // A group with a prefix and no range, used later to show that issuing is refused for
        // prefix groups.
        postGroup("S02P", null, null, "S02P");
        certificateServer.postCertificate(certificate("7210000002", BonusCard.StatusEnum.PAY_ONLY));
        openCertificates();
        clickRow(findGroups("S02X"), 0);
        _click(_get(Button.class, spec -> spec.withId("generateCertificateBtn")));
        _click(_get(_get(Window.class, spec -> spec.withId("certificateGenerateRoot")), Button.class, spec -> spec.withId("okBtn")));
        awaitLongOperations();

        // Of the two numbers in the range one already exists, so only one of two is issued and the
        // existing certificate keeps its pay-only status.
        assertEquals("Успешно обработано сертификатов: 1 из 2", resultInfo());
        assertEquals("Не выполнено - сертификат уже существует", result("7210000002"));
        assertEquals(BonusCard.StatusEnum.PAY_ONLY, certificateServer.getCertificate("7210000002").getStatus());
        _click(_get(Button.class, spec -> spec.withId("exitBtn")));

        clickRow(findGroups("S02P"), 0);
        _click(_get(Button.class, spec -> spec.withId("generateCertificateBtn")));
        assertEquals("Генерация для групп с префиксом не поддерживается", lastNotification());
    }

    @Test
    public void s03AccruesShowsTheTransactionsAndCancelsAnOperationOfACertificate() {
        Table operations = openCertificateOperations("S03G", "7300000001");
        accrue("250", "S03 sale");
        // Balances are kept in hundredths: accruing 250 stores 25000 and the balance label shows
        // "250,00".
        assertEquals(25000L, (long) certificateServer.getCertificate("7300000001").getBalance());
        assertEquals("250,00", _get(com.vaadin.v7.ui.Label.class, spec -> spec.withId("balanceLbl")).getValue());
        assertEquals(1, operations.size());

        // The accrual is the only operation, so it is the first item of the operations table.
        operations.select(operations.firstItemId());
        _click(_get(Button.class, spec -> spec.withId("transactionsInfoButton")));
        Window transactions = _get(Window.class, spec -> spec.withCaption("Транзакции в операции"));
        assertFalse(_get(transactions, Table.class).getItemIds().isEmpty());
        _click(_get(transactions, Button.class, spec -> spec.withCaption("Закрыть")));

        // Cancelling the operation needs a reason; afterwards the balance is back to zero and the
        // same table item reports the cancelled state.
        _click(_get(Button.class, spec -> spec.withId("cancelAssetButton")));
        Window cancel = _get(Window.class, spec -> spec.withId("AssetWindow"));
        _get(cancel, com.vaadin.v7.ui.TextField.class, spec -> spec.withId("transactionReason")).setValue("S03 cancel");
        _click(_get(cancel, Button.class, spec -> spec.withId("acceptBtn")));
        awaitLongOperations();
        assertEquals(0L, (long) certificateServer.getCertificate("7300000001").getBalance());
        assertEquals(AssetExtended.StateEnum.CANCELLED, ((AssetExtended) operations.firstItemId()).getState());
    }

    @Test
    public void s03APayOnlyCertificateRefusesAnAccrual() {
        openCertificateOperations("S03X", "7310000001");
        _click(_get(Button.class, spec -> spec.withId("statusButton")));
        Window status = _get(Window.class, spec -> spec.withCaption("Изменение статуса"));
        // The pay-only status is saved on the server before the accrual is attempted.
        _get(status, ComboBox.class).select(BonusCard.StatusEnum.PAY_ONLY);
        _click(_get(status, Button.class, spec -> spec.withCaption("Сохранить")));
        assertEquals(BonusCard.StatusEnum.PAY_ONLY, certificateServer.getCertificate("7310000001").getStatus());

        // A pay-only certificate refuses accruals: an error notification appears and the balance
        // stays zero.
        accrue("100", "S03 refused");
        assertEquals("Ошибка выполнения запроса. Статус сертификата - только оплата", lastNotification());
        assertEquals(0L, (long) certificateServer.getCertificate("7310000001").getBalance());
    }

    @Test
    public void s04AccruesToAWholeGroupAndToAListOfNumbers() {
        postGroup("S04G", "7400000001", "7400000003", null);
        Stream.of("7400000001", "7400000002", "7400000003")
                .forEach(number -> certificateServer.postCertificate(certificate(number, BonusCard.StatusEnum.EARN_PAY)));
        openCertificates();
        clickRow(findGroups("S04G"), 0);
        // The group operation adds 100 to each of the three certificates, leaving 10000 hundredths
        // on each.
        groupOperation("100", "S04 group");
        assertEquals("Успешно обработано сертификатов: 3 из 3", resultInfo());
        _click(_get(Button.class, spec -> spec.withId("exitBtn")));

        _click(_get(Button.class, spec -> spec.withId("certificateListAssetsBtn")));
        Panel form = _get(Panel.class, spec -> spec.withId("GroupAssetForm"));
        _setValue(_get(form, TextField.class, spec -> spec.withId("amountFld")), "50");
        _setValue(_get(form, TextField.class, spec -> spec.withId("transactionReason")), "S04 list");
        // Each number is typed into the same field and added to the list one at a time; the list
        // then holds two numbers.
        for (String number : List.of("7400000001", "7400000003")) {
            _setValue(_get(form, TextField.class, spec -> spec.withId("numberField")), number);
            _click(_get(form, Button.class, spec -> spec.withId("addNumber")));
        }
        _click(_get(form, Button.class, spec -> spec.withId("saveGroupAssetBtn")));
        awaitLongOperations();

        assertEquals("Успешно обработано сертификатов: 2 из 2", resultInfo());
        // Numbers one and three got 100 and then 50, that is 15000 hundredths, while number two
        // kept the 10000 from the group operation.
        assertEquals(List.of(15000L, 10000L, 15000L), Stream.of("7400000001", "7400000002", "7400000003")
                .map(number -> certificateServer.getCertificate(number).getBalance()).collect(Collectors.toList()));
    }

    @Test
    public void s04ReportsEachCertificateThatRefusesTheGroupOperation() {
        postGroup("S04X", "7410000001", "7410000003", null);
        certificateServer.postCertificate(certificate("7410000001", BonusCard.StatusEnum.EARN_PAY));
        certificateServer.postCertificate(certificate("7410000002", BonusCard.StatusEnum.PAY_ONLY));
        openCertificates();
        clickRow(findGroups("S04X"), 0);
        groupOperation("100", "S04 refused");

        // Only the first certificate accepts: the second is pay-only and the third was never
        // created, so one of three succeeds and each refusal gets its own result line.
        assertEquals("Успешно обработано сертификатов: 1 из 3", resultInfo());
        assertEquals("Не выполнено - статус сертификата: только оплата", result("7410000002"));
        assertEquals("Не выполнено - сертификат не найден", result("7410000003"));
        assertEquals(10000L, (long) certificateServer.getCertificate("7410000001").getBalance());
        assertEquals(0L, (long) certificateServer.getCertificate("7410000002").getBalance());
    }

    private void openCertificates() {
        loginAs("admin");
        openSection("CERTIFICATE");
    }

    /**
     * Creates a one-number group and its certificate, opens the certificate's operations and
     * returns their table; the group code and number must be unused in the current data.
     */
    private Table openCertificateOperations(String group, String number) {
        postGroup(group, number, number, null);
        certificateServer.postCertificate(certificate(number, BonusCard.StatusEnum.EARN_PAY));
        openCertificates();
        clickRow(findGroups(group), 0);
        clickRow(certificateGrid(), 0);
        _click(_get(Button.class, spec -> spec.withId("certificateAssetsBtn")));
        awaitLongOperations();
        return _get(Table.class, spec -> spec.withId("assetsTable"));
    }

    /**
     * Accrues to the certificate whose operations are open and waits for the request to finish.
     */
    private static void accrue(String amount, String reason) {
        _click(_get(Button.class, spec -> spec.withId("addBalanceAssetButton")));
        Window accrual = _get(Window.class, spec -> spec.withId("AssetWindow"));
        _get(accrual, com.vaadin.v7.ui.TextField.class, spec -> spec.withId("amount")).setValue(amount);
        _get(accrual, com.vaadin.v7.ui.TextField.class, spec -> spec.withId("transactionReason")).setValue(reason);
        _click(_get(accrual, Button.class, spec -> spec.withId("acceptBtn")));
        awaitLongOperations();
    }

    /**
     * Runs an accrual over every certificate of the selected group and waits for it to finish.
     */
    private static void groupOperation(String sum, String reason) {
        _click(_get(Button.class, spec -> spec.withId("certificateGroupAssetsBtn")));
        Window operation = _get(Window.class, spec -> spec.withId("certificateGroupAssetsRoot"));
        _get(operation, com.vaadin.v7.ui.TextField.class, spec -> spec.withId("sum")).setValue(sum);
        _get(operation, com.vaadin.v7.ui.TextField.class, spec -> spec.withId("transactionReason")).setValue(reason);
        _click(_get(operation, Button.class, spec -> spec.withId("okBtn")));
        awaitLongOperations();
    }

    /**
     * A null range end or prefix is stored as null, so the same helper creates both range groups
     * and prefix groups; the group sum is fixed at 500.
     */
    private void postGroup(String code, String rangeFrom, String rangeTo, String prefix) {
        CertificateGroup group = new CertificateGroup();
        group.setCode(code);
        group.setName(code + " group");
        group.setRangefrom(rangeFrom == null ? null : new BigDecimal(rangeFrom));
        group.setRangeto(rangeTo == null ? null : new BigDecimal(rangeTo));
        group.setPrefix(prefix);
        group.setSum(new BigDecimal("500"));
        cashServer.postCertificateGroup(null, group);
    }

    /**
     * The certificate number doubles as its account number.
     */
    private static BonusCard certificate(String number, BonusCard.StatusEnum status) {
        BonusCard certificate = new BonusCard();
        certificate.setNumber(number);
        certificate.setAccountNumber(number);
        certificate.setStatus(status);
        return certificate;
    }

    @SuppressWarnings("unchecked")
    private static Grid<VOCertificateGroup> findGroups(String text) {
        // The filter only takes effect when the search button is clicked.
        _setValue(_get(TextField.class, spec -> spec.withId("certificateGroupFilter")), text);
        _click(_get(Button.class, spec -> spec.withId("searchGroupButton")));
        return _get(Grid.class, spec -> spec.withId("groupGrid"));
    }

    @SuppressWarnings("unchecked")
    private static Grid<VOCertificate> certificateGrid() {
        return _get(Grid.class, spec -> spec.withId("certificateGrid"));
    }

    /** Clicks a row as the browser does: the size is read (the provider fetches only then), the row is selected, then the item click is sent. */
    private static <T> void clickRow(Grid<T> grid, int row) {
        GridKt._size(grid);
        grid.select(GridKt._get(grid, row));
        GridKt._clickItem(grid, row);
    }

    /**
     * Formats each row as its number and displayed balance so whole grids can be compared with one
     * list.
     */
    private static List<String> rows(Grid<VOCertificate> grid) {
        return CouponsTest.rows(grid).stream()
                .map(certificate -> certificate.getDisplayedNumber() + " " + certificate.getDisplayedBalance())
                .collect(Collectors.toList());
    }

    private static String resultInfo() {
        return _get(Label.class, spec -> spec.withId("info")).getValue();
    }

    /**
     * Scans the result table for the row whose key equals the certificate number and returns its
     * message, or null when that number has no row.
     */
    private static String result(String number) {
        TreeTable table = _get(TreeTable.class, spec -> spec.withId("generateResultsTable"));
        return table.getContainerDataSource().getItemIds().stream().map(table::getItem)
                .filter(item -> number.equals(item.getItemProperty("Key").getValue()))
                .map(item -> (String) item.getItemProperty("Value").getValue())
                .findFirst().orElse(null);
    }
}
