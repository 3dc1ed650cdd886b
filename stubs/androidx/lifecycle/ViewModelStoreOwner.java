// Stand-in for AndroidX lifecycle-viewmodel's ViewModelStoreOwner (an AAR).
package androidx.lifecycle;

public interface ViewModelStoreOwner {
	ViewModelStore getViewModelStore();
}
