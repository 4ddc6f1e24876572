// Stand-in host: finds the mod's @Mod and @EventBusSubscriber classes by reading class files, never loading them.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModScanner {
    static final String MANIFEST = "META-INF/neoforge.mods.toml";
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";

    private ModScanner() { }

    /** Binary names of the classes annotated {@code @Mod}, sorted. */
    public static List<String> modClasses() { return Scan.RESULT.mods; }

    /** Binary names of the classes annotated {@code @EventBusSubscriber}, sorted. */
    public static List<String> subscriberClasses() { return Scan.RESULT.subscribers; }

    /**
     * True when the class's {@code @Mod(dist = ...)} (or {@code @EventBusSubscriber(value = ...)}) names
     * CLIENT and nothing else; false when the attribute is absent (both sides) or the class is not found.
     */
    public static boolean clientOnly(String className) {
        List<String> dists = Scan.RESULT.dists.get(className);
        return dists != null && !dists.isEmpty() && dists.stream().allMatch("CLIENT"::equals);
    }

    /** Every {@value #MANIFEST} on the class path, as the application class loader sees them. */
    static List<URL> manifests() {
        try {
            return Collections.list(ClassLoader.getSystemClassLoader().getResources(MANIFEST));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private record Scan(List<String> mods, List<String> subscribers, Map<String, List<String>> dists) {
        static final Scan RESULT = run();

        static Scan run() {
            TreeSet<String> mods = new TreeSet<>(), subscribers = new TreeSet<>();
            Map<String, List<String>> dists = new TreeMap<>();
            for (URL manifest : manifests()) {
                try {
                    for (byte[] bytes : classFiles(manifest)) read(bytes, mods, subscribers, dists);
                } catch (IOException | URISyntaxException e) {
                    throw new IllegalStateException("cannot scan the class-path entry of " + manifest, e);
                }
            }
            return new Scan(List.copyOf(mods), List.copyOf(subscribers), Map.copyOf(dists));
        }

        /** The class files of the directory or jar that holds the given manifest. */
        static List<byte[]> classFiles(URL manifest) throws IOException, URISyntaxException {
            List<byte[]> out = new ArrayList<>();
            if ("jar".equals(manifest.getProtocol())) {
                URL jarUrl = ((JarURLConnection) manifest.openConnection()).getJarFileURL();
                try (JarFile jar = new JarFile(Path.of(jarUrl.toURI()).toFile())) {
                    for (JarEntry entry : Collections.list(jar.entries())) {
                        if (!entry.isDirectory() && entry.getName().endsWith(".class")) {
                            try (InputStream in = jar.getInputStream(entry)) { out.add(in.readAllBytes()); }
                        }
                    }
                }
            } else {
                Path root = Path.of(manifest.toURI()).getParent().getParent(); // .../META-INF/neoforge.mods.toml
                try (Stream<Path> files = Files.walk(root)) {
                    for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".class")).sorted()::iterator) {
                        out.add(Files.readAllBytes(file));
                    }
                }
            }
            return out;
        }

        static void read(byte[] bytes, TreeSet<String> mods, TreeSet<String> subscribers,
                         Map<String, List<String>> dists) {
            ClassReader reader = new ClassReader(bytes);
            String name = reader.getClassName().replace('/', '.');
            reader.accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    boolean mod = MOD.equals(descriptor);
                    if (!mod && !SUBSCRIBER.equals(descriptor)) return null;
                    (mod ? mods : subscribers).add(name);
                    String distAttribute = mod ? "dist" : "value";
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public AnnotationVisitor visitArray(String attribute) {
                            if (!distAttribute.equals(attribute)) return null;
                            List<String> values = new ArrayList<>();
                            if (mod) dists.put(name, values); // @Mod's dist wins over a subscriber's value
                            else dists.putIfAbsent(name, values);
                            return new AnnotationVisitor(Opcodes.ASM9) {
                                @Override
                                public void visitEnum(String n, String desc, String value) { values.add(value); }
                            };
                        }
                    };
                }
            }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
        }
    }
}
