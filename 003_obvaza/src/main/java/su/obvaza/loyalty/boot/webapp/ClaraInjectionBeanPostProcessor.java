/*
 * Before each Spring bean is initialized, checks its class for the ClaraWired annotation and, when
 * it is present, builds every listed Clara template with that bean as controller, so template
 * components are bound into it. Attribute parsers named in the annotation are instantiated once
 * per bean and passed to each build. After all templates are read, a bean that implements
 * ClaraWireCallback gets its ready phase and is then handed to the permission activation service.
 */
package su.obvaza.loyalty.boot.webapp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.AnnotationUtils;
import org.vaadin.teemu.clara.Clara;
import org.vaadin.teemu.clara.inflater.parser.AttributeParser;

import su.obvaza.loyalty.vaadin.clara.ClaraTemplatesPlaceholder;
import su.obvaza.viewstate.impl.role.ActivatePermissionService;

/**
 * Связывает бины с аннотацией {@link ClaraWired} с компонентами из шаблонов клары, читаемых из ресурсов
 */
public class ClaraInjectionBeanPostProcessor implements BeanPostProcessor {
	private static final Logger log = LoggerFactory.getLogger(ClaraInjectionBeanPostProcessor.class);
	
	@Autowired
	private ApplicationContext applicationContext;

    @Autowired
    private ActivatePermissionService activatePermissionService;

	@Override
	public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
		return process(bean, beanName);
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
		return bean;
	}

	private Object process(Object bean, String beanName) {

		ClaraWired claraWiredAnnotation = AnnotationUtils.findAnnotation(bean.getClass(), ClaraWired.class);
		if (claraWiredAnnotation != null) {

			// Фильтры аттрибутов, указанные в аннотации
			List<AttributeParser> parserInstances = new ArrayList<>();
			for (Class<? extends AttributeParser> parserClass : claraWiredAnnotation.attributeParsers()) {
				try {
					// A parser that cannot be created is logged and left out, and the remaining
					// parsers still apply.
					parserInstances.add(parserClass.newInstance());
				} catch (InstantiationException e) {
					log.error("Ошибка в конструкторе фильтра аттрибутов клары.", e);
				} catch (IllegalAccessException e) {
					log.error("Фильтр аттрибутов клары не имеет публичного конструктора без параметров. А надо... ({})", parserClass);
				}
			}

			log.debug("Injecting Clara components into bean: {} {}.", beanName, bean);

			String[] templates = claraWiredAnnotation.templates();
			if (templates != null && templates.length > 0) {
				
				for (String t : templates) {
					// Template paths resolve relative to the package of ClaraTemplatesPlaceholder
					// unless they start with a slash.
					InputStream is = ClaraTemplatesPlaceholder.class.getResourceAsStream(t);
					
					if (is == null) {
						// A missing template aborts creation of the bean instead of leaving its
						// fields unbound.
						throw new NullPointerException("Не задан шаблон клары " + t);
					}
					Clara.build()
						.withAttributeParsers(parserInstances.toArray(new AttributeParser[0]))
						.withController(bean)
						.createFrom(is);
					
					try {
						is.close();
					} catch (IOException ex) {
						log.error("Can`t close clara file", ex);
					}
					
				}
				//Фаза "Всё считано из клары". Вызываем корректировку состояния
				if(bean instanceof ClaraWireCallback){
					((ClaraWireCallback)bean).claraReadyPhase();
                    // Runs only when at least one template was listed, and always after
                    // claraReadyPhase has returned.
                    activatePermissionService.activate((ClaraWireCallback) bean);
				}
			}
		}
		return bean;
	}
}
