package xce.util.tools;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Build metadata of a package, set in its package-info.java and read at run time through
 * Package.getAnnotation.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PACKAGE)
public @interface VersionAnnotation {
	String revision();

	String build();

	String user();

	String date();
}
