/*
 * Bean container that can be filled from and read back as a plain list, with each bean serving as
 * its own item id.
 */
package su.obvaza.dialogs;

import com.vaadin.v7.data.util.BeanItemContainer;

import java.util.List;

public class ListContainer<T> extends BeanItemContainer {

    public ListContainer(Class type) throws IllegalArgumentException
    {
        super(type);
    }

    public void setInputList(List<T> inputList)
    {
        // Clearing first makes the container hold exactly the given list; a null list fails at the
        // loop.
        removeAllItems();
        for (T item : inputList)
        {
            addItem(item);
        }

    }

    public List<T> getInputList()
    {
        return getAllItemIds();
    }
}
