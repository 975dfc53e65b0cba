// Stand-in host: Java agent that applies the mod's mixins with the Mixin library.
package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.objectweb.asm.ClassReader;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public class MixinAgent implements ClassFileTransformer {
    private static Method defineClass;
    private final Set<String> generated = ConcurrentHashMap.newKeySet();

    public static void premain(String args, Instrumentation inst) throws Exception {
        MixinBootstrap.init();
        Enumeration<URL> tomls = ClassLoader.getSystemResources("META-INF/neoforge.mods.toml");
        while (tomls.hasMoreElements()) {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(tomls.nextElement().openStream()))) {
                boolean mixins = false;
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.trim();
                    if (line.startsWith("[")) {
                        // Each header line starts a new section; config lines count only inside a
                        // [[mixins]] section.
                        mixins = line.equals("[[mixins]]");
                    } else if (mixins && line.startsWith("config")) {
                        Mixins.addConfiguration(line.substring(line.indexOf('"') + 1, line.lastIndexOf('"')));
                    }
                }
            }
        }
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
        // Classes Mixin generates (a mixin's anonymous classes) are defined by hand: open java.lang for ClassLoader.defineClass.
        inst.redefineModule(ClassLoader.class.getModule(), Set.of(), Map.of(),
                Map.of("java.lang", Set.of(MixinAgent.class.getModule())), Set.of(), Map.of());
        defineClass = ClassLoader.class.getDeclaredMethod("defineClass",
                String.class, byte[].class, int.class, int.class, ProtectionDomain.class);
        defineClass.setAccessible(true);
        inst.addTransformer(new MixinAgent());
    }

    @Override
    public byte[] transform(ClassLoader loader, String name, Class<?> redefined, ProtectionDomain domain, byte[] bytes) {
        // Only classes under net/minecraft/ are passed to the mixin transformer; returning null
        // leaves a class unchanged.
        if (name == null || !name.startsWith("net/minecraft/")) {
            return null;
        }
        try {
            byte[] out = MixinService.transformer.transformClassBytes(name.replace('/', '.'), name.replace('/', '.'), bytes);
            defineGenerated(loader, domain, name, out);
            return out;
        } catch (Throwable e) {
            // The JVM drops a transformer's exceptions silently; a failed mixin crashes the game, so stop here too.
            e.printStackTrace();
            Runtime.getRuntime().halt(1);
            return null;
        }
    }

    private void defineGenerated(ClassLoader loader, ProtectionDomain domain, String name, byte[] bytes) throws Exception {
        String prefix = name.split("\\$")[0].replace('/', '.') + "$";
        ClassReader reader = new ClassReader(bytes);
        char[] buffer = new char[reader.getMaxStringLength()];
        for (int i = 1; i < reader.getItemCount(); i++) {
            int at = reader.getItem(i);
            // Only CONSTANT_Class pool entries (tag 7) name classes; the tag byte sits just before
            // the offset getItem returns, and 0 marks an unused slot.
            if (at == 0 || reader.readByte(at - 1) != 7) {
                continue;
            }
            String ref = reader.readUTF8(at, buffer).replace('/', '.');
            // The set ensures each generated class is defined only once across all transformed
            // classes.
            if (ref.startsWith(prefix) && generated.add(ref)) {
                byte[] extra = MixinService.transformer.generateClass(MixinEnvironment.getCurrentEnvironment(), ref);
                if (extra != null) {
                    defineClass.invoke(loader, ref, extra, 0, extra.length, domain);
                }
            }
        }
    }
}
