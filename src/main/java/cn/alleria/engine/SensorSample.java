/*
 * One sensor reading: the values array, stored by reference, and its nanosecond timestamp.
 */
package cn.alleria.engine;

public class SensorSample {
    public float[] values;
    public long timestamp;

    public SensorSample(){
    }

    public SensorSample(float[] values, long timestamp){
        this.values = values;
        this.timestamp = timestamp;
    }
}
