package unnamed;

/**
 * Receives the result of an SMS send started by SmsSender: 2 when sent, 1 when it failed, with the
 * tag the send was started with.
 */
public interface ScreenHost {
    /**
     * result is 2 or 1 as above; tag comes back as the send was given it.
     */
    public void onResult(int result, int tag);
}
