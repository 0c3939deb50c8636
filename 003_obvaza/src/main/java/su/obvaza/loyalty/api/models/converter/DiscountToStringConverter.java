package su.obvaza.loyalty.api.models.converter;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.nodes.Tag;

import su.obvaza.loyaltylib.domain.java.discountsystem.DiscountCampaign;

/**
 * Перевод акции движка скидок в строку YAML и обратно (так она хранится в группе сертификатов).
 */
public final class DiscountToStringConverter {

    private DiscountToStringConverter() {
    }

    public static String convertDiscountCampaignToString(DiscountCampaign campaign) {
        return new Yaml().dumpAs(campaign, Tag.MAP, DumperOptions.FlowStyle.BLOCK);
    }

    public static DiscountCampaign convertStringToDiscountCampaign(String yaml) {
        return new Yaml().loadAs(yaml, DiscountCampaign.class);
    }
}
