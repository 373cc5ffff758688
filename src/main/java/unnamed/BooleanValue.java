/*
 * ValueBase whose isEnabled reports the current value of its boolean field.
 */
package unnamed;

public class BooleanValue extends ValueBase {
    public boolean value;

    public BooleanValue(boolean value) {
        this.value = value;
    }

    @Override
    public boolean isEnabled() {
        return this.value;
    }

}
