package su.obvaza.loyalty.domain.sequences;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Последовательность идентификаторов: имя и последнее выданное значение
 */
@Data
@Document(collection = "sequences")
public class Sequence {

    @Id
    private String id;
    private long seq;
}
