/*
 * Transfer status; MessageAdapter shows NONE as a button and Transmission as a progress bar.
 */
package unnamed;

public enum TransferState {
    NONE, Transmission, FINISH;

    private TransferState() {
    }
}
