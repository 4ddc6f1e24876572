package solnerio.coaster.skins.buoyancy;

/**
 * Pure flotation math for {@link LogBuoyancy}.
 */
public final class LogBuoyancyMath {

        /**
         * Lift scale per bearing half.
         */
        public static final double CAPACITY_PER_HALF = 2.0;

        /**
         * Water damping scale.
         */
        public static final double WATER_DAMPING = 4.0;

        /**
         * Per-sample column half-height.
         */
        public static final double SAMPLE_HALF_HEIGHT = 0.25;

        /**
         * Sample x and y offsets inside the bearing cell.
         */
        public static final double CENTER_X = 0.5;
        public static final double CENTER_Y = 1.5;

        /**
         * Lengthwise sample offsets of the front and back halves.
         */
        public static final double FRONT_Z = -0.5;
        public static final double BACK_Z = 1.496875;

        private LogBuoyancyMath() {
        }

        /**
         * Submerged fraction of one sample column spanning {@code sampleY +- SAMPLE_HALF_HEIGHT}
         * against a fluid occupying {@code fluidBottom..fluidTop}.
         */
        public static double immersion(double sampleY, double fluidBottom, double fluidTop) {
                // Overlap of the sample span with the fluid span. For example, sampleY 3.9 against
                // fluid 3.0..3.8 gives low 3.65 and high 3.8, so 0.15 / 0.5 = 0.3.
                double low = Math.max(sampleY - SAMPLE_HALF_HEIGHT, fluidBottom);
                double high = Math.min(sampleY + SAMPLE_HALF_HEIGHT, fluidTop);
                return Math.max(0.0, high - low) / (2.0 * SAMPLE_HALF_HEIGHT);
        }

        /**
         * Lift for {@code wetFraction} submerged at one sample; a non-downward gravity gives no lift.
         */
        public static double lift(double downwardGravity, double wetFraction) {
                final double wet = Math.clamp(wetFraction, 0.0, 1.0);
                // Lift grows as wet^1.5. With gravity 9.81, full immersion gives 2 × 9.81 = 19.62,
                // and half immersion gives 19.62 × 0.5 × 0.707 ≈ 6.94.
                return CAPACITY_PER_HALF * Math.max(0.0, downwardGravity) * wet * Math.sqrt(wet);
        }

        /**
         * Impulse magnitude that opposes a sample point's velocity along the direction of travel,
         * capped at a quarter of the impulse that would stop the point.
         *
         * @param inverseEffectiveMass the reciprocal of the rigid body's effective mass for that
         *                             point along that direction
         */
        public static double dragImpulse(
                        double speed, double wetFraction, double inverseEffectiveMass, double dt) {
                // Zero or negative inputs give no drag, which also keeps the division by
                // inverseEffectiveMass well-defined.
                if (speed <= 0.0 || inverseEffectiveMass <= 0.0 || dt <= 0.0) {
                        return 0.0;
                }
                double quadraticCoefficient = 8.0 * Math.sqrt(Math.clamp(wetFraction, 0.0, 1.0));
                // speed / inverseEffectiveMass is the impulse that would stop the point. A quarter
                // of that keeps drag from reversing the motion. For example, speed 2 and inverse
                // mass 0.1 give a cap of 5.
                double cap = 0.25 * speed / inverseEffectiveMass;
                // Quadratic term 8·sqrt(wet)·speed·dt. For example, fully wet at speed 2 with dt
                // 0.05 gives 0.8, which is below the cap of 5.
                return Math.min(quadraticCoefficient * speed * dt, cap);
        }
}
