/*
 * Static helpers that parse clipboard text, tab-separated by default, into a list of strings or
 * into OpenCSV-mapped product, group-asset and shop-label beans. Each entry point rejects null or
 * empty input with IllegalArgumentException. It then reads the whole string through a StringReader
 * and drops rows whose key field is empty.
 */
package su.obvaza.viewstate.impl;

import com.google.common.collect.Sets;
import com.opencsv.CSVParserBuilder;
import com.opencsv.CSVReader;
import com.opencsv.CSVReaderBuilder;
import com.opencsv.bean.CsvToBean;
import com.opencsv.bean.CsvToBeanBuilder;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import su.obvaza.loyalty.api.models.ProductListItem;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.viewstate.impl.cards.card.VOGroupAssets;

public abstract class ExcelUtils {
    private static final Logger log = LoggerFactory.getLogger(ExcelUtils.class);

    //interceptable content types
    public final static Set<String> supportedMIMETypes = Sets.newHashSet(
            "text/plain", "text/csv");

    /**
     * The class is abstract and its private constructor throws, so it cannot be instantiated.
     */
    private ExcelUtils() {
        throw new IllegalStateException("Utility class");
    }


    /**
     * Returns only the first column of each tab-separated row: rows "A1 tab B1" and "A2" yield
     * [A1, A2].
     */
    public static List<String> handlePasteStrings(String paste){
        if (StringUtils.isEmpty(paste)) {
            throw  new IllegalArgumentException("Paste is null");
        }

        log.info("Start parsing paste string");
        List<String> rows = new ArrayList<>();
        CSVReader csvReader = new CSVReaderBuilder(new StringReader(paste))
                .withCSVParser(new CSVParserBuilder().withSeparator('\t').build())
                .build();
        try {
            String[] nextRecord;
            while ((nextRecord = csvReader.readNext()) != null){
                rows.add(nextRecord[0]);
            }
        } catch (Exception e) {
            log.error("",e);
        }

        return rows;
    }

    public static List<ProductListItem> handlePasteProductItems(String paste){

        // Delegates with tab as the column delimiter.
        return handlePasteProductItems(paste, '\t');
    }

    public static List<ProductListItem> handlePasteProductItems(String paste, char columnDelimeter){

        if (StringUtils.isEmpty(paste)) {
            throw  new IllegalArgumentException("Paste is null");
        }

        log.info("Start parsing paste catalog");

        List<ProductListItem> rows = new ArrayList<>();

        // OpenCSV maps fields onto ProductListItem according to that class. Leading spaces in
        // fields and blank lines are skipped.
        CsvToBean<ProductListItem> csvToBean = new CsvToBeanBuilder<ProductListItem>(new StringReader(paste))
                .withSeparator(columnDelimeter)
                .withType(ProductListItem.class)
                .withIgnoreLeadingWhiteSpace(true)
                .withIgnoreEmptyLine(true)
                .build();

        csvToBean.stream().forEach(productListItem -> {
            // Rows without a code are dropped. Each kept row gets its name replaced by a
            // placeholder containing its code, whatever the name column held.
            if (!StringUtils.isEmpty(productListItem.getCode())){
                productListItem.setName("<Название товара "+ productListItem.getCode() +" >");
                rows.add(productListItem);
            }
        });

        log.info("Parsing catalog end. Size {}", rows.size());
        return rows;
    }

    public static List<VOGroupAssets> handlePasteCardAndBalanceItems(String paste){
        if (StringUtils.isEmpty(paste)) {
            throw  new IllegalArgumentException("Paste is null");
        }

        log.info("Start parsing paste group asset");

        // Every comma in the whole paste becomes a dot before parsing, so a decimal comma such as
        // 12,50 reads as 12.50. This applies to every column, not only amounts.
        paste = StringUtils.replace(paste, ",", ".");
        CsvToBean<VOGroupAssets> csvToBean = new CsvToBeanBuilder<VOGroupAssets>(new StringReader(paste))
                .withSeparator('\t')
                .withType(VOGroupAssets.class)
                .withIgnoreLeadingWhiteSpace(true)
                .withIgnoreEmptyLine(true)
                .build();

        // Rows with an empty number are filtered out, and the rest are returned in input order.
        return csvToBean.stream().filter(voGroupAssets -> !StringUtils.isEmpty(voGroupAssets.getNumber())).collect(Collectors.toList());
    }

    public static List<ShopLabel> handlePasteShopLabels(String paste){
        if (StringUtils.isEmpty(paste)) {
            throw  new IllegalArgumentException("Paste is null");
        }

        log.info("Parsing shop labels from clipboard");

        List<ShopLabel> result = new ArrayList<>();

        CsvToBean<ShopLabel> csvToBean = new CsvToBeanBuilder<ShopLabel>(new StringReader(paste))
                .withSeparator('\t')
                .withType(ShopLabel.class)
                .withIgnoreLeadingWhiteSpace(true)
                .withIgnoreEmptyLine(true)
                .build();

        csvToBean.stream().forEach(shopLabel -> {
            // Only labels with a non-empty name are kept.
            if (StringUtils.isNotEmpty(shopLabel.getName())) {
                result.add(shopLabel);
            }
        });

        log.info("Finished parsing shop labels from clipboard. Size {}", result.size());
        return result;
    }

}
