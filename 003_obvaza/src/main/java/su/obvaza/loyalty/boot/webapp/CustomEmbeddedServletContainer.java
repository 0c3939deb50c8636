/*
 * Sets the embedded servlet container's port from the server.port.webapp property, which is read
 * through the property service bean.
 */
package su.obvaza.loyalty.boot.webapp;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.boot.context.embedded.ConfigurableEmbeddedServletContainer;
import org.springframework.boot.context.embedded.EmbeddedServletContainerCustomizer;
import org.springframework.stereotype.Service;

import su.obvaza.loyalty.util.service.impl.PropertyServiceImpl;

@Service
public class CustomEmbeddedServletContainer implements EmbeddedServletContainerCustomizer {

    private final BeanFactory beanFactory;

    public CustomEmbeddedServletContainer(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    @Override
    public void customize(ConfigurableEmbeddedServletContainer container) {
        PropertyServiceImpl applicationProperties;
        // The property service is looked up when the container is customized, not injected at
        // construction.
        applicationProperties = beanFactory.getBean(PropertyServiceImpl.class);
        // A missing or non-numeric value throws NumberFormatException and stops startup.
        int port = Integer.parseInt(applicationProperties.getProperty("server.port.webapp"));


        container.setPort(port);
    }
}
