// Stand-in for the DRouter library: finds the app's annotated classes by reading the class path
// (class bytes that name the annotation), instead of the build-time plugin's generated tables.
package com.didi.drouter.api;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

final class ClassIndex {
    private static Map<String, List<String>> index;
    static final String ROUTER = "Lcom/didi/drouter/annotation/Router;";
    static final String SERVICE = "Lcom/didi/drouter/annotation/Service;";
    static final String INTERCEPTOR = "Lcom/didi/drouter/annotation/Interceptor;";

    private ClassIndex() {
    }

    static synchronized List<String> classesWith(String descriptor) {
        if (index == null) {
            index = new HashMap<>();
            index.put(ROUTER, new ArrayList<>());
            index.put(SERVICE, new ArrayList<>());
            index.put(INTERCEPTOR, new ArrayList<>());
            Set<String> seen = new HashSet<>();
            for (String entry : classPath()) {
                scan(new File(entry), seen);
            }
        }
        return index.get(descriptor);
    }

    private static Set<String> classPath() {
        Set<String> out = new LinkedHashSet<>();
        String cp = System.getProperty("java.class.path", "");
        for (String part : cp.split(File.pathSeparator)) {
            if (part.isEmpty()) {
                continue;
            }
            out.add(part);
            if (part.endsWith(".jar")) {
                try (JarFile jar = new JarFile(part)) {
                    Manifest mf = jar.getManifest();
                    String extra = mf == null ? null : mf.getMainAttributes().getValue("Class-Path");
                    if (extra != null) {
                        for (String e : extra.trim().split("\\s+")) {
                            String path = e.startsWith("file:") ? new java.net.URI(e).getPath() : e;
                            out.add(path);
                        }
                    }
                } catch (Exception ignored) {
                    // not a readable jar
                }
            }
        }
        return out;
    }

    private static boolean skip(String className) {
        return className.startsWith("android") || className.startsWith("kotlin") || className.startsWith("java")
                || className.startsWith("com/google") || className.startsWith("org/robolectric") || className.startsWith("org/junit");
    }

    private static void scan(File file, Set<String> seen) {
        if (file.isDirectory()) {
            scanDir(file, file.getAbsolutePath().length() + 1, seen);
        } else if (file.isFile() && file.getName().endsWith(".jar")) {
            if (file.getName().startsWith("android-all")) {
                return;
            }
            try (JarFile jar = new JarFile(file)) {
                Enumeration<JarEntry> entries = jar.entries();
                while (entries.hasMoreElements()) {
                    JarEntry e = entries.nextElement();
                    String name = e.getName();
                    if (!name.endsWith(".class") || skip(name)) {
                        continue;
                    }
                    try (InputStream in = jar.getInputStream(e)) {
                        check(name, readAll(in), seen);
                    }
                }
            } catch (Exception ignored) {
                // unreadable jar: nothing from it
            }
        }
    }

    private static void scanDir(File dir, int prefix, Set<String> seen) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                scanDir(f, prefix, seen);
            } else if (f.getName().endsWith(".class")) {
                String name = f.getAbsolutePath().substring(prefix).replace(File.separatorChar, '/');
                if (skip(name)) {
                    continue;
                }
                try {
                    check(name, Files.readAllBytes(f.toPath()), seen);
                } catch (Exception ignored) {
                    // unreadable class file
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        return in.readAllBytes();
    }

    private static void check(String entry, byte[] bytes, Set<String> seen) {
        String className = entry.substring(0, entry.length() - 6).replace('/', '.');
        if (!seen.add(className)) {
            return;
        }
        String text = new String(bytes, StandardCharsets.ISO_8859_1);
        for (Map.Entry<String, List<String>> e : index.entrySet()) {
            if (text.contains(e.getKey())) {
                e.getValue().add(className);
            }
        }
    }
}
