/*
 * Base class for constraint controllers. A subclass decides which work specs a constraint applies
 * to and which tracker values block them. The base class keeps the ids of matching specs, listens
 * to its tracker only while that list is non-empty, caches the latest tracker value and reports to
 * a WorkConstraintsTracker. updateWorkSpecs must fill matchingIds and callback must be set before
 * anything is reported. Tracker changes arrive through onConstraintChanged.
 */
package app.constraints;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import app.work.Logger;

import app.work.constraints.ConstraintListener;
import app.work.constraints.WorkConstraintsCallback;
import app.work.constraints.WorkConstraintsTracker;

import app.work.trackers.ConstraintTracker;

import app.work.model.WorkSpec;

/**
 * Represents a {@link ConstraintTracker} and {@link WorkSpec} template, which can be re-used
 * multiple times to apply matching constraints across multiple {@link WorkSpec}s.
 *
 * @param <T> the type of the constraint trackers state object.
 */

public abstract class ConstraintController<T> implements ConstraintListener<T> {
    /**
     * Empty marker type. notifyConstraints casts it to WorkConstraintsTracker, so any other
     * implementation throws ClassCastException.
     */
    public interface Callback{};

    public final List<String> matchingIds = new ArrayList<>();
    /**
     * Null until the tracker first reports; notifyConstraints treats null as unmet.
     */
    public T state;
    public Callback callback;
    public ConstraintTracker<T> tracker;

    public ConstraintController(@NonNull ConstraintTracker<T> tracker) {
        this.tracker = tracker;
    }

    public abstract boolean matchesWorkSpec(@NonNull WorkSpec workSpec);

    public abstract boolean isConstrained(@NonNull T value);

    @Override
    public void onConstraintChanged(@Nullable T newState) {
        state = newState;
        notifyConstraints(callback, state);
    }

    public void updateWorkSpecs(Iterable<WorkSpec> workSpecs) {
        // Replaces the list rather than appending, so specs that no longer match drop out.
        matchingIds.clear();
        for (WorkSpec workSpec : workSpecs) {
            if (matchesWorkSpec(workSpec)) {
                matchingIds.add(workSpec.id);
            }
        }
        // Detaches from the tracker when no spec needs this constraint, and attaches again as soon
        // as one does.
        if (matchingIds.isEmpty()) {
            tracker.removeListener(this);
        } else {
            tracker.addListener(this);
        }
        // Reports at once with the cached state, so the new set of ids is judged without waiting
        // for a tracker change.
        notifyConstraints(callback, state);
    }

    public final void notifyConstraints(Callback callback, T state) {
        // Nothing is reported when no spec matches or no callback is set.
        if (matchingIds.isEmpty() || callback == null) {
            return;
        }
        // A null or blocking value marks every matching id unmet. For example, with ids [a, b] and
        // no value yet, onConstraintsUnmet receives [a, b].
        if (state == null || isConstrained(state)) {
            WorkConstraintsTracker workConstraintsTracker = (WorkConstraintsTracker) callback;
            synchronized(workConstraintsTracker.lock) {
                WorkConstraintsCallback workConstraintsCallback = workConstraintsTracker.callback;
                if (workConstraintsCallback != null) {
                    workConstraintsCallback.onConstraintsUnmet(matchingIds);
                }
            }
        } else {
            WorkConstraintsTracker workConstraintsTracker = (WorkConstraintsTracker) callback;
            synchronized(workConstraintsTracker.lock) {
                List<String> eligibleIds = new ArrayList<>();
                // For a passing value, only ids that areConstraintsMet accepts are reported, and
                // the list may be empty. For example, with [a, b] where only a is accepted,
                // onConstraintsMet receives [a].
                for (String workSpecId: matchingIds) {
                    if (workConstraintsTracker.areConstraintsMet(workSpecId)) {
                        Logger.get().debug(
                                WorkConstraintsTracker.TAG,
                                String.format("Constraints met for %s", workSpecId));
                        eligibleIds.add(workSpecId);
                    }
                }
                WorkConstraintsCallback workConstraintsCallback = workConstraintsTracker.callback;
                if (workConstraintsCallback != null) {
                    workConstraintsCallback.onConstraintsMet(eligibleIds);
                }
            }
        }
    }
}
