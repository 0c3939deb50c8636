/*
 * After Spring initialises a bean, checks whether its class carries SubscribeBean.
 * AnnotationUtils.findAnnotation also searches superclasses and interfaces. If the annotation is
 * found, the bean is registered with the EventManager taken from the bean factory, so its handler
 * methods receive events. Every bean, annotated or not, is returned unchanged.
 */
package su.obvaza.viewstate.events;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.stereotype.Component;

/**
 * Subscribes every {@link SubscribeBean} bean to the web events of its session's {@link EventManager}
 */
@Component
public class SubscribeBeanPostProcessor implements BeanPostProcessor {

    private final BeanFactory beanFactory;

    public SubscribeBeanPostProcessor(BeanFactory beanFactory) {
        this.beanFactory = beanFactory;
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        if (AnnotationUtils.findAnnotation(bean.getClass(), SubscribeBean.class) != null) {
            // The manager is looked up for each annotated bean rather than injected once, so the
            // instance is resolved at the time that bean is created.
            beanFactory.getBean(EventManager.class).subscribe(bean);
        }
        return bean;
    }
}
