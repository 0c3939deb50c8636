/*
 * Keeps fiscal register types in MongoDB: receipt font styles plus pixel offsets that mark
 * line-length edges in the receipt message editor. At startup, if no register settings exist, it
 * saves group "1" and inserts a 57 mm register with one edge and an 80 mm register with two edges,
 * the 80 mm one selected. Each edge offset comes from a line length in characters, converted to
 * pixels by the private register builder.
 */
package su.obvaza.loyalty.service.format;

import java.util.Collections;
import java.util.List;

import javax.annotation.PostConstruct;

import org.springframework.data.mongodb.core.MongoTemplate;
import org.springframework.data.mongodb.core.query.Query;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.api.IFiscalRegisterApi;
import su.obvaza.loyalty.api.models.FiscalRegisterSettings;
import su.obvaza.loyalty.api.models.FiscalRegisterSettingsGroup;
import su.obvaza.loyalty.api.models.FiscalRegisterTypeEdgeOffset;

/**
 * Виды фискальных регистраторов: шрифт чека и границы строки для редактора сообщений чека.
 * Пока видов нет, добавляются регистраторы с лентой 57 и 80 мм (выбран 80 мм).
 */
@Service
public class FiscalRegisterApiImpl implements IFiscalRegisterApi {

    /**
     * Group that every seeded register lists as its only group.
     */
    private static final String GROUP_ID = "1";
    /** моноширинный шрифт чека: 14px, ширина символа 8.4px */
    private static final String FONT_STYLES = "body { font-family: 'Courier New', Courier, monospace; font-size: 14px; }";
    /** отступ текста редактора слева, px */
    private static final double LEFT_MARGIN = 8;
    /**
     * Pixel width of one character of the 14px monospace font in FONT_STYLES; it turns a character
     * count into an editor offset.
     */
    private static final double CHAR_WIDTH = 8.4;

    private final MongoTemplate mongoTemplate;

    public FiscalRegisterApiImpl(MongoTemplate mongoTemplate) {
        this.mongoTemplate = mongoTemplate;
    }

    @PostConstruct
    public void addDefaultRegisters() {
        // Only register settings are counted. A leftover group with no registers still lets
        // seeding run.
        if (mongoTemplate.count(new Query(), FiscalRegisterSettings.class) > 0) {
            return;
        }
        FiscalRegisterSettingsGroup group = new FiscalRegisterSettingsGroup();
        group.setId(GROUP_ID);
        // save, unlike the inserts below, overwrites an existing group "1" instead of failing on
        // it.
        mongoTemplate.save(group);
        // The 57 mm register gets a single edge at 32 characters; the 80 mm register gets edges at
        // 42 and 48.
        mongoTemplate.insert(register("1", "ФР, лента 57 мм", false, 32));
        mongoTemplate.insert(register("2", "ФР, лента 80 мм", true, 42, 48));
    }

    @Override
    public List<FiscalRegisterSettings> getFiscalRegisterSettings() {
        return mongoTemplate.findAll(FiscalRegisterSettings.class);
    }

    @Override
    public List<FiscalRegisterSettingsGroup> getFiscalRegisterGroups() {
        return mongoTemplate.findAll(FiscalRegisterSettingsGroup.class);
    }

    @Override
    public void saveFiscalRegisterSettings(FiscalRegisterSettings settings) {
        mongoTemplate.save(settings);
    }

    /**
     * @param lineLengths длины строк чека (символов), для каждой - граница в редакторе
     */
    private static FiscalRegisterSettings register(String id, String name, boolean selected, int... lineLengths) {
        FiscalRegisterSettings settings = new FiscalRegisterSettings();
        settings.setId(id);
        settings.setName(name);
        settings.setSelected(selected);
        settings.setFontStyles(FONT_STYLES);
        // One edge per given length, appended in argument order.
        for (int length : lineLengths) {
            FiscalRegisterTypeEdgeOffset offset = new FiscalRegisterTypeEdgeOffset();
            offset.setName(length + " симв.");
            // offset = round(8 + length * 8.4). For example, 32 gives 276.8 → 277, 42 gives 360.8
            // → 361, and 48 gives 411.2 → 411.
            offset.setOffset((int) Math.round(LEFT_MARGIN + length * CHAR_WIDTH));
            settings.getTypeEdgeOffsets().add(offset);
        }
        // Collections.singletonList is immutable, so the group list cannot be changed in place
        // later.
        settings.setFiscalRegisterGroupIdsList(Collections.singletonList(GROUP_ID));
        return settings;
    }
}
