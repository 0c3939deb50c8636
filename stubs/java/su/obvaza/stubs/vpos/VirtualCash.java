package su.obvaza.stubs.vpos;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.Data;
import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.python.core.PyException;
import org.python.core.PySystemState;
import org.python.util.PythonInterpreter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.ICampaignDataApi;
import su.obvaza.loyalty.api.IPropertiesApi;
import su.obvaza.loyalty.api.IShopsControllerApi;
import su.obvaza.loyalty.api.IVPosDataApi;
import su.obvaza.loyalty.api.IVPosDiscountSchemeApi;
import su.obvaza.loyalty.api.exceptions.ClientException;
import su.obvaza.loyalty.api.exceptions.RestMethodCallException;
import su.obvaza.loyalty.api.exceptions.ServiceLoyaltyException;
import su.obvaza.loyalty.api.models.ProductListItem;
import su.obvaza.loyalty.api.models.ShopInfo;
import su.obvaza.loyalty.api.models.loyaltychecker.Card;
import su.obvaza.loyalty.api.models.loyaltychecker.Check;
import su.obvaza.loyalty.api.models.loyaltychecker.Discount;
import su.obvaza.loyalty.api.models.loyaltychecker.EarnedBonuse;
import su.obvaza.loyalty.api.models.loyaltychecker.Position;
import su.obvaza.loyalty.api.models.loyaltychecker.SpentBonuse;
import su.obvaza.loyalty.api.models.loyaltychecker.VPosCampaign;
import su.obvaza.loyalty.service.unload.DiscountScheme;
import su.obvaza.loyalty.service.unload.DiscountSchemeBuilder;
import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountCampaignGroup;
import su.obvaza.loyaltylib.domain.java.discountsystem.InteractionType;

/**
 * Stand-in for the virtual cash (VPos) of the loyalty checker and for the program's client of it
 * ({@link IVPosDiscountSchemeApi}, {@link IVPosDataApi}). Pushing the discount scheme builds the schemes of the
 * active campaigns the way the program unloads them to the cashes and keeps the discount, bonus-earning and
 * bonus write-off schemes. A check is calculated with the discount engine (001_sybenix, through Jython,
 * vposcheck.py): discounts first, then the bonuses spent (within the write-off limits and the bonus balances of
 * the cards), then the bonuses earned on the sums left to pay. Like a real cash, it takes the goods and their
 * prices in its shop (the check's shop, or the default shop) from the cash server.
 */
public class VirtualCash implements IVPosDataApi, IVPosDiscountSchemeApi {
    private static final Logger log = LoggerFactory.getLogger(VirtualCash.class);

    private static final String BY_SHOPS_PROPERTY = "unloadDiscountByShops";
    private static final String HOST_SCRIPT = "vposcheck.py";

    private final ICampaignDataApi cashServer;
    private final IShopsControllerApi shopsControllerApi;
    private final DiscountSchemeBuilder schemeBuilder;
    private final IPropertiesApi propertiesApi;

    private volatile Map<DiscountScheme, DiscountCampaignGroup> schemes = Collections.emptyMap();
    private PythonInterpreter python;

    public VirtualCash(ICampaignDataApi cashServer, IShopsControllerApi shopsControllerApi,
                       DiscountSchemeBuilder schemeBuilder, IPropertiesApi propertiesApi) {
        this.cashServer = cashServer;
        this.shopsControllerApi = shopsControllerApi;
        this.schemeBuilder = schemeBuilder;
        this.propertiesApi = propertiesApi;
    }

    /**
     * Keeps the schemes of the active campaigns; the cash has no schemes by shops.
     */
    @Override
    public void unloadDiscountSchemaToVPos() {
        if (Boolean.parseBoolean(propertiesApi.getProperties(BY_SHOPS_PROPERTY).get(BY_SHOPS_PROPERTY))) {
            throw new UnsupportedOperationException("Выгрузка по магазинам недоступна для виртуальных касс");
        }
        schemes = schemeBuilder.buildSchemes(schemeBuilder.getActiveCampaigns());
        log.info("Discount scheme pushed to the virtual cash: {} discount campaigns", count(schemes.get(DiscountScheme.DISCOUNT)));
    }

    @Override
    public synchronized Check calculateDiscount(Check check) throws ServiceLoyaltyException {
        if (check == null || CollectionUtils.isEmpty(check.getPositions())) {
            throw new ServiceLoyaltyException("Чек не содержит позиций");
        }
        String shopId = shopId(check.getShopCode());
        List<Line> lines = new ArrayList<>();
        for (Position position : check.getPositions()) {
            lines.add(new Line(position, product(position.getBarcode(), shopId)));
        }
        List<Card> cards = check.getCards() == null ? Collections.emptyList() : check.getCards();
        List<String> labels = StringUtils.isBlank(check.getShopLabels()) ? Collections.emptyList()
                : Arrays.stream(check.getShopLabels().split(",")).map(String::trim).collect(Collectors.toList());

        for (Share share : shares(run(DiscountScheme.DISCOUNT, lines, cards, labels), lines)) {
            Discount discount = campaign(new Discount(), share.getRow());
            discount.setDiscountName(share.getRow().getDiscountName());
            discount.setDiscountSum(share.getAmount());
            share.getLine().getDiscounts().add(discount);
            share.getLine().setLeft(share.getLine().getLeft().subtract(share.getAmount()).max(BigDecimal.ZERO));
        }
        BigDecimal balance = cards.stream().map(Card::getBonusBalance).filter(Objects::nonNull)
                .map(BigDecimal::valueOf).reduce(BigDecimal.ZERO, BigDecimal::add);
        for (Share share : shares(run(DiscountScheme.BONUS_LIMIT, lines, cards, labels), lines)) {
            Line line = share.getLine();
            BigDecimal spent = share.getAmount().min(balance).min(line.getLeft()).setScale(2, RoundingMode.DOWN);
            if (spent.signum() > 0) {
                SpentBonuse bonus = campaign(new SpentBonuse(), share.getRow());
                bonus.setDiscountName(share.getRow().getDiscountName());
                bonus.setDiscountSum(spent);
                line.getSpentBonuses().add(bonus);
                line.setLeft(line.getLeft().subtract(spent));
                balance = balance.subtract(spent);
            }
        }
        for (Share share : shares(run(DiscountScheme.BONUS_EARN, lines, cards, labels), lines)) {
            EarnedBonuse bonus = campaign(new EarnedBonuse(), share.getRow());
            bonus.setAmount(share.getAmount());
            share.getLine().getEarnedBonuses().add(bonus);
        }

        Check result = new Check();
        result.setIdentifier(check.getIdentifier());
        result.setShopCode(check.getShopCode());
        result.setCashCode(check.getCashCode());
        result.setShopLabels(check.getShopLabels());
        result.setCards(check.getCards());
        result.setPositions(lines.stream().map(line -> Position.builder()
                .posNum(line.getPosNum())
                .barcode(line.getBarcode())
                .quant(line.getQuantity())
                .discounts(line.getDiscounts())
                .earnedBonuses(line.getEarnedBonuses())
                .spentBonuses(line.getSpentBonuses())
                .build()).collect(Collectors.toList()));
        return result;
    }

    @Override
    public boolean isAccessServer() {
        return true;
    }

    /**
     * @return id of the shop with this code, or of the default shop if there is no code
     */
    private String shopId(String shopCode) throws ServiceLoyaltyException {
        if (StringUtils.isBlank(shopCode)) {
            return shopsControllerApi.getDefaultStoreCode();
        }
        ShopInfo shop;
        try {
            shop = shopsControllerApi.getShopByCode(shopCode, null);
        } catch (RestMethodCallException e) {
            throw new ServiceLoyaltyException(e.getMessage());
        }
        if (shop == null) {
            throw new ServiceLoyaltyException("Магазин " + shopCode + " не найден на кассовом сервере");
        }
        return shop.getId();
    }

    /**
     * @return the goods of the position (its barcode is the goods code) with its price in the shop
     */
    private ProductListItem product(String code, String shopId) throws ServiceLoyaltyException {
        ProductListItem product;
        try {
            product = cashServer.getProduct(code, shopId, null);
        } catch (ClientException e) {
            throw new ServiceLoyaltyException(e.getMessage());
        }
        if (product == null || StringUtils.isBlank(product.getPrice())) {
            throw new ServiceLoyaltyException("Товар " + code + " не продаётся в магазине " + shopId);
        }
        return product;
    }

    /**
     * Impacts of the scheme (an empty scheme if none was pushed) on the lines at their current sums.
     */
    private List<Row> run(DiscountScheme scheme, List<Line> lines, List<Card> cards, List<String> labels)
            throws ServiceLoyaltyException {
        DiscountCampaignGroup root = schemes.get(scheme);
        if (root == null) {
            root = new DiscountCampaignGroup();
            root.setName(scheme.getTitle());
            root.setCampaignInteraction(InteractionType.ALL);
        }
        PythonInterpreter py = python();
        py.set("jRoot", root);
        py.set("lines", lines);
        py.set("cards", cards);
        py.set("labels", labels);
        try {
            py.exec("rows = calculate(jRoot, lines, cards, labels)");
        } catch (PyException e) {
            log.error("Calculation of the check failed", e);
            throw new ServiceLoyaltyException("Ошибка расчёта чека на виртуальной кассе: " + e);
        }
        List<Row> rows = new ArrayList<>();
        for (Object item : (List<?>) py.get("rows", List.class)) {
            List<?> row = (List<?>) item;
            rows.add(new Row((String) row.get(0), (String) row.get(1), (String) row.get(2), (String) row.get(3),
                    BigDecimal.valueOf(((Number) row.get(4)).doubleValue()).setScale(2, RoundingMode.HALF_UP)));
        }
        return rows;
    }

    private PythonInterpreter python() {
        if (python == null) {
            PySystemState state = new PySystemState();
            state.setClassLoader(VirtualCash.class.getClassLoader());
            PythonInterpreter interpreter = new PythonInterpreter(null, state);
            try (InputStream script = VirtualCash.class.getResourceAsStream(HOST_SCRIPT)) {
                interpreter.exec(IOUtils.toString(script, StandardCharsets.UTF_8));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            python = interpreter;
        }
        return python;
    }

    /**
     * Impacts by lines: a position's impact goes to its line, a check's impact is shared by the lines in proportion
     * to their sums (the last line takes what rounding leaves). Impacts of one discount on one line are added up.
     */
    private static List<Share> shares(List<Row> rows, List<Line> lines) {
        Map<String, Line> byBarcode = lines.stream().collect(Collectors.toMap(Line::getBarcode, Function.identity(), (a, b) -> a));
        Map<String, Share> shares = new LinkedHashMap<>();
        for (Row row : rows) {
            if (row.getBarcode() != null) {
                Line line = byBarcode.get(row.getBarcode());
                if (line != null) {
                    add(shares, line, row, row.getAmount());
                }
                continue;
            }
            List<Line> paid = lines.stream().filter(line -> line.getLeft().signum() > 0).collect(Collectors.toList());
            BigDecimal total = paid.stream().map(Line::getLeft).reduce(BigDecimal.ZERO, BigDecimal::add);
            BigDecimal left = row.getAmount();
            for (int i = 0; i < paid.size(); i++) {
                BigDecimal part = i == paid.size() - 1 ? left
                        : row.getAmount().multiply(paid.get(i).getLeft()).divide(total, 2, RoundingMode.HALF_UP);
                add(shares, paid.get(i), row, part);
                left = left.subtract(part);
            }
        }
        List<Share> result = shares.values().stream().filter(share -> share.getAmount().signum() > 0).collect(Collectors.toList());
        result.sort((a, b) -> Integer.compare(lines.indexOf(a.getLine()), lines.indexOf(b.getLine())));
        return result;
    }

    private static void add(Map<String, Share> shares, Line line, Row row, BigDecimal amount) {
        String key = line.getPosNum() + "\n" + row.getCampaignCode() + "\n" + row.getDiscountName();
        Share share = shares.computeIfAbsent(key, k -> new Share(line, row, BigDecimal.ZERO));
        share.setAmount(share.getAmount().add(amount));
    }

    private static <T extends VPosCampaign> T campaign(T campaign, Row row) {
        campaign.setCampaignCode(row.getCampaignCode());
        campaign.setCampaignName(row.getCampaignName());
        return campaign;
    }

    private static int count(DiscountCampaignGroup group) {
        return group.getDiscountCampaigns().size() + group.getSubGroups().stream().mapToInt(VirtualCash::count).sum();
    }

    /**
     * Position of the check with its goods and the sum left after the impacts applied so far;
     * the engine's check is made of the getters.
     */
    @Data
    public static class Line {
        private final Integer posNum;
        private final String barcode;
        private final String code;
        private final String name;
        private final BigDecimal quantity;
        private BigDecimal left;
        private final List<Discount> discounts = new ArrayList<>();
        private final List<EarnedBonuse> earnedBonuses = new ArrayList<>();
        private final List<SpentBonuse> spentBonuses = new ArrayList<>();

        Line(Position position, ProductListItem product) {
            posNum = position.getPosNum();
            barcode = position.getBarcode();
            code = product.getCode();
            name = product.getName();
            quantity = position.getQuant() == null ? BigDecimal.ONE : position.getQuant();
            left = new BigDecimal(product.getPrice().trim()).multiply(quantity).setScale(2, RoundingMode.HALF_UP);
        }

        public double getQuant() {
            return quantity.doubleValue();
        }

        /**
         * @return price of one unit at the sum left
         */
        public double getPrice() {
            return quantity.signum() == 0 ? 0 : left.divide(quantity, 2, RoundingMode.HALF_UP).doubleValue();
        }

        public double getSum() {
            return left.doubleValue();
        }
    }

    @Data
    private static class Row {
        private final String barcode;
        private final String campaignCode;
        private final String campaignName;
        private final String discountName;
        private final BigDecimal amount;
    }

    @Data
    private static class Share {
        private final Line line;
        private final Row row;
        private BigDecimal amount;

        Share(Line line, Row row, BigDecimal amount) {
            this.line = line;
            this.row = row;
            this.amount = amount;
        }
    }
}
