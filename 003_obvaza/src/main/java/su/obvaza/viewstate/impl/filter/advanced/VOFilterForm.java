/*
 * Holds the advanced filter criteria as a Lombok @Data bean. Its generated getters and setters let
 * a BeanFieldGroup read and write each field by property name. Set fields hold multi-select
 * choices; the other fields hold a single value or template.
 */
package su.obvaza.viewstate.impl.filter.advanced;

import java.util.Date;
import java.util.Set;

import lombok.Data;
import su.obvaza.loyalty.api.models.CampaignObjectType;
import su.obvaza.loyalty.api.models.CampaignState;
import su.obvaza.loyalty.api.models.ShopLabel;
import su.obvaza.loyalty.api.models.template.ConditionTemplate;
import su.obvaza.loyalty.api.models.template.ResultTemplate;
import su.obvaza.loyalty.api.models.utils.DayOfWeek;

@Data
public class VOFilterForm {

    private String fullTextSearchFilter;

    private Set<CampaignState> states;

    private Date dateBegin;

    private Date dateEnd;

    private Set<DayOfWeek> daysOfWeek;

    private String tag;

    private Set<CampaignObjectType> campaignObjectTypes;

    private ResultTemplate resultTemplate;

    private Set<ResultTemplate.ResultTemplateTag> resultTemplateTags;

    private ConditionTemplate conditionTemplate;

    private Set<ShopLabel> shopLabels;
}
