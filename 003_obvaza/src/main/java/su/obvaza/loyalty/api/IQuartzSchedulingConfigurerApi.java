/*
 * Exposes one call, updateCronUnloadExpression, which takes no arguments, returns nothing and
 * declares no exceptions.
 */
package su.obvaza.loyalty.api;

public interface IQuartzSchedulingConfigurerApi {
    void updateCronUnloadExpression();
}
