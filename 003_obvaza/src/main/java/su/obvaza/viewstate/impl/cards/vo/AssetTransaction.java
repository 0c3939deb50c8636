/*
 * Serializable bean describing one operation on a card asset: its resulting state, request time,
 * terminal id and reason. The column annotations lay each instance out as one Vaadin table row. It
 * holds only plain accessors with no validation.
 */
package su.obvaza.viewstate.impl.cards.vo;

import java.io.Serializable;
import java.util.Date;

import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableBean;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableColumn;

/**
 * Данные о транзакции над активом карты
 **/
@VaadinTableBean
public class AssetTransaction implements Serializable {

    /**
     * All four columns are declared visible with width 0. The header strings are the labels shown
     * to users.
     */
    @VaadinTableColumn(header = "Состояние", visible = true, width = 0)
    private AssetExtended.StateEnum state;
    @VaadinTableColumn(header = "Дата запроса", visible = true, width = 0)
    private Date time;
    @VaadinTableColumn(header = "Идентификатор терминала", visible = true, width = 0)
    private String terminalId;
    @VaadinTableColumn(header = "Причина проведения", visible = true, width = 0)
    private String transactionReason;

    /**
     * Состояние актива
     **/
    public AssetExtended.StateEnum getState() {
        return state;
    }

    public void setState(AssetExtended.StateEnum state) {
        this.state = state;
    }

    /**
     * Дата и время операции
     **/
    public Date getTime() {
        return time;
    }

    public void setTime(Date time) {
        this.time = time;
    }

    /**
     * Идентификатор терминала
     **/
    public String getTerminalId() {
        return terminalId;
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    /**
     * Причина проведения операции
     **/
    public String getTransactionReason() {
        return transactionReason;
    }

    public void setTransactionReason(String transactionReason) {
        this.transactionReason = transactionReason;
    }
}
