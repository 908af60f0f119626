// Stand-in for ARouter's route loading (com.alibaba:arouter-api LogisticsCenter, fed there by the classes that
// arouter-compiler generates). @Route and @Interceptor have CLASS retention, so reflection cannot see them: this reads
// them from the class files of the application's own code (the directories on its class path, and the directory that
// holds the Application class), once per class loader.
package com.alibaba.android.arouter.core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public final class RouteScanner {
    private static final String ROUTE = "Lcom/alibaba/android/arouter/facade/annotation/Route;";
    private static final String INTERCEPTOR = "Lcom/alibaba/android/arouter/facade/annotation/Interceptor;";
    private static final byte[] MARK = "com/alibaba/android/arouter/facade/annotation/".getBytes(StandardCharsets.UTF_8);

    private static final Map<ClassLoader, List<Found>> CACHE = new WeakHashMap<>();

    /** One class annotated with @Route or @Interceptor, with the annotation's values. */
    public static final class Found {
        public final String className;
        public final boolean interceptor;
        public String path = "";
        public String group = "";
        public String name = "";
        public int extras = Integer.MIN_VALUE;
        public int priority = -1;

        Found(String className, boolean interceptor) {
            this.className = className;
            this.interceptor = interceptor;
        }
    }

    private RouteScanner() {
    }

    /**
     * Every route and interceptor is read in one pass on first use, whereas arouter-api loads a
     * group's routes only when a path of that group is first looked up.
     */
    public static synchronized List<Found> scan(ClassLoader loader, Class<?> anchor) {
        List<Found> found = CACHE.get(loader);
        if (found == null) {
            found = new ArrayList<>();
            Set<File> roots = roots(loader, anchor);
            for (File root : roots) {
                try {
                    scanDirectory(root, roots, found);
                } catch (IOException ignored) {
                    // an unreadable root holds no routes
                }
            }
            // a class reached through two roots (one inside the other) counts once
            Map<String, Found> byName = new LinkedHashMap<>();
            for (Found item : found) {
                byName.putIfAbsent(item.className + item.interceptor, item);
            }
            found = Collections.unmodifiableList(new ArrayList<>(byName.values()));
            CACHE.put(loader, found);
        }
        return found;
    }

    /**
     * Only directories reached through file URLs are scanned, so classes inside jar files give no
     * route here, while arouter-api also finds the routes of libraries built with
     * arouter-compiler.
     */
    private static Set<File> roots(ClassLoader loader, Class<?> anchor) {
        Set<File> roots = new LinkedHashSet<>();
        try {
            Enumeration<URL> urls = loader.getResources("");
            while (urls.hasMoreElements()) {
                addDirectory(roots, toFile(urls.nextElement()));
            }
        } catch (IOException ignored) {
            // fall back to the anchor's root alone
        }
        if (anchor != null) {
            String resource = anchor.getName().replace('.', '/') + ".class";
            URL url = loader.getResource(resource);
            File root = url == null ? null : toFile(url);
            for (int i = resource.split("/").length; i > 0 && root != null; i--) {
                root = root.getParentFile();
            }
            addDirectory(roots, root);
        }
        return roots;
    }

    private static void addDirectory(Set<File> roots, File file) {
        if (file != null && file.isDirectory()) {
            try {
                roots.add(file.getCanonicalFile());
            } catch (IOException e) {
                roots.add(file.getAbsoluteFile());
            }
        }
    }

    private static File toFile(URL url) {
        if (!"file".equals(url.getProtocol())) {
            return null;
        }
        try {
            return new File(url.toURI());
        } catch (URISyntaxException | IllegalArgumentException e) {
            return new File(url.getPath());
        }
    }

    /** Walks one root; a directory that is itself another root is left to that root, hidden ones are skipped. */
    private static void scanDirectory(File dir, Set<File> roots, List<Found> found) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                if (!file.getName().startsWith(".") && !roots.contains(file.getCanonicalFile())) {
                    scanDirectory(file, roots, found);
                }
            } else if (file.getName().endsWith(".class")) {
                read(Files.readAllBytes(file.toPath()), found);
            }
        }
    }

    private static boolean contains(byte[] data, byte[] part) {
        outer:
        for (int i = 0, last = data.length - part.length; i <= last; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }

    /** Reads the class-level RuntimeInvisibleAnnotations of one class file. */
    private static void read(byte[] bytes, List<Found> found) throws IOException {
        if (!contains(bytes, MARK)) {
            return;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        if (in.readInt() != 0xCAFEBABE) {
            return;
        }
        in.readUnsignedShort();
        in.readUnsignedShort();
        int count = in.readUnsignedShort();
        Object[] pool = new Object[count];
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            switch (tag) {
                case 1:
                    pool[i] = in.readUTF();
                    break;
                case 3:
                    pool[i] = in.readInt();
                    break;
                case 4:
                    in.readInt();
                    break;
                case 5:
                case 6:
                    in.readLong();
                    i++;
                    break;
                case 7:
                    pool[i] = new int[]{in.readUnsignedShort()};
                    break;
                case 8:
                case 16:
                case 19:
                case 20:
                    in.readUnsignedShort();
                    break;
                case 15:
                    in.readUnsignedByte();
                    in.readUnsignedShort();
                    break;
                case 9:
                case 10:
                case 11:
                case 12:
                case 17:
                case 18:
                    in.readInt();
                    break;
                default:
                    return;
            }
        }
        in.readUnsignedShort();
        int thisClass = in.readUnsignedShort();
        String className = ((String) pool[((int[]) pool[thisClass])[0]]).replace('/', '.');
        in.readUnsignedShort();
        in.skipBytes(2 * in.readUnsignedShort());
        for (int members = 0; members < 2; members++) {
            int n = in.readUnsignedShort();
            for (int i = 0; i < n; i++) {
                in.skipBytes(6);
                skipAttributes(in);
            }
        }
        int attributes = in.readUnsignedShort();
        for (int i = 0; i < attributes; i++) {
            String name = (String) pool[in.readUnsignedShort()];
            int length = in.readInt();
            if (!"RuntimeInvisibleAnnotations".equals(name)) {
                in.skipBytes(length);
                continue;
            }
            int annotations = in.readUnsignedShort();
            for (int a = 0; a < annotations; a++) {
                String type = (String) pool[in.readUnsignedShort()];
                Found item = ROUTE.equals(type) ? new Found(className, false)
                        : INTERCEPTOR.equals(type) ? new Found(className, true) : null;
                int pairs = in.readUnsignedShort();
                for (int p = 0; p < pairs; p++) {
                    String key = (String) pool[in.readUnsignedShort()];
                    Object value = readValue(in, pool);
                    if (item == null) {
                        continue;
                    }
                    switch (key) {
                        case "path":
                            item.path = (String) value;
                            break;
                        case "group":
                            item.group = (String) value;
                            break;
                        case "name":
                            item.name = (String) value;
                            break;
                        case "extras":
                            item.extras = (Integer) value;
                            break;
                        case "priority":
                            item.priority = (Integer) value;
                            break;
                        default:
                            break;
                    }
                }
                if (item != null) {
                    found.add(item);
                }
            }
        }
    }

    private static void skipAttributes(DataInputStream in) throws IOException {
        int n = in.readUnsignedShort();
        for (int i = 0; i < n; i++) {
            in.readUnsignedShort();
            in.skipBytes(in.readInt());
        }
    }

    private static Object readValue(DataInputStream in, Object[] pool) throws IOException {
        int tag = in.readUnsignedByte();
        switch (tag) {
            case 's':
            case 'I':
                return pool[in.readUnsignedShort()];
            case 'B':
            case 'C':
            case 'D':
            case 'F':
            case 'J':
            case 'S':
            case 'Z':
            case 'c':
                in.readUnsignedShort();
                return null;
            case 'e':
                in.readInt();
                return null;
            case '@':
                in.readUnsignedShort();
                for (int n = in.readUnsignedShort(); n > 0; n--) {
                    in.readUnsignedShort();
                    readValue(in, pool);
                }
                return null;
            case '[':
                for (int n = in.readUnsignedShort(); n > 0; n--) {
                    readValue(in, pool);
                }
                return null;
            default:
                throw new IOException("bad element value " + tag);
        }
    }
}
