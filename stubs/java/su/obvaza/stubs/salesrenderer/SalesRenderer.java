package su.obvaza.stubs.salesrenderer;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lombok.Data;
import org.jsoup.nodes.Entities;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.ISalesRendererControllerApi;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.SaleRendererResponseEntity;
import su.obvaza.loyalty.api.models.loyaltychecker.Card;
import su.obvaza.loyalty.api.models.loyaltychecker.Check;
import su.obvaza.loyalty.api.models.loyaltychecker.Discount;
import su.obvaza.loyalty.api.models.loyaltychecker.EarnedBonuse;
import su.obvaza.loyalty.api.models.loyaltychecker.Position;
import su.obvaza.loyalty.api.models.loyaltychecker.SpentBonuse;
import su.obvaza.loyalty.api.models.loyaltychecker.VPosCampaign;

/**
 * Stand-in for the sales renderer service's REST API ({@link ISalesRendererControllerApi}): renders a cash receipt
 * found among the receipts of its data file, or a check calculated by the virtual cash, as an HTML document.
 */
public class SalesRenderer implements ISalesRendererControllerApi {
    private static final Logger log = LoggerFactory.getLogger(SalesRenderer.class);

    private final List<Receipt> receipts;

    public SalesRenderer(InputStream data) {
        try (InputStream in = data) {
            receipts = new ObjectMapper().readValue(in, ReceiptsData.class).getReceipts();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the receipt of that shop, cash, shift and number as HTML, or an error text when there is none
     */
    @Override
    public SaleRendererResponseEntity<String> get(String shopId, String cashCode, Integer shiftNum, Integer checkNum,
                                                  Date timeFromCash, LoyaltyUser user) {
        Receipt receipt = receipts.stream()
                .filter(r -> Objects.equals(r.getShopId(), shopId) && Objects.equals(r.getCashCode(), cashCode)
                        && Objects.equals(r.getShiftNum(), shiftNum) && Objects.equals(r.getCheckNum(), checkNum))
                .findFirst()
                .orElse(null);
        if (receipt == null) {
            log.info("No receipt: shop {}, cash {}, shift {}, check {}", shopId, cashCode, shiftNum, checkNum);
            return new SaleRendererResponseEntity<>(String.format(
                    "Кассовый чек не найден: магазин %s, касса %s, смена %d, чек %d", escape(shopId), escape(cashCode),
                    shiftNum, checkNum), true);
        }
        return new SaleRendererResponseEntity<>(render(receipt), false);
    }

    /**
     * @return the check calculated by the virtual cash as HTML: positions with their discounts and bonuses, totals, cards
     */
    @Override
    public String get(Check check, LoyaltyUser user) throws ServiceLoyaltyException {
        if (check == null || check.getPositions() == null || check.getPositions().isEmpty()) {
            throw new ServiceLoyaltyException("Чек не содержит позиций");
        }
        StringBuilder html = new StringBuilder("<div class=\"sale-document\">");
        html.append("<p><b>Расчёт чека</b> ").append(escape(check.getIdentifier()))
                .append("<br>Магазин: ").append(escape(check.getShopCode()))
                .append(", касса: ").append(escape(check.getCashCode())).append("</p>");
        html.append("<table><tr><th>№</th><th>Штрихкод</th><th>Кол-во</th><th>Скидка</th>"
                + "<th>Начислено бонусов</th><th>Оплачено бонусами</th></tr>");
        BigDecimal totalDiscount = BigDecimal.ZERO;
        BigDecimal totalEarned = BigDecimal.ZERO;
        BigDecimal totalSpent = BigDecimal.ZERO;
        for (Position position : check.getPositions()) {
            BigDecimal discount = BigDecimal.ZERO;
            BigDecimal earned = BigDecimal.ZERO;
            BigDecimal spent = BigDecimal.ZERO;
            StringBuilder campaigns = new StringBuilder();
            for (Discount d : nonNull(position.getDiscounts())) {
                discount = discount.add(amount(d.getDiscountSum()));
                campaigns.append(campaignLine("Скидка", d, d.getDiscountSum()));
            }
            for (EarnedBonuse b : nonNull(position.getEarnedBonuses())) {
                earned = earned.add(amount(b.getAmount()));
                campaigns.append(campaignLine("Начисление бонусов", b, b.getAmount()));
            }
            for (SpentBonuse b : nonNull(position.getSpentBonuses())) {
                spent = spent.add(amount(b.getDiscountSum()));
                campaigns.append(campaignLine("Оплата бонусами", b, b.getDiscountSum()));
            }
            html.append("<tr><td>").append(position.getPosNum() == null ? "" : position.getPosNum())
                    .append("</td><td>").append(escape(position.getBarcode()))
                    .append("</td><td>").append(position.getQuant() == null ? "" : position.getQuant().stripTrailingZeros().toPlainString())
                    .append("</td><td>").append(money(discount))
                    .append("</td><td>").append(money(earned))
                    .append("</td><td>").append(money(spent)).append("</td></tr>");
            if (campaigns.length() > 0) {
                html.append("<tr><td></td><td colspan=\"5\">").append(campaigns).append("</td></tr>");
            }
            totalDiscount = totalDiscount.add(discount);
            totalEarned = totalEarned.add(earned);
            totalSpent = totalSpent.add(spent);
        }
        html.append("<tr><td colspan=\"3\"><b>Итого</b></td><td><b>").append(money(totalDiscount))
                .append("</b></td><td><b>").append(money(totalEarned))
                .append("</b></td><td><b>").append(money(totalSpent)).append("</b></td></tr></table>");
        for (Card card : nonNull(check.getCards())) {
            html.append("<p>Карта ").append(escape(card.getNumber()));
            if (card.getNameCardGroup() != null) {
                html.append(" (").append(escape(card.getNameCardGroup())).append(")");
            }
            if (card.getBonusBalance() != null) {
                html.append(", баланс бонусов: ").append(money(BigDecimal.valueOf(card.getBonusBalance())));
            }
            html.append("</p>");
        }
        return html.append("</div>").toString();
    }

    @Override
    public boolean isAccessServer() {
        return true;
    }

    private static String render(Receipt receipt) {
        StringBuilder html = new StringBuilder("<div class=\"sale-document\">");
        html.append("<p><b>").append(escape(receipt.getShopTitle())).append("</b><br>Касса ").append(escape(receipt.getCashCode()))
                .append(", смена ").append(receipt.getShiftNum()).append(", чек ").append(receipt.getCheckNum())
                .append("<br>").append(escape(receipt.getTime())).append("</p>");
        html.append("<table><tr><th>Товар</th><th>Кол-во</th><th>Цена</th><th>Скидка</th><th>Сумма</th></tr>");
        BigDecimal total = BigDecimal.ZERO;
        BigDecimal totalDiscount = BigDecimal.ZERO;
        for (ReceiptPosition position : receipt.getPositions()) {
            BigDecimal discount = amount(position.getDiscount());
            BigDecimal sum = position.getPrice().multiply(position.getQuant()).subtract(discount);
            html.append("<tr><td>").append(escape(position.getName())).append(" (").append(escape(position.getBarcode())).append(")")
                    .append("</td><td>").append(position.getQuant().stripTrailingZeros().toPlainString())
                    .append("</td><td>").append(money(position.getPrice()))
                    .append("</td><td>").append(money(discount))
                    .append("</td><td>").append(money(sum)).append("</td></tr>");
            total = total.add(sum);
            totalDiscount = totalDiscount.add(discount);
        }
        html.append("</table><p><b>Итого: ").append(money(total)).append("</b><br>Скидка: ").append(money(totalDiscount));
        if (receipt.getCardNumber() != null) {
            html.append("<br>Карта: ").append(escape(receipt.getCardNumber()))
                    .append("<br>Начислено бонусов: ").append(money(amount(receipt.getBonusAdded())))
                    .append("<br>Оплачено бонусами: ").append(money(amount(receipt.getBonusSpent())));
        }
        return html.append("</p></div>").toString();
    }

    private static String campaignLine(String kind, VPosCampaign campaign, BigDecimal sum) {
        return kind + " «" + escape(campaign.getCampaignName()) + "» (акция " + escape(campaign.getCampaignCode()) + "): "
                + money(amount(sum)) + "<br>";
    }

    private static <T> List<T> nonNull(List<T> list) {
        return list == null ? Collections.emptyList() : list;
    }

    private static BigDecimal amount(BigDecimal value) {
        return value == null ? BigDecimal.ZERO : value;
    }

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String escape(String text) {
        return text == null ? "" : Entities.escape(text);
    }

    @Data
    private static class ReceiptsData {
        private List<Receipt> receipts;
    }

    @Data
    private static class Receipt {
        private String shopId;
        private String shopTitle;
        private String cashCode;
        private Integer shiftNum;
        private Integer checkNum;
        /** время чека на кассе, как его печатает касса */
        private String time;
        private String cardNumber;
        private BigDecimal bonusAdded;
        private BigDecimal bonusSpent;
        private List<ReceiptPosition> positions;
    }

    @Data
    private static class ReceiptPosition {
        private String name;
        private String barcode;
        private BigDecimal quant;
        private BigDecimal price;
        private BigDecimal discount;
    }
}
