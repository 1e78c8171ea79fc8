/*
 * Read-only holder describing a class: its type, its owning class, and whether it is optional or
 * nullable, exposed only through getters.
 */
package app.reflect;

public class TypeInfo {
    private Class<?> type;
    private Class<?> owner;
    private boolean optional;
    private boolean nullable;

    public Class<?> getOwner() {
        return owner;
    }

    public boolean isOptional() {
        return optional;
    }

    public boolean isNullable() {
        return nullable;
    }

    public Class<?> getType() {
        return type;
    }
}
