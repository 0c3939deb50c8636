/*
 * Visits a Vaadin component tree depth-first, in each container's iteration order, and passes only
 * leaves to the callback; containers are descended into but never visited.
 */
package su.obvaza.viewstate.impl.cards;

import com.vaadin.ui.Component;
import com.vaadin.ui.HasComponents;

import java.util.Iterator;

import su.obvaza.loyalty.vaadin.ui.composite.ObjectSelectComposite;

public class VaadinComponentTraverser
{
	public static void traverseComponentTree(final Component root, final TraverseCallback callback)
	{
		// ObjectSelectComposite counts as a leaf: it is visited itself, and its inner components
		// are not.
		if (root instanceof HasComponents && !(root instanceof ObjectSelectComposite))
		{
			final HasComponents holder = (HasComponents) root;

			for (final Iterator<Component> iterator = holder.iterator(); iterator.hasNext();) {
				traverseComponentTree(iterator.next(), callback);
			}
		}
		else
		{
			callback.visit(root);
		}
	}

	public interface TraverseCallback
	{
		void visit(Component component);
	}
}
