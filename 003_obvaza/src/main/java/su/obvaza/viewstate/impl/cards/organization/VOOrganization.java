/*
 * Serializable value object holding an organization's address, registration, tax and banking
 * fields. Lombok @Data generates its accessors, and toString is written by hand to show only the
 * name.
 */
package su.obvaza.viewstate.impl.cards.organization;

import java.io.Serializable;

import lombok.Data;

@Data
public class VOOrganization implements Serializable {

    /**
     * A shared placeholder instance with code "-1", set up in the static block below.
     */
    public static final VOOrganization UNKNOWN_ORGANIZATION = new VOOrganization();

    static {
        UNKNOWN_ORGANIZATION.setCode("-1");
        UNKNOWN_ORGANIZATION.setName("Организация не найдена в базе");
    }


    private String code;
    private String name;
    private String registeredAddress;
    private String correspondenceAddress;
    private String ogrn;
    private String inn;
    private String kpp;
    private String okpo;
    private String operatingAccount;
    private String bank;
    private String correspondingAccount;
    private String bik;
    private String receiver;
    private String customer;
    private String payer;
    private String deliveryAddress;

    @Override
    public String toString() {
        // For example, the name "Acme" gives "[Acme]", and a null name gives "[Не указано]".
        final StringBuilder sb = new StringBuilder("[");
        sb.append(name != null ? this.name : "Не указано");
        sb.append(']');
        return sb.toString();
    }

}
