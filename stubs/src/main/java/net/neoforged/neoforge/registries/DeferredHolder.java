// Stand-in for NeoForge's DeferredHolder: resolves once its registry's RegisterEvent has fired.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class DeferredHolder<R, T extends R> implements Supplier<T> {
    private final ResourceKey<R> key;
    private T value;

    public DeferredHolder(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) {
        this.key = ResourceKey.create(registry, id);
    }

    public static <R, T extends R> DeferredHolder<R, T> create(ResourceKey<? extends Registry<R>> registry, ResourceLocation id) {
        return new DeferredHolder<>(registry, id);
    }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Trying to access unbound value: " + key);
        return value;
    }

    /**
     * Binding is explicit here, by DeferredRegister; NeoForge's holder instead resolves its value
     * from the registry by key.
     */
    public void bind(T value) {
        this.value = value;
    }

    public boolean isBound() { return value != null; }
    public ResourceLocation getId() { return key.location(); }
    public ResourceKey<R> getKey() { return key; }
}
