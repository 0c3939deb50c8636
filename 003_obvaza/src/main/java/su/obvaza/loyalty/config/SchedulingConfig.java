package su.obvaza.loyalty.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableScheduling;

/**
 * Runs the program's {@code @Scheduled} jobs (the licence check of {@code LicenceCheckScheduler}).
 */
@Configuration
@EnableScheduling
public class SchedulingConfig {
}
