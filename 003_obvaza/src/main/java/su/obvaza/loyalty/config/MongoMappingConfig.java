package su.obvaza.loyalty.config;

import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;

/**
 * Ключи карт в документах (например, валюта условия акции по значениям условия) могут содержать точки,
 * а MongoDB не принимает точки в именах полей: при записи точка в ключе заменяется на
 * {@link #MAP_KEY_DOT_REPLACEMENT}, при чтении - обратно.
 */
@Configuration
public class MongoMappingConfig {

    /** полноширинная точка: в ключах, которые пишет программа, её не бывает */
    static final String MAP_KEY_DOT_REPLACEMENT = "\uFF0E";

    @Bean
    public static BeanPostProcessor mapKeyDotReplacementPostProcessor() {
        return new BeanPostProcessor() {
            @Override
            public Object postProcessBeforeInitialization(Object bean, String beanName) {
                if (bean instanceof MappingMongoConverter) {
                    ((MappingMongoConverter) bean).setMapKeyDotReplacement(MAP_KEY_DOT_REPLACEMENT);
                }
                return bean;
            }

            @Override
            public Object postProcessAfterInitialization(Object bean, String beanName) {
                return bean;
            }
        };
    }
}
