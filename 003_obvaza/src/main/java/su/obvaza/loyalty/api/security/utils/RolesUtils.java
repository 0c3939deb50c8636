/*
 * Builds authority strings by prefixing: a section gives "SECTION_" plus its enum constant name,
 * and a role id gives "ROLE_" plus the id unchanged, so id "7" becomes "ROLE_7".
 */
package su.obvaza.loyalty.api.security.utils;

import su.obvaza.loyalty.api.models.RightsSection;

/**
 * Имена прав (authority) для разделов и ролей пользователя.
 */
public final class RolesUtils {

    private static final String SECTION_PREFIX = "SECTION_";
    private static final String ROLE_PREFIX = "ROLE_";

    private RolesUtils() {
    }

    public static String getAuthorityBySection(RightsSection section) {
        return SECTION_PREFIX + section.name();
    }

    public static String getAuthorityById(String roleId) {
        return ROLE_PREFIX + roleId;
    }
}
