// Stand-in for AndroidX lifecycle-viewmodel's ViewModel (an AAR): data that lives until its store is cleared.
package androidx.lifecycle;

public abstract class ViewModel {

	protected void onCleared() {
	}

	final void clear() {
		onCleared();
	}
}
