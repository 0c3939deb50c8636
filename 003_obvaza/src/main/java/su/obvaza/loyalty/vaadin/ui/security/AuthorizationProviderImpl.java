/*
 * Builds the Spring Security authorities for the user held by SessionService and reports whether
 * such a user exists. getAuthorities maps the user's rights sections, role names and permission
 * role ids through RolesUtils into one set, so a repeated authority string appears only once.
 */
package su.obvaza.loyalty.vaadin.ui.security;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.security.core.GrantedAuthority;
import org.springframework.security.core.authority.SimpleGrantedAuthority;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.RightsSection;
import su.obvaza.loyalty.api.security.utils.AuthorizationProvider;
import su.obvaza.loyalty.api.security.utils.RolesUtils;
import su.obvaza.viewstate.impl.SessionService;

@Component
public class AuthorizationProviderImpl implements AuthorizationProvider {

  @Override
  public Collection<? extends GrantedAuthority> getAuthorities() {
    LoyaltyUser user = SessionService.getUser();
    // With no session user the result is an empty, mutable set rather than null.
    if (user == null) {
      return new HashSet<>();
    }
    Set<SimpleGrantedAuthority> authorities = new HashSet<>();

    // ADMIN in the rights sections grants "ROLE_ADMIN_ACCESS" in addition to that section's own
    // mapped authority.
    if (user.getRightsSectionsUser().contains(RightsSection.ADMIN)) {
      authorities.add(new SimpleGrantedAuthority("ROLE_ADMIN_ACCESS"));
    }
    authorities.addAll(user.getRightsSectionsUser().stream()
        .map(i -> new SimpleGrantedAuthority(RolesUtils.getAuthorityBySection(i)))
        .collect(Collectors.toSet()));
    // Roles are mapped by their name, while permission roles are already ids and go straight to
    // RolesUtils.getAuthorityById.
    authorities.addAll(user.getRoles().stream()
        .map(i -> new SimpleGrantedAuthority(RolesUtils.getAuthorityById(i.getName())))
        .collect(Collectors.toSet()));
    authorities.addAll(user.getPermissionRoles().stream()
        .map(i -> new SimpleGrantedAuthority(RolesUtils.getAuthorityById(i)))
        .collect(Collectors.toSet()));
    return authorities;
  }

  @Override
  public boolean isAuthenticated() {
    return SessionService.getUser() != null;
  }
}
