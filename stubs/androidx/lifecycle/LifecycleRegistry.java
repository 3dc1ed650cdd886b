// Stand-in for AndroidX lifecycle-runtime's LifecycleRegistry (an AAR): holds a state and tells observers each event.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {

	/**
	 * Held strongly here; the library keeps the owner in a weak reference.
	 */
	private final LifecycleOwner owner;
	private final Map<LifecycleObserver, ObserverWithState> observers = new LinkedHashMap<>();
	private State state = State.INITIALIZED;

	public LifecycleRegistry(LifecycleOwner owner) {
		this.owner = owner;
	}

	@Override
	public void addObserver(LifecycleObserver observer) {
		if (observers.containsKey(observer)) {
			return;
		}
		ObserverWithState o = new ObserverWithState(observer,
				state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
		observers.put(observer, o);
		o.moveTo(state);
	}

	@Override
	public void removeObserver(LifecycleObserver observer) {
		observers.remove(observer);
	}

	@Override
	public State getCurrentState() {
		return state;
	}

	/**
	 * The library requires the main thread here and throws otherwise; this stub accepts any
	 * thread.
	 */
	public void handleLifecycleEvent(Event event) {
		state = event.getTargetState();
		for (ObserverWithState o : new ArrayList<>(observers.values())) {
			o.moveTo(state);
		}
	}

	private class ObserverWithState {
		final LifecycleEventObserver observer;
		State state;

		ObserverWithState(LifecycleObserver observer, State initial) {
			this.observer = Lifecycling.lifecycleEventObserver(observer);
			this.state = initial;
		}

		void moveTo(State target) {
			while (state.compareTo(target) < 0 && state != State.DESTROYED) {
				Event up = Event.upFrom(state);
				state = up.getTargetState();
				observer.onStateChanged(owner, up);
			}
			while (state.compareTo(target) > 0) {
				Event down = Event.downFrom(state);
				if (down == null) {
					state = target;
					break;
				}
				state = down.getTargetState();
				observer.onStateChanged(owner, down);
			}
		}
	}
}
