package com.beldetia.alchemist.configbuilder;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Names the {@link Editor} of an {@link Item} class, for {@link DefaultEditorProvider}.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EditableWith {

    /**
     * Returns the editor class; it needs a public no-argument constructor.
     * @return The editor class.
     */
    Class<? extends Editor> editor();
}
