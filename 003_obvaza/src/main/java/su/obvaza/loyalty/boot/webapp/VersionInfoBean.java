/*
 * Exposes build metadata injected from loyaltymanagement.* properties and logs it once after
 * injection. Each value falls back to the literal "undefined" when its property is absent, except
 * the branch name, which falls back to an empty string. Callers read the values through getters,
 * and getBuildYear derives a year from the build time string. The properties API reference is only
 * held and handed out.
 */
package su.obvaza.loyalty.boot.webapp;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

import su.obvaza.loyalty.api.IPropertiesApi;

@Component
@Scope("singleton")
public class VersionInfoBean {

    private static final Logger log = LoggerFactory.getLogger(VersionInfoBean.class);

    @Autowired
    private IPropertiesApi propertiesApi;

    @Value("${loyaltymanagement.version:undefined}")
    private String version;

    @Value("${loyaltymanagement.revision:undefined}")
    private String revision;

    @Value("${loyaltymanagement.buildTime:undefined}")
    private String date;

    @Value("${loyaltymanagement.buildNumber:undefined}")
    private String buildNumber;

    @Value("${loyaltymanagement.buildState:undefined}")
    private String buildState;

    @Value("${loyaltymanagement.branchName:}")
    private String branchName;

    /**
     * Runs after field injection, so the logged values are the resolved properties or their
     * fallbacks; the revision goes to debug level only.
     */
    @PostConstruct
    private void init() {
        log.info("Build version: {}", version);
        log.debug("Build revision: {}", revision);
        log.info("Build datetime: {}", date);
        log.info("Build number {}", buildNumber);
        log.info("Build state {}", buildState);
        log.info("Branch name {}", branchName);
    }

    /**
     * Get build year by date value (first four characters of the date)
     * @return year - build year or empty value if date is not initialized
     */
    public String getBuildYear() {
        // Takes the first four characters of the build time with no format check, so the fallback
        // "undefined" yields "unde".
        String buildYear;
        // A null date yields an empty string rather than an exception.
        if (date == null) {
            buildYear = "";
        } else {
            try {
                buildYear = date.substring(0, 4);
            } catch (IndexOutOfBoundsException e) {
                // A value shorter than four characters, such as an empty property, makes substring
                // throw; it is rethrown as IllegalStateException carrying the raw value.
                throw new IllegalStateException(String.format("Error of parsing build date %s", date));
            }
        }
        return buildYear;
    }

    public IPropertiesApi getPropertiesApi() {
        return propertiesApi;
    }

    public String getVersion() {
        return version;
    }

    public String getRevision() {
        return revision;
    }

    public String getDate() {
        return date;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public String getBuildState() {
        return buildState;
    }

    public String getBranchName() {
        return branchName;
    }
}
