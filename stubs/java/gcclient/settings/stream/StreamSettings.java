package gcclient.settings.stream;

/**
 * Stand-in for the streaming SDK's settings: its defaults.
 */
public class StreamSettings {
    /** 0: use the device's audio frame size. */
    public static int getAudioPeriodSize() {
        return 0;
    }

    public static int getBufferSize() {
        return 2;
    }
}
