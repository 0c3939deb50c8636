/*
 * Groups the open-mode, result, callback and location contracts for a view whose result type is T.
 */
package su.obvaza.viewstate;

import su.obvaza.viewstate.impl.HasFormCallback;
import su.obvaza.viewstate.impl.HasFormOpenMode;
import su.obvaza.viewstate.impl.HasResult;

public interface IResultMessageViewStateBuilder<T> extends SingleComponentViewStateBuilder, HasFormOpenMode,
		HasResult<T>, HasFormCallback<T>, LoyaltyLocationAware {
}
