package su.obvaza.loyalty.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.mongodb.MongoDbFactory;
import org.springframework.data.mongodb.core.convert.CustomConversions;
import org.springframework.data.mongodb.core.convert.DefaultDbRefResolver;
import org.springframework.data.mongodb.core.convert.MappingMongoConverter;
import org.springframework.data.mongodb.core.mapping.MongoMappingContext;

/**
 * Ключи карт в документах (например, валюта условия акции по значениям условия) могут содержать точки,
 * а MongoDB не принимает точки в именах полей: при записи точка в ключе заменяется на
 * {@link #MAP_KEY_DOT_REPLACEMENT}, при чтении - обратно.
 * Конвертер объявлен здесь (вместо конвертера автоконфигурации Spring Boot), а не донастроен пост-процессором:
 * он создаётся ещё до регистрации пост-процессоров программы.
 */
@Configuration
public class MongoMappingConfig {

    /** полноширинная точка: в ключах, которые пишет программа, её не бывает */
    static final String MAP_KEY_DOT_REPLACEMENT = "\uFF0E";

    @Bean
    public MappingMongoConverter mappingMongoConverter(MongoDbFactory factory, MongoMappingContext context,
                                                       CustomConversions conversions) {
        MappingMongoConverter converter = new MappingMongoConverter(new DefaultDbRefResolver(factory), context);
        converter.setCustomConversions(conversions);
        converter.setMapKeyDotReplacement(MAP_KEY_DOT_REPLACEMENT);
        return converter;
    }
}
