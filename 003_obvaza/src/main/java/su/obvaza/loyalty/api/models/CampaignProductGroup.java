package su.obvaza.loyalty.api.models;

import java.io.Serializable;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Группа товаров; parentCode - код родительской группы (null для корня).
 */
@Data
@NoArgsConstructor
public class CampaignProductGroup implements Serializable {

    private String code;
    private String name;
    private String parentCode;

    public CampaignProductGroup(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
