// Stand-in host: model loading and baking for the registered standalone models (filled by the model work).
package standin.host;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.client.model.geometry.IGeometryLoader;

public final class Models {
    private Models() {
    }

    public static Map<ModelResourceLocation, BakedModel> bake(Collection<ModelResourceLocation> models, Map<ResourceLocation, IGeometryLoader<?>> loaders) {
        return new LinkedHashMap<>();
    }
}
