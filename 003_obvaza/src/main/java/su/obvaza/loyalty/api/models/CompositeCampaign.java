/*
 * Composite campaign stored in the compositeCampaigns collection that groups campaigns sharing a
 * code. code and compositeName default to empty strings, actualWithAll to false, and the
 * interaction type to MAXFORPOS.
 */
package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Составная акция: объединяет акции с общим кодом.
 */
@Data
@Document(collection = "compositeCampaigns")
public class CompositeCampaign implements Serializable {

    /**
     * Взаимодействие акций внутри составной.
     */
    public enum InteractionType {
        /**
         * The only interaction mode. Its name field is a display label returned by getName, not
         * the constant name.
         */
        MAXFORPOS("Максимум по позициям");

        private final String name;

        InteractionType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    @Id
    private String id;
    private String code = "";
    private String compositeName = "";
    private Date create;
    private Integer priority;
    private Boolean actualWithAll = false;
    private InteractionType compositeInteractionType = InteractionType.MAXFORPOS;
}
