package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Настройки таблицы акций пользователя.
 */
@Data
@Document(collection = "userSettings")
public class UserSettings implements Serializable {

    @Id
    private String userId;
    /** видимые колонки таблицы и их ширина (-1 - по умолчанию) */
    private Map<String, Integer> campaignTableColumns = new HashMap<>();
    /** положение разделителя таблицы, % */
    private Integer sizeSplitPanel;
    private List<CampaignState> filterTableStatus = new ArrayList<>();
    /** true - без ограничения по дате начала */
    private Boolean filterTableTimeRangeBeginDateEnabled = true;
    private Date filterTableTimeRangeBeginDate;
    /** true - без ограничения по дате окончания */
    private Boolean filterTableTimeRangeEndDateEnabled = true;
    private Date filterTableTimeRangeEndDate;
    private ShopGroupLabel filterTagGroup;
    private ShopLabel filerTag;
}
