/*
 * Lists the sources a verification can be entered from, each with an integer code and a Russian
 * label; MANUAL is the default. The codes 1, 2, 4 and 8 are distinct powers of two, so each uses
 * its own bit. The lookup matches only exact codes, so a combined value such as 3 finds nothing.
 */
package su.obvaza.viewstate.impl.cards.cardgroup.verification;

import java.util.Objects;

public enum InputSourceVerification
{
    MANUAL(1, "Вручную"),
    BARCODES_SCANER(2, "Сканер штрих-кодов"),
    CARD_READER(4, "Ридер карт"),
    BANK_TERMINAL(8, "Банковский терминал");


    public static final InputSourceVerification DEFAULT_VALUE = MANUAL;

    private Integer value;
    private String description;


    InputSourceVerification(Integer value, String description)
    {
        this.value = value;
        this.description = description;
    }


    /**
     * Linear scan over the constants. It returns null for null or for any code not listed.
     */
    public static InputSourceVerification getInputMaskByValue(Integer value)
    {
        for (InputSourceVerification inputMaskVerification : InputSourceVerification.values())
        {
            if (Objects.equals(inputMaskVerification.getValue(), value))
            {
                return inputMaskVerification;
            }
        }
        return null;
    }


    public Integer getValue()
    {
        return value;
    }


    public String getDescription()
    {
        return description;
    }
}
