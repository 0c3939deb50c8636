/*
 * Holds a JavaScript snippet as a Java string. The snippet shows or hides the element with id
 * accordion-content when its anchor link is clicked, and hides it on any click outside both the
 * element and the link.
 */
package su.obvaza.loyalty.vaadin.utils.script;

/**
 * Скрипты для аккордеона.
 */
public final class AccordionScripts {

    /**
     * Throws even on reflective construction, because the class only carries a static script
     * string.
     */
    private AccordionScripts() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * The page-wide click listener skips clicks on the exact link element. The second listener is
     * attached to the first anchor whose href is #accordion-content; querySelector returns null if
     * that anchor is absent when the script runs, and the addEventListener call then throws.
     */
    public static String ATTACH_ACCORDION_SCRIPT = "    document.addEventListener('click', function(event) {\n" +
            "        const accordion = document.getElementById('accordion-content');\n" +
            "        const link = document.querySelector('a[href=\"#accordion-content\"]');\n" +
            "        \n" +
            "        if (event.target !== accordion && !accordion.contains(event.target) && event.target !== link) {\n" +
            "            accordion.style.display = 'none';\n" +
            "        }\n" +
            "    });\n" +
            "\n" +
            "    document.querySelector('a[href=\"#accordion-content\"]').addEventListener('click', function() {\n" +
            "        const accordion = document.getElementById('accordion-content');\n" +
            "        accordion.style.display = accordion.style.display === 'none' ? 'block' : 'none';\n" +
            "    });\n";
}
