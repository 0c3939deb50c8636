/*
 * Data holder for a cash-server organization's requisites: code and name, two addresses,
 * registration and tax codes, bank account details, and counterparty and delivery fields. All are
 * plain strings with no format checks.
 */
package su.obvaza.loyalty.api.models.cards;

import java.io.Serializable;

import lombok.Data;

/**
 * Организация кассового сервера.
 */
@Data
public class Organization implements Serializable {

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
}
