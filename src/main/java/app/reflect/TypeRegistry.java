/*
 * Contract to find TypeInfo entries and to refresh them, each call given a Context.
 */
package app.reflect;

import android.content.Context;

import java.util.List;

public interface TypeRegistry {
    List<TypeInfo> findTypes(Context context);
    void refreshTypes(Context context);
}
