/*
 * Verification channel types, stored by constant name through TypeVerificationConverter; NONE is
 * the default.
 */
package su.obvaza.viewstate.impl.cards.cardgroup.verification;

public enum TypeVerification
{
    NONE,
    AUTO,
    SMS,
    PUSH,
    CARDSMOBILE,
    REST,
    TELEGRAM;

    public static final TypeVerification DEFAULT_VALUE = NONE;
}
