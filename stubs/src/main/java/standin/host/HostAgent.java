// Stand-in host: the -javaagent that starts the real Mixin and MixinExtras and applies the mod's mixins.
package standin.host;

import java.io.IOException;
import java.io.InputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IMixinService;
import org.spongepowered.asm.service.MixinService;

public final class HostAgent {
    private static final List<String> FAILURES = new CopyOnWriteArrayList<>();
    /** Internal-name prefixes never handed to Mixin. */
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "com/llamalad7/mixinextras/",
        "org/objectweb/asm/", "com/google/common/", "com/google/thirdparty/", "com/google/gson/",
        "org/junit/", "junit/", "org/opentest4j/", "org/apiguardian/", "org/apache/maven/",
        "org/slf4j/", "org/apache/logging/", "standin/host/",
    };
    private static final Pattern TABLE = Pattern.compile("^\\s*\\[\\[?\\s*([^\\]]+?)\\s*\\]\\]?\\s*(#.*)?$");
    private static final Pattern CONFIG = Pattern.compile("^\\s*config\\s*=\\s*[\"']([^\"']+)[\"']\\s*(#.*)?$");

    private static volatile IMixinTransformer transformer;

    private HostAgent() { }

    /** The reasons for every failure so far (bootstrap or a class Mixin could not transform), oldest first. */
    public static List<String> failures() {
        return List.copyOf(FAILURES);
    }

    /**
     * Throws if the agent is not running or Mixin failed anywhere so far. Failures happen as classes load:
     * call it after the mod's classes and the mixin targets have loaded, or call {@link #audit()}.
     */
    public static void requireClean() {
        if (transformer == null) throw new IllegalStateException("the stand-in host agent is not running (-javaagent)");
        List<String> failures = failures();
        if (!failures.isEmpty()) {
            throw new IllegalStateException(failures.size() + " Mixin failure(s):\n  " + String.join("\n  ", failures));
        }
    }

    /**
     * Loads every class a mixin targets that has not loaded yet (so every mixin is applied or fails now),
     * then {@link #requireClean()}. Throws if the agent is not running.
     */
    public static void audit() {
        requireClean();
        try {
            transformer.audit(MixinEnvironment.getCurrentEnvironment());
        } catch (Throwable t) {
            fail("Mixin audit", t);
        }
        requireClean();
    }

    public static void premain(String args, Instrumentation instrumentation) {
        try {
            transformer = bootstrap();
        } catch (Throwable t) {
            fail("Mixin bootstrap", t);
            throw new IllegalStateException("Stand-in host: Mixin bootstrap failed: " + t, t);
        }
        instrumentation.addTransformer(new MixinClassTransformer(transformer), false);
    }

    private static IMixinTransformer bootstrap() throws ReflectiveOperationException, IOException {
        // Name the service outright: Mixin's own LaunchWrapper service, met first when the Mixin jar precedes
        // this one on the class path, throws out of ServiceLoader's hasNext() instead of being skipped.
        if (System.getProperty("mixin.service") == null) System.setProperty("mixin.service", HostMixinService.class.getName());
        // A mixin whose @Mixin target is missing is an error, not a quiet warning.
        if (System.getProperty("mixin.debug.strict.targets") == null) System.setProperty("mixin.debug.strict.targets", "true");
        MixinBootstrap.init();
        IMixinService service = MixinService.getService();
        if (!(service instanceof HostMixinService host)) {
            throw new IllegalStateException("Mixin chose service " + service.getName() + ", not the stand-in host's");
        }
        for (String config : mixinConfigs()) {
            Mixins.addConfiguration(config);
            // Mixins.addConfiguration only logs a config it cannot read; make that loud.
            if (Mixins.getConfigs().stream().map(Config::getName).noneMatch(config::equals)) {
                throw new IllegalStateException("mixin config " + config + " could not be read");
            }
        }
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        IMixinTransformerFactory factory = host.transformerFactory();
        if (factory == null) throw new IllegalStateException("Mixin offered no transformer factory");
        IMixinTransformer created = factory.createTransformer();
        MixinExtrasBootstrap.init();
        MixinEnvironment.Side side = MixinEnvironment.getCurrentEnvironment().getSide();
        if (side != MixinEnvironment.Side.CLIENT) throw new IllegalStateException("Mixin side is " + side + ", not CLIENT");
        return created;
    }

    /** The {@code config} of every {@code [[mixins]]} table in every neoforge.mods.toml on the class path. */
    static List<String> mixinConfigs() throws IOException {
        List<String> configs = new ArrayList<>();
        List<URL> manifests = ModScanner.manifests();
        if (manifests.isEmpty()) System.err.println("[standin.host] no " + ModScanner.MANIFEST + " on the class path: no mixins");
        for (URL manifest : manifests) {
            String text;
            try (InputStream in = manifest.openStream()) { text = new String(in.readAllBytes(), StandardCharsets.UTF_8); }
            String table = "";
            for (String line : text.split("\\R")) {
                Matcher t = TABLE.matcher(line), c = CONFIG.matcher(line);
                if (t.matches()) table = t.group(1);
                else if (table.equals("mixins") && c.matches() && !configs.contains(c.group(1))) configs.add(c.group(1));
            }
        }
        return configs;
    }

    private static void fail(String what, Throwable t) {
        StringBuilder reason = new StringBuilder(what).append(": ").append(t);
        for (Throwable cause = t.getCause(); cause != null && cause != cause.getCause(); cause = cause.getCause()) {
            reason.append(" <- ").append(cause);
        }
        FAILURES.add(reason.toString());
        System.err.println("[standin.host] FAILED " + reason);
        t.printStackTrace();
    }

    private record MixinClassTransformer(IMixinTransformer mixin) implements ClassFileTransformer {
        @Override
        public byte[] transform(ClassLoader loader, String internalName, Class<?> redefined,
                                ProtectionDomain domain, byte[] bytes) {
            if (loader == null || redefined != null || internalName == null) return null;
            for (String prefix : SKIPPED) if (internalName.startsWith(prefix)) return null;
            String name = internalName.replace('/', '.');
            try {
                byte[] out = mixin.transformClassBytes(name, name, bytes);
                return out == bytes ? null : out;
            } catch (Throwable t) {
                fail("transforming " + name, t);
                return null;
            }
        }
    }
}
