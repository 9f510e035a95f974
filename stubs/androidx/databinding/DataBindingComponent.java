/*
 * Stand-in for the data-binding runtime (androidx.databinding:databinding-runtime), which no
 * registry here serves. The build generates this interface with getters for the binding adapters;
 * the app's layouts use none, so it has no members.
 */
package androidx.databinding;

public interface DataBindingComponent {
}
