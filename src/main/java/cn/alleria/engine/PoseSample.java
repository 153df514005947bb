/*
 * Pose passed to buildPacket: a rotation quaternion, three position values, and the time in
 * seconds.
 */
package cn.alleria.engine;

public class PoseSample {
    public double[] rotation;
    public double[] position;
    public double time;
}
