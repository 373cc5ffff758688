/*
 * Compares consecutive RTK solutions and returns two values per epoch. The first is how far the
 * heading change of the velocity vector exceeds the rotation measured by orientation quaternions,
 * scaled by a speed-dependent uncertainty. The second is the change in the receiver clock term.
 * update keeps the previous heading, speed, solution and timestamp, so calls must come in time
 * order; the quaternion helpers feed angularRate, which feeds lateralResidual.
 */
package com.amap.location.gnss.algo.motion;

import com.amap.location.support.security.gnssrtk.RtkSolM;

import java.util.List;

public class VehicleMotionTracker {
    public double prevHeading;
    public double prevSpeed;
    public RtkSolM prevSolution;
    public long prevTimestamp;

    public VehicleMotionTracker() {
        this.prevSolution = null;
        this.prevTimestamp = 0L;
    }

    /**
     * Quaternions are stored x, y, z, w with w at index 3. dq = q2·q1⁻¹ is the rotation from q1 to
     * q2 and 2·acos(w) is its angle. Multiplying by dq[2]/|xyz| keeps the signed share about the
     * third axis, and a zero vector part gives 0.
     */
    public static double quaternionAngle(float[] q1, float[] q2) {
        float[] dq = new float[4];
        float[] q1Conj = new float[4];
        quaternionConjugate(q1, q1Conj);
        quaternionMultiply(q2, q1Conj, dq);
        double w = dq[3];
        double vecNorm = norm(dq, 3);
        double angle = Math.acos(w);
        if (vecNorm < 0.0) angle *= -1.0;
        return vecNorm == 0.0 ? 0.0 : angle * 2.0 * (dq[2] / vecNorm);
    }

    public double[] update(RtkSolM solution, long timestamp, List<SensorSample> gyroSamples) {
        double[] results = new double[2];

        // The first call only seeds the state and returns {0, 0}. Its heading is not shifted into
        // [0, 2π), but lateralResidual's wrapping absorbs that.
        if (prevSolution == null) {
            prevHeading = Math.atan2(solution.speed[3], solution.speed[4]);
            prevTimestamp = timestamp;
            prevSolution = solution;
            prevSpeed = Math.sqrt(Math.pow(solution.speed[3], 2) + Math.pow(solution.speed[4], 2));
            return results;
        }

        double avgAngularRate = angularRate(gyroSamples, prevTimestamp, timestamp);
        double dtSeconds = (timestamp - prevTimestamp) * 0.001;
        double currentSpeed = Math.sqrt(Math.pow(solution.speed[3], 2) + Math.pow(solution.speed[4], 2));
        double currentHeading = Math.atan2(solution.speed[3], solution.speed[4]);

        if (currentHeading < 0) {
            currentHeading += 2 * Math.PI;
        }

        // Gaps of 4 s or more leave both results at 0 but still advance the stored state, so the
        // next epoch compares against this one.
        if (dtSeconds < 4) {
            results[0] = lateralResidual(currentHeading, currentSpeed, prevHeading, prevSpeed, avgAngularRate, dtSeconds);

            if (prevSolution != null) {
                // receiver clock drift converted to metres (speed of light)
                results[1] = Math.abs(solution.dtr[0] - prevSolution.dtr[0]) * 2.99792458E8;
            } else {
                results[1] = 0.0;
            }
        }

        prevSolution = solution;
        prevTimestamp = timestamp;
        prevSpeed = currentSpeed;
        prevHeading = currentHeading;

        return results;
    }

    public static double lateralResidual(double headingRad, double speed,
                                         double prevHeadingRad, double prevSpeed,
                                         double angularRate, double dtSeconds) {
        double deltaHeading = headingRad - prevHeadingRad;
        // Wraps the change into [-π, π]: 6.2 − 0.1 = 6.1 rad rounds to one full turn, leaving
        // about −0.18 rad.
        double wrapOffset = Math.round(deltaHeading / 2.0 / Math.PI) * (2 * Math.PI);
        deltaHeading -= wrapOffset;

        double currentThreshold = angleThreshold(speed);
        double prevThreshold = angleThreshold(prevSpeed);
        double headingThreshold = twoDegreesInRadians();

        double combinedUncertainty = Math.sqrt(
                Math.pow(currentThreshold, 2) + Math.pow(prevThreshold, 2) + Math.pow(headingThreshold, 2));

        // Counts the heading change not explained by the measured rotation, in units of the
        // combined uncertainty. With both speeds at 20, each threshold is 1.3°, and together with
        // 2° that gives about 0.047 rad. A 0.2 rad change against 0.05 rad rotated then yields
        // about 3.2.
        double residual = (Math.abs(deltaHeading) - Math.abs(angularRate * dtSeconds)) / combinedUncertainty;
        return residual > 0.0 ? residual : 0.0;
    }

    public static void quaternionMultiply(float[] q1, float[] q2, float[] result) {
        result[0] = q2[0] * q1[3] + q1[0] * q2[3] + q1[1] * q2[2] - q1[2] * q2[1];
        result[1] = q2[1] * q1[3] - q1[0] * q2[2] + q1[1] * q2[3] + q1[2] * q2[0];
        result[2] = q1[3] * q2[2] + q1[0] * q2[1] - q1[1] * q2[0] + q1[2] * q2[3];
        result[3] = q1[3] * q2[3] - q1[0] * q2[0] - q1[1] * q2[1] - q1[2] * q2[2];
    }

    /**
     * Divides all four components by the norm, so a unit input yields its conjugate, which is also
     * its inverse.
     */
    public static void quaternionConjugate(float[] input, float[] output) {
        double magnitude = 0;
        for (int i = 0; i < 3; i++) {
            output[i] = -input[i];
            magnitude += Math.pow(input[i], 2);
        }
        output[3] = input[3];

        magnitude += Math.pow(input[3], 2);
        magnitude = Math.pow(magnitude, 0.5);

        for (int j = 0; j < 4; j++) {
            output[j] = (float) (output[j] / magnitude);
        }
    }

    public static double norm(float[] vector, int dimensions) {
        float sum = 0;
        for (int i = 0; i < dimensions; i++) {
            sum += vector[i] * vector[i];
        }
        return Math.sqrt(sum);
    }

    /**
     * Uses only the first and last samples: their angle over the timestamp gap, times 1000, is the
     * rate per second. For example, 0.1 rad over 500 gives 0.2. An empty list or a zero gap gives
     * 0.
     */
    private static double angularRate(List<SensorSample> samples, long prevTime, long currentTime) {
        if (samples.size() > 0) {
            float[] firstQuaternion = samples.get(0).quaternion;
            float[] lastQuaternion = samples.get(samples.size() - 1).quaternion;
            double dt = samples.get(samples.size() - 1).timestamp - samples.get(0).timestamp;
            double angle = quaternionAngle(firstQuaternion, lastQuaternion);
            return dt != 0 ? (angle / dt * 1000.0) : 0.0;
        }
        return 0.0;
    }

    public static double twoDegreesInRadians() {
        // two degrees in radians
        return 0.03490658503988659;
    }

    /**
     * The allowed error is 100° at rest and falls linearly to 2.5° at speed 8, so speed 4 gives
     * 51.25°. Above 8 it drops 0.1° per unit and reaches 0 from speed 33.
     */
    public static double angleThreshold(double speed) {
        if (speed < 8.0) {
            return (100.0 - (speed / 8.0) * 97.5) / 180.0 * Math.PI;
        } else {
            double gain = (2.5 - (speed - 8.0) * 0.1) / 180.0 * Math.PI;
            return gain >= 0.0 ? gain : 0.0;
        }
    }
}
