/*
 * Spring Boot entry point for both standalone and servlet-container starts. It loads the version
 * and Consul property files and scans the listed packages for beans. Either path activates the
 * "webapp" profile in addition to any others.
 */
package su.obvaza.loyalty.boot.webapp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.support.SpringBootServletInitializer;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.PropertySource;
import org.springframework.context.annotation.PropertySources;

@SpringBootApplication
@PropertySources({
		// Both files must be on the classpath, because these sources are not marked as ignorable
		// when missing.
		@PropertySource("classpath:version.properties"),
		@PropertySource("classpath:loyalty-management-consul.properties"),
})

@ComponentScan(basePackages = {
		"su.obvaza.loyalty.plugins",
		"su.obvaza.loyalty.freemarker",
		"su.obvaza.loyalty.util.service",
		"su.obvaza.loyalty.config",
		"su.obvaza.loyalty.boot.webapp",
		"su.obvaza.loyalty.vaadin.ui",
		"su.obvaza.viewstate",
		"su.obvaza.loyalty.domain.sequences",
		"su.obvaza.loyalty.service",
		"su.obvaza.loyalty.api",
		"su.obvaza.loyalty.commoncore"
})

public class LoyaltyApplication extends SpringBootServletInitializer{
	private final static Logger log = LoggerFactory.getLogger(LoyaltyApplication.class);

	public static void main(String[] args) {
		SpringApplication app = new SpringApplication(LoyaltyApplication.class);

        // Additional profiles join those set through configuration instead of replacing them.
        app.setAdditionalProfiles("webapp");

        app.run(args);

		// These lines run only after run returns, that is, after the context has started.
		log.info("#####################################");
		log.info("## Obvaza:LoyaltyManagement started ##");
		log.info("#####################################");
		log.info("Go to http://localhost:8080/loyalty");
	}

	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        // Used when the application is deployed as a WAR to an external container, where main is
        // never called.
        application.profiles("webapp");

		return application;
	}

}
