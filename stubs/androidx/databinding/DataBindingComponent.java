// Stand-in for AndroidX databinding's DataBindingComponent (an AAR): the binding adapters' component; the app's bindings declare none.
package androidx.databinding;

public interface DataBindingComponent {
}
