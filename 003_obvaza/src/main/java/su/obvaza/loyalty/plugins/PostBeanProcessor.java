/*
 * Lets other code observe the beans Spring creates. Subscribers registered through subscribe are
 * called for each bean after its initialization, in registration order, and the bean itself passes
 * through unchanged.
 */
package su.obvaza.loyalty.plugins;

import java.util.Collection;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.function.BiConsumer;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

/**
 * Passes every bean that finished its initialization (with its name) to the subscribers, e.g. plugins
 */
@Component
public class PostBeanProcessor implements BeanPostProcessor {

    private final Collection<BiConsumer<Object, String>> subscribers = new ConcurrentLinkedQueue<>();

    /**
     * A subscriber sees only the beans initialized after it subscribes; earlier beans are not
     * replayed to it.
     */
    public void subscribe(BiConsumer<Object, String> subscriber) {
        subscribers.add(subscriber);
    }

    @Override
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        return bean;
    }

    @Override
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // An exception thrown by a subscriber propagates out of the post-processor and fails the
        // creation of that bean.
        for (BiConsumer<Object, String> subscriber : subscribers) {
            subscriber.accept(bean, beanName);
        }
        return bean;
    }
}
