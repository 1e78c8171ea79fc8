/*
 * Supplies the declared member functions of a function class descriptor, and the
 * GivenFunctionsMemberScope base computes them through the given storage manager.
 */
package functions

import kotlin.reflect.jvm.internal.impl.builtins.functions.FunctionClassKind
import kotlin.reflect.jvm.internal.impl.descriptors.FunctionDescriptor
import kotlin.reflect.jvm.internal.impl.resolve.scopes.GivenFunctionsMemberScope
import kotlin.reflect.jvm.internal.impl.storage.StorageManager

class FunctionClassScope(storageManager: StorageManager, containingClass: FunctionClassDescriptor)
  : GivenFunctionsMemberScope(storageManager, containingClass) {

  override protected fun computeDeclaredFunctions(): List<FunctionDescriptor > {
    val kind = (containingClass as FunctionClassDescriptor).functionKind
    // The Function kind gets one function built with the flag false, SuspendFunction gets one
    // built with the flag true, and every other kind declares none.
    return when (kind) {
      FunctionClassKind.Function -> listOf(FunctionClassDescriptors.Factory.create(containingClass as FunctionClassDescriptor, false))
      FunctionClassKind.SuspendFunction -> listOf(FunctionClassDescriptors.Factory.create(containingClass as FunctionClassDescriptor, true))
      else -> emptyList()
    }
  }

}
