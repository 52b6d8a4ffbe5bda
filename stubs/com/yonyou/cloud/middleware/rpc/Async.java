/*
 * Stand-in for the host platform: marks a service method the host may call asynchronously; this
 * host calls it directly.
 */
package com.yonyou.cloud.middleware.rpc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Async {
}
