package su.obvaza.loyalty.api.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lombok.Data;

/**
 * Пользователь программы (авторизуется на кассовом сервере).
 */
@Data
public class LoyaltyUser implements Serializable {

    private String uid;
    private String userName;
    private String password;
    /** роли работы с акциями и рассылками */
    private List<LoyaltyUserRole> roles = new ArrayList<>();
    /** id ролей доступа к элементам форм ({@link PermissionRole}) */
    private List<String> permissionRoles = new ArrayList<>();
    /** доступные разделы программы */
    private List<RightsSection> rightsSectionsUser = new ArrayList<>();
}
