/*
 * Gives the app's non-final static fields the values a fresh load of each class would give, then
 * restarts logging and the application, so each test starts as a new process would. start first
 * gets the classes that hold such fields; they are scanned once from the compiled classes folder
 * and cached. Each class is then reset by loading a private copy and copying its static values
 * over. The order matters: state is cleared before the application's onCreate runs, so onCreate
 * works on the reset values.
 */
package com.obbetia.connect.healthmanager;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import androidx.core.content.FileProvider;

import ch.qos.logback.classic.LoggerContext;
import ch.qos.logback.classic.util.ContextInitializer;
import ch.qos.logback.core.joran.spi.JoranException;

import org.robolectric.RuntimeEnvironment;
import org.slf4j.LoggerFactory;

/**
 * Test helper: Robolectric keeps one class loader for all tests, so the app's static fields (the session in
 * Constants, singletons, flags) would carry over from one test to the next. {@link #start()} gives every
 * non-final static field of the app's own classes the value a fresh load of its class gives, as a new
 * process would have, and then starts the application again (its onCreate); call it first in each test.
 */
public final class NewProcess {
    /**
     * Path prefixes of the classes to scan, relative to the classes folder and written with
     * forward slashes.
     */
    private static final String[] APP_PACKAGES = {"com/obbetia/", "com/dalnenor/", "com/solviria/"};
    /**
     * Filled by the first scan and reused for the rest of the run, because the set of compiled
     * classes does not change.
     */
    private static List<Class<?>> withStaticState;

    private NewProcess() {
    }

    public static void start() {
        for (Class<?> type : classesWithStaticState()) {
            reset(type);
        }
        // the library's cache of the app's folders (each test has its own), filled afresh in a new process
        reset(FileProvider.class);
        startLogging();
        // Runs last so the application starts against the reset fields and the new logging.
        RuntimeEnvironment.getApplication().onCreate();
    }

    /** A new process configures its logging (logback-android, assets/logback.xml) for its own folders. */
    private static void startLogging() {
        LoggerContext logging = (LoggerContext) LoggerFactory.getILoggerFactory();
        // Drops the previous test's appenders and settings before the configuration is read again.
        logging.reset();
        try {
            new ContextInitializer(logging).autoConfig();
        } catch (JoranException e) {
            throw new IllegalStateException(e);
        }
    }

    private static synchronized List<Class<?>> classesWithStaticState() {
        if (withStaticState != null) {
            return withStaticState;
        }
        List<Class<?>> found = new ArrayList<>();
        ClassLoader loader = NewProcess.class.getClassLoader();
        try (Stream<Path> files = Files.walk(classesFolder())) {
            Path root = classesFolder();
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = root.relativize(file).toString().replace('\\', '/');
                // Keeps only class files whose relative path starts with one of the app's package
                // prefixes.
                if (!name.endsWith(".class") || Stream.of(APP_PACKAGES).noneMatch(name::startsWith)) {
                    continue;
                }
                try {
                    // Strips the 6 characters of ".class"; loading without initialising means the
                    // scan runs no static initialiser.
                    Class<?> type = Class.forName(name.substring(0, name.length() - 6).replace('/', '.'), false, loader);
                    for (Field field : type.getDeclaredFields()) {
                        int modifiers = field.getModifiers();
                        // One non-final static field is enough to list the class.
                        if (Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers)) {
                            found.add(type);
                            break;
                        }
                    }
                } catch (Throwable notLoadable) {
                    // a class this test run cannot load holds no state of the run
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        withStaticState = found;
        return found;
    }

    private static Path classesFolder() {
        try {
            Path r = Paths.get(NewProcess.class.getClassLoader().getResource(R.class.getName().replace('.', '/') + ".class").toURI());
            // Example: if R.class is at /b/classes/com/obbetia/connect/healthmanager/R.class, R's
            // full name has 5 parts, so the last 5 path parts are dropped and /b/classes remains.
            return r.getRoot().resolve(r.subpath(0, r.getNameCount() - R.class.getName().split("\\.").length));
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Loads a fresh copy of the class (its other classes stay shared) and copies its static values over. */
    private static void reset(Class<?> type) {
        String name = type.getName();
        ClassLoader fresh = new ClassLoader(type.getClassLoader()) {
            @Override
            protected Class<?> loadClass(String className, boolean resolve) throws ClassNotFoundException {
                // Every class except the one being reset comes from the parent, so field types
                // stay shared and the copied values fit the original fields.
                if (!className.equals(name)) {
                    return super.loadClass(className, resolve);
                }
                synchronized (getClassLoadingLock(className)) {
                    Class<?> loaded = findLoadedClass(className);
                    if (loaded != null) {
                        return loaded;
                    }
                    // The bytes the parent loaded are defined again, which gives a separate class
                    // whose static initialiser runs afresh.
                    try (InputStream in = getParent().getResourceAsStream(className.replace('.', '/') + ".class")) {
                        byte[] bytes = in.readAllBytes();
                        return defineClass(className, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(className, e);
                    }
                }
            }
        };
        Class<?> copy;
        try {
            // Initialising runs the copy's static initialiser, which sets the fresh values; a copy
            // that fails to load or initialise is treated as absent.
            copy = Class.forName(name, true, fresh);
        } catch (Throwable notLoadable) {
            copy = null;
        }
        for (Field field : type.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            try {
                field.setAccessible(true);
                Object value = copy == null ? null : valueIn(copy, field.getName());
                // The class of such a value is the copy, not type, so it could not be stored in
                // the original field in any case.
                if (value != null && value.getClass().getClassLoader() == fresh) {
                    value = null; // an instance of the copy itself: a fresh process starts without it
                }
                // A primitive field with no fresh value keeps its current value, because null
                // cannot be stored in it; a reference field takes the fresh value or null.
                field.set(null, value != null || !field.getType().isPrimitive() ? value : field.get(null));
            } catch (Throwable notSettable) {
                // left as it is
            }
        }
    }

    private static Object valueIn(Class<?> copy, String fieldName) throws ReflectiveOperationException {
        Field field = copy.getDeclaredField(fieldName);
        field.setAccessible(true);
        return field.get(null);
    }
}
