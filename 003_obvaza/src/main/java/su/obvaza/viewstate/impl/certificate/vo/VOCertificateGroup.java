/*
 * Holds one certificate group as a mutable serializable bean that is both shown in a table and
 * checked by bean validation. Fields marked @VaadinTableColumn carry a header, a visible flag, a
 * width and sometimes an order, and the javax.validation annotations limit what values pass.
 * Values go in and out only through plain getters and setters that neither copy nor check
 * anything, so the constraints apply only when a validator is run on the object. equals and
 * hashCode cover every field except prefix and discountcampaign, and equals compares the decimal
 * fields by numeric value.
 */
package su.obvaza.viewstate.impl.certificate.vo;

import java.io.Serializable;
import java.math.BigDecimal;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.Digits;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableBean;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableColumn;

/**
 * All seventeen fields are nullable object types, so a new instance holds only nulls, and no
 * constraint is checked until a validator runs on it.
 */
@VaadinTableBean
public class VOCertificateGroup implements Serializable {

    /**
     * code has no validation constraint, so null or a string of any length is accepted, yet it is
     * the first field equals compares and the seed of the hash.
     */
    @VaadinTableColumn(
	    header = "Код группы",
	    visible = true,
	    width = 0,
	    order = 2
    )
    private String code;

    /**
     * The DecimalMax bound of eighteen nines matches the 18 integer digits that Digits allows, and
     * fraction = 0 rejects non-integers, so 12.5 fails while 0 and 999999999999999999 pass; null
     * passes all three, because these constraints ignore null.
     */
    @VaadinTableColumn(
	    header = "Начало диапазона номеров",
	    visible = true,
	    width = 0,
	    order = 5
    )
    @DecimalMax(value = "999999999999999999", message = "Максимальное значение в этом поле 999999999999999999")
    @DecimalMin(value = "0", message = "Минимальное значение в этом поле 0")
    @Digits(integer = 18, fraction = 0, message = "Ожидается целочисленное значение")
    private BigDecimal rangefrom;

    /**
     * These constraints check each bound on its own, so no ordering between rangefrom and rangeto
     * is enforced here.
     */
    @VaadinTableColumn(
	    header = "Окончание диапазона номеров",
	    visible = true,
	    width = 0,
	    order = 5
    )
    @DecimalMax(value = "999999999999999999", message = "Максимальное значение в этом поле 999999999999999999")
    @DecimalMin(value = "0", message = "Минимальное значение в этом поле 0")
    @Digits(integer = 18, fraction = 0, message = "Ожидается целочисленное значение")
    private BigDecimal rangeto;

    /**
     * prefix is limited to 100 characters and is left out of equals and hashCode, so two groups
     * that differ only in prefix compare equal.
     */
    @VaadinTableColumn(
	    header = "Префикс",
	    visible = true,
	    width = 0,
	    order = 5
    )
    @Size(max = 100, message = "Максимальная длина строки 100 символов")
    private String prefix;

    /**
     * Pattern accepts null, so NotNull is what makes name required; the lookahead then requires at
     * least one non-whitespace character, so "   " fails and " a" passes, and Size caps the length
     * at 100.
     */
    @VaadinTableColumn(
	    header = "Название группы",
	    visible = true,
	    width = 0
    )
    @Size(max = 100, message = "Максимальная длина строки 100 символов")
    @NotNull(message = "Заполните название групы акций")
    @Pattern(regexp = "^(?=\\s*\\S).*$", message = "Не заполнено название группы")
    private String name;

    /**
     * sum has a lower bound of 0 but no upper DecimalMax, so Digits alone caps it at 18 integer
     * and 2 fraction digits: 10.50 passes and 10.505 fails.
     */
    @VaadinTableColumn(
	    header = "Номинал",
	    visible = true,
	    width = 100
    )
    @DecimalMin(value = "0", message = "Минимальное значение в этом поле 0")
    @Digits(integer = 18, fraction = 2, message = "Разрешается 18 знаков перед запятой и два знака после запятой")
    private BigDecimal sum;

    /**
     * Apart from the three decimal amounts, the fields from here to the end have no table column
     * and no validation, so they accept any value, including null.
     */
    private Integer inputmask;

    private Integer fullyspend;

    private Integer skiplastsymbol;
    
    private String tmccode;

    /**
     * minsum, maxsum and multiplesum share one rule set of not below 0 and at most 11 integer and
     * 2 fraction digits, so 99999999999.99 is the largest value that passes; null passes too.
     */
    @Digits(integer = 11, fraction = 2, message = "Разрешается 11 знаков перед запятой и два знака после запятой")
    @DecimalMin(value = "0", message = "Минимальное значение в этом поле 0")
    private BigDecimal minsum;
    
    @Digits(integer = 11, fraction = 2, message = "Разрешается 11 знаков перед запятой и два знака после запятой")
    @DecimalMin(value = "0", message = "Минимальное значение в этом поле 0")
    private BigDecimal maxsum;
    
    @Digits(integer = 11, fraction = 2, message = "Разрешается 11 знаков перед запятой и два знака после запятой")
    @DecimalMin(value = "0", message = "Минимальное значение в этом поле 0")
    private BigDecimal multiplesum;
    
    private Integer deptcode;
    
    private Integer vatcode;
    
    private Integer paymentobject;
    
    private String discountcampaign;

    /**
     * String and Integer fields are compared with equals, so for them null matches only null, and
     * the two fields prefix and discountcampaign are never compared.
     */
    @Override
    public boolean equals(Object o){
	if(this == o) return true;
	// isInstance returns false for null and accepts subclasses, so a subclass instance can compare
	// equal to this one.
	if(!VOCertificateGroup.class.isInstance(o)) return false;
	final VOCertificateGroup that = (VOCertificateGroup) o;
	if(code != null ? !(code.equals(that.code)) : that.code != null) return false;

	// Decimal fields are compared by value (scale ignored); null equals only null
	if(rangefrom != null
		? (that.rangefrom == null || rangefrom.compareTo(that.rangefrom) != 0)
		: that.rangefrom != null)
		return false;

	if(rangeto != null
		? (that.rangeto == null || rangeto.compareTo(that.rangeto) != 0)
		: that.rangeto != null)
		return false;

	if (sum != null
		? (that.sum == null || sum.compareTo(that.sum) != 0)
		: that.sum != null)
		return false;

	if (minsum != null
		? (that.minsum == null || minsum.compareTo(that.minsum) != 0)
		: that.minsum != null)
		return false;

	if (maxsum != null
		? (that.maxsum == null || maxsum.compareTo(that.maxsum) != 0)
		: that.maxsum != null)
		return false;

	if (multiplesum != null
		? (that.multiplesum == null || multiplesum.compareTo(that.multiplesum) != 0)
		: that.multiplesum != null)
		return false;

	if (deptcode != null ? !deptcode.equals(that.deptcode) : that.deptcode != null) return false;
	if (name != null ? !name.equals(that.name) : that.name != null) return false;
	if (inputmask != null ? !inputmask.equals(that.inputmask) : that.inputmask != null) return false;
	if (fullyspend != null ? !fullyspend.equals(that.fullyspend) : that.fullyspend != null) return false;
	if (skiplastsymbol != null ? !skiplastsymbol.equals(that.skiplastsymbol) : that.skiplastsymbol != null) return false;
	if (tmccode != null ? !tmccode.equals(that.tmccode) : that.tmccode != null) return false;
	if (vatcode != null ? !vatcode.equals(that.vatcode) : that.vatcode != null) return false;
	if (paymentobject != null ? !paymentobject.equals(that.paymentobject) : that.paymentobject != null) return false;

	return true;
    }

    /**
     * Builds the hash with a 31-multiplier chain over the same fifteen fields that equals
     * compares, with each null adding 0; int overflow simply wraps around.
     */
    @Override
    public int hashCode(){
	int result = code != null ? code.hashCode() : 0;
	// Decimal fields hash the text from toPlainString, so a value of 1E+2 contributes the hash of
	// the string "100".
	result = 31 * result + (rangefrom != null ? rangefrom.toPlainString().hashCode() : 0); 
	result = 31 * result + (rangeto != null ? rangeto.toPlainString().hashCode() : 0);
	result = 31 * result + (name != null ? name.hashCode() : 0);
	result = 31 * result + (sum != null ? sum.toPlainString().hashCode() : 0);
	result = 31 * result + (inputmask != null ? inputmask.hashCode() : 0);
	result = 31 * result + (fullyspend != null ? fullyspend.hashCode() : 0);
	result = 31 * result + (skiplastsymbol != null ? skiplastsymbol.hashCode() : 0);
	result = 31 * result + (tmccode != null ? tmccode.hashCode() : 0);
	result = 31 * result + (minsum != null ? minsum.toPlainString().hashCode() : 0);
	result = 31 * result + (maxsum != null ? maxsum.toPlainString().hashCode() : 0);
	result = 31 * result + (multiplesum != null ? multiplesum.toPlainString().hashCode() : 0);
	result = 31 * result + (deptcode != null ? deptcode.hashCode() : 0);
	result = 31 * result + (vatcode != null ? vatcode.hashCode() : 0);
	result = 31 * result + (paymentobject != null ? paymentobject.hashCode() : 0);
	return result;
    }

    /**
     * Getters return the stored references unchanged; BigDecimal and String are immutable, so
     * callers cannot change this object's state through them.
     */
    public String getCode() {
	return code;
    }

    public BigDecimal getRangefrom() {
	return rangefrom;
    }

    public BigDecimal getRangeto() {
	return rangeto;
    }

    public String getPrefix() {
	return prefix;
    }

    public String getName() {
	return name;
    }

    public BigDecimal getSum() {
	return sum;
    }

    public Integer getInputmask() {
	return inputmask;
    }

    public Integer getFullyspend() {
	return fullyspend;
    }

    public Integer getSkiplastsymbol() {
	return skiplastsymbol;
    }

    public String getTmccode() {
	return tmccode;
    }

    public BigDecimal getMinsum() {
	return minsum;
    }

    public BigDecimal getMaxsum() {
	return maxsum;
    }

    public BigDecimal getMultiplesum() {
	return multiplesum;
    }

    public Integer getDeptcode() {
	return deptcode;
    }

    public Integer getVatcode() {
	return vatcode;
    }

    public Integer getPaymentobject() {
	return paymentobject;
    }

    public String getDiscountcampaign() {
	return discountcampaign;
    }

    /**
     * Setters store values with no checks; changing a field that hashCode uses while the instance
     * is held in a hash-based collection leaves it filed under its old hash.
     */
    public void setCode(String code) {
	this.code = code;
    }

    public void setRangefrom(BigDecimal rangefrom) {
	this.rangefrom = rangefrom;
    }

    public void setRangeto(BigDecimal rangeto) {
	this.rangeto = rangeto;
    }

    public void setPrefix(String prefix) {
	this.prefix = prefix;
    }

    public void setName(String name) {
	this.name = name;
    }

    public void setSum(BigDecimal sum) {
	this.sum = sum;
    }

    public void setInputmask(Integer inputmask) {
	this.inputmask = inputmask;
    }

    public void setFullyspend(Integer fullyspend) {
	this.fullyspend = fullyspend;
    }

    public void setSkiplastsymbol(Integer skiplastsymbol) {
	this.skiplastsymbol = skiplastsymbol;
    }

    public void setTmccode(String tmccode) {
	this.tmccode = tmccode;
    }

    public void setMinsum(BigDecimal minsum) {
	this.minsum = minsum;
    }

    public void setMaxsum(BigDecimal maxsum) {
	this.maxsum = maxsum;
    }

    public void setMultiplesum(BigDecimal multiplesum) {
	this.multiplesum = multiplesum;
    }

    public void setDeptcode(Integer deptcode) {
	this.deptcode = deptcode;
    }

    public void setVatcode(Integer vatcode) {
	this.vatcode = vatcode;
    }

    public void setPaymentobject(Integer paymentobject) {
	this.paymentobject = paymentobject;
    }

    /**
     * discountcampaign takes no part in equals or hashCode, so setting it never changes equality
     * or the hash.
     */
    public void setDiscountcampaign(String discountcampaign) {
	this.discountcampaign = discountcampaign;
    }
}
