/*
 * A table row bean for one change, with the date and user as the two visible columns, in order 0
 * and 1. The field values before and after the change sit in two maps keyed by String, and neither
 * map has a column. Both maps start empty and their getters return them live, so callers fill them
 * in place; the setters replace them.
 */
package su.obvaza.viewstate.impl.cards.vo;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableBean;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableColumn;

/**
 * Изменение карты (клиента) на кассовом сервере: значения полей до и после изменения
 **/
@VaadinTableBean
public class VOHistoryChange implements Serializable {

    @VaadinTableColumn(header = "Дата изменения", visible = true, width = 0, order = 0)
    private Date date;
    @VaadinTableColumn(header = "Пользователь", visible = true, width = 0, order = 1)
    private String userName;
    /**
     * Values are typed as Object, so a field may hold any type, and nothing in this class keeps
     * the keys of the two maps matched.
     */
    private Map<String, Object> changedOLD = new HashMap<>();
    private Map<String, Object> changedNEW = new HashMap<>();

    /**
     * Дата и время изменения
     **/
    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Пользователь, внёсший изменение
     **/
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Значения полей до изменения
     **/
    public Map<String, Object> getChangedOLD() {
        return changedOLD;
    }

    public void setChangedOLD(Map<String, Object> changedOLD) {
        this.changedOLD = changedOLD;
    }

    /**
     * Значения полей после изменения
     **/
    public Map<String, Object> getChangedNEW() {
        return changedNEW;
    }

    public void setChangedNEW(Map<String, Object> changedNEW) {
        this.changedNEW = changedNEW;
    }
}
