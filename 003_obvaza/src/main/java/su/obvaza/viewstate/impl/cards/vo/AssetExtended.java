/*
 * A table row bean for an asset operation. VaadinTableColumn marks six fields as visible columns,
 * and their order values 0 to 5 fix the left-to-right position. The remaining fields carry data
 * without a column. Each of the two nested enums pairs a constant with the Russian display text
 * for a state or an operation type.
 */
package su.obvaza.viewstate.impl.cards.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableBean;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableColumn;

/**
 * Операция с активом карты (сертификата) на бонусном сервере для показа в таблице
 **/
@VaadinTableBean
public class AssetExtended implements Serializable {

    @VaadinTableColumn(header = "Дата операции", visible = true, width = 0, order = 0)
    private Date time;
    @VaadinTableColumn(header = "Тип операции", visible = true, width = 0, order = 1)
    private TypeEnum type;
    /**
     * Example: an amount of 12345 means 123.45 units. Being an Integer, the largest amount it can
     * hold is 21474836.47 units.
     */
    @VaadinTableColumn(header = "Сумма", visible = true, width = 0, order = 2)
    private Integer amount;
    @VaadinTableColumn(header = "Состояние", visible = true, width = 0, order = 3)
    private StateEnum state;
    @VaadinTableColumn(header = "Начало действия", visible = true, width = 0, order = 4)
    private Date timeBeginAccept;
    @VaadinTableColumn(header = "Окончание действия", visible = true, width = 0, order = 5)
    private Date timeEndAccept;
    /**
     * These identifiers and the transaction list have no VaadinTableColumn, so they are not shown
     * as columns.
     */
    private String sessionId;
    private String terminalId;
    private String acceptId;
    /**
     * The list starts empty, so the getter returns a non-null list unless the setter was given
     * null. The list is returned live, not copied.
     */
    private List<AssetTransaction> assetTransactions = new ArrayList<>();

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
     * Тип операции
     **/
    public TypeEnum getType() {
        return type;
    }

    public void setType(TypeEnum type) {
        this.type = type;
    }

    /**
     * Сумма в сотых долях единицы
     **/
    public Integer getAmount() {
        return amount;
    }

    public void setAmount(Integer amount) {
        this.amount = amount;
    }

    /**
     * Состояние актива
     **/
    public StateEnum getState() {
        return state;
    }

    public void setState(StateEnum state) {
        this.state = state;
    }

    /**
     * Начало срока действия актива
     **/
    public Date getTimeBeginAccept() {
        return timeBeginAccept;
    }

    public void setTimeBeginAccept(Date timeBeginAccept) {
        this.timeBeginAccept = timeBeginAccept;
    }

    /**
     * Окончание срока действия актива
     **/
    public Date getTimeEndAccept() {
        return timeEndAccept;
    }

    public void setTimeEndAccept(Date timeEndAccept) {
        this.timeEndAccept = timeEndAccept;
    }

    /**
     * Идентификатор сессии (операции на кассе)
     **/
    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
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
     * Идентификатор акции, по которой проведена операция
     **/
    public String getAcceptId() {
        return acceptId;
    }

    public void setAcceptId(String acceptId) {
        this.acceptId = acceptId;
    }

    /**
     * Транзакции операции
     **/
    public List<AssetTransaction> getAssetTransactions() {
        return assetTransactions;
    }

    public void setAssetTransactions(List<AssetTransaction> assetTransactions) {
        this.assetTransactions = assetTransactions;
    }

    /**
     * Состояние актива
     **/
    public enum StateEnum {
        /**
         * getDescription gives the display text; name() and valueOf use the constant name itself,
         * so renaming a constant changes what those return.
         */
        NON_CONFIRMED("Не подтверждена"),
        COMMITED("Подтверждена"),
        CANCELLED("Отменена");

        /**
         * The text comes from the constant's declaration and never changes.
         */
        private final String description;

        StateEnum(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Тип операции
     **/
    public enum TypeEnum {
        /**
         * The four operation types each carry their own display text, which getDescription returns
         * for the table.
         */
        ADD_BALANCE("Начисление"),
        SUB_BALANCE("Списание"),
        SET_BALANCE("Установка баланса"),
        SET_STATUS("Изменение статуса");

        private final String description;

        TypeEnum(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
