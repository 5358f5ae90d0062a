/*
 * Fills, by reflection, every bean's fields whose type is a persistence delegate, manager or
 * service, before the bean is initialized, looking each field's type up in the application
 * context. A static stack of the field types whose lookup is still running catches cycles. A field
 * whose type is already on that stack (and whose canonical name starts with "obvatia") is not
 * looked up; it is recorded and set later by postInjectCyclicDependencies. The context is held
 * statically by setApplicationContext, so that call must come before any injection, including
 * calls to the static injectDependencies entry for objects Spring did not create.
 */
package obvatia.spring;

import obvatia.bl.GenericManager;
import obvatia.bl.GenericService;
import obvatia.dal.IPersistenceDelegateBasic;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class DependencyInjector implements BeanPostProcessor, ApplicationContextAware {

	private static final Logger log = Logger.getLogger(DependencyInjector.class);
	/**
	 * Shared by all instances; types are pushed before getBean and popped once the field is set,
	 * and the synchronized method guards it.
	 */
	private static final Stack<Class<?>> currentInjections = new Stack<>();
	private static ApplicationContext context;
	/**
	 * Deferred injection points gathered from every bean this processor handles, kept until
	 * postInjectCyclicDependencies runs.
	 */
	private Set<InjectionPointABS> allCyclicDependencies = new HashSet<>();

	@Override
	public Object postProcessBeforeInitialization(Object instance, String beanName) {
		List<InjectionPointABS> cyclicDependencies = injectDependencies(instance, context);
		allCyclicDependencies.addAll(cyclicDependencies);
		return instance;
	}

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) {
		return bean;
	}

	@Override
	public void setApplicationContext(ApplicationContext context) {
		DependencyInjector.context = context;
	}

	/**
	 * Call only after the context can supply every deferred type. Each field was made accessible
	 * during the first pass, so set works here; any failure becomes a RuntimeException naming
	 * Class.field.
	 */
	public void postInjectCyclicDependencies() {
		log();
		for (InjectionPointABS dependency : this.allCyclicDependencies) {
			String dependencyName = dependency.bean.getClass().getSimpleName() + "." + dependency.field.getName();
			log();
			try {
				dependency.field.set(dependency.bean, context.getBean(dependency.field.getType()));
			} catch (BeansException | IllegalArgumentException | IllegalAccessException e) {
				throw new RuntimeException("Could not post-inject dependency: " + dependencyName, e);
			}
		}
		log();
	}

	/**
	 * Uses the statically held context, so it works only after setApplicationContext has run.
	 */
	public static void injectDependencies(Object instance){
		log.debug("injectDependencies started");
		injectDependencies(instance, context);
		log.debug("injectDependencies completed");
	}

	/**
	 * Being static and synchronized, this locks the class; the same thread can re-enter it when
	 * getBean creates a dependency and this processor runs on that new bean.
	 */
	private static synchronized List<InjectionPointABS> injectDependencies(Object instance, ApplicationContext context) { 
		// This method is 'synchronized' to avoid overlap of dependency stacks in multi-threading

		List<Field> fields = new ArrayList<>();
		Class<?> clazz = instance.getClass();
		// Walks from the runtime class up to, but not including, Object, so matching fields
		// declared in superclasses are injected too.
		while (!clazz.equals(Object.class)) {
			for (Field field : clazz.getDeclaredFields()) {
				Class<?> dependencyType = field.getType();
				if ((	IPersistenceDelegateBasic.class.isAssignableFrom(dependencyType) ||
						GenericManager.class.isAssignableFrom(dependencyType) ||
						GenericService.class.isAssignableFrom(dependencyType)
					) && 
					!field.getName().contains("$")) {
					fields.add(field);
					log();
				}
			}
			clazz = clazz.getSuperclass();
		}

		List<InjectionPointABS> list = new ArrayList<>();
		if (!fields.isEmpty()) {
			log();
			for (Field field : fields) {
				// Accessible once here, the field can be written now and again by
				// postInjectCyclicDependencies.
				field.setAccessible(true);

				/** preprocessing for cyclic dependencies */
				if (currentInjections.contains(field.getType()) && field.getType().getCanonicalName().startsWith("obvatia")) {
					log();
					// Example: A needs B, B needs C, C needs B; when getBean creates C the stack
					// holds [B, C], so C's field of type B is recorded here instead of being
					// looked up again.
					list.add(new InjectionPointABS(field, instance));
					continue;
				}

				/** common loop logic */
				currentInjections.push(field.getType());
				log();
				Object dependency = context.getBean(field.getType());
				// A null result becomes NoSuchBeanDefinitionException naming the class that needed
				// the dependency.
				if (dependency == null) {
					/** exception with app specific message */
					throw new NoSuchBeanDefinitionException(field.getType(),"Dependency required by " + instance.getClass());
				}
				try {
					log();
					field.set(instance, dependency);
					// Popped only after the field is set, so the stack lists just the lookups
					// still running.
					currentInjections.pop();
				} catch (IllegalArgumentException | IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return list;
	}

	private static List<String> toSimpleClassNames(Collection<Class<?>> classes) {
		List<String> list = new ArrayList<>();
		for (Class<?> c : classes) {
			list.add(c.getSimpleName());
		}
		return list;
	}

	private static List<String> getFieldsNames(List<Field> fields) {
		List<String> list = new ArrayList<>();
		for (Field field : fields) {
			list.add(field.getName());
		}
		return list;
	}

	private static void log() {
	}

	/**
	 * Calls getBean for every definition name, which can create beans not yet created.
	 */
	public static void printInjectedBeans() {
		System.out.println("Spring beans: " + context.getBeanDefinitionCount());
		String[] beanNames = context.getBeanDefinitionNames();
		for (String beanName : beanNames) {
			System.out.println(beanName + " : " + context.getBean(beanName).getClass().toString());
		}
	}
}
