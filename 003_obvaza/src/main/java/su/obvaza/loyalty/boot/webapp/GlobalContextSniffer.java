/*
 * Keeps the Spring application context in a public static field so that code outside Spring can
 * reach beans.
 */
package su.obvaza.loyalty.boot.webapp;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Service;

@Service
public class GlobalContextSniffer implements ApplicationContextAware {
	/**
	 * Stays null until Spring creates this service.
	 */
	public static ApplicationContext CTX;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		CTX = applicationContext;
	}
}
