package su.obvaza.viewstate.ui.result.spec;

/**
 * Describes a view whose buttons can be enabled or disabled together.
 */
public interface CanEnableButtons {

  /**
   * Change state of buttons to given state.
   *
   * @param state of buttons. {@code true} if need to buttons state become enabled or {@code false} on in opposite to
   * enable
   */
  void setEnabled(boolean state);

}
