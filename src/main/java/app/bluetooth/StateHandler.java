/*
 * Maps adapter state changes from RxBleClient to repository updates and always returns an empty
 * Observable. Index 1 from BtManager's switch table reports not-connected and, if scanActive,
 * clears connecting and restarts the scan. Indexes 2 to 5 only report not-connected. Any other
 * value, including -1 for a null state, does nothing.
 */
package app.bluetooth;

import com.polidea.rxandroidble2.RxBleClient;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class StateHandler implements Function {
    public final BtManager owner;

    public StateHandler(BtManager owner) {
        this.owner = owner;
    }

    @Override
    public final Object apply(Object object) {
        BtManager owner = this.owner;
        RxBleClient.State state = (RxBleClient.State) object;
        int i = state == null ? -1 : BtManager.WhenMappings.$SwitchMap$com$polidea$rxandroidble2$RxBleClient$State[state.ordinal()];
        if (i != 1) {
            if (i != 2 && i != 3 && i != 4 && i != 5) {
                return Observable.empty();
            }
            owner.repository.onNotConnected();
            return Observable.empty();
        }
        owner.repository.onNotConnected();
        if (owner.scanActive) {
            owner.connecting = false;
            owner.startScan(null);
        }
        return Observable.empty();
    }
}
