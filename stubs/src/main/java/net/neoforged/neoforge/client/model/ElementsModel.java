// Stand-in for NeoForge's elements model: unbaked geometry made of block elements.
package net.neoforged.neoforge.client.model;

import java.util.List;
import net.minecraft.client.renderer.block.model.BlockElement;
import net.neoforged.neoforge.client.model.geometry.IUnbakedGeometry;

public class ElementsModel implements IUnbakedGeometry<ElementsModel> {
    private final List<BlockElement> elements;

    public ElementsModel(List<BlockElement> elements) {
        this.elements = elements;
    }

    public List<BlockElement> getElements() {
        return elements;
    }
}
