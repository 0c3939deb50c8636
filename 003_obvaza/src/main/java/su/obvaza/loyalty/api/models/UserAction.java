package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Запись аудита действий пользователя.
 */
@Data
@Document(collection = "userAction")
public class UserAction implements Serializable {

    @Id
    private String id;
    private String userName;
    private Date date;
    /** id объекта (акции), над которым выполнено действие */
    private String campaignId;
    private String action;
}
