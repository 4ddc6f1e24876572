/*
 * Injects at the head of Create's seat tick and checks the entity's persistent data for the
 * ClassicSeatInteraction marker. On the server, marked seats run that class's tick and the rest of
 * the original tick is skipped. Client-side and unmarked seats fall through to Create's tick
 * unchanged.
 */
package solnerio.coaster.skins.seat.mixin;

import com.simibubi.create.content.contraptions.actors.seat.SeatEntity;

import solnerio.coaster.skins.seat.ClassicSeatInteraction;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SeatEntity.class)
public abstract class CreateSeatEntityMixin {
    // On the server, classic bearing seats are ticked by ClassicSeatInteraction
    // instead of Create's own tick.
    @Inject(method = "tick", at = @At("HEAD"), cancellable = true)
    private void coasterSkins$validateBearingSeat(CallbackInfo ci) {
        // The cast goes through Object because the mixin class is not a SeatEntity subtype at
        // compile time, but at runtime this is the seat.
        SeatEntity self = (SeatEntity) (Object) this;
        if (!self.level().isClientSide()
                && self.getPersistentData().getBoolean(ClassicSeatInteraction.MARKER)) {
            ClassicSeatInteraction.tickSeat(self);
            ci.cancel();
        }
    }
}
