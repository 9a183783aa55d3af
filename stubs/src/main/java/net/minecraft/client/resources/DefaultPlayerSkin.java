// Stand-in for Minecraft's DefaultPlayerSkin: the default skins, each in a slim and a wide model.
package net.minecraft.client.resources;

import java.util.Locale;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;

public class DefaultPlayerSkin {

    public static final SkinType[] f_257041_ = Stream.of("alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri")
        .flatMap(name -> Stream.of(ModelType.values()).map(model -> new SkinType(new ResourceLocation("minecraft", "textures/entity/player/" + model.name().toLowerCase(Locale.ROOT) + "/" + name + ".png"), model)))
        .toArray(SkinType[]::new);

    public record SkinType(ResourceLocation f_256814_, ModelType f_256901_) {
    }

    public enum ModelType {SLIM, WIDE}
}
