package su.obvaza.loyalty.api.security.utils;

import java.util.Collection;

import org.springframework.security.core.GrantedAuthority;

/**
 * Права пользователя текущей сессии для Spring Security.
 */
public interface AuthorizationProvider {
    /**
     * Roles that Spring Security checks for the user of the current session.
     */
    Collection<? extends GrantedAuthority> getAuthorities();

    boolean isAuthenticated();
}
