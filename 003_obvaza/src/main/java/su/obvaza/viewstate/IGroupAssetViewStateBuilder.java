/*
 * Marker for a group asset view; it adds nothing to SingleComponentViewStateBuilder.
 */
package su.obvaza.viewstate;

public interface IGroupAssetViewStateBuilder extends SingleComponentViewStateBuilder {
}
