/*
 * A thread that, while holding the settings object's monitor, opens the recording, starts the
 * recorder and marks the capture running.
 */
package cn.alleria.engine;

class CaptureThread extends Thread {
    final VideoCapture capture;
    final String outputPath;

    CaptureThread(VideoCapture capture, String outputPath) {
        this.capture = capture;
        this.outputPath = outputPath;
    }

    @Override
    public void run() {
        synchronized(this.capture.settings) {
            this.capture.settings.startRecording(this.outputPath);
            this.capture.recorder.start();
            this.capture.running = true;
        }
    }
}
