/*
 * Data holder for a cash-server client: three name parts, a birthday, three special dates each
 * with a matching name field, contact and postal data, tax and document codes, and integer option
 * fields. Lombok @Data builds equals and hashCode from every field, so two clients with the same
 * idclient but any other differing field are unequal.
 */
package su.obvaza.loyalty.api.models.cards;

import java.io.Serializable;
import java.util.Date;

import lombok.Data;

/**
 * Клиент кассового сервера.
 */
@Data
public class Client implements Serializable {

    private String idclient;
    private String name;
    private String lastname;
    private String patronymic;
    private String text;
    /** пол: 0 - мужской, 1 - женский */
    private Integer sex;
    private Date birthday;
    /**
     * Each specialdateN pairs with specialdateNname only by naming; nothing in the code ties them
     * together.
     */
    private Date specialdate1;
    private Date specialdate2;
    private Date specialdate3;
    private String specialdate1name;
    private String specialdate2name;
    private String specialdate3name;
    private String zipcode;
    private String address;
    private String email;
    private String webpage;
    private String phonenumber;
    private String inn;
    private String document;
    private String okpo;
    private String okpd;
    private String occupation;
    private Integer childrencount;
    private String extendedoptions;
    private String codeword;
    private String userid;
    private String organizationCode;
    private Integer subscriptionadj;
    private Integer options;
    private Integer communications;
}
