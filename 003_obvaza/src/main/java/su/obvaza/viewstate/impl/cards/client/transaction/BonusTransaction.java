/*
 * Holds one bonus transaction as display-ready values and is created through the nested builder,
 * because the constructor is package-private. Most fields are stored as given and read back by
 * plain getters. A few accessors turn raw values into text: getAmount signs the amount, and the
 * presentation getters format the two Date fields. The acceptance-time setters format a Date into
 * a string that includes its zone offset. Every formatted path returns the NOT_SPECIFIED text for
 * a missing value, and the acceptance times can arrive either as ready strings from the builder or
 * as dates through the setters, with the last write kept.
 */
package su.obvaza.viewstate.impl.cards.client.transaction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import su.obvaza.viewstate.impl.utils.CurrencyUtil;

public class BonusTransaction {

    /**
     * Placeholder text returned whenever the amount or a formatted time is null.
     */
    public static final String NOT_SPECIFIED = "Не указано";

    private String acceptId;
    private Integer acceptWeight;

    /**
     * Kept as a Date and formatted only when read through getTimeFromCashPresentation;
     * setTimeFromCash can replace it after construction.
     */
    private Date timeFromCash;
    private Date date;
    /**
     * Unlike the other times, the acceptance window bounds are held as text, so the getters return
     * whatever string was last stored by the builder or by the Date setters.
     */
    private String timeBeginAccept;
    private String timeEndAccept;

    private String cardNumber;
    private String terminalId;
    private String operationId;
    private String shopTitle;
    private String reason;
    private Integer amount;
    private String type;
    private String state;
    private String shiftNum;
    private String cashId;
    private String cashTitle;
    private String checkNum;

    private String shopId;
    private String shopCode;
    private String cashCode;
    private String sessionId;
    /**
     * Holds the same map reference that was passed in, so later changes to that map stay visible
     * through getAdditionalInfo.
     */
    private Map<String, String> additionalInfo;

    /**
     * Treats zero as an addition: amount 0 gives true, -10 gives false, and a null amount gives
     * false instead of failing on unboxing.
     */
    public boolean isAdd() {
        return amount != null && amount >= 0;
    }

    /**
     * Returns text rather than the stored Integer; the sign handling below is added on top of
     * whatever CurrencyUtil produces.
     */
    public String getAmount() {
        if (amount == null) {
            return NOT_SPECIFIED;
        }
        String amountString = CurrencyUtil.addTrailingZeroes(amount);
        // Only strictly positive values get a leading plus, so 0 is shown without a sign even
        // though isAdd counts it as an addition; negative values get no extra prefix here.
        if (amount > 0) {
            amountString = "+" + amountString;
        }
        return amountString;
    }

    /**
     * Formats the transaction date for display; a null date yields NOT_SPECIFIED instead of
     * throwing.
     */
    public String getDatePresentation() {
        return convertDateWithoutTimeZone(date);
    }
    public String getTimeFromCashPresentation() {
        return convertDateWithoutTimeZone(timeFromCash);
    }

    /**
     * The pattern prints no offset, so the wall-clock text depends on the JVM default time zone
     * that SimpleDateFormat uses.
     */
    private String convertDateWithoutTimeZone(Date date) {
        if (date == null) {
            return NOT_SPECIFIED;
        } else {
            // Creating a formatter per call means no SimpleDateFormat instance, which is not
            // thread-safe, is shared between calls.
            return new SimpleDateFormat("dd.MM.yyyy HH:mm:ss").format(date);
        }
    }

    public void setTimeFromCash(Date timeFromCash) {
        this.timeFromCash = timeFromCash;
    }

    /**
     * Converts at set time rather than read time, overwriting any string the builder stored for
     * this field.
     */
    public void setTimeBeginAccept(Date timeBeginAccept) {
        this.timeBeginAccept = convertTime(timeBeginAccept);
    }

    public void setTimeEndAccept(Date timeEndAccept) {
        this.timeEndAccept = convertTime(timeEndAccept);
    }

    private String convertTime(Date time) {
        if (time == null) {
            return NOT_SPECIFIED;
        }
        // The XXX suffix appends the ISO offset, such as +03:00, or Z for UTC, after the seconds.
        return new SimpleDateFormat("dd.MM.yyyy HH:mm:ssXXX").format(time);
    }

    //===========  Constructs and builders ===============================

    BonusTransaction(
            String cardNumber,
            String terminalId,
            String operationId,
            String acceptId,
            Integer acceptWeight,
            String shopTitle,
            String reason,
            Integer amount,
            String type,
            String state,
            String shiftNum,
            String cashId,
            String cashTitle,
            String checkNum,
            Date date,
            Date timeFromCash,
            String shopId,
            String shopCode,
            String cashCode,
            String timeBeginAccept,
            String timeEndAccept,
            String sessionId,
            Map<String, String> additionalInfo
    ) {
        // Stores every argument unchanged and without validation; any field the builder never set
        // arrives here as null.
        this.cardNumber = cardNumber;
        this.terminalId = terminalId;
        this.operationId = operationId;
        this.acceptId = acceptId;
        this.acceptWeight = acceptWeight;
        this.shopTitle = shopTitle;
        this.reason = reason;
        this.amount = amount;
        this.type = type;
        this.state = state;
        this.shiftNum = shiftNum;
        this.cashId = cashId;
        this.cashTitle = cashTitle;
        this.checkNum = checkNum;
        this.date = date;
        this.timeFromCash = timeFromCash;
        this.shopId = shopId;
        this.shopCode = shopCode;
        this.cashCode = cashCode;
        this.timeBeginAccept = timeBeginAccept;
        this.timeEndAccept = timeEndAccept;
        this.sessionId = sessionId;
        this.additionalInfo =additionalInfo;
    }

    /**
     * Public way to create instances, since both this class's constructor and the builder's
     * constructor are package-private.
     */
    public static BonusTransactionBuilder builder() {
        return new BonusTransactionBuilder();
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getTerminalId() {
        return terminalId;
    }

    public String getOperationId() {
        return operationId;
    }

    public String getAcceptId() {
        return acceptId;
    }

    public Integer getAcceptWeight() {
        return acceptWeight;
    }

    public String getShopTitle() {
        return shopTitle;
    }

    public String getReason() {
        return reason;
    }

    public String getType() {
        return type;
    }

    public String getState() {
        return state;
    }

    public String getShiftNum() {
        return shiftNum;
    }

    public String getCashId() {
        return cashId;
    }

    public String getCashTitle() {
        return cashTitle;
    }

    public String getCheckNum() {
        return checkNum;
    }

    /**
     * Raw Date, unlike getDatePresentation, which returns formatted text or the placeholder.
     */
    public Date getDate() {
        return date;
    }

    public Date getTimeFromCash() {
        return timeFromCash;
    }

    public String getShopId() {
        return shopId;
    }

    public String getShopCode() {
        return shopCode;
    }

    public String getCashCode() {
        return cashCode;
    }

    /**
     * Returns the stored string, which is either builder input or the output of convertTime, not a
     * Date.
     */
    public String getTimeBeginAccept() {
        return timeBeginAccept;
    }

    public String getTimeEndAccept() {
        return timeEndAccept;
    }

    public String getSessionId() {
        return sessionId;
    }

    public Map<String, String> getAdditionalInfo() {
        return additionalInfo;
    }

    /**
     * Collects values field by field through chained setters that each return this; calling a
     * setter twice keeps the second value.
     */
    public static class BonusTransactionBuilder {

        private String cardNumber;
        private String terminalId;
        private String operationId;
        private String acceptId;
        private Integer acceptWeight;
        private String shopTitle;
        private String reason;
        private Integer amount;
        private String type;
        private String state;
        private String shiftNum;
        private String cashId;
        private String cashTitle;
        private String checkNum;
        private Date date;
        private Date timeFromCash;
        private String shopId;
        private String shopCode;
        private String cashCode;
        private String timeBeginAccept;
        private String timeEndAccept;
        private String sessionId;
        private Map<String, String> additionalInfo;

        /**
         * Package-private, so callers outside the package get a builder only from
         * BonusTransaction.builder().
         */
        BonusTransactionBuilder() {
        }

        public BonusTransaction.BonusTransactionBuilder cardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder terminalId(String terminalId) {
            this.terminalId = terminalId;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder operationId(String operationId) {
            this.operationId = operationId;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder acceptId(String acceptId) {
            this.acceptId = acceptId;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder acceptWeight(Integer acceptWeight) {
            this.acceptWeight = acceptWeight;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder shopTitle(String shopTitle) {
            this.shopTitle = shopTitle;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder reason(String reason) {
            this.reason = reason;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder amount(Integer amount) {
            this.amount = amount;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder type(String type) {
            this.type = type;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder state(String state) {
            this.state = state;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder shiftNum(String shiftNum) {
            this.shiftNum = shiftNum;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder cashId(String cashId) {
            this.cashId = cashId;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder cashTitle(String cashTitle) {
            this.cashTitle = cashTitle;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder checkNum(String checkNum) {
            this.checkNum = checkNum;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder date(Date date) {
            this.date = date;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder timeFromCash(Date timeFromCash) {
            this.timeFromCash = timeFromCash;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder shopId(String shopId) {
            this.shopId = shopId;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder shopCode(String shopCode) {
            this.shopCode = shopCode;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder cashCode(String cashCode) {
            this.cashCode = cashCode;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder timeBeginAccept(String timeBeginAccept) {
            this.timeBeginAccept = timeBeginAccept;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder timeEndAccept(String timeEndAccept) {
            this.timeEndAccept = timeEndAccept;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        public BonusTransaction.BonusTransactionBuilder additionalInfo(Map<String, String> additionalInfo) {
            this.additionalInfo = additionalInfo;
            return this;
        }

        /**
         * Can be called repeatedly; each call creates a new transaction from the current builder
         * values, with null for anything never set.
         */
        public BonusTransaction build() {
            return new BonusTransaction(
                    cardNumber, terminalId, operationId, acceptId, acceptWeight,
                    shopTitle, reason, amount, type, state, shiftNum, cashId, cashTitle,
                    checkNum, date, timeFromCash, shopId, shopCode, cashCode,
                    timeBeginAccept, timeEndAccept, sessionId, additionalInfo);
        }

        /**
         * Lists every collected value for debugging, using each value's own toString or the word
         * null.
         */
        @Override
        public String toString() {
            return "BonusTransaction.BonusTransactionBuilder(cardNumber=" + cardNumber +
                    ", terminalId=" + terminalId + ", operationId=" + operationId +
                    ", acceptId=" + acceptId + ", acceptWeight=" + acceptWeight +
                    ", shopTitle=" + shopTitle + ", reason=" + reason + ", amount=" + amount +
                    ", type=" + type + ", state=" + state +
                    ", shiftNum=" + shiftNum + ", cashId=" + cashId +
                    ", cashTitle=" + cashTitle + ", checkNum=" + checkNum +
                    ", date=" + date + ", timeFromCash=" + timeFromCash +
                    ", shopId=" + shopId + ", shopCode=" + shopCode +
                    ", cashCode=" + cashCode + ", timeBeginAccept=" + timeBeginAccept +
                    ", timeEndAccept=" + timeEndAccept + ", sessionId=" + sessionId +
                    ", additionalInfo=" + additionalInfo + ")";
        }
    }

}
