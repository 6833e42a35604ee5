package com.beldetia.alchemist.framework.application;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Creates {@link Feature} instances by class, through their public constructors.
 */
public final class FeatureFactory {

    private FeatureFactory() {
    }

    /**
     * Returns a new feature built with the constructor taking the application.
     *
     * @param <T> type of the feature.
     * @param featureClass class to instantiate.
     * @param application the application passed to the constructor.
     * @return the new feature.
     * @throws IllegalArgumentException if no such constructor exists or it fails.
     */
    public static <T extends Feature> T createFeature(final Class<T> featureClass, final Application application) throws IllegalArgumentException {
        try {
            // The cast to Object is needed. Without it, this call resolves to this same
            // two-argument method and recurses forever, instead of reaching the varargs overload
            // with a one-element array.
            return createFeature(featureClass, (Object) application);
        } catch (final NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns a new feature built with the no-argument constructor.
     *
     * @param <T> type of the feature.
     * @param featureClass class to instantiate.
     * @return the new feature.
     * @throws IllegalArgumentException if no such constructor exists or it fails.
     */
    public static <T extends Feature> T createFeature(final Class<T> featureClass) throws IllegalArgumentException {
        try {
            // Passing an explicit empty array selects the varargs overload; a call without it
            // would resolve to this method again.
            return createFeature(featureClass, new Object[0]);
        } catch (final NoSuchMethodException | InvocationTargetException | IllegalAccessException | InstantiationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns a new feature built with the first public constructor that accepts the arguments.
     *
     * @param <T> type of the feature.
     * @param featureClass class to instantiate.
     * @param arguments arguments passed to the constructor.
     * @return the new feature.
     * @throws NoSuchMethodException if no public constructor accepts the arguments.
     * @throws InvocationTargetException if the constructor throws.
     * @throws IllegalAccessException if the constructor is not accessible.
     * @throws InstantiationException if the class is abstract.
     */
    public static <T extends Feature> T createFeature(final Class<T> featureClass, final Object... arguments)
            throws NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        // Only public constructors are tried, in the order the runtime returns them, which is not
        // specified. If several accept the arguments, which one is used is not fixed.
        for (final Constructor<?> constructor : featureClass.getConstructors()) {
            final Class<?>[] types = constructor.getParameterTypes();
            boolean accepts = types.length == arguments.length;
            for (int i = 0; accepts && i < types.length; i++) {
                // A null argument fits any reference parameter but no primitive one. isInstance on
                // a primitive type is always false, so a boxed Integer never matches an int
                // parameter.
                accepts = arguments[i] == null ? !types[i].isPrimitive() : types[i].isInstance(arguments[i]);
            }
            if (accepts) {
                // An exception thrown by the constructor arrives wrapped in
                // InvocationTargetException.
                return featureClass.cast(constructor.newInstance(arguments));
            }
        }
        throw new NoSuchMethodException("No constructor of '" + featureClass.getName() + "' accepts the given arguments.");
    }

    /**
     * Returns the feature class of the given name, or {@code null} if it is not found or is not a
     * feature.
     *
     * @param className full name of the class.
     * @param loader the class loader to load it with.
     * @return the feature class or {@code null}.
     */
    public static Class<? extends Feature> getFeatureClass(final String className, final ClassLoader loader) {
        try {
            // false means the class is loaded but not initialized, so its static initializers do
            // not run just for this check.
            final Class<?> c = Class.forName(className, false, loader);
            return Feature.class.isAssignableFrom(c) ? c.asSubclass(Feature.class) : null;
        } catch (final ClassNotFoundException e) {
            return null;
        }
    }
}
