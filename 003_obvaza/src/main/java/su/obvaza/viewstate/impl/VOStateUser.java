/*
 * Mutable holder for a session's user record plus client details: browser application, IP address,
 * operating system and session start time. Every field starts as null and has only a plain getter
 * and setter.
 */
package su.obvaza.viewstate.impl;

import java.util.Date;

import su.obvaza.loyalty.api.models.LoyaltyUser;

public class VOStateUser {

    private LoyaltyUser loyaltyUser;
    private String browserApplication;
    private String ipAdress;
    private Date startDateSession;
    private String os;

    public VOStateUser() {
    }

    public LoyaltyUser getLoyaltyUser() {
        return loyaltyUser;
    }

    public void setLoyaltyUser(LoyaltyUser loyaltyUser) {
        this.loyaltyUser = loyaltyUser;
    }

    public String getBrowserApplication() {
        return browserApplication;
    }

    public void setBrowserApplication(String browserApplication) {
        this.browserApplication = browserApplication;
    }

    public String getIpAdress() {
        return ipAdress;
    }

    public void setIpAdress(String ipAdress) {
        this.ipAdress = ipAdress;
    }

    /**
     * Returns the stored Date object itself, so changes made through the returned object also
     * change this holder.
     */
    public Date getStartDateSession() {
        return startDateSession;
    }

    public void setStartDateSession(Date startDateSession) {
        this.startDateSession = startDateSession;
    }

    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }
}
