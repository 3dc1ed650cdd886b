// Stands in for the common base library's lifecycle callback that a view model holds for its screen.
package com.common.base;

public interface LifecycleCallback {
}
