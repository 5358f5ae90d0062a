package obvatia.spring;

import java.lang.reflect.Field;

/**
 * A field of a bean whose injection was deferred because it closes a dependency cycle; set by
 * DependencyInjector.postInjectCyclicDependencies once the context is built.
 */
public class InjectionPointABS {

	/**
	 * The field is set on this bean object; both references are stored as given.
	 */
	public final Field field;
	public final Object bean;

	public InjectionPointABS(Field field, Object bean) {
		this.field = field;
		this.bean = bean;
	}
}
