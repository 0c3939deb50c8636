/*
 * Holds one card group's settings as a serializable bean that backs a Vaadin table. Bean
 * Validation annotations limit string lengths and numeric ranges, and table annotations pick which
 * fields show as columns. Plain setters and getters carry every field. Equality compares all
 * scalar fields, and getCardModeName turns the numeric card mode into a display label. A shared
 * UNKNOWN_CARD_GROUP instance stands for a group that could not be found.
 */
package su.obvaza.viewstate.impl.cards.vo;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Collection;
import java.util.Objects;

import javax.validation.constraints.DecimalMax;
import javax.validation.constraints.DecimalMin;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import su.obvaza.loyalty.api.models.cards.CardGroupVerification;
import su.obvaza.loyalty.api.models.cards.CardGroupTypes;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableBean;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableColumn;

@VaadinTableBean
public class VOCardGroup implements Serializable {

	/**
	 * A single mutable instance shared by all callers, so calling a setter on it changes it
	 * everywhere it is used. The static block below fills it in once, when the class loads.
	 */
	public static final VOCardGroup UNKNOWN_CARD_GROUP = new VOCardGroup();
	static {
		// An id of -1 lies outside the 0 to Integer.MAX_VALUE range that the validator checks on
		// idCardGroup.
		UNKNOWN_CARD_GROUP.setIdCardGroup(-1);
		UNKNOWN_CARD_GROUP.setName("Группа карт не найдена в базе");
	}

	/**
	 * The bound string is built by concatenation, so the max is "2147483647". Together with the
	 * min it allows ids from 0 to 2147483647 inclusive.
	 */
	@VaadinTableColumn(header = "Код", visible = true, width = 0)
	@DecimalMax(value = Integer.MAX_VALUE + "", message = "Максимальное значение "
					+ "в этом поле " + Integer.MAX_VALUE)
	@DecimalMin(value = "0", message = "Минимальное значение в этом поле 0")
	private Integer idCardGroup;
	@VaadinTableColumn(header = "Название группы", visible = true, width = 0)
	@Size(max = 200, message = "Максимальная длина строки 200 символов")
	@NotNull(message = "Заполните название групы акций")
	private String name;
	@Size(max = 200, message = "Максимальная длина строки 200 символов")
	private String text;
	@VaadinTableColumn(header = "Тип карт", visible = true, width = 0)
	private Integer cardmode;
	@Size(max = 200, message = "Максимальная длина строки 200 символов")
	private String prefixbeg;
	@Size(max = 200, message = "Максимальная длина строки 200 символов")
	private String prefixend;
	private Integer lenbeg;
	private Integer lenend;
	private Integer inputmask;
	private Integer currencyCode;
	private Integer discounttype;
	@DecimalMax(value = "100", message = "Максимальное значение в этом поле 100")
	@DecimalMin(value = "0", message = "Минимальное значение в этом поле 0")
	private BigDecimal discountvalue;
	@Size(max = 200, message = "Максимальная длина строки 200 символов")
	private String pattern;
	@Size(max = 200, message = "Максимальная длина строки 200 символов")
	private String regexrule;
	private Integer bonususecase;
	private Boolean showinfo;
	private Boolean notaddemptycard;
	private Boolean printinfo;
	/**
	 * This column gets a width of 200, where every other column here passes 0.
	 */
	@VaadinTableColumn(header = "Маска номеров карт", visible = true, width = 200)
	@Size(max = 200, message = "Максимальная длина строки 200 символов")
	private String regexpattern;
	private Integer searchrule;

	/**
	 * Left out of toString, equals and hashCode, so two groups with different verification lists
	 * can still be equal.
	 */
	private Collection<CardGroupVerification> cardGroupVerifications;

	@Override
	public String toString() {
		// The text shows only the name: a name of "Gold" gives "[Gold]", and a null name gives
		// "[null]".
		StringBuilder sb = new StringBuilder("[");
		sb.append(name).append(']');
		return sb.toString();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The check uses getClass rather than instanceof, so an instance of a subclass never
		// equals a plain VOCardGroup.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		VOCardGroup cardGroup = (VOCardGroup) o;
		// discountvalue goes through CompareNumeric.equalBigDecimal instead of Objects.equals,
		// whose BigDecimal.equals treats 5.0 and 5.00 as different. Every other scalar field is
		// compared with Objects.equals, which treats two nulls as equal.
		return Objects.equals(idCardGroup, cardGroup.idCardGroup) && Objects
				.equals(name, cardGroup.name) && Objects.equals(text,
				cardGroup.text) && Objects.equals(cardmode, cardGroup.cardmode)
				&& Objects.equals(prefixbeg, cardGroup.prefixbeg) && Objects
				.equals(prefixend, cardGroup.prefixend) && Objects.equals(lenbeg,
				cardGroup.lenbeg) && Objects.equals(lenend, cardGroup.lenend)
				&& Objects.equals(inputmask, cardGroup.inputmask) && Objects
				.equals(currencyCode, cardGroup.currencyCode) && Objects.equals(
				discounttype, cardGroup.discounttype) && CompareNumeric.equalBigDecimal(discountvalue,
				cardGroup.discountvalue) && Objects.equals(pattern,
				cardGroup.pattern) && Objects.equals(regexrule,
				cardGroup.regexrule) && Objects.equals(bonususecase,
				cardGroup.bonususecase) && Objects.equals(showinfo,
				cardGroup.showinfo) && Objects.equals(notaddemptycard,
				cardGroup.notaddemptycard) && Objects.equals(printinfo,
				cardGroup.printinfo) && Objects.equals(regexpattern,
				cardGroup.regexpattern) && Objects.equals(searchrule,
				cardGroup.searchrule);
	}

	@Override
	public int hashCode() {
		// The hash covers every field that equals compares except searchrule. Groups that differ
		// only in searchrule share a hash but still compare unequal.
		return Objects.hash(idCardGroup, name, text, cardmode, prefixbeg, prefixend,
				lenbeg, lenend, inputmask, currencyCode, discounttype, discountvalue,
				pattern, regexrule, bonususecase, showinfo, notaddemptycard, printinfo,
				regexpattern);
	}

	public String getCardModeName() {
		// A null mode gets its own fixed label and is never passed to the lookup below.
		if (cardmode == null) {
			return "Не указано";
		}
		// When the lookup returns null for a code it does not know, that case gets a second,
		// separate label, so a missing mode and an unknown mode display differently.
		final CardGroupTypes groupType = CardGroupTypes.getCardGroupType(cardmode);
		return groupType == null ?
									"Неизвестный тип" :
									groupType.getName();
	}

	///////////////////// SETTERS ////////////////////////////////
	public void setIdCardGroup(Integer idCardGroup) {
		// Setters store values without checking them. The annotation limits apply only when a
		// validator runs on the bean.
		this.idCardGroup = idCardGroup;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setCardmode(Integer cardmode) {
		this.cardmode = cardmode;
	}

	public void setPrefixbeg(String prefixbeg) {
		this.prefixbeg = prefixbeg;
	}

	public void setPrefixend(String prefixend) {
		this.prefixend = prefixend;
	}

	public void setLenbeg(Integer lenbeg) {
		this.lenbeg = lenbeg;
	}

	public void setLenend(Integer lenend) {
		this.lenend = lenend;
	}

	public void setInputmask(Integer inputmask) {
		this.inputmask = inputmask;
	}

	public void setCurrencyCode(Integer currencyCode) {
		this.currencyCode = currencyCode;
	}

	public void setDiscounttype(Integer discounttype) {
		this.discounttype = discounttype;
	}

	/**
	 * The value is stored with its scale as given, so 5.0 and 5.00 stay different objects here.
	 */
	public void setDiscountvalue(BigDecimal discountvalue) {
		this.discountvalue = discountvalue;
	}

	public void setPattern(String pattern) {
		this.pattern = pattern;
	}

	public void setRegexrule(String regexrule) {
		this.regexrule = regexrule;
	}

	public void setBonususecase(Integer bonususecase) {
		this.bonususecase = bonususecase;
	}

	public void setShowinfo(Boolean showinfo) {
		this.showinfo = showinfo;
	}

	public void setNotaddemptycard(Boolean notaddemptycard) {
		this.notaddemptycard = notaddemptycard;
	}

	public void setPrintinfo(Boolean printinfo) {
		this.printinfo = printinfo;
	}

	public void setRegexpattern(String regexpattern) {
		this.regexpattern = regexpattern;
	}

	public void setSearchrule(Integer searchrule) {
		this.searchrule = searchrule;
	}

	/**
	 * The field keeps the reference that is passed in, so later changes to that collection show
	 * through this bean.
	 */
	public void setCardGroupVerifications(Collection<CardGroupVerification> cardGroupVerifications) {
		this.cardGroupVerifications = cardGroupVerifications;
	}

	/////////////////////////GETTERS///////////////////////////////////
	public Integer getIdCardGroup() {
		return idCardGroup;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public Integer getCardmode() {
		return cardmode;
	}

	public String getPrefixbeg() {
		return prefixbeg;
	}

	public String getPrefixend() {
		return prefixend;
	}

	public Integer getLenbeg() {
		return lenbeg;
	}

	public Integer getLenend() {
		return lenend;
	}

	public Integer getInputmask() {
		return inputmask;
	}

	public Integer getCurrencyCode() {
		return currencyCode;
	}

	public Integer getDiscounttype() {
		return discounttype;
	}

	public BigDecimal getDiscountvalue() {
		return discountvalue;
	}

	public String getPattern() {
		return pattern;
	}

	public String getRegexrule() {
		return regexrule;
	}

	public Integer getBonususecase() {
		return bonususecase;
	}

	public Boolean getShowinfo() {
		return showinfo;
	}

	public Boolean getNotaddemptycard() {
		return notaddemptycard;
	}

	public Boolean getPrintinfo() {
		return printinfo;
	}

	public String getRegexpattern() {
		return regexpattern;
	}

	public Integer getSearchrule() {
		return searchrule;
	}

	/**
	 * Returns the stored reference itself, or null if no collection was ever set.
	 */
	public Collection<CardGroupVerification> getCardGroupVerifications() {
		return cardGroupVerifications;
	}
}
