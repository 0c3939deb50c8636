/*
 * Applies per-field access rights to a view bean's components for the user in the current session.
 * activate resolves the user's role ids against the full role list from PermissionService. It then
 * walks each @Permission field of the bean and its superclasses, derives one right per field with
 * calculateRight, reads the component reflectively and hands it to applyRight. A user holding role
 * id "10" gets ENABLE on every field with no lookup. applyRight expresses the right according to
 * the component's type; most paths only hide, disable or set read-only and never undo these.
 */
package su.obvaza.viewstate.impl.role;

import com.vaadin.data.HasValue;
import com.vaadin.ui.Component;
import com.vaadin.ui.Panel;
import com.vaadin.ui.TabSheet;
import com.vaadin.v7.ui.AbstractField;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.vaadin.teemu.clara.binder.annotation.Permission;

import su.obvaza.loyalty.api.models.LoyaltyUser;
import su.obvaza.loyalty.api.models.PermissionField;
import su.obvaza.loyalty.api.models.PermissionRole;
import su.obvaza.loyalty.boot.webapp.ClaraWireCallback;
import su.obvaza.loyalty.vaadin.ui.composite.ObjectSelectComposite;
import su.obvaza.viewstate.impl.SessionService;
import su.obvaza.viewstate.impl.permission.PermissionService;

@Service
public class ActivatePermissionServiceImpl implements ActivatePermissionService {

  private static final Logger log = LoggerFactory.getLogger(ActivatePermissionServiceImpl.class);

  @Autowired
  private PermissionService permissionService;

  /**
   * Hides the component for any right other than ENABLE or DISABLE, including NONE, which
   * calculateRight returns when no role mentions the field; it never makes anything visible.
   */
  private static void applyVisibilityPolicy(Component component, PermissionField.PermissionRight right) {
    if (right != PermissionField.PermissionRight.ENABLE && right != PermissionField.PermissionRight.DISABLE) {
      component.setVisible(false);
    }
  }

  /**
   * Only DISABLE has an effect; any other right leaves the enabled state as it is.
   */
  private static void applyEnablePolicy(Component component, PermissionField.PermissionRight right) {
    if (right == PermissionField.PermissionRight.DISABLE) {
      component.setEnabled(false);
    }
  }

  /**
   * For com.vaadin.v7 fields, DISABLE makes the value read-only instead of disabling it, so the
   * field stays readable.
   */
  private static void applyInputPolicy(AbstractField component, PermissionField.PermissionRight right) {
    if (right == PermissionField.PermissionRight.DISABLE) {
      component.setReadOnly(true);
    }
  }

  @Override
  public void activate(ClaraWireCallback bean) {
    // With no user in the session nothing is changed, and the components keep their current state.
    LoyaltyUser loyaltyUser = SessionService.getUser();
    if (loyaltyUser == null) {
      log.debug("User is null for bean {}", bean);
      return;
    }
    /*

    Полный список всех ролей со всеми правами.
    Участвует ТОЛЬКО в расчете.

    */
    List<PermissionRole> permissionRoles = permissionService.findAllPermissionRole();

    // The set collapses roles matched more than once, as when the user's role list repeats an id.
    Set<PermissionRole> permissions = new HashSet<>();
    if (loyaltyUser.getPermissionRoles() != null) {
      for (String roleId : loyaltyUser.getPermissionRoles()) {
        for (PermissionRole permissionRole : permissionRoles) {
          if (Objects.equals(roleId, permissionRole.getId())) {
            permissions.add(permissionRole);
          }
        }
      }
    }

    Boolean system = false;
    /*
    TODO У всех системных пользователей стоит primary key роли равный 10.
    Нужно сделать, что бы мы могли определить что он системный по чему-то еще!
    Боолевый признак - системный/ не системный
    */
    for (PermissionRole role : permissions) {
      if (role.getId().equals("10")) {
        system = true;
        break;
      }
    }

    // Includes fields inherited from superclasses, so permissions declared on a base view apply to
    // every subclass.
    List<Field> fields = FieldUtils.getAllFieldsList(bean.getClass());
    for (Field field : fields) {
      if (field.getAnnotation(Permission.class) != null) {
        // Rights are looked up by the bean's fully qualified class name and the field's name.
        PermissionField.PermissionRight rightComponent = Boolean.TRUE.equals(system) ? PermissionField.PermissionRight.ENABLE : calculateRight(bean.getClass()
            .getName(), field.getName(), new ArrayList<>(permissions));
        Component component = null;
        // An annotated field must hold a Component or the cast fails; if the read is refused,
        // component stays null and applyRight skips it.
        try {
          component = (Component) FieldUtils.readField(bean, field.getName(), true);
        } catch (IllegalAccessException e) {
          log.error("", e);
        }

        applyRight(component, rightComponent);
        String name = bean.getClass().getSimpleName() + "_" + field.getName();
        log.debug("Apply right to component {}, right {}", name, rightComponent);
      }
    }
  }

  /**
   * The component type decides how the right is expressed, checked in this order: panels, both
   * ObjectSelectComposite kinds, v7 fields, value holders, then anything else.
   */
  private void applyRight(Component component, PermissionField.PermissionRight right) {
    if (component == null) {
      log.debug("Component is null");
      return;
    }
    if (component instanceof Panel) {
      // A panel inside a TabSheet is controlled through its tab: ENABLE shows and enables it,
      // DISABLE shows it disabled, and any other right hides it.
      if (component.getParent() instanceof TabSheet) {
        TabSheet tabSheet = (TabSheet) component.getParent();
        tabSheet.getTab(component)
            .setVisible(right == PermissionField.PermissionRight.ENABLE || right == PermissionField.PermissionRight.DISABLE);
        tabSheet.getTab(component)
            .setEnabled(right == PermissionField.PermissionRight.ENABLE);
      } else {
        applyVisibilityPolicy(component, right);
        applyEnablePolicy(component, right);
      }
    } else if (component instanceof ObjectSelectComposite) {
      ObjectSelectComposite composite = (ObjectSelectComposite) component;
      applyEnablePolicy(composite.getButtons(), right);
      applyVisibilityPolicy(composite.getButtons(), right);
    } else if (component instanceof su.obvaza.loyalty.vaadin.ui.composite.v8.ObjectSelectComposite) {
      su.obvaza.loyalty.vaadin.ui.composite.v8.ObjectSelectComposite composite =
          (su.obvaza.loyalty.vaadin.ui.composite.v8.ObjectSelectComposite) component;
      applyEnablePolicy(composite.getButtons(), right);
      applyVisibilityPolicy(composite.getButtons(), right);
    } else if (component instanceof AbstractField) {
      applyVisibilityPolicy(component, right);
      applyInputPolicy((AbstractField) component,
          right);
    } else if (component instanceof HasValue) {
      applyVisibilityPolicy(component, right);
      ((HasValue) component).setReadOnly(right == PermissionField.PermissionRight.DISABLE);
    } else {
      applyEnablePolicy(component, right);
      applyVisibilityPolicy(component, right);
    }
  }


  /**
   * Collects every right that any of the given roles grants for this form and field, and returns
   * the one with the smallest getValue(); rights valued 2 and 1 yield the one valued 1. With no
   * match the result is NONE.
   */
  private PermissionField.PermissionRight calculateRight(String bean, String idComponent, List<PermissionRole> permissionRoles) {
    List<PermissionField.PermissionRight> rights = new ArrayList<>();

    // Все права доступные юзеру
    if (permissionRoles != null) {
      for (PermissionRole permission : permissionRoles) {
        if (permission.getPermissions() != null) {
          for (PermissionField permissionField : permission.getPermissions()) {
            if (permissionField.getForm().equals(bean) && idComponent.equals(permissionField.getNameField())) {
              rights.add(permissionField.getRight());
            }
          }
        }
      }
    }

    PermissionField.PermissionRight finalRight = null;
    if (!rights.isEmpty()) {
      finalRight = rights.get(0);
    }
    // On ties the first right is kept, because only a strictly smaller value replaces it.
    if (finalRight != null && rights.size() > 1) {
      for (PermissionField.PermissionRight right : rights) {
        if (right.getValue() < finalRight.getValue()) {
          finalRight = right;
        }
      }
    }

    if (finalRight == null) {
      finalRight = PermissionField.PermissionRight.NONE;
    }

    log.debug("Component {}, right {}", idComponent, finalRight);

    return finalRight;
  }

}
