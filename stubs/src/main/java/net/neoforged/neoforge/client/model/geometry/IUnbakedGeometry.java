// Stand-in for NeoForge's unbaked geometry.
package net.neoforged.neoforge.client.model.geometry;

public interface IUnbakedGeometry<T extends IUnbakedGeometry<T>> {
}
