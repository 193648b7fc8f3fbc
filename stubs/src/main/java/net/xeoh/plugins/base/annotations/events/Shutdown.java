// Stand-in for the plug-in framework's annotation: a plain runtime marker.
package net.xeoh.plugins.base.annotations.events;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface Shutdown {}
