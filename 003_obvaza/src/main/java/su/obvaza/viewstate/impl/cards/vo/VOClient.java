/*
 * Holds one loyalty-program client's card data as a serializable value object that carries Bean
 * Validation constraints, a Jackson property-name mapping and table-column annotations on its
 * fields. Each new instance starts with a random UUID id, empty strings for most text fields and
 * the current time for all four dates. equals and hashCode work on field values, with
 * voOrganization left out. Five boolean accessors read individual bits of the options integer.
 * UNKNOWN_CLIENT is a single shared placeholder built once when the class loads.
 */
package su.obvaza.viewstate.impl.cards.vo;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigInteger;
import java.util.Date;
import java.util.Objects;
import java.util.UUID;

import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Pattern;
import javax.validation.constraints.Size;

import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableBean;
import su.obvaza.loyalty.vaadin.utils.tablehelper.VaadinTableColumn;
import su.obvaza.viewstate.impl.cards.organization.VOOrganization;

@VaadinTableBean
public class VOClient implements Serializable {

    /**
     * The whole group is optional, so an empty string matches. Otherwise it takes an optional
     * leading '+' and then 2 to 15 digits: "79991234567" passes, while "+7", "+" and "8-999" fail.
     */
    public static final String PHONE_NUMBER_REGEX = "^(\\+?[0-9]{2,15})?$";
    public static final String PHONE_NUMBER_REGEX_VIOLATION_MESSAGE = "Телефонный номер может содержать только знак '+' и от 2 до 15 цифр.";

    /**
     * Фиктивный клиент-заглушка для случаев, когда клиент не найден в базе.
     */
    public static final VOClient UNKNOWN_CLIENT;
    static {
        // Runs once at class load. The fixed id overwrites the random UUID the constructor
        // assigned, so the placeholder's id stays the same between runs. Every other field keeps
        // its default.
        UNKNOWN_CLIENT = new VOClient();
        UNKNOWN_CLIENT.setIdClient("dummy-id-from-lm-erroniously-saved");
        UNKNOWN_CLIENT.setName("Клиент не найден в базе");
    }

    /**
     * Each instance gets a fresh random id, so two separately constructed clients are never equal
     * under equals until setIdClient gives them the same id.
     */
    private String idClient = UUID.randomUUID().toString();
    /**
     * The default "" is not null but is shorter than 2 characters, so a freshly built client fails
     * validation until a real name is set.
     */
    @NotNull(message = "Не заполнено имя клиента")
    @Size(min = 2, max = 200, message = "Строка не должна быть короче 2 символов и длиннее 200.")
    @VaadinTableColumn(header = "Имя", visible = true, width = 0)
    private String name = "";
    @Size(max = 200, message = "Строка не должна быть длиннее 200 символов.")
    @VaadinTableColumn(header = "Фамилия", visible = true, width = 0)
    private String lastname;
    @Size(max = 200, message = "Строка не должна быть длиннее 200 символов.")
    @VaadinTableColumn(header = "Отчество", visible = true, width = 0)
    private String patronymic;
    @VaadinTableColumn(header = "Заметки", visible = false, width = 0)
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    private String text = "";
    /**
     * Only 0 and 1 pass validation. isMale reads 0 and isFemale reads 1. A null value makes both
     * of them return false.
     */
    @VaadinTableColumn(header = "Пол", visible = false, width = 0)
    @Min(value = 0)
    @Max(value = 1)
    private Integer sex;
    /**
     * The birthday and the three special dates default to the instant of construction, and equals
     * compares them to the millisecond.
     */
    @VaadinTableColumn(header = "День рождения", visible = false, width = 0)
    private Date birthday = new Date();
    private Date specialDate1 = new Date();
    private Date specialDate2 = new Date();
    private Date specialDate3 = new Date();
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    private String specialDate1Name = "";
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    private String specialDate2Name = "";
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    private String specialDate3Name = "";
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    private String zipCode = "";
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    private String address = "";
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    private String email = "";
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    private String webPage = "";
    @VaadinTableColumn(header = "Телефон", visible = true, width = 0)
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    @Pattern(regexp = VOClient.PHONE_NUMBER_REGEX, message = VOClient.PHONE_NUMBER_REGEX_VIOLATION_MESSAGE)
    private String phoneNumber = "";
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    private String inn = "";
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    private String document = "";
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    private String okpo = "";
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    private String okpd = "";
    @Size(max = 200, message = "Максимальная длина строки 200 символов")
    private String occupation = "";
    /**
     * Bean Validation checks the numeric value of the BigInteger, so the range is 0 to 2000000000
     * inclusive. A null value passes.
     */
    @Min(value = 0, message = "Неотрецательное число")
    @Max(value = 2000000000, message = "Не больше 2000000000")
    private BigInteger childrenCount;
    private String extendedOptions = "";
    /**
     * Starts at 0 and is only changed through setChanged. It takes part in equals and hashCode.
     */
    private Integer changed = 0;
    @Size(max = 100, message = "Строка не должна быть длиннее 100 символов.")
    private String codeWord = "";

    /**
     * Unlike most string fields it defaults to null, and it allows up to 255 characters.
     */
    @VaadinTableColumn(header = "Идентификатор клиента", visible = false, width = 200)
    @Size(max = 255, message = "Строка не должна быть длиннее 255 символов.")
    private String userId;

    // В JSON поле называется "organizationcode" (в нижнем регистре)
    @Size(max = 250, message = "Максимальная длина строки 250 символов")
    @JsonProperty("organizationcode")
    private String organizationCode = "";
    /**
     * Defaults to null, carries no constraints and takes part in equals and hashCode.
     */
    private Integer subscriptionadj;
    /**
     * The only instance field outside both equals and hashCode, so two clients linked to different
     * organizations can still be equal.
     */
    private VOOrganization voOrganization;

    /**
     * A bit mask read by isSendToEmail (0x01), isEmailChecked (0x02), isSendToPhone (0x04),
     * isPhoneChecked (0x08) and isAlwaysPrintCheck (0x10). Higher bits are not read here.
     */
    private Integer options = 0;
    /**
     * Defaults to 0 and is compared and hashed like options. No method here interprets its bits.
     */
    private Integer communications = 0;

    /**
     * Shows only the name in square brackets: name "Ivan" gives "[Ivan]" and a null name gives
     * "[null]".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[");
        builder.append(name).append("]");
        return builder.toString();
    }

    /**
     * The getClass comparison means an instance of a subclass is never equal to a plain VOClient.
     * Every field except voOrganization is compared null-safely with Objects.equals, and
     * childrenCount also goes through CompareNumeric.equalBigInteger.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        VOClient voClient = (VOClient) o;
        return Objects.equals(idClient, voClient.idClient)
               && Objects.equals(name, voClient.name)
               && Objects.equals(lastname, voClient.lastname)
               && Objects.equals(patronymic, voClient.patronymic)
               && Objects.equals(text, voClient.text)
               && Objects.equals(sex, voClient.sex)
               && Objects.equals(birthday, voClient.birthday)
               && Objects.equals(specialDate1, voClient.specialDate1)
               && Objects.equals(specialDate2, voClient.specialDate2)
               && Objects.equals(specialDate3, voClient.specialDate3)
               && Objects.equals(specialDate1Name, voClient.specialDate1Name)
               && Objects.equals(specialDate2Name, voClient.specialDate2Name)
               && Objects.equals(specialDate3Name, voClient.specialDate3Name)
               && Objects.equals(zipCode, voClient.zipCode)
               && Objects.equals(address, voClient.address)
               && Objects.equals(email, voClient.email)
               && Objects.equals(webPage, voClient.webPage)
               && Objects.equals(phoneNumber, voClient.phoneNumber)
               && Objects.equals(inn, voClient.inn)
               && Objects.equals(document, voClient.document)
               && Objects.equals(okpo, voClient.okpo)
               && Objects.equals(okpd, voClient.okpd)
               && Objects.equals(occupation, voClient.occupation)
               && Objects.equals(userId, voClient.userId)
               && Objects.equals(childrenCount, voClient.childrenCount)
               && CompareNumeric.equalBigInteger(childrenCount, voClient.childrenCount)
               && Objects.equals(extendedOptions, voClient.extendedOptions)
               && Objects.equals(changed, voClient.changed)
               && Objects.equals(codeWord, voClient.codeWord)
            && Objects.equals(organizationCode, voClient.organizationCode)
            && Objects.equals(subscriptionadj, voClient.subscriptionadj)
            && Objects.equals(options, voClient.options)
            && Objects.equals(communications, voClient.communications)
            ;

    }

    /**
     * Hashes a subset of the fields that equals compares. It leaves out lastname and patronymic as
     * well as voOrganization, so equal clients still get equal hashes. Changing any hashed field
     * through a setter changes the hash of an object that is already stored in a hash-based
     * collection.
     */
    @Override
    public int hashCode() {
        return Objects.hash(
                idClient,
                name,
                text,
                sex,
                birthday,
                specialDate1,
                specialDate2,
                specialDate3,
                specialDate1Name,
                specialDate2Name,
                specialDate3Name,
                zipCode,
                address,
                email,
                webPage,
                phoneNumber,
                inn,
                document,
                okpo,
                okpd,
                occupation,
                childrenCount,
                extendedOptions,
                changed,
                codeWord,
                userId,
            organizationCode,
            subscriptionadj,
            options,
            communications);
    }

    /**
     * The null check comes first because comparing a null Integer with the int 0 would unbox it
     * and throw NullPointerException.
     */
    public boolean isMale() {
        return sex != null && sex == 0;
    }

    public boolean isFemale() {
        return sex != null && sex == 1;
    }

    /**
     * A null mask counts as no flags set. Example: options = 5 (binary 101) makes this and
     * isSendToPhone true, and isEmailChecked false.
     */
    public boolean isSendToEmail() {
        if (options == null) {
            return false;
        }
        return (options & 0x01) != 0;
    }

    /**
     * Tests bit 0x02. With options = 2 only this flag is true, and with options = 3 isSendToEmail
     * is true as well.
     */
    public boolean isEmailChecked() {
        if (options == null) {
            return false;
        }
        return (options & 0x02) != 0;
    }

    /**
     * Tests bit 0x04, independently of the other flags.
     */
    public boolean isSendToPhone() {
        if (options == null) {
            return false;
        }
        return (options & 0x04) != 0;
    }

    /**
     * Tests bit 0x08. For example, options = 12 sets both this flag and isSendToPhone.
     */
    public boolean isPhoneChecked() {
        if (options == null) {
            return false;
        }
        return (options & 0x08) != 0;
    }

    /**
     * Tests bit 0x10, the highest bit the class reads. With options = 31 all five flags are true.
     */
    public boolean isAlwaysPrintCheck() {
        if (options == null) {
            return false;
        }
        return (options & 0x10) != 0;
    }

    public String getIdClient() {
        return idClient;
    }

    public String getName() {
        return name;
    }

    public String getLastname() {
        return lastname;
    }

    public String getPatronymic() {
        return patronymic;
    }

    public String getText() {
        return text;
    }

    public Integer getSex() {
        return sex;
    }

    public Date getBirthday() {
        return birthday;
    }

    public Date getSpecialDate1() {
        return specialDate1;
    }

    public Date getSpecialDate2() {
        return specialDate2;
    }

    public Date getSpecialDate3() {
        return specialDate3;
    }

    public String getSpecialDate1Name() {
        return specialDate1Name;
    }

    public String getSpecialDate2Name() {
        return specialDate2Name;
    }

    public String getSpecialDate3Name() {
        return specialDate3Name;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getAddress() {
        return address;
    }

    public String getEmail() {
        return email;
    }

    public String getWebPage() {
        return webPage;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getInn() {
        return inn;
    }

    public String getDocument() {
        return document;
    }

    public String getOkpo() {
        return okpo;
    }

    public String getOkpd() {
        return okpd;
    }

    public String getOccupation() {
        return occupation;
    }

    public BigInteger getChildrenCount() {
        return childrenCount;
    }

    public String getExtendedOptions() {
        return extendedOptions;
    }

    public Integer getChanged() {
        return changed;
    }

    public String getCodeWord() {
        return codeWord;
    }

    public String getUserId() {
        return userId;
    }

    public String getOrganizationCode() {
        return organizationCode;
    }

    public Integer getSubscriptionadj() {
        return subscriptionadj;
    }

    public VOOrganization getVoOrganization() {
        return voOrganization;
    }

    public Integer getOptions() {
        return options;
    }

    public Integer getCommunications() {
        return communications;
    }

    /**
     * Replaces the generated UUID. Because idClient is part of equals and hashCode, changing it
     * changes both.
     */
    public void setIdClient(String idClient) {
        this.idClient = idClient;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public void setPatronymic(String patronymic) {
        this.patronymic = patronymic;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public void setSpecialDate1(Date specialDate1) {
        this.specialDate1 = specialDate1;
    }

    public void setSpecialDate2(Date specialDate2) {
        this.specialDate2 = specialDate2;
    }

    public void setSpecialDate3(Date specialDate3) {
        this.specialDate3 = specialDate3;
    }

    public void setSpecialDate1Name(String specialDate1Name) {
        this.specialDate1Name = specialDate1Name;
    }

    public void setSpecialDate2Name(String specialDate2Name) {
        this.specialDate2Name = specialDate2Name;
    }

    public void setSpecialDate3Name(String specialDate3Name) {
        this.specialDate3Name = specialDate3Name;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setWebPage(String webPage) {
        this.webPage = webPage;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setInn(String inn) {
        this.inn = inn;
    }

    public void setDocument(String document) {
        this.document = document;
    }

    public void setOkpo(String okpo) {
        this.okpo = okpo;
    }

    public void setOkpd(String okpd) {
        this.okpd = okpd;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setChildrenCount(BigInteger childrenCount) {
        this.childrenCount = childrenCount;
    }

    public void setExtendedOptions(String extendedOptions) {
        this.extendedOptions = extendedOptions;
    }

    public void setChanged(Integer changed) {
        this.changed = changed;
    }

    public void setCodeWord(String codeWord) {
        this.codeWord = codeWord;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Carries the same JSON name as the field, so the setter and the field both map to the
     * lowercase "organizationcode" key when Jackson deserializes.
     */
    @JsonProperty("organizationcode")
    public void setOrganizationCode(String organizationCode) {
        this.organizationCode = organizationCode;
    }

    public void setSubscriptionadj(Integer subscriptionadj) {
        this.subscriptionadj = subscriptionadj;
    }

    public void setVoOrganization(VOOrganization voOrganization) {
        this.voOrganization = voOrganization;
    }

    /**
     * Passing null is allowed and makes every flag accessor return false, instead of throwing on
     * unboxing.
     */
    public void setOptions(Integer options) {
        this.options = options;
    }

    public void setCommunications(Integer communications) {
        this.communications = communications;
    }
}
