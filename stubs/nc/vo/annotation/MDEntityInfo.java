/*
 * Stand-in for the host platform: names the metadata bean of a value object.
 */
package nc.vo.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface MDEntityInfo {

	String beanFullclassName();
}
