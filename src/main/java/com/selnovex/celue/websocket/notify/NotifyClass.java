/*
 * Runtime-retained annotation on classes that names a type through value, so reflection can read
 * it while the program runs.
 */
package com.selnovex.celue.websocket.notify;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface NotifyClass {
    Class<?> value();
}
