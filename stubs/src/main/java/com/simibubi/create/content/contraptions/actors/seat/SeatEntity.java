// Stand-in for Create's seat entity: carries one passenger and, in its own tick, goes away once empty.
package com.simibubi.create.content.contraptions.actors.seat;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class SeatEntity extends Entity {
    public SeatEntity(Level level) {
        super(level);
    }

    @Override
    protected float getBbWidth() {
        return 0.25F;
    }

    @Override
    protected float getBbHeight() {
        return 0.25F;
    }

    @Override
    public void tick() {
        if (!level().isClientSide() && !isVehicle()) discard();
    }
}
