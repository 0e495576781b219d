/*
 * Mutable holder for one boolean flag, set in the constructor and changeable with setEnabled.
 */
package app.util2;

public class Toggle {
    public boolean enabled;

    public boolean isEnabled() {
        return this.enabled;
    }

    public Toggle(boolean enabled) {
        this.enabled = enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
