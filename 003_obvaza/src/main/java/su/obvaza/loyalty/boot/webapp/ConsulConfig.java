/*
 * Only when su.obvaza.discovery.enabled is "true", prefixes the Consul health check path with the
 * servlet context path; the returned Boolean bean exists just to make Spring run this step.
 */
package su.obvaza.loyalty.boot.webapp;

import javax.servlet.ServletContext;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.consul.discovery.ConsulDiscoveryProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class ConsulConfig {

    @Bean
    @ConditionalOnProperty(value = "su.obvaza.discovery.enabled", havingValue = "true")
    public Boolean servletPathAppender(ServletContext servletContext,
            ConsulDiscoveryProperties discoveryProperties) {
        // For context path "/app" and health check path "/health", the result is "/app/health".
        discoveryProperties.setHealthCheckPath(servletContext.getContextPath()
                + discoveryProperties.getHealthCheckPath());
        return true;
    }
}
