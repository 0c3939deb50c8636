package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.List;

import lombok.Data;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Роль доступа к элементам форм.
 */
@Data
@Document(collection = "permissionRole")
public class PermissionRole implements Serializable {

    @Id
    private String id;
    private String name;
    /** роль только для кассового сервера версии 4 */
    private boolean onlyCS4;
    private List<PermissionField> permissions;
}
