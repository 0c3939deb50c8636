/*
 * Base for objects exposed to SpEL expressions as variables. The name defaults to the concrete
 * class's simple name, for example #CountersModule.
 */
package su.obvaza.viewstate.impl.cards.spel;

public abstract class SpELModule {

    private final String name;

    protected SpELModule() {
        this.name = this.getClass().getSimpleName();
    }

    protected SpELModule(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

}
