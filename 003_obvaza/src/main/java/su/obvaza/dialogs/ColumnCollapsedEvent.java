/*
 * Mutable record of which table changed, which column property was affected and its new collapsed
 * flag. The table passes one instance to every listener in turn, so a setter called by one
 * listener changes what later listeners see.
 */
package su.obvaza.dialogs;

public class ColumnCollapsedEvent
{
    private Object sender;
    private Object propertyId;
    private boolean collapsed;

    public ColumnCollapsedEvent(Object sender, Object propertyId, boolean collapsed)
    {
        this.sender = sender;
        this.propertyId = propertyId;
        this.collapsed = collapsed;
    }

    public Object getSender()
    {
        return sender;
    }

    public void setSender(Object sender)
    {
        this.sender = sender;
    }

    public Object getPropertyId()
    {
        return propertyId;
    }

    public void setPropertyId(Object propertyId)
    {
        this.propertyId = propertyId;
    }

    public boolean isCollapsed()
    {
        return collapsed;
    }

    public void setCollapsed(boolean collapsed)
    {
        this.collapsed = collapsed;
    }
}
