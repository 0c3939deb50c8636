package su.obvaza.loyalty.boot.webapp;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.util.concurrent.MoreExecutors;
import com.vaadin.server.VaadinServlet;
import com.vaadin.spring.boot.internal.VaadinServletConfiguration;

import java.util.concurrent.Executor;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.aop.framework.autoproxy.DefaultAdvisorAutoProxyCreator;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.boot.web.servlet.ServletContextInitializer;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Import;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.core.env.Environment;
import org.springframework.core.task.SimpleAsyncTaskExecutor;

import su.obvaza.loyalty.freemarker.IFreemarkerService;
import su.obvaza.loyalty.plugins.ResourceServletFactory;
import su.obvaza.viewstate.events.EventManager;
import su.obvaza.viewstate.events.EventManagerImpl;

@Configuration
@Import(VaadinServletConfiguration.class)
public class MyVaadinServletConfiguration extends VaadinServletConfiguration {
    private static final Logger log = LoggerFactory.getLogger(MyVaadinServletConfiguration.class);
    private static final String COOKIE_NAME = "PRIMARY_JSESSIONID";

    private Environment env;

    @Autowired
    public MyVaadinServletConfiguration(Environment env) {
        this.env = env;
    }

    // --------- Основные бины SpringBoot --------------

    /**
     * Executor bean asyncTaskExecutor, running at most one task at a time
     */
    @Bean(name = "asyncTaskExecutor")
    public static Executor getAsyncExecutor() {
        // SimpleAsyncTaskExecutor starts a new thread per task; the limit of 1 makes a further
        // submit block until the running task ends.
        SimpleAsyncTaskExecutor executor = new SimpleAsyncTaskExecutor();
        executor.setConcurrencyLimit(1);
        return executor;
    }

    public HttpServlet sharedServlet() {
        // This is not a bean method, so each call returns what the factory resolves; the shared
        // resource registration calls it.
        return ResourceServletFactory.resolve();
    }

    //////////////////////////////// Кастомные Пост процессоры бинов. Например Clara

    /**
     * Clara post processor
     */
    @Bean
    public static BeanPostProcessor loyaltyBeanPostProcessor() {
        // Declared static, like the other post-processor bean here, so Spring can create it before
        // this configuration class is instantiated.
        return new ClaraInjectionBeanPostProcessor();
    }

    /**
     * Vaadin servlet with localized system messages
     */
    @Bean
    public static VaadinServlet vaadinServlet(IFreemarkerService freemarkerApi,
                                              SynchronizerSessionDestroyListener synchronizerSessionDestroyListener) {
        // Supplies the Vaadin servlet with the Freemarker service and the session listener it
        // needs for localized messages and logout.
        return new LoyaltySpringVaadinServlet(freemarkerApi, synchronizerSessionDestroyListener);
    }

    //////////////////////////////// СПРИНГ КАСТОМНЫХ СОБЫТИЙ
    @Bean
    public static DefaultAdvisorAutoProxyCreator advisorAutoProxyCreator() {
        // Applies every advisor bean in the context to the beans it matches by proxying them.
        return new DefaultAdvisorAutoProxyCreator();
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.NO)
    public AsyncEventBus eventBus() {
        // The direct executor runs subscribers on the posting thread, so posts stay synchronous
        // despite the async bus type; there is one bus per HTTP session, and with no proxy it is
        // injected as the real object.
        return new AsyncEventBus("default", MoreExecutors.newDirectExecutorService());
    }

    @Bean
    @Scope(value = "session", proxyMode = ScopedProxyMode.TARGET_CLASS)
    public EventManager eventManager(
            AsyncEventBus eventBus
    ) {
        // The class-based scoped proxy lets longer-lived beans hold this manager and still reach
        // the current session's instance.
        return new EventManagerImpl(eventBus);
    }

    //////////////////////////////// Кастомный конфигуратор

    @PostConstruct
    private void init() {
        // Vaadin heartbeat interval, in seconds.
        configurationProperties.setHeartbeatInterval(300);

        // With active profiles webapp and Development, the log shows ":webapp:Development:".
        StringBuilder sb = new StringBuilder(":");

        for (String s : env.getActiveProfiles()) {
            sb.append(s).append(":");
        }
        log.info("Active Spring Application profiles: {}", sb);
    }

    @Bean
    public ServletRegistrationBean vaadinServletRegistration() {
        return createServletRegistrationBean();
    }

    @Bean
    public ServletRegistrationBean sharedResourceServletRegistration() {
        // Gets the same init parameters as the Vaadin servlet, including widgetset and production
        // mode, and loads at startup rather than on the first request.
        ServletRegistrationBean bean = new ServletRegistrationBean(sharedServlet(), "/shared/*");
        addInitParameters(bean);

        bean.setLoadOnStartup(1);

        return bean;
    }

    @Override
    protected void addInitParameters(ServletRegistrationBean servletRegistrationBean) {
        // Parent parameters are added first, so the ones below are applied after them.
        super.addInitParameters(servletRegistrationBean);

        boolean dev = false;
        boolean prod = false;

        String[] profiles = env.getActiveProfiles();
        for (String s : profiles) {
            // Profile names are matched case-sensitively.
            if ("Development".equals(s)) {
                dev = true;
            }
            if ("Production".equals(s)) {
                prod = true;
            }
        }

        if (dev) {
            log.debug("Development profile is enabled");
        }
        if (prod) {
            log.debug("Production profile is enabled");
        }


        //Установка виджет сета
        addInitParameter(servletRegistrationBean, "widgetset", "su.obvaza.loyalty.gwt.widgetset.widgetset");

        // If both profiles are active, the Production call comes later and its "true" replaces
        // "false" under the same parameter name; with neither profile, productionMode is not set
        // here.
        if (dev) {
            log.info("GOING TO LAUNCH PROJECT IN DEVELOPMENT MODE...");
            addInitParameter(servletRegistrationBean, "productionMode", "false");
        }


        if (prod) {
            log.info("GOING TO LAUNCH PROJECT IN PRODUCTION MODE...");
            addInitParameter(servletRegistrationBean, "productionMode", "true");
        }
    }

    private static void addInitParameter(ServletRegistrationBean servletRegistrationBean, String paramName, String propertyValue) {
        // Null values are skipped instead of being registered.
        if (propertyValue != null) {
            log.info("Set servlet init parameter [{}] = [{}]", paramName, propertyValue);
            servletRegistrationBean.addInitParameter(paramName, propertyValue);
        }
    }

    //////////////////////////////// Имя cookie сессии

    @Bean
    public ServletContextInitializer sessionCookieConfig() {
        // Runs during servlet context startup, before any session cookie is issued.
        return servletContext -> servletContext.getSessionCookieConfig().setName(COOKIE_NAME);
    }
}
